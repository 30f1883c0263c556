/*
 * Applies the toolbar look for the current state: while social chat is active only the header
 * background is set; otherwise the primary background, white title and subtitle, an overflow icon
 * drawable and, on Lollipop and later, an elevation of 4 pixels.
 */
package com.vmware.socialcast.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;

import com.ixlerio.R;
import com.vmware.socialcast.ui.utils.UserStatus;

public class ToolbarStyler {
  private Context context;
  
  public ToolbarStyler(Context context) {
    this.context = context;
  }
  
  public void styleToolbar(Toolbar toolbar) {
    if (UserStatus.isSocialChatActive()) {
      toolbar.setBackgroundResource(R.color.header_background_color);
    }else {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        toolbar.setElevation(4);
      }
      toolbar.setBackgroundResource(R.color.primary);
      toolbar.setSubtitleTextColor(Color.WHITE);
      toolbar.setTitleTextColor(Color.WHITE);
      toolbar.setOverflowIcon(context.getResources().getDrawable(R.drawable.actionbar_overflow));
    }
  }
}
