/*
 * Base for list rows: each carries a view type chosen by its subclass, and equality and hashing
 * depend only on getItemId, so two items with the same ID count as equal whatever their class.
 */
package com.vmware.socialcast.ui.common.list;

public abstract class ListItem {

  protected int viewType;

  public ListItem(int viewType) {
    super();
    this.viewType = viewType;
  }

  public int getViewType() {
    return viewType;
  }

  public abstract long getItemId();

  @Override
  public boolean equals(Object o) {
    return o instanceof ListItem && ((ListItem) o).getItemId() == getItemId();
  }

  @Override
  public int hashCode() {
    return Long.valueOf(getItemId()).hashCode();
  }
}
