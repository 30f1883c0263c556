/*
 * Supplies the header of a pull-to-refresh list: onInit inflates the header layout, keeps its
 * icon, spinner and label, and builds two 300 ms rotations. The overridden hooks then move the
 * header through its states. The icon flips upside down with a release prompt when polling starts
 * and flips back with a pull prompt when polling is canceled. It gives way to the spinner and a
 * refreshing label when a refresh is triggered, and everything returns to the initial pull state
 * on reset.
 */
package com.vmware.socialcast.ui.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.succubus.addons.adapters.PullToRefreshListView;

public class CommonListView extends PullToRefreshListView {

  private static final int ROTATION_ANIMATION_DURATION = 300;

  protected ImageView icon;
  protected ProgressBar spinner;
  protected TextView label;
  private RotateAnimation flipUpAnimation;
  private RotateAnimation flipDownAnimation;

  public CommonListView(Context context) {
    super(context);
  }

  public CommonListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public CommonListView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onInit() {
    // context, headerContainer and headerView are inherited fields; headerContainer and headerView
    // are assigned here.
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    headerContainer = (RelativeLayout) inflater.inflate(R.layout.common_listview, this, false);
    headerView = (RelativeLayout) headerContainer.findViewById(R.id.listViewHeaderContainer);
    icon = (ImageView) headerContainer.findViewById(R.id.listViewIcon);
    spinner = (ProgressBar) headerContainer.findViewById(R.id.listViewSpinner);
    label = (TextView) headerContainer.findViewById(R.id.listViewLabel);
    label.setText(R.string.action_pull_to_refresh);
    // Rotates about the icon's center from 0 to -180 degrees; fillAfter keeps the final angle, so
    // the arrow stays flipped once the animation ends.
    flipUpAnimation = new RotateAnimation(0F, -180F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    flipUpAnimation.setInterpolator(new LinearInterpolator());
    flipUpAnimation.setDuration(ROTATION_ANIMATION_DURATION);
    flipUpAnimation.setFillAfter(true);
    // Exact reverse of flipUpAnimation, from -180 back to 0 degrees.
    flipDownAnimation = new RotateAnimation(-180F, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    flipDownAnimation.setInterpolator(new LinearInterpolator());
    flipDownAnimation.setDuration(ROTATION_ANIMATION_DURATION);
    flipDownAnimation.setFillAfter(true);
    addHeaderView(headerContainer);
  }

  @Override
  protected void onPollingStarted() {
    super.onPollingStarted();
    label.setText(R.string.action_release_to_refresh);
    // Clearing first drops any half-run flip so the new one starts from its own start angle.
    icon.clearAnimation();
    icon.startAnimation(flipUpAnimation);
  }

  @Override
  protected void onPollingCanceled() {
    super.onPollingCanceled();
    label.setText(R.string.action_pull_to_refresh);
    icon.clearAnimation();
    icon.startAnimation(flipDownAnimation);
  }

  @Override
  protected void triggerRefresh() {
    // The icon is hidden and the spinner shown before the inherited refresh runs.
    icon.clearAnimation();
    icon.setVisibility(View.INVISIBLE);
    spinner.setVisibility(View.VISIBLE);
    label.setText(R.string.working_refreshing_stream);
    super.triggerRefresh();
  }

  @Override
  protected void onResetComplete() {
    // Clearing the animation removes the kept -180 rotation, so the icon shows upright again.
    icon.setVisibility(View.VISIBLE);
    icon.clearAnimation();
    spinner.setVisibility(View.INVISIBLE);
    label.setText(R.string.action_pull_to_refresh);
  }
}
