/*
 * Shows the avatar of a user, or of a group when opened from a group, in a ViewPager, and lets the
 * signed-in user or a pinned group replace it. Edit asks for camera permission if needed and then
 * opens the picker. The picked image may need storage permission before a square crop starts, and
 * the cropped Uri is handed to the UserActionController for upload. Listener callbacks show the
 * spinner during upload and rebuild the pager afterwards, while EventBus answers go to the
 * controller or hide the spinner; the bus registration lasts from onStart to onStop.
 */
package com.vmware.socialcast.ui.user.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.gallery.ImagePagerAdapter;
import com.vmware.socialcast.ui.group.groupresults.GroupTagItem;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.user.items.UserAvatarItem;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.ui.utils.cropper.CropImage;
import com.vmware.socialcast.ui.utils.cropper.CropImageView;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

public class ProfileImageActivity extends NavigationBaseActivity implements UserActionListener {

    /**
     * Id of the shown user; it is also passed to the crop builder and to the user upload.
     */
    private String userId;
    private String groupId;
    private User2 user;
    private Message group;
    private UserActionController presenter;
    private ProgressBar loadingView;
    /**
     * The picked image is kept across the storage permission request, so
     * onRequestPermissionsResult can start the crop.
     */
    private Uri imageUri;
    /**
     * Selects group mode, both for the avatar shown and for where a cropped image is uploaded.
     */
    private boolean fromGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.profile_image_layout);
        } else {
            setContentView(R.layout.profile_image_layout);
        }
        if (getIntent() != null && getIntent().hasExtra("UI_PARAMS_SELECTED_USER_ID")) {
            userId = getIntent().getExtras().getString("UI_PARAMS_SELECTED_USER_ID");
            // May be null when the user is not in the cache; the pager is then empty and Edit
            // stays hidden.
            user = CacheManager.getInstance().getUsersById().get(userId);
        }
        if (getIntent() != null && getIntent().hasExtra("EDIT_IS_FROM_GROUP")) {
            fromGroup = getIntent().getExtras().getBoolean("EDIT_IS_FROM_GROUP");
            // The group id is read only when the from-group flag extra is present.
            if (getIntent() != null && getIntent().hasExtra("UI_PARAMS_SELECTED_GROUP_ID")) {
                groupId = getIntent().getExtras().getString("UI_PARAMS_SELECTED_GROUP_ID");
                group = CacheManager.getInstance().getGroupsById().get(groupId);
            }
        }
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded so a repeated onStart does not register this activity twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // An ArrayIndexOutOfBoundsException during touch dispatch is swallowed and the event reported as unhandled.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean wasHandled = false;

        try {
            wasHandled = super.dispatchTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return wasHandled;
    }

    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setSectionTitle(int index, boolean incRelease) {

    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }
    
    // Listen for Edit
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        case android.R.id.home:
            
            onBackPressed();
            return true;
        case R.id.edit_image:

            // Camera permission uses request code 1, which onRequestPermissionsResult turns into
            // opening the picker once granted.
            if (CropImage.isCameraPermissionRequired(this)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
            } else {
                CropImage.startPickImageActivity(this);
            }
            break;
        default:
            break;
        }
        
        
        // Edit also falls through to the superclass, which receives every item except Home.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        MenuItem editItem = menu.findItem(R.id.edit_image);
        
        // Edit shows only for the signed-in user's own profile or a pinned group. The icon is
        // tinted white without social chat and primary_dark with it, and SRC_IN keeps its shape
        // while replacing its colours.
        if ((user != null && GroupPermissions.isCurrentUser(user)) || (group != null && group.isPinned())) {
            editItem.setVisible(true);
            if (!UserStatus.isSocialChatActive()) {
                Drawable verticalDrawable = getResources().getDrawable(R.drawable.ic_edit);
                int color = getResources().getColor(R.color.white);
                verticalDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                menu.findItem(R.id.edit_image).setIcon(verticalDrawable);
            } else {
                Drawable verticalDrawable = getResources().getDrawable(R.drawable.ic_edit);
                int color = getResources().getColor(R.color.primary_dark);
                verticalDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                menu.findItem(R.id.edit_image).setIcon(verticalDrawable);
            }
        } else {
            editItem.setVisible(false);
        }
        
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 200 is handled as the picker result. Storage permission is requested with code 201
        // when the picked Uri needs it; otherwise cropping starts directly.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadStoragePermissionRequired(this, imageUri)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 201);
            } else {
                startCrop(imageUri, userId);
            }
        }

        // Code 203 is handled as the crop result; a result that carries an error is dropped with
        // no message.
        if (requestCode == 203 && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result.getError() == null) {
    
                if (fromGroup) {
                    // The upload goes to the group with groupId or to the user with userId,
                    // depending on fromGroup.
                    presenter.openGroupUri(result.getUri(), groupId);
                } else {
                    presenter.openUserUri(result.getUri(), userId);
                }
    
            }
        }
    }
    
    public void onEventMainThread(UserAvatarItem message) {
        // A primary event hands the user JSON to the controller; any other state only hides the
        // spinner.
        if (message.isPrimary()) {
            presenter.handleUserResponse(message.getUserJson());
        } else {
            
            onBack();
        }
    }

    public void onEventMainThread(GroupTagItem message) {
        // Group answers split the same way: a primary event goes to the controller, and otherwise
        // the spinner is hidden.
        if (message.isPrimary()) {
            presenter.handleProfileResponse(message.getLabel());
        } else {
            hideGroupLoading();
        }
    }
    
    private void setupViews() {
        // The controller gets this activity as both context and listener, before anything can call
        // back into it.
        presenter = new UserActionController(this, this);
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setToolbar(toolbar, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.chat_backbutton_default);
        setupHomeButton();
        loadingView = (ProgressBar) findViewById(R.id.image_loading_view);
        loadImages();
    }

    private void loadImages() {
        // The LinkedHashMap keeps insertion order for the pager. It holds at most one entry, the
        // primary avatar Uri, keyed by a title string.
        LinkedHashMap<String, String> imageMap = new LinkedHashMap<String, String>();
        ViewPager imagePager = (ViewPager) findViewById(R.id.images_pager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fromGroup) {
            // In group mode a missing group or avatar Uri leaves the map empty, so the pager shows
            // nothing.
            Uri uri = group != null ? AvatarBadgeBinder.getPrimaryAvatarUri(group.getExtras()) : null;
            if (uri != null) {
                imageMap.put(getResources().getString(R.string.group_avatar_title), uri.toString());
            }
        } else {
            Uri uri = user != null ? AvatarBadgeBinder.getPrimaryAvatarUri(user.getProfile()) : null;
            if (uri != null) {
                imageMap.put(getResources().getString(R.string.profile_avatar_title), uri.toString());
            }
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(fragmentManager, imageMap);
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(0);
    }

    private void startCrop(Uri source, String userId) {
        // The crop is fixed to a 1:1 aspect ratio with guidelines shown, and the builder also gets
        // userId.
        CropImage.Builder r = CropImage.newBuilder(source, userId).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(true).setAspectRatio(1, 1);
        r.start(this);
    }

    public void onBack() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserLoaded(User2 user) {
        // The pager is rebuilt from the user given, so the new avatar is shown.
        this.user = user;
        loadingView.setVisibility(View.GONE);
        loadImages();
        Toast.makeText(this, getResources().getString(R.string.profile_avatar_updated), Toast.LENGTH_SHORT).show();
    }

    public void hideGroupLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onProfileLoaded(Group2 group) {
        // Unlike onUserLoaded, this does not store the group passed in; the pager is rebuilt from
        // the group cached in onCreate.
        loadingView.setVisibility(View.GONE);
        loadImages();
        Toast.makeText(this, getResources().getString(R.string.group_avatar_updated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserUriHandled(Uri imageUri, String userId) {
        // Shows the spinner while the upload runs; a loaded callback or an EventBus answer hides
        // it again.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGroupUriHandled(Uri imageUri, String userId) {
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to PermissionHelper after the default handling; a granted camera
        // (code 1) goes on to the picker, as Edit does when no permission is needed, and a granted
        // storage permission (code 201) goes on to cropping the picked image.
        // PermissionHelper knows no code 201 and returns false for it, so 201 is checked here.
        if (new PermissionHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            if (requestCode == 1) {
                CropImage.startPickImageActivity(this);
            }
        } else if (requestCode == 201 && imageUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCrop(imageUri, userId);
        }
    }
}
