/*
 * Base for list entries that hold a layout resource id and take their identity solely from the
 * subclass's getItemId value.
 */
package com.vmware.socialcast.ui.group.list;

public abstract class AbstractItem {

    protected int layoutRes;

    public AbstractItem(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    @Override
    public boolean equals(Object o) {
        // The subclass type is ignored, so any two AbstractItems with equal ids are equal.
        return o instanceof AbstractItem && ((AbstractItem) o).getItemId() == getItemId();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getItemId()).hashCode();
    }

    public abstract long getItemId();
}
