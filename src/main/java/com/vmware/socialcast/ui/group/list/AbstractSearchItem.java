/*
 * Search-list entry base that keeps the layout resource id and compares entries by getItemId
 * alone.
 */
package com.vmware.socialcast.ui.group.list;

public abstract class AbstractSearchItem {

	protected int layoutRes;

	public AbstractSearchItem(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AbstractSearchItem && ((AbstractSearchItem) o).getItemId() == getItemId();
	}

	@Override
	public int hashCode() {
		// Long's hash of the id keeps hashCode consistent with equals.
		return Long.valueOf(getItemId()).hashCode();
	}

	public abstract long getItemId();
}
