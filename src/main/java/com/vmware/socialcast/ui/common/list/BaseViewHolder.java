/*
 * Common RecyclerView holder whose bind does nothing; subclasses override bind to fill their views
 * from a ListItem.
 */
package com.vmware.socialcast.ui.common.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public void bind(ListItem listItem) {
    // nothing to do here
  }
}
