/*
 * Hosts a StreamFragment for the stream id taken from the launching intent. The toolbar title
 * comes from the cached stream, or from the default stream when that id is not cached. For regular
 * streams, tapping the title or carat opens StreamSelectionActivity for a result, except for
 * external contributors. On each resume, the activity may open the drawer once and then picks a
 * base-class navigation mode: mentions, home, or a group stream, depending on which stream the id
 * matches.
 */
package com.vmware.socialcast.ui.stream.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.stream.fragments.StreamFragment;
import com.vmware.socialcast.ui.stream.supportClasses.StreamTitles;
import com.vmware.socialcast.ui.utils.UserStatus;

public class StreamActivity extends NavigationBaseActivity {
    private String streamId;
    /**
     * This is read from the intent once and cleared on first resume, so later resumes do not
     * reopen the drawer.
     */
    private boolean openDrawerOnLoad;
    private MenuItem recentChatItem;
    private MenuItem composeItem;
    private StreamFragment streamFragment;
    private View.OnClickListener streamSelectorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_stream_layout);
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().b(true);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        Bundle args = getIntent().getExtras();
        streamId = args.getString("UI_PARAMS_SELECTED_STREAM_ID");
        openDrawerOnLoad = args.getBoolean("OPEN_DRAWER_WHEN_STREAM_UI_LOADED", false);

        // A fresh bundle forwards only the stream id to the fragment, not the other intent extras.
        args = new Bundle();
        args.putString("UI_PARAMS_SELECTED_STREAM_ID", streamId);

        streamFragment = new StreamFragment();
        streamFragment.setArguments(args);

        MessageStream stream = CacheManager.getInstance().getStreamsById().get(streamId);
        // The fallback only affects the title. The fragment still receives the original id.
        if (stream == null) {
            stream = CacheManager.getInstance().getDefaultStream();
        }
        if (stream != null) {
            String streamTitle = StreamTitles.localizeStreamTitle(this, stream.getName());
            setTitle(streamTitle);
            streamSelectorListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent selectIntent = new Intent(StreamActivity.this, StreamSelectionActivity.class);
                    // The selection screen is started for a result with request code 9001.
                    startActivityForResult(selectIntent, 9001);
                }
            };

            // Only regular streams get the selector. External contributors see no carat and a
            // disabled title.
            if (isRegularStream(this, streamTitle)) {
                ImageView carat = (ImageView) toolbar.findViewById(R.id.carat);
                if (UserStatus.isExternalContributor()) {
                    carat.setVisibility(View.GONE);
                    titleView.setEnabled(false);
                } else {
                    carat.setVisibility(View.VISIBLE);
                    titleView.setOnClickListener(streamSelectorListener);
                    carat.setOnClickListener(streamSelectorListener);
                }
            }
        }

        // An elevation of 4 is requested, but setToolbarElevation applies it only on API 21 and
        // above.
        setToolbarElevation((float) 4);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, streamFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        recentChatItem = menu.findItem(R.id.action_recent_chat);
        composeItem = menu.findItem(R.id.action_compose);

        // Both items are inflated but always hidden on this screen.
        recentChatItem.setVisible(false);
        composeItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(handleDrawerMenuItem(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void setToolbarElevation(float elevation) {
        // View.setElevation exists only from API 21, so older devices keep the default toolbar
        // shadow.
        if ( Build.VERSION.SDK_INT >= 21 ) {
            toolbar.setElevation(elevation);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (openDrawerOnLoad) {
            openDrawerOnLoad = false;
            openDrawer();
        }

        // The dashboard data is refetched from the application object on every resume.
        dashboardData = ((SocialcastApplication) getApplication()).getDashboardManager();

        // Mentions take priority. Otherwise the default stream is checked, but only when its id
        // equals streamId. If its name is "Home" or "Home Stream", the home stream is reset. If it
        // has a message, a group stream is opened by that message's id. For example, with streamId
        // "42" and a default stream of id "42" named "Home", the result is resetToHomeStream. With
        // any non-matching id, nothing is selected.
        if (getMentionsStream() != null && getMentionsStream().getId().equals(streamId)) {
            selectMentions();
        } else {
            MessageStream stream = CacheManager.getInstance().getDefaultStream();
            if(stream != null &&
                    (stream.getName().equals("Home") || stream.getName().equals("Home Stream")) &&
                    stream.getId().equals(streamId)) {
                resetToHomeStream();
            } else if (stream != null && stream.getMessage() != null && stream.getId().equals(streamId)) {
                openGroupStream(stream.getMessage().getId());
            }
        }
    }

}
