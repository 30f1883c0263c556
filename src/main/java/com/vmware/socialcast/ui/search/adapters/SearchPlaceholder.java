/*
 * Empty class with no fields or methods.
 */
package com.vmware.socialcast.ui.search.adapters;

public class SearchPlaceholder {
}
