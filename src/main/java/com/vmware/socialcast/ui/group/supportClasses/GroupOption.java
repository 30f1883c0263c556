/*
 * Plain holder pairing an option's display label with an enabled flag; enabled starts false and
 * label null until set.
 */
package com.vmware.socialcast.ui.group.supportClasses;

public class GroupOption {
  private String label;
  private boolean enabled;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
