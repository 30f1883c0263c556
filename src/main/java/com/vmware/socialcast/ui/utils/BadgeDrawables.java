/*
 * Builds badge drawables by drawing text onto an ARGB_8888 bitmap the size of a background
 * drawable's intrinsic size. That bitmap is then stacked over the background in a LayerDrawable.
 * Resources and the typeface come from the application context, not from a caller's context.
 * scaleBitmap is a separate helper that fits a bitmap into a box while keeping its aspect ratio.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.ui.common.widgets.TypefaceLoader;

/**
 * Utility class for external contributor, etc, "badge" type drawables.
 */
public class BadgeDrawables {

	/**
	 * Uses the smaller of the two scale ratios so the result fits inside scaleWidth by scaleHeight
	 * without distortion. Example: a 200x100 bitmap into 100x100 gives a width ratio of 0.5 and a
	 * height ratio of 1.0, so 0.5 is used and the result is 100x50. Products are truncated to int,
	 * and filtering is off.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int scaleWidth, int scaleHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidthRatio =  (float) scaleWidth / width;
		float scaleHeightRatio = (float) scaleHeight / height;
		float scaleRatio = scaleHeightRatio;
		if (scaleHeightRatio > scaleWidthRatio)
			scaleRatio = scaleWidthRatio;
		return Bitmap.createScaledBitmap(bm, (int) (width * scaleRatio) , (int) (height * scaleRatio), false);
	}
	
	/**
	 * The text bitmap is sized from the bubble's intrinsic dimensions, but both layers and the
	 * LayerDrawable get bounds from the ec_bubble_icon dimensions. When those sizes differ, the
	 * text is scaled along with the bubble.
	 */
	public static Drawable createContributorBadge(String badgeText) {

		int bubbleIconWidth = (int) SocialcastApplication.getAppContext().getResources()
				.getDimension(R.dimen.ec_bubble_icon_width);
		int bubbleIconHeight = (int) SocialcastApplication.getAppContext().getResources()
				.getDimension(R.dimen.ec_bubble_icon_height);
		Drawable bubbleBackground = SocialcastApplication.getAppContext().getResources()
				.getDrawable(R.drawable.external_contributor_bubble);
		int backgroundTextColor = SocialcastApplication.getAppContext().getResources()
				.getColor(R.color.common_text_color);
		int numberFontSize = 0;
		Bitmap numberOverlayBitmap = null;
		Canvas canvas = null;
		BitmapDrawable numberTextDrawable = null;

		Context context = SocialcastApplication.getAppContext();
		bubbleBackground.setBounds(0, 0, bubbleIconWidth, bubbleIconHeight);
		numberFontSize = (int) context.getResources().getDimension(
				R.dimen.group_chat_title_drawable_text_size);

		numberOverlayBitmap = Bitmap.createBitmap(
				bubbleBackground.getIntrinsicWidth(),
				bubbleBackground.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		canvas = new Canvas(numberOverlayBitmap);
		TextPaint numberPaint = new TextPaint();
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setAntiAlias(true);
		numberPaint.setTextSize(numberFontSize);
		numberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		numberPaint.setTypeface(TypefaceLoader.getTypeface(
				SocialcastApplication.getAppContext(), 3));
		numberPaint.setColor(backgroundTextColor);
		// Align.CENTER at half the width centres the text horizontally. The baseline is half the
		// height minus half of (descent + ascent), which centres the glyphs vertically because
		// ascent is negative. Example: height 40, ascent -12 and descent 4 give a baseline of 20 +
		// 4 = 24.
		canvas.drawText(badgeText, canvas.getWidth() / 2, (int) ((canvas
				.getHeight() / 2) - ((numberPaint.descent() + numberPaint
				.ascent()) / 2)), numberPaint);
		numberTextDrawable = new BitmapDrawable(numberOverlayBitmap);
		numberTextDrawable.setBounds(0, 0, bubbleIconWidth, bubbleIconHeight);
		LayerDrawable layDrawable = new LayerDrawable(new Drawable[] {
				bubbleBackground, numberTextDrawable });
		layDrawable.setBounds(0, 0, bubbleIconWidth, bubbleIconHeight);
		return layDrawable;
	}

	@SuppressWarnings("deprecation")
	public static Drawable createCountBadge(int count) {
		final String title = Integer.toString(count);

		LayerDrawable layerDrawable = null;
		final Context context = SocialcastApplication.getAppContext();

		// A zero count returns the plain menu drawable with no text layer.
		if (count == 0) {
			return context.getResources().getDrawable(
					R.drawable.home_menu_default);
		}
		String countText = null;
		countText = title;

		// Counts above 99 show 99+, so 150 becomes 99+. Counts from 1 to 99, and negative counts,
		// are drawn as their decimal string.
		if (count > 99) {
			countText = "99+";
		}

		Drawable groupIcon = context.getResources().getDrawable(
				R.drawable.home_navigator_icon);
		int numberFontSize = (int) context.getResources().getDimension(R.dimen.group_tab_activity_notification_height);
		Bitmap bitmap = Bitmap.createBitmap(groupIcon.getIntrinsicWidth(),
				groupIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Drawable numberTextDrawable;
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = new TextPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTextSize(numberFontSize);
		paint.setColor(SocialcastApplication.getAppContext().getResources()
				.getColor(R.color.white));

		int marginBubbleWidth = (int) context.getResources().getDimension(
				R.dimen.hamburger_bubble_icon_width);
		int marginBubbleHeight = (int) context.getResources().getDimension(
				R.dimen.hamburger_bubble_icon_height);
		// Uses the same vertical centring as createContributorBadge. The text is then moved right
		// by half the hamburger bubble width and up by half its height, away from the icon centre
		// toward the top right.
		canvas.drawText(countText, (canvas.getWidth() / 2) + (marginBubbleWidth / 2), (int) ((canvas.getHeight() / 2)
				- ((paint.descent() + paint.ascent()) / 2) - (marginBubbleHeight / 2)), paint);
		numberTextDrawable = new BitmapDrawable(bitmap);

		// No bounds are set on this LayerDrawable, unlike createContributorBadge.
		layerDrawable = new LayerDrawable(new Drawable[] { groupIcon,
				numberTextDrawable });

		return layerDrawable;
	}

}
