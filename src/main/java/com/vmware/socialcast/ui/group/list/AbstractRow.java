/*
 * Row base that stores a layout resource id and bases equality and hashing only on getItemId, so
 * rows with the same id are equal whatever their subclass.
 */
package com.vmware.socialcast.ui.group.list;

public abstract class AbstractRow {

	protected int layoutRes;

	public AbstractRow(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AbstractRow && ((AbstractRow) o).getItemId() == getItemId();
	}

	@Override
	public int hashCode() {
		return Long.valueOf(getItemId()).hashCode();
	}

	public abstract long getItemId();
}
