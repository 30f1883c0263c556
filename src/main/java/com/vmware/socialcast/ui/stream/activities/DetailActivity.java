/*
 * Shows one message in a StreamHost fragment, using the message id parsed from the launching
 * intent. The message itself is looked up in CacheManager to build a bookmark/edit/delete menu.
 * Menu actions send requests through SessionManager. Results arrive on the onEventMainThread
 * overloads: Alias reports the delete outcome, Notice and Setting report bookmark changes, and
 * Group asks for a reload. These callbacks adjust the shared message and bookmarkItem fields, or
 * finish the activity. When the message was not cached at creation, the menu stays empty until a
 * matching Group event reloads it and invalidates the menu.
 */
package com.vmware.socialcast.ui.stream.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Alias;
import com.vmware.ixlerio.entity.Group;
import com.vmware.ixlerio.entity.Notice;
import com.vmware.ixlerio.entity.Setting;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.ixlerio.ui.stream.fragments.StreamHost;
import com.vmware.socialcast.ui.utils.MessageIdParser;
import com.vmware.socialcast.ui.utils.UserStatus;

public class DetailActivity extends NavigationBaseActivity {

    private Message2 message;
    private MenuItem bookmarkItem;
    private MenuItem editItem;
    private MenuItem deleteItem;
    private ProgressDialog progressDialog;
    /**
     * This holds the message id parsed in onCreate, not a stream id. refreshMessage compares each
     * incoming Group's text against it.
     */
    private String streamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by chat mode: inflateContent is the base navigation activity's
        // path, while setContentView sets the layout directly.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_stream_detail);
        } else {
            setContentView(R.layout.activity_stream_detail);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();

        String messageId = MessageIdParser.parseMessageId(getIntent());
        streamId = messageId;
        // The result is null when the message is not cached yet. The options menu then stays
        // empty.
        message = CacheManager.getInstance().getMessagesById().get(messageId);

        // On recreation, the fragment manager restores the existing StreamHost. Adding one again
        // here would stack a duplicate fragment.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
            StreamHost fragment = new StreamHost();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }


    // ---------------------------------------------------------------------------------------------
    // UI construction

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If no message is cached, nothing is inflated, but true is still returned, so the menu
        // shows no items.
        if (this.message != null) {
            getMenuInflater().inflate(R.menu.detail, menu);
            bookmarkItem = menu.findItem(R.id.action_bookmark);
            editItem = menu.findItem(R.id.action_edit_message);
            deleteItem = menu.findItem(R.id.action_delete_message);
            // A null flag means the message is not bookmarked. A non-null flag is later passed to
            // removeBookmark, so the title and icon here must track it. The icon set differs
            // between chat and classic modes.
            if (this.message.getFlag() == null) {
                if (UserStatus.isSocialChatActive()) {
                    bookmarkItem.setIcon(R.drawable.ic_action_bookmark);
                } else {
                    bookmarkItem.setIcon(R.drawable.actionbar_bookmark);
                }
            } else {
                bookmarkItem.setTitle(R.string.bookmarked);
                if (UserStatus.isSocialChatActive()) {
                    bookmarkItem.setIcon(R.drawable.ic_bookmarked);
                } else {
                    bookmarkItem.setIcon(R.drawable.actionbar_bookmarked);
                }
            }

            // Visibility and enabled state are set together, so a hidden item also cannot be
            // triggered.
            if (this.message.isDeletable()) {
                deleteItem.setVisible(true);
                deleteItem.setEnabled(true);
            } else {
                deleteItem.setVisible(false);
                deleteItem.setEnabled(false);

            }

            if (this.message.isEditable()) {
                editItem.setVisible(true);
                editItem.setEnabled(true);
            } else {
                editItem.setVisible(false);
                editItem.setEnabled(false);
            }

            // External contributors never see bookmarking; edit and delete still follow the
            // message's own permissions.
            if (UserStatus.isExternalContributor()) {
                bookmarkItem.setVisible(false);
            }
        }
        return true;
    }


    // ---------------------------------------------------------------------------------------------
    // UI event

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Drawer items are consumed by the base class before any of this activity's actions.
        if (handleDrawerMenuItem(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_bookmark:
                // The selected item is stored so the progress spinner is placed on the item the
                // user actually tapped.
                bookmarkItem = item;
                toggleBookmark();
                break;
            case R.id.action_edit_message:
                editItem = item;
                editMessage();
                break;
            case R.id.action_delete_message:
                deleteItem = item;
                // confirmDelete only opens the confirmation; nothing is deleted until the user says yes.
                confirmDelete();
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

    /**
     * Delete is a two-step flow: this dialog, then a SessionManager request whose outcome comes
     * back as an Alias event.
     */
    private void confirmDelete() {
        showDeleteConfirmation();
    }

    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.action_delete_message));
        builder.setMessage(getString(R.string.delete_message_confirmation));
        builder.setCancelable(true);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled. Only onDeleteSucceeded or
                // showDeleteFailed dismiss it, once an Alias event arrives.
                progressDialog = new ProgressDialog(DetailActivity.this);
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setMessage(getString(R.string.deleting_message));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                if (message != null) {
                    SessionManager.getInstance().deleteMessage(message);
                }
            }
        };

        builder.setPositiveButton(getString(R.string.yes), okListener);
        // The negative button has no listener, so choosing it just closes the dialog and nothing
        // is sent.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }

    /**
     * The message title is passed as the id to edit. The id of the first nested message is passed
     * as the group id. The detail screen then finishes, so back from the composer does not return
     * to a stale copy.
     */
    private void editMessage() {
        Intent intent = new Intent(this, ComposerActivity.class);
        intent.putExtra("UI_EDIT_SELECTED_MESSAGE_ID", message.getTitle());
        // If the nested list is null or empty, the group extra is omitted entirely.
        if (message.getMessages()!= null && message.getMessages().size() > 0) {
            intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", message.getMessages().get(0).getId());
        }
        startActivity(intent);
        finish();
    }

    /**
     * The bookmark item is swapped for a spinner action view. It stays until a Notice or Setting
     * callback whose text matches the message title collapses it. A null flag sends a bookmark
     * request; otherwise the existing flag is sent for removal.
     */
    private void toggleBookmark() {
        if (bookmarkItem != null) {
            bookmarkItem.setActionView(R.layout.actionbar_refresh);
            bookmarkItem.expandActionView();
        }

        if (message.getFlag() == null) {
            SessionManager.getInstance().bookmarkMessage(message.getTitle());
        } else {
            SessionManager.getInstance().removeBookmark(message.getTitle(), message.getFlag());
        }
    }

    /**
     * progressDialog is nulled after dismissal, so a later call skips dismissing it again.
     */
    private void showDeleteFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Toast.makeText(this, getString(R.string.action_delete_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * A successful delete closes the screen, since the message it shows no longer exists.
     */
    private void onDeleteSucceeded() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finish();
    }

    /**
     * This only acts when the group text equals the id this screen opened with. It rereads the
     * cache. If the message is missing, it requests a load by that id. If the message has a shared
     * message, it loads by the stream's title instead. invalidateOptionsMenu then makes
     * onCreateOptionsMenu rebuild from the new message, which may still be null.
     */
    private void refreshMessage(Group group) {
        String id = group.text;
        if (streamId.equals(id)) {
            message = CacheManager.getInstance().getMessagesById().get(id);
            if (message == null) {
                SessionManager.getInstance().loadMessage(id);
            } else if (message.hasSharedMessage()) {
                SessionManager.getInstance().loadMessage(message.getStream().getTitle());
            }

            invalidateOptionsMenu();
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Event callbacks

    public void onEventMainThread(Alias alias) {
        // Null events are ignored. An active Alias counts as a successful delete; any other Alias
        // counts as a failure.
        if (alias == null) return;
        if (alias.isActive()) {
            onDeleteSucceeded();
        } else {
            showDeleteFailed();
        }
    }

    /**
     * An active Notice is treated as "bookmark added"; an inactive one as "bookmark removed".
     */
    public void onEventMainThread(Notice notice) {
        if (notice == null) return;
        if (notice.isActive()) {
            onBookmarkAdded(notice);
        } else {
            onBookmarkRemoved(notice);
        }
    }

    private void onBookmarkAdded(Notice notice) {
        // Events are matched by title, the same key sent to bookmarkMessage. Events for other
        // messages, or before the menu exists, are ignored.
        if (message != null && notice.text.equals(message.getTitle()) && bookmarkItem != null) {
            bookmarkItem.collapseActionView();
            bookmarkItem.setActionView(null);
            bookmarkItem.setTitle(R.string.bookmarked);
            if (UserStatus.isSocialChatActive()) {
                bookmarkItem.setIcon(R.drawable.ic_bookmarked);
            } else {
                bookmarkItem.setIcon(R.drawable.actionbar_bookmarked);
            }
        }
    }

    private void onBookmarkRemoved(Notice notice) {
        // The spinner is cleared and the title restored to the bookmark action. This path uses the
        // chat-mode icon in both modes.
        if (message != null && notice.text.equals(message.getTitle()) && bookmarkItem != null) {
            bookmarkItem.collapseActionView();
            bookmarkItem.setActionView(null);
            bookmarkItem.setTitle(R.string.action_bookmark);
            bookmarkItem.setIcon(R.drawable.ic_action_bookmark);
        }
    }

    /**
     * An active Setting means the bookmark was removed from the bookmark list. Otherwise it is a
     * toggle whose direction comes from setting.enabled.
     */
    public void onEventMainThread(Setting setting) {
        if (setting == null) return;
        if (setting.isActive()) {
            onBookmarkListRemoved(setting);
        } else {
            onBookmarkToggled(setting);
        }
    }

    private void onBookmarkListRemoved(Setting setting) {
        String id = setting.text;
        // The menu is reset only when bookmarkItem exists. The bookmark stream update below runs
        // either way, as long as the title matches.
        if (message != null && id.equals(message.getTitle())) {
            if (bookmarkItem != null) {
                bookmarkItem.collapseActionView();
                bookmarkItem.setActionView(null);
                bookmarkItem.setTitle(R.string.action_bookmark);
                if (UserStatus.isSocialChatActive()) {
                    bookmarkItem.setIcon(R.drawable.ic_action_bookmark);
                } else {
                    bookmarkItem.setIcon(R.drawable.actionbar_bookmark);
                }
            }
            // The cached message with this id is removed from the bookmark stream's recipients, so
            // that stream no longer lists it.
            getBookmarkStream().getRecipients().remove(CacheManager.getInstance().getMessagesById().get(id));
        }
    }

    private void onBookmarkToggled(Setting setting) {
        if (message != null && setting.text.equals(message.getTitle()) && bookmarkItem != null) {
            bookmarkItem.collapseActionView();
            bookmarkItem.setActionView(null);
            // enabled means the bookmark is gone. The item shows the bookmark action, and the flag
            // is cleared so the next toggle sends bookmarkMessage. Otherwise the item shows as
            // bookmarked, with the flag left unchanged.
            if (setting.enabled) {
                bookmarkItem.setTitle(R.string.action_bookmark);
                if (UserStatus.isSocialChatActive()) {
                    bookmarkItem.setIcon(R.drawable.ic_action_bookmark);
                } else {
                    bookmarkItem.setIcon(R.drawable.actionbar_bookmark);
                }
                message.setFlag(null);
            } else {
                bookmarkItem.setTitle(R.string.bookmarked);
                bookmarkItem.setIcon(R.drawable.ic_bookmarked);
            }
        }
    }

    /**
     * Only active Group events trigger a refresh; inactive ones are ignored.
     */
    public void onEventMainThread(Group group) {
        if (group == null) return;
        if (group.isActive()) {
            refreshMessage(group);
        }
    }
}
