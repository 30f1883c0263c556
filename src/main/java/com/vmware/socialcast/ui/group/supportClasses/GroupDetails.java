/*
 * Plain holder for a group's name, description and avatar URL, with a getter and setter for each
 * and no checks, so any field may be null.
 */
package com.vmware.socialcast.ui.group.supportClasses;

public class GroupDetails {

  private String name;
  private String description;
  private String avatarUrl;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }
}
