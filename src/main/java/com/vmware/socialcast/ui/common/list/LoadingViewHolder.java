/*
 * Holder for the loading row: it looks up a progress bar and status text in the item view, and
 * each bind makes both visible regardless of the item passed.
 */
package com.vmware.socialcast.ui.common.list;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;

public class LoadingViewHolder extends BaseViewHolder {

  private ProgressBar progressBar;
  private TextView statusMessage;

  public LoadingViewHolder(View itemView) {
    super(itemView);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    statusMessage = (TextView) itemView.findViewById(R.id.status_message);
  }

  @Override
  public void bind(ListItem listItem) {
    progressBar.setVisibility(View.VISIBLE);
    statusMessage.setVisibility(View.VISIBLE);
  }
}
