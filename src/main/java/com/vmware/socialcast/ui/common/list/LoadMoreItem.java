/*
 * Load-more row whose view type is its layout resource and whose item ID is always -1, so all
 * instances are equal.
 */
package com.vmware.socialcast.ui.common.list;

import com.ixlerio.R;

public class LoadMoreItem extends ListItem {

  public String label;

  public LoadMoreItem(String label) {
    super(R.layout.load_more_data_progress_bar);
    this.label = label;
  }

  @Override
  public long getItemId(){
    return -1;
  }
}
