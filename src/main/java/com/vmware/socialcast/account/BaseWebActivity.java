/*
 * Base for screens that load one URL in a WebView and react to each page that starts loading.
 * onCreate fixes the order of setup: the inflater, then the subclass's initViews, which must
 * assign webView and backButton, then JavaScript settings, the page client, the progress bar, and
 * finally loading getUrl(). For each page start, PageWebViewClient parses the URL and checks, in
 * this order, an error query parameter (cancel and finish), the subclass's isDone (stop,
 * onCompleted, then finishWithResult) and shouldAbort (cancel and finish).
 */
package com.vmware.socialcast.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.utils.ProgressHelper;

public abstract class BaseWebActivity extends e {

    protected LayoutInflater layoutInflater;
    protected WebView webView;
    protected ImageButton backButton;
    protected TextView headerText;
    protected ProgressBar progressBar;
    ProgressHelper progressUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = initInflater();
        // webView and backButton must be set by this call, since the very next steps and the click
        // listener below dereference them.
        initViews();
        configureWebView();
        setupWebViewClient();
        setupProgress();
        webView.loadUrl(getUrl());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Only when the layout has a wevview_progress bar is a chrome client installed; without one,
     * progress is not shown at all.
     */
    protected void setupProgress() {
         progressBar = (ProgressBar) findViewById(R.id.wevview_progress);
         if (progressBar != null) {
            progressBar.setProgress(0);
            if (progressUpdater == null) {
                progressUpdater = new ProgressHelper();
            }
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    progressUpdater.setProgressAnimated(progressBar, newProgress);

                    // The bar is hidden at 100 percent and made visible again by the next
                    // onPageStarted.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    protected void setupWebViewClient() {
        webView.setWebViewClient(new PageWebViewClient());
    }

    protected boolean hasError(Uri redirectUri) {
        boolean hasError = false;

        try {
            final String errorParam = redirectUri.getQueryParameter("error");
            if (errorParam != null) {
                hasError = true;
            }
        } catch (UnsupportedOperationException e) {
        }

        return hasError;
    }

    protected LayoutInflater initInflater() {
        f().a(false);
        f().c(false);
        f().d(true);

        return (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    protected void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Password saving is only switched off on API 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            //noinspection deprecation
            webView.getSettings().setSavePassword(false);
        }
    }

    protected abstract void initViews();

    protected abstract boolean shouldAbort(Uri redirectUrl);

    protected abstract boolean isDone(Uri redirectUrl);

    protected abstract void onCompleted(Uri redirectUri);

    protected abstract void finishWithResult(Uri redirectUri);

    protected abstract String getUrl();

    /**
     * Decides for every page start whether the screen keeps browsing, finishes as cancelled or
     * finishes with the subclass's result.
     */
    protected class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            final Uri redirectUri = Uri.parse(url);

            // The error check runs first, so a redirect carrying an error cancels the screen even
            // when isDone would accept it.
            if (hasError(redirectUri)) {
                view.stopLoading();
                setResult(RESULT_CANCELED);
                finish();
            } else if (isDone(redirectUri)) {
                view.stopLoading();
                onCompleted(redirectUri);
                finishWithResult(redirectUri);
            } else if (shouldAbort(redirectUri)) {

                setResult(RESULT_CANCELED);
                finish();
            } else {
                super.onPageStarted(webView, url, favicon);
            }
        }
    }

}
