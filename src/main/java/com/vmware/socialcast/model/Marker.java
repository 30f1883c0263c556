/*
 * Declares no methods; it serves only as a type tag.
 */
package com.vmware.socialcast.model;

public interface Marker {
}
