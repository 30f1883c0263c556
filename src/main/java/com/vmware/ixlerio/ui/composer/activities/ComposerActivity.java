/*
 * Composes a new post, a comment on a cached message, or an edit of a message or comment, and lets
 * the user switch into a thanks flow held in a second fragment. Intent extras pick the mode in
 * onCreate and become arguments for ComposerFragment. The send button dispatches to
 * SessionManager, and the onEventMainThread handlers later close the progress dialog and either
 * finish or show an error. The cached thanks selection (recipientIds plus badgeId) decides whether
 * a send becomes a thanks post and how back presses behave. Drafts go into the CacheManager drafts
 * map on pause and come back, once, on resume.
 */
package com.vmware.ixlerio.ui.composer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Divider;
import com.vmware.ixlerio.entity.Label;
import com.vmware.ixlerio.entity.Link;
import com.vmware.ixlerio.entity.Option;
import com.vmware.ixlerio.entity.Panel;
import com.vmware.ixlerio.entity.Tile;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Attachments;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.composer.fragments.ComposerFragment;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ComposerActivity extends NavigationBaseActivity {

    /**
     * Taken from the message cache by messageId; it stays null for a new post, which is what sends
     * postMessage instead of postComment.
     */
    private Message2 message;
    private Button nextButton;
    private Button sendButton;
    /**
     * True while the thanks fragment is on screen; back, drawer and reset handling all check it
     * first.
     */
    private boolean showingThanksScreen = false;
    private ComposerFragment composerFragment;
    /**
     * Created lazily by showThanksPanel and set back to null by showComposerPanel, so most uses
     * guard against null.
     */
    private com.vmware.ixlerio.ui.thanks.fragments.ComposerFragment thanksFragment;
    private String groupId;
    private String messageId;
    private boolean editingMessage = false;
    private String commentId;
    private boolean editingComment = false;
    private ProgressDialog progressDialog;
    /**
     * Together with badgeId this is the cached thanks selection, filled by applyThanksSelection; a
     * send is posted as thanks only when both are non-null.
     */
    private ArrayList<String> recipientIds;
    private String badgeId;
    /**
     * Set for ACTION_SEND or ACTION_SEND_MULTIPLE intents that carry a MIME type; it gates the
     * phone-state permission check and the share handling after a successful send.
     */
    private boolean sharedFromOtherApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_composer_v4);
        } else {
            setContentView(R.layout.activity_composer);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);

        setupHomeButton();

        nextButton = (Button) findViewById(R.id.composerActionBarNextButton);
        // Both buttons start disabled: send is enabled through the SendStateListener, and next
        // through the thanks events and page logic.
        nextButton.setEnabled(false);
        sendButton = (Button) findViewById(R.id.composerActionBarSendButton);
        sendButton.setEnabled(false);
        composerFragment = new ComposerFragment();

        Intent intent = getIntent();
        Bundle args = new Bundle();
        // Only one mode is taken, checked in this order: comment on a message, edit a message,
        // edit a comment, otherwise a new post. The two edit modes relabel send as save and make
        // it visible.
        if (intent.hasExtra("UI_PARAMS_SELECTED_MESSAGE_ID")) {
            messageId = intent.getStringExtra("UI_PARAMS_SELECTED_MESSAGE_ID");
            message = CacheManager.getInstance().getMessagesById().get(messageId);
            args.putString("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
            f().a(R.string.composer_comment);
        } else if (intent.hasExtra("UI_EDIT_SELECTED_MESSAGE_ID")) {
            messageId = intent.getStringExtra("UI_EDIT_SELECTED_MESSAGE_ID");
            message = CacheManager.getInstance().getMessagesById().get(messageId);
            args.putString("UI_EDIT_SELECTED_MESSAGE_ID", messageId);
            f().a(R.string.action_edit_message);
            editingMessage = true;
            sendButton.setText(getString(R.string.composer_save));
            sendButton.setVisibility(View.VISIBLE);
        } else if (intent.hasExtra("UI_EDIT_SELECTED_COMMENT_ID")) {
            commentId = intent.getStringExtra("UI_EDIT_SELECTED_COMMENT_ID");
            // An edited comment is found through its parent message, so the intent carries both
            // ids.
            messageId = intent.getStringExtra("UI_EDIT_SELECTED_COMMENT_MESSAGE_ID");
            message = CacheManager.getInstance().getMessagesById().get(messageId);
            args.putString("UI_EDIT_SELECTED_COMMENT_ID", commentId);
            args.putString("UI_EDIT_SELECTED_COMMENT_MESSAGE_ID", messageId);
            f().a(R.string.action_edit_comment);
            editingComment = true;
            sendButton.setText(getString(R.string.composer_save));
            sendButton.setVisibility(View.VISIBLE);
        } else {
            f().a(R.string.composer_new_post);
        }
        if (intent.hasExtra("UI_PARAMS_SELECTED_GROUP_ID")) {
            groupId = intent.getStringExtra("UI_PARAMS_SELECTED_GROUP_ID");
            args.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        }
        // With no group extra, the group falls back to the id of the first entry of
        // message.getMessages(). For example, a comment on a message whose list starts with entry
        // x sends x's id as the group.
        if (groupId == null && message != null && message.getMessages() != null && message.getMessages().size() > 0) {
            groupId = message.getMessages().get(0).getId();
            args.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        }
        // Share extras must be added before setArguments so that the fragment receives them.
        applyShareIntent(intent, args);
        composerFragment.setArguments(args);
        // After recreation the fragment manager restores the composer, which keeps its text.
        if (savedInstanceState == null) {
            e().a().a(R.id.content, composerFragment).b();
        } else {
            // Points the field at the restored ComposerFragment, so the listeners set below are
            // attached to that instance.
            for (android.support.v4.app.Fragment restored : e().e()) {
                if (restored instanceof ComposerFragment) {
                    composerFragment = (ComposerFragment) restored;
                }
            }
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        composerFragment.setThanksListener(new ComposerFragment.ThanksListener() {
            @Override
            public void onThanksRequested() {
                showThanksPanel();
            }
        });

        composerFragment.setListener(new ComposerFragment.ComposerListener() {});
        // Keeps the send button's enabled state in step with the fragment's canSend.
        composerFragment.setSendStateListener(new ComposerFragment.SendStateListener() {
            @Override
            public void onSendStateChanged(boolean canSend) {
                sendButton.setEnabled(canSend);
            }
        });
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void applyShareIntent(Intent intent, Bundle args) {
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            sharedFromOtherApp = true;
            if ("text/plain".equals(type)) {
                String fromOtherAppText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (fromOtherAppText == null) {
                    args.putParcelable("UI_FILE_SHARE_FROM_OTHER_APP_URI", (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                } else {
                    args.putString("UI_SHARE_TEXT_OTHER_APP", fromOtherAppText);
                }
            } else if (type.startsWith("image/")) {
                args.putParcelable("UI_SHARE_SINGLE_IMAGE_OTHER_APP_URI", (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            } else {
                args.putParcelable("UI_FILE_SHARE_FROM_OTHER_APP_URI", (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            sharedFromOtherApp = true;
            if (type.startsWith("image/")) {
                args.putParcelableArrayList("UI_SHARE_MULTIPLE_IMAGE_OTHER_APP_URI", intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            } else {
                args.putParcelableArrayList("UI_MULTIPLE_FILE_SHARE_FROM_OTHER_APP_URI", intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flagged state on the chosen recipients before the activity goes away.
        deselectThanks();
        super.onDestroy();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the ids, the text and the first attached URI are saved; any further attachments are
		// not put in the bundle.
		if (messageId != null) {
			outState.putString("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
		}
		if (groupId != null) {
			outState.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
		}
		outState.putString("composerText", composerFragment.getText());
		if (composerFragment.getAttachedUris().size() > 0) {
			outState.putParcelable("composerAttachment", composerFragment.getAttachedUris().get(0));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Puts the saved text and the single saved URI back into whichever composer instance
		// onCreate settled on.
		String text = savedInstanceState.getString("composerText");
		if (text != null) {
			composerFragment.setText(text);
		}
		Uri uri = savedInstanceState.getParcelable("composerAttachment");
		if (uri != null) {
			composerFragment.attachUri(uri);
		}
	}

	/**
	 * True when the fragment reports isSendBlocked or the thanks fragment holds a selection.
	 */
	private boolean hasUnsavedContent() {
		return composerFragment.isSendBlocked() || (thanksFragment != null && thanksFragment.hasSelection());
	}

	/**
	 * Home-button back. Unlike onBackPressed it ignores the cached selection and the thanks pages:
	 * any thanks state asks to discard the thanks, and pending content or an edit asks to discard
	 * the post.
	 */
	public void onBack() {
		if (showingThanksScreen) {
		    confirmDiscardThanks();
		} else if (thanksFragment != null && thanksFragment.hasSelection()){
            confirmDiscardThanks();
		} else if (hasUnsavedContent() || editingMessage  || editingComment) {
            confirmDiscardPost();
		} else {
			super.onBackPressed();
		}
	}

	@Override
    public void onBackPressed() {
        // With a cached thanks selection, back from the composer reopens the thanks screen rather
        // than leaving. On the thanks screen, a later page returns to the first page and re-checks
        // the next button, and the first page asks whether to discard the thanks.
        boolean hasCachedSelection = recipientIds != null && badgeId != null;
        if (hasCachedSelection) {
            if (showingThanksScreen) {
                if (thanksFragment.isOnLaterPage()) {
                    thanksFragment.showFirstPage();
                    updateSendEnabled();
                } else {
                    confirmDiscardThanks();
                }
            } else {
                showThanksScreen();
            }
            return;
        }
        // Without a cached selection the same page handling applies; otherwise pending content or
        // edit mode asks first, and only a plain untouched composer exits straight away.
        if (showingThanksScreen) {
            if (thanksFragment.isOnLaterPage()) {
                thanksFragment.showFirstPage();
                updateSendEnabled();
            } else {
                confirmDiscardThanks();
            }
        } else if (hasUnsavedContent() || editingMessage  || editingComment) {
            confirmDiscardPost();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends according to mode, in this order: edit message, edit comment, thanks, new post,
     * comment. The progress dialog cannot be cancelled, so only showSendError,
     * showThanksLimitError or onSendSuccess remove it.
     */
    private void submitPost() {
        if (sharedFromOtherApp) {
            PermissionHelper permissionHelper = new PermissionHelper();
            // Shares from other apps need READ_PHONE_STATE. Without it, the
            // permission is requested with code 3 and nothing is sent on this tap.
            if (!permissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                permissionHelper.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 3);
                return;
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.posting_message));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        if (editingMessage) {
            updateMessage();
        } else if (editingComment) {
            updateComment();
        } else if (recipientIds != null && badgeId != null) {
            // A thanks post uses the composer's current group, text and attachments along with the
            // cached recipients and badge.
            SessionManager.getInstance().postThanks(recipientIds, badgeId, composerFragment.getGroupId(), composerFragment.getText(), composerFragment.getAttachedUris(), composerFragment.getAttachedFiles());
        } else if (message == null) {
            SessionManager.getInstance().postMessage(composerFragment.getGroupId(), composerFragment.getText(), composerFragment.getAttachedUris(), composerFragment.getAttachedFiles());
        } else {
            // Comments are addressed by the parent message's title, not by messageId.
            SessionManager.getInstance().postComment(message.getTitle(), composerFragment.getText(), composerFragment.getAttachedUris(), composerFragment.getAttachedFiles());
        }
    }

	/**
	 * If the parent message was not in the cache, the error dialog is shown, which also removes
	 * the progress dialog opened by submitPost.
	 */
	private void updateComment() {
		if (message != null) {
			final DetailedFeedItem comment = message.findComment(commentId);
			SessionManager.getInstance().updateComment(message.getTitle(), comment, composerFragment.getText(), composerFragment.getAttachedUris(), composerFragment.getAttachedFiles());
		} else {
			showSendError();
		}
	}

	private void updateMessage() {
		if (message != null) {
			SessionManager.getInstance().updateMessage(message, composerFragment.getGroupId(), composerFragment.getText(), composerFragment.getAttachedUris(), composerFragment.getAttachedFiles());
		} else {
			showSendError();
		}
	}

	/**
	 * Starts a fresh thanks flow by clearing any cached selection, then swaps the buttons and
	 * reuses the existing thanks fragment or creates one in R.id.content.
	 */
	private void showThanksPanel() {
		recipientIds = null;
		badgeId = null;
		showingThanksScreen = true;
		f().a(R.string.actionbar_title_send_thanks);
		sendButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.VISIBLE);
		android.support.v4.app.FragmentTransaction transaction = e().a();
		transaction.b(composerFragment);
		if (thanksFragment != null) {
		    transaction.c(thanksFragment);
		} else {
	        thanksFragment = new com.vmware.ixlerio.ui.thanks.fragments.ComposerFragment();
	        transaction.a(R.id.content, thanksFragment);
		}
		transaction.b();
	}

	/**
	 * Leaves the thanks flow completely: it unflags the recipients, drops the thanks fragment and
	 * the banner, and clears the cached selection, so the next send is a plain post or comment.
	 */
	private void showComposerPanel() {
	    showingThanksScreen = false;
        f().a(R.string.composer_new_post);
        sendButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        deselectThanks();
        android.support.v4.app.FragmentTransaction transaction = e().a();
        transaction.a(thanksFragment);
        transaction.c(composerFragment);
        transaction.b();
        composerFragment.clearThanksBanner();
        thanksFragment = null;
        recipientIds = null;
        badgeId = null;
	}

    /**
     * Reached from onNextClicked past the first thanks page. The selected badge must be non-null
     * here. The banner shows the chosen recipients and badge, and the ids are cached so that
     * submitPost posts thanks.
     */
    private void applyThanksSelection() {
        showingThanksScreen = false;
        f().a(R.string.composer_new_post);
        sendButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        composerFragment.showThanksBanner(thanksFragment.getRecipients(), thanksFragment.getSelectedBadge());
        android.support.v4.app.FragmentTransaction transaction = e().a();
        transaction.b(thanksFragment);
        transaction.c(composerFragment);
        transaction.b();
        recipientIds = collectRecipientIds();
        badgeId = thanksFragment.getSelectedBadge().getId();
    }

	/**
	 * Reopens the existing thanks fragment without clearing the selection, unlike showThanksPanel;
	 * next is enabled at once if a selection is already held.
	 */
	private void showThanksScreen() {
        showingThanksScreen = true;
        f().a(R.string.actionbar_title_send_thanks);
        sendButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        android.support.v4.app.FragmentTransaction transaction = e().a();
        transaction.b(composerFragment);
        transaction.c(thanksFragment);
        transaction.b();
        if (thanksFragment != null && thanksFragment.hasSelection()) {
            nextButton.setEnabled(true);
        }
	}

	/**
	 * Panel, Option and Tile events are handled the same way: a null event is ignored, and
	 * isActive chooses between the success path and the error dialog.
	 */
	public void onEventMainThread(Panel panel) {
		if (panel != null) {
			if (panel.isActive()) {
				onSendSuccess();
			} else {
				showSendError();
			}
		}
	}

    /**
     * Only an active Label can enable next; this path never disables it.
     */
    public void onEventMainThread(Label label) {
        if (label != null) {
            if (label.isActive()) {
                enableNextButton(label);
            }
        }
    }

    /**
     * Any non-null Divider re-checks next against the thanks fragment's recipient count.
     */
    public void onEventMainThread(Divider divider) {
        if (divider != null) {
            updateSendEnabled();
        }
    }

	public void onEventMainThread(Option option) {
		if (option != null) {
			if (option.isActive()) {
				onSendSuccess();
			} else {
				showSendError();
			}
		}
	}

	/**
	 * Always shows the thanks-limit error, whatever the event holds, including null.
	 */
	public void onEventMainThread(Link link) {
	    showThanksLimitError();
	}

	public void onEventMainThread(Tile tile) {
		if (tile != null) {
			if (tile.isActive()) {
				onSendSuccess();
			} else {
				showSendError();
			}
		}
	}

	/**
	 * Dismisses the progress dialog from submitPost first, then shows an error whose confirm
	 * button has no action, so the user stays in the composer with the content intact.
	 */
	private void showSendError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(R.string.composer_error_sending_message);
		dialog.setPositiveButton(getString(R.string.confirm), null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	private void showThanksLimitError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(R.string.composer_error_thanks_limit);
		dialog.setPositiveButton(getString(R.string.confirm), null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * The keyboard is hidden only when a progress dialog was open. For shares, handleSharedIntent
	 * runs off the main thread with the application context and the original intent, since this
	 * activity finishes right after. After a message edit, DetailActivity is opened for that
	 * message.
	 */
	private void onSendSuccess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			KeyboardUtils.hideKeyboard(this);
			progressDialog = null;
		}
		if (sharedFromOtherApp) {
	        Toast.makeText(this, getString(R.string.composer_sharing_success), Toast.LENGTH_SHORT).show();
            final Intent originalIntent = getIntent();
	        new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SessionManager.getInstance().handleSharedIntent(ComposerActivity.this.getApplicationContext(), originalIntent);
                    return null;
                }
            }.execute();
		}
		if (editingMessage) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
			startActivity(intent);
		}
		resetComposer();
		finish();
	}

	/**
	 * Next is enabled exactly when at least one recipient is chosen; for example, zero recipients
	 * disables it.
	 */
	private void updateSendEnabled() {
	    if (thanksFragment.getRecipients().size() > 0) {
	        nextButton.setEnabled(true);
	    } else {
	        nextButton.setEnabled(false);
	    }
	}

	/**
	 * Enables next when the label carries text or a badge is already cached; otherwise the button
	 * is left as it is.
	 */
	private void enableNextButton(Label label) {
	    if (label.text != null || badgeId != null) {
	        nextButton.setEnabled(true);
	    }
	}

	/**
	 * Next is disabled first, so that it only comes back once a selection exists. The first page
	 * moves to the second page, and any later page applies the selection and returns to the
	 * composer.
	 */
	private void onNextClicked() {
	    nextButton.setEnabled(false);
	    if (thanksFragment.isOnFirstPage()) {
	        thanksFragment.showSecondPage();
	        if (thanksFragment != null && thanksFragment.hasSelection()) {
	            nextButton.setEnabled(true);
	        }
	    } else {
	        applyThanksSelection();
	    }
	}

	/**
	 * Yes calls saveAndExit; no only closes the dialog.
	 */
	private void confirmDiscardPost() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		setCancelMessage(alert);
		alert.setCancelable(true);
		alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAndExit();
			}
		});
		alert.setNegativeButton(getString(R.string.no), null);
		AlertDialog confirm = alert.create();
		confirm.show();
	}

	/**
	 * Yes discards the thanks flow through showComposerPanel and stays in the composer; no keeps
	 * the thanks state.
	 */
	private void confirmDiscardThanks() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        setCancelThanksMessage(alert);
        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showComposerPanel();
            }
        });
        alert.setNegativeButton(getString(R.string.no), null);
        AlertDialog confirm = alert.create();
        confirm.show();
    }

	/**
	 * Leaves through the default back handling. When an edit is discarded, attachments removed in
	 * the composer are added back to the cached message's or comment's sources, so the cached copy
	 * keeps them. A discarded message edit also opens DetailActivity for that message.
	 */
	private void saveAndExit() {
		super.onBackPressed();
		if (editingMessage) {
			for (Attachment attachment : composerFragment.getRemovedAttachments()) {
				message.getSources().add(attachment);
			}
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
            startActivity(intent);
		}
		if (editingComment) {
			for (Attachment attachment : composerFragment.getRemovedAttachments()) {
				message.findComment(commentId).getSources().add(attachment);
			}
		}
	}

	/**
	 * Drawer items are tried first; the home item routes to onBack, and other items go to the
	 * parent, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = true;

		if (!handleDrawerMenuItem(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				onBack();
				break;
			default:
				consume = super.onOptionsItemSelected(item);
				break;
			}
		}
		return consume;
	}

	/**
	 * The dialog is shown only in these three cases, because setConfirmActions is what shows it;
	 * with nothing pending, no dialog appears.
	 */
	@Override
	protected void onDrawerOpened() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (showingThanksScreen) {
            setCancelThanksMessage(alert);
            setConfirmActions(alert);
		} else if (thanksFragment != null && thanksFragment.hasSelection()){
            setCancelThanksMessage(alert);
            setConfirmActions(alert);
		} else if (hasUnsavedContent() || editingMessage  || editingComment) {
    		setCancelMessage(alert);
    		setConfirmActions(alert);
		}
	}

	/**
	 * Yes keeps the drawer open and resets the composer, which also leaves any thanks flow; no
	 * closes the drawer.
	 */
	private void setConfirmActions(AlertDialog.Builder alert) {
        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDrawer();
                resetComposer();
            }
        });
        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDrawer();
            }
        });
        AlertDialog confirm = alert.create();
        confirm.show();
	}

    private void setCancelMessage(AlertDialog.Builder alert) {
        alert.setTitle(getString(R.string.cancel));
        alert.setMessage(getString(R.string.composer_cancel_confirmation));
    }

    private void setCancelThanksMessage(AlertDialog.Builder alert) {
        alert.setTitle(getString(R.string.composer_cancel_thanks_title));
        alert.setMessage(getString(R.string.composer_cancel_thanks_confirmation));
    }

	/**
	 * Empties the text and the attachment lists in place, removes their views if present, and
	 * returns to the composer panel when a thanks flow is active.
	 */
	private void resetComposer() {
		composerFragment.setText("");
		composerFragment.getAttachedUris().clear();
        composerFragment.getAttachedFiles().clear();
        if (composerFragment.getFileAttachmentLayout() != null) {
            composerFragment.getFileAttachmentLayout().removeAllViews();
        }
        if (composerFragment.getImageSlider() != null) {
		    composerFragment.getImageSlider().removeAllViews();
        }
        if (showingThanksScreen || (thanksFragment != null && thanksFragment.hasSelection())) {
            showComposerPanel();
        }
	}

    /**
     * Returns the recipient ids in list order, or an empty list when there are no recipients.
     */
    private ArrayList<String> collectRecipientIds() {
        ArrayList<String> recips = new ArrayList<String>();
        if (thanksFragment.getRecipients() != null &&
                thanksFragment.getRecipients().size() > 0) {
            for (int i = 0; i < thanksFragment.getRecipients().size(); i++) {
                recips.add(thanksFragment.getRecipients().get(i).getId());
            }
        }
        return recips;
    }

    private void deselectThanks() {
        if (thanksFragment != null &&
                thanksFragment.getRecipients() != null &&
                thanksFragment.getRecipients().size() > 0) {
            for (int i = 0; i < thanksFragment.getRecipients().size(); i++) {
                thanksFragment.getRecipients().get(i).setFlagged(false);
            }
        }
    }


    /**
     * Saving on pause and restoring on resume lets a draft survive leaving the screen; the restore
     * then removes the entry.
     */
    @Override
	protected void onPause() {
	    super.onPause();
        if (composerFragment != null) {
            saveDraft();
        }
	}

	/**
	 * Edits are never drafted. The draft key is the message title for a comment, otherwise the
	 * group id, otherwise "HOME". For example, a new post with no group is stored under "HOME". A
	 * message whose title is null saves nothing.
	 */
	private void saveDraft() {
		if (!editingMessage && !editingComment) {
			String title = null;
			if (message == null && composerFragment.getGroupId() != null) {
				title = composerFragment.getGroupId();
			}
			if (message == null && composerFragment.getGroupId() == null) {
				title = "HOME";
			}
			if (message != null) {
				title = message.getTitle();
			}
			if (title != null) {
                Attachments attachments = new Attachments();
                attachments.setTitle(composerFragment.getText());
                attachments.setUris(composerFragment.getAttachedUris());
                attachments.setFiles(composerFragment.getAttachedFiles());
                CacheManager.getInstance().getDraftsById().put(title, attachments);
			}
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
        if (composerFragment !=null) {
            restoreDraft();
        }
	}

	/**
	 * Tries keys in turn and stops at the first hit: the composer's group id, then the message
	 * title, then "HOME", which is used only for a new post without a group. For example, a new
	 * post in group g with a draft under g is restored on the first try.
	 */
	private void restoreDraft() {
		if (!editingMessage && !editingComment) {
			String key = composerFragment.getGroupId();
			boolean success = restoreCachedDraft(key);
			if (!success) {
				if (message != null) {
					key = message.getTitle();
					success = restoreCachedDraft(key);
					if (success) {
						return;
					}
				}
			    key = key != null ? key : "HOME";
				if (message == null && composerFragment.getGroupId() == null) {
					success = restoreCachedDraft(key);
					if (success) {
						return;
					}
				}
			}
		}
	}

	// Loads the cached draft stored under the key into the composer and drops it from the cache.
	private boolean restoreCachedDraft(String key) {
        LinkedHashMap<String, Attachments> catalog = CacheManager.getInstance().getDraftsById();
		// Fails on a null key, an empty map or a missing key. The draft is removed after loading,
		// so each one is restored only once.
		boolean success = key != null && catalog.size() != 0 && catalog.containsKey(key);
		if (success) {
            Attachments attachments = catalog.get(key);
			composerFragment.setText(attachments.getTitle());
			composerFragment.restoreAttachments(attachments.getUris(), attachments.getFiles());
			catalog.remove(key);
		}
		return success;
	}

}
