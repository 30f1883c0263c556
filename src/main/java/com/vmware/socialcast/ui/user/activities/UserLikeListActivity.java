/*
 * Lists the users who liked a message, or one of its comments, ten to a page. The message comes
 * from the cache by its id extra, and a comment id extra narrows the list to that comment's likes.
 * Each page reply is posted to the UI thread and merged into likes, and the adapter is rebuilt
 * from entries with distinct ids while the scroll position is kept. The scroll listener asks for
 * the next page at the end of the list until a short page marks everything loaded, and it retries
 * the same page after a failure. Tapping a row opens that user's profile.
 */
package com.vmware.socialcast.ui.user.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.ixlerio.json.LikeParser;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.common.list.CommonListView;
import com.vmware.socialcast.ui.stream.supportClasses.EndlessScrollListener;
import com.vmware.socialcast.ui.user.supportClasses.SearchUserAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class UserLikeListActivity extends NavigationBaseActivity {

    private Message2 message;
    private Comment comment;
    private CommonListView listView;
    private List<User> likes;

    private SearchUserAdapter likeAdapter;
    private ProgressBar loadingView;
    private LinearLayout footerView;
    /**
     * Set once a page after the first returns fewer than ten users, which stops further
     * end-of-list requests.
     */
    private boolean allLoaded = false;
    /**
     * When true, the next end-of-list request repeats the same page instead of moving on.
     */
    private boolean lastLoadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String messageId = getIntent().getExtras().getString("UI_PARAMS_SELECTED_MESSAGE_ID");
        // If the message is not cached, loadLikes requests nothing and the loading view stays
        // shown.
        message = (Message2) CacheManager.getInstance().getMessagesById().get(messageId);

        // A comment is looked up only when the message exists. loadLikesForComment relies on this,
        // because it reads the message without a null check.
        if (message != null && getIntent().getExtras().containsKey("UI_PARAMS_SELECTED_COMMENT_ID")) {
            comment = findComment(getIntent().getExtras().getString("UI_PARAMS_SELECTED_COMMENT_ID"));
        }
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_user_like_list);
        } else {
            setContentView(R.layout.activity_user_like_list);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        inflateFooter(this);
        loadingView = (ProgressBar) findViewById(R.id.userLikeLoadingView);
        listView = (CommonListView) findViewById(R.id.userLikeListView);
        listView.setOnScrollListener(scrollListener);
        // The list stays hidden until the first page arrives or fails.
        listView.setVisibility(View.INVISIBLE);
        if (comment == null) {
            loadLikes(1);
        } else {
            loadLikesForComment(1);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the clicked position, as this handler assumes
                // one row ahead of the data.
                User user = likeAdapter.getUserAt(position - 1);
                openUserProfile(user);
            }
        });
    }

    private void openUserProfile(User user) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
        startActivity(intent);
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void inflateFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused. It is added for each end-of-list request and
        // removed when that page arrives or fails.
        footerView = (LinearLayout) inflater.inflate(R.layout.view_stream_footer, null, false);
    }

    private void loadLikes(final int page) {
        if (message != null) {
            // Both callbacks update views, so each posts its work with runOnUiThread. The page
            // size of 10 matches the short-page test in onLikesLoaded.
            SessionManager.getInstance().getOauthConfig().getLikes(message.getTitle(), page, 10,
                    new ResultTask() {
                        @Override
                        public void run() {
                            UserLikeListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLikesLoaded(response, page);
                                }
                            });
                        }
                    }, new ResultTask() {
                        @Override
                        public void run() {
                            UserLikeListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadFailed();
                                }
                            });
                        }
                    });
        }
    }

    private void loadLikesForComment(final int page) {
        SessionManager.getInstance().getOauthConfig().getCommentLikes(message.getTitle(),
                comment.getTitle(), page, 10, new ResultTask() {
                    @Override
                    public void run() {
                        UserLikeListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLikesLoaded(response, page);
                            }
                        });
                    }
                }, new ResultTask() {
                    @Override
                    public void run() {
                        UserLikeListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoadFailed();
                            }
                        });
                    }
                });
    }

    /**
     * @param response the response
     * @param page the page number that was loaded
     */
    private void onLikesLoaded(String response, int page) {
        // Page 1 replaces the list and never sets allLoaded. So with four likes, the first page
        // shows four, and reaching the end asks for page 2; when that page returns zero users,
        // allLoaded is set.
        if (page == 1) {
            likes = LikeParser.parseUsers(response);
        } else {
            List<User> users = LikeParser.parseUsers(response);
            if (users.size() < 10) {
                allLoaded = true;
            }
            likes.addAll(users);
        }

        // The first visible position and its pixel offset are saved before the adapter is
        // replaced, so the same row can be put back at the same place.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        List<String> usersAdded = new ArrayList<>();
        List<User> displayUsers = new ArrayList<>();
        // Users without an id are skipped, and for duplicate ids only the first occurrence is
        // shown.
        for (User user:likes) {
            if (user.getId() != null
                    && (usersAdded.contains(user.getId()) == false)) {
                usersAdded.add(user.getId());
                displayUsers.add(user);
            }
        }
        likeAdapter = new SearchUserAdapter(UserLikeListActivity.this, displayUsers);

        listView.setAdapter(likeAdapter);

        if (v != null) {
            listView.setSelectionFromTop(index, top);
        }
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        scrollListener.reset();
        // The footer is removed only if one was added by an end-of-list request.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * likes and the adapter are left untouched. Only the flag changes, so the next end of list
     * re-requests the same page.
     */
    private void onLoadFailed() {
        lastLoadFailed = true;
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        scrollListener.reset();
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Comments are matched by title. With no match this returns null, and the activity then lists
     * the message's likes instead.
     */
    private Comment findComment(String commentId) {
        Comment found = null;
        for (DetailedFeedItem detailedFeedItem: message.getComments()) {
            if (detailedFeedItem.getTitle().equals(commentId)) {
                found = (Comment) detailedFeedItem;
                break;
            }
        }
        return found;
    }

    /**
     * The page counter lives in this listener and starts at 1, to match the load made in onCreate.
     * For example, after page 2 fails, the next end of list asks for page 2 again rather than page
     * 3.
     */
    private final EndlessScrollListener scrollListener = new EndlessScrollListener() {
        private int page = 1;

        @Override
        public void onEndReached() {
            if (allLoaded == false) {
                listView.addFooterView(footerView);
                if (lastLoadFailed) {
                    lastLoadFailed = false;
                } else {
                    page++;
                }
                if (comment == null) {
                    loadLikes(page);
                } else {
                    loadLikesForComment(page);
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Drawer items are handled first; otherwise home closes the screen and other items go to
        // super.
        if (!handleDrawerMenuItem(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
}
