/*
 * Hosts a CropImageView that loads the image from the source Uri extra, lets the user adjust the
 * crop, and returns the outcome to the caller as a CropImage.ActivityResult extra. Options from
 * the intent configure the view in onCreate, and their initial rect and rotation are applied once
 * the image has loaded. The Crop button either finishes at once when no output image is wanted or
 * saves the crop asynchronously, and the view then calls onCropImageComplete, which finishes with
 * the result. The completion listeners are attached only between onStart and onStop.
 */
package com.vmware.socialcast.ui.user.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.ui.utils.cropper.CropImage;
import com.vmware.socialcast.ui.utils.cropper.CropImageOptions;
import com.vmware.socialcast.ui.utils.cropper.CropImageView;
import com.vmware.socialcast.ui.utils.cropper.CropViewSettings;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends NavigationBaseActivity implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Image to crop; it stays null when the intent carries no source extra.
     */
    private Uri sourceUri;

    private CropImageView cropImageView;

    private Button cropButton;

    private Button cancelButton;

    /**
     * Null when the intent has no options extra; then the Crop button does nothing and
     * onSetImageUriComplete applies no initial rect or rotation.
     */
    private CropImageOptions cropOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With social chat active the layout goes through inflateContent, otherwise it is set as
        // the whole content view.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.crop_image_activity);
        } else {
            setContentView(R.layout.crop_image_activity);
        }
        // Views must be bound before the extras are read, because the options are applied straight
        // to cropImageView.
        initViews();

        Intent intent = getIntent();

        if (getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE") != null) {
            sourceUri = intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        }

        if (getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS") != null) {
            cropOptions = intent.getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS");
            cropImageView.setOptions(cropOptions);
        }
        // The image is loaded only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            cropImageView.setImageUriAsync(sourceUri);
        }
    }
    
    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached here and cleared in onStop, so load and crop completions are not
        // delivered to a stopped activity.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back, and the toolbar home button through onOptionsItemSelected, end with
        // RESULT_CANCELED via cancelActivity.
        cancelActivity();
    }
    
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // On success the options' initial crop rect and rotation replace the zero-size rect set by
        // resetCropRect. A rotation of -1 or below leaves the rotation untouched. A load error
        // finishes at once with a null Uri and sample size 1.
        if (error == null) {
            if (cropOptions != null) {
                if (cropOptions.initialCropRect != null) {
                    cropImageView.setCropRect(cropOptions.initialCropRect);
                }
                if (cropOptions.initialRotation > -1) {
                    cropImageView.setRotatedDegrees(cropOptions.initialRotation);
                }
            }
        } else {
            finishWithResult(null, error, 1);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Called after saveCroppedImageAsync; the saved Uri, any error and the sample size used go
        // straight to the caller.
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    protected void onBack() {
        // With noOutputImage nothing is written and only the crop geometry is returned, with a
        // null Uri. Otherwise the crop is saved asynchronously and onCropImageComplete finishes
        // later.
        if (cropOptions != null) {
            if (cropOptions.noOutputImage) {
                finishWithResult(null, null, 1);
            } else {
                Uri outputUri = getOutputUri();
                cropImageView.saveCroppedImageAsync(outputUri, cropOptions.outputCompressFormat,
                        cropOptions.outputCompressQuality, cropOptions.outputRequestWidth,
                        cropOptions.outputRequestHeight, cropOptions.outputRequestSizeOptions);
            }
        }
    }

    protected Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // An empty outputUri means no destination was given, so a temp file is created in the
        // cache directory. Its suffix follows the compress format: JPEG gives .jpg, PNG gives
        // .png, anything else gives .webp.
        boolean isOutputUriEmpty = outputUri.equals(Uri.EMPTY);
        try {
            return isOutputUriEmpty ? Uri.fromFile(File.createTempFile("cropped", cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg"
                    : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp", getCacheDir())) : outputUri;
        } catch (IOException e) {
            // A file creation failure is rethrown unchecked, so it is not reported through the
            // activity result.
            throw new RuntimeException("Failed to create temp file for output image", e);
        }
    }

    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        // Any error turns the result code from RESULT_OK into 204; the intent carries the Uri and
        // the error either way.
        setResult(error == null ? RESULT_OK : 204, buildResultIntent(uri, error, sampleSize));
        finish();
    }

    protected void cancelActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        // Crop points, crop rect and rotation are read from the view at finish time, so they
        // reflect the user's last adjustment.
        CropImage.ActivityResult result = new CropImage.ActivityResult(null, uri, error, cropImageView.getCropPoints(), cropImageView.getCropRect(), cropImageView.getRotatedDegrees(), sampleSize);
        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.crop:
            onBack();
            break;
        case R.id.cancel_crop:
            // Cancel finishes without setResult, so the caller gets RESULT_CANCELED with no data.
            finish();
            break;
        default:
            break;
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setToolbar(toolbar, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.chat_backbutton_default);
        setupHomeButton();
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropButton = (Button) findViewById(R.id.crop);
        cancelButton = (Button) findViewById(R.id.cancel_crop);
        cancelButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        // Starts with a zero-size rect at (100, 100) until onSetImageUriComplete applies an
        // initial rect from the options.
        resetCropRect();
    }

    public void resetCropRect() {
        cropImageView.setCropRect(new Rect(100, 100, 100, 100));
    }

    /**
     * Copies the view's current display settings into a new CropViewSettings; it is called from
     * onPostCreate, after onCreate has applied the options.
     */
    public void saveCropOptions() {
        CropViewSettings settings = new CropViewSettings();
        settings.scaleType = cropImageView.getScaleType();
        settings.cropShape = cropImageView.getCropShape();
        settings.guidelines = cropImageView.getGuidelines();
        settings.aspectRatio = cropImageView.getAspectRatio();
        settings.fixAspectRatio = cropImageView.isFixAspectRatio();
        settings.showCropOverlay = cropImageView.isShowCropOverlay();
        settings.showProgressBar = cropImageView.isShowProgressBar();
        settings.autoZoomEnabled = cropImageView.isAutoZoomEnabled();
        settings.maxZoom = cropImageView.getMaxZoom();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        saveCropOptions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home goes through onBackPressed, so it also ends with RESULT_CANCELED.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
        
        
    }

}
