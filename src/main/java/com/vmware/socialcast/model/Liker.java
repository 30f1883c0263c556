/*
 * Exposes the id and user of something that liked an item.
 */
package com.vmware.socialcast.model;

public interface Liker {
  String getId();
  User getUser();
}
