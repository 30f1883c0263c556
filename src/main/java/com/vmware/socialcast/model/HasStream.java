/*
 * Marks an object that can return its associated Stream.
 */
package com.vmware.socialcast.model;

public interface HasStream
{

    Stream getStream();
}
