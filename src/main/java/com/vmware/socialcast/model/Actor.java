/*
 * An actor is content with the inherited name field and nothing more.
 */
package com.vmware.socialcast.model;

public class Actor extends BaseContent {
}
