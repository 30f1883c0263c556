package com.vmware.ixlerio.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.ixlerio.R;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.account.BaseWebActivity;

public class AirwatchAttachmentWebActivity extends BaseWebActivity {

    /**
     * Set only by onCompleted; stays null if the flow ends without a selection.
     */
    private FileAttachment attachment;
    
    @Override
    protected void initViews() {
        View customActionBarView = layoutInflater.inflate(
            R.layout.actionbar_attachment_web, null);
        
        f().a(customActionBarView);
        
        backButton = (ImageButton) customActionBarView
            .findViewById(R.id.loginSclWebActionBarBackButton);
        
        setContentView(R.layout.activity_attachment_web);
        webView = (WebView) findViewById(R.id.sclWebView);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        
        CookieManager cookieManager = CookieManager.getInstance();    
        // CookieManager is one instance per process, so accepting cookies here also holds for the
        // app's other WebViews.
        cookieManager.setAcceptCookie(true);
    }
    
    @Override
    protected void finishWithResult(Uri uri) {

        if( attachment != null ) {
            Intent result = new Intent();
            result.putExtra("link", attachment.getLink() );
            result.putExtra("fileName", attachment.getFileName() );
            setResult(RESULT_OK, result);
        } else {
            // Even without an attachment the result is RESULT_OK, just with no extras, so a caller
            // must check for the link extra.
            setResult( RESULT_OK );
        }
        finish();
    }

    @Override
    protected String getUrl() {
        // Stays null when there is no current account or when its description or stream id is
        // missing.
        String path = null;
        if( CacheManager.getInstance().getCurrentAccount() != null ) {
            String accountInfoUrl = CacheManager.getInstance().getCurrentAccount().getDescription();
            String streamId = CacheManager.getInstance().getCurrentAccount().getChatStreamId();
            if( accountInfoUrl!=null && streamId!=null ) {
                // With description D and stream id S the URL reads
                // D?apiKey=S&redirectScheme=scl-file-selected&origin= followed by the callback
                // URI, then the user's domain, linkType=preview and multiple=false; values are
                // appended without encoding.
                path = accountInfoUrl
                + "?apiKey=" + streamId
                + "&redirectScheme=scl-file-selected"
                + "&origin=" + IxlerioApi.getInstance().getCallbackUri()
                + "&domain=" + CacheManager.getInstance().getCurrentUser().getDomain()
                + "&linkType=preview"
                + "&multiple=false"
                ;
            }
        }
        return path;
    }

    @Override
    protected void onCompleted(Uri url) {
        // The whole encoded query is decoded as one string, so FileAttachment receives every
        // parameter of the selection URI.
        String resultStr = Uri.decode (url.getEncodedQuery() );
        attachment = new FileAttachment(resultStr);

    }

    @Override
    protected boolean isDone(Uri uri) {
        return uri.toString().startsWith("scl-file-selected://");
    }

    @Override
    protected boolean shouldAbort(Uri uri) {
        // Matches any URI whose text ends with the bare scheme name, while isDone needs the scheme
        // followed by ://.
        return uri.toString().endsWith( "scl-file-selected");
    }
}
