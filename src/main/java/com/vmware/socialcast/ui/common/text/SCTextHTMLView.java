/*
 * WebView that shows HTML message bodies and routes taps on their links. setHtmlBody clears the
 * page, optionally measures to a set height, and loads the HTML with the API callback URI as base.
 * Navigations go to the WebViewClient, which lets data URLs load, sends web URLs through the
 * overridden loadUrl, opens mailto links in an email chooser and hands anything else to an
 * ACTION_VIEW intent. The overridden loadUrl maps user, hashtag, message and group links to in-app
 * screens, opens other web URLs outside the app and loads the rest itself.
 */
package com.vmware.socialcast.ui.common.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.util.StringUtils;

@SuppressWarnings("unused")
public class SCTextHTMLView extends WebView {
    /**
     * Target height from setHeight; -1 means none, and setHtmlBody measures only for positive
     * values.
     */
    private int height = -1;
    private int measuredWidth = -1;
    public SCTextHTMLView htmlView;

    /**
     * Taken from the API singleton's callback URI when the view is created; used as the base of
     * loaded HTML on KitKat and later.
     */
    final String baseUrl = IxlerioApi.getInstance().getCallbackUri().toString();

    public SCTextHTMLView(Context context) {
        super(context);
        init();
    }

    public SCTextHTMLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SCTextHTMLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        htmlView = this;
        configureWebView();
        measuredWidth = getMeasuredWidth();

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean webViewShouldOverride = true;
                // Returning true tells the WebView not to load the URL itself; only data URLs
                // return false and load normally.
                if (url.startsWith("data:")) {
                    webViewShouldOverride = false;
                } else if (StringUtils.isWebUrl(url)) {
                    // Goes through this class's loadUrl, so in-app links open screens instead of
                    // loading in the view.
                    view.loadUrl(url);
                } else if (url.startsWith("mailto:")) {
                    sendEmail(url);
                } else {
                    openUri(Uri.parse(url));
                }
                return webViewShouldOverride;
            }
        };
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this view to page scripts under the name SCTextHTMLView, only on API 17 and
            // later.
            addJavascriptInterface(this, "SCTextHTMLView");
        }
    }
    
    private void openUri(Uri uri) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // Starts only when some installed activity matches; otherwise a short not-found toast
      // appears.
      if(getContext().getPackageManager().queryIntentActivities(intent,0).size() > 0) {
        getContext().startActivity(intent);
      } else {
        Toast.makeText(getContext(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
      }
    }

    private void sendEmail(String url) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String[] emailIds = new String[1];
        // Strips every "mailto:" occurrence, leaving the address as the single EXTRA_EMAIL entry.
        emailIds[0] = url.replaceAll("mailto:", "");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailIds);
        intent.setType(getContext().getString(R.string.email_data_type));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.send_email)));
    }

    private void configureWebView() {
      ((Activity) getContext()).runOnUiThread(new Runnable() {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void run() {
          // Text zoom is fixed at 100 percent, with no caching, JavaScript on and no vertical
          // scrollbar.
          SCTextHTMLView.this.htmlView.getSettings().setTextZoom(100);
          SCTextHTMLView.this.htmlView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
          SCTextHTMLView.this.htmlView.getSettings().setJavaScriptEnabled(true);
          SCTextHTMLView.this.htmlView.setVerticalScrollBarEnabled(false);
        }
      });
    }

    public void setHtmlBody(String body) {
        // Blank page first; this URL bypasses the link routing in loadUrl.
        loadUrl("about:blank");
        if (height > 0) {
            measure(measuredWidth, height);
        }
        // Before KitKat the body loads with no base URL; from KitKat on, baseUrl is the base so
        // relative links resolve against it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
          loadData(body, "text/html; charset=UTF-8", "UTF-8");
        } else {
          loadDataWithBaseURL(baseUrl, body, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }
    
    public void setHeight(int height) {
      this.height = height;
    }

    /*
     * This method handles user, group, hashtags and message links in WebView.
     *
     * @see android.webkit.WebView#loadUrl(java.lang.String)
     */
    @Override
    public void loadUrl(String url) {
        if ("about:blank".equals(url)) {
            super.loadUrl(url);
        } else {
            // Extractors return an empty string when the URL is not of their kind; they are tried
            // in the order user, hashtag, message, group, and the first match wins.
            String userId = StringUtils.extractUserId(url);
            if (!"".equals(userId)) {
                openUserProfile(userId);
            } else {
                String query = StringUtils.extractHashtagQuery(url);
                if (!"".equals(query)) {
                    openHashtagSearch(query);
                } else {
                    String messageId = StringUtils.extractMessageId(url);
                    if (!"".equals(messageId)) {
                        openMessageDetail(messageId);
                    } else {
                        String groupId = StringUtils.extractGroupId(url);
                      if (!"".equals(groupId)) {
                            openGroup(groupId);
                      } else if(StringUtils.isWebUrl(url)) {
                        openUri(Uri.parse(url));
                      }
                        else {
                            super.loadUrl(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Started from the view's context, which configureWebView already requires to be an Activity;
     * unlike openGroup, no NEW_TASK flag is set.
     */
    private void openUserProfile(String userId) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", userId);
        getContext().startActivity(intent);
    }

    private void openGroup(String groupId) {
        Intent intent = new Intent(getContext(), GroupActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void openHashtagSearch(String hashtag) {
        Intent intent = new Intent(getContext(), HashtagSearchActivity.class);
        intent.putExtra("UI_PARAMS_QUERY", hashtag);
        getContext().startActivity(intent);
    }

    private void openMessageDetail(String messageId) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
        getContext().startActivity(intent);
    }
}
