/*
 * Holds an immutable set of options for building the dashboard list, made through the nested
 * Builder. The controller reads type to pick which view to build and query as the section name for
 * the single-section view. It uses filterText for search matching, showHeader for the Home and
 * Notifications rows, and showFooter with maxPerSection for the per-section cap. activeOnly keeps
 * only pinned memberships.
 */
package com.vmware.socialcast.ui.dashboard.items;

import android.content.Context;

import com.ixlerio.R;

public class DashboardFilter {
	private int type;
	private int maxPerSection;
	private String query;
	private String filterText;
	private boolean showHeader;
	private boolean showFooter;
	private boolean activeOnly;
	private boolean unfiltered;

	private DashboardFilter(int type, int maxPerSection, String query, String filterText, boolean showHeader, boolean showFooter, boolean activeOnly, boolean unfiltered) {
		this.type = type;
		this.maxPerSection = maxPerSection;
		this.query = query;
		this.filterText = filterText;
		this.showHeader = showHeader;
		this.showFooter = showFooter;
		this.activeOnly = activeOnly;
		this.unfiltered = unfiltered;
	}

	public int getType() {
		return type;
	}

	public int getMaxPerSection() {
		return maxPerSection;
	}

	public String getQuery() {
		return query;
	}

	public boolean getShowHeader() {
		return showHeader;
	}

	public boolean getShowFooter() {
		return showFooter;
	}

	public String getFilterText() {
		return filterText;
	}

	public boolean getActiveOnly() {
		return activeOnly;
	}
	
	public boolean getUnfiltered() {
		return unfiltered;
	}
	
	public static class Builder {
		private int type;
		private int maxPerSection;
		private String query;
		private String filterText;
		/**
		 * Headers and footer default to on, and activeOnly and unfiltered to off; query and
		 * filterText stay null until set.
		 */
		private boolean showHeader = true;
		private boolean showFooter = true;
		private boolean activeOnly = false;
		private boolean unfiltered = false;

		/**
		 * maxPerSection is read from the max_memberships_per_section integer resource, so the
		 * context must be non-null.
		 */
		public Builder(int type, Context context) {
			this.type = type;
			this.maxPerSection = context.getResources().getInteger(R.integer.max_memberships_per_section);
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setQuery(String query) {
			this.query = query;
			return this;
		}
		
		public Builder setFilterText(String filterText) {
			this.filterText = filterText;
			return this;
		}

		public Builder setShowHeader(boolean showHeader) {
			this.showHeader = showHeader;
			return this;
		}

		public Builder setShowFooter(boolean showFooter) {
			this.showFooter = showFooter;
			return this;
		}
		
		public Builder setActiveOnly(boolean activeOnly) {
			this.activeOnly = activeOnly;
			return this;
		}
		
		public Builder setUnfiltered(boolean unfiltered) {
			this.unfiltered = unfiltered;
			return this;
		}

		/**
		 * Copies the current values, so later builder changes do not affect filters already built.
		 */
		public DashboardFilter build() {
			return new DashboardFilter(type, maxPerSection, query, filterText, showHeader, showFooter, activeOnly, unfiltered);
		}
		
		/**
		 * Lets callers read the pending activeOnly value before building.
		 */
		public boolean getActiveOnly() {
			return activeOnly;
		}
	}
}
