/*
 * Offers static entry points for getting an image from the user and cropping it.
 * startPickImageActivity opens a chooser of camera and gallery apps, and getPickImageResultUri
 * turns the chooser's reply into a Uri. newBuilder collects crop options, and its start method
 * launches CropImageActivity with the source and the options in the intent. The crop screen's
 * answer is read back with getActivityResult as a parcelled ActivityResult. Camera captures go to
 * one fixed temp Uri, which both the capture intents and the result lookup build from
 * CAPTURE_FILE_NAME, so no state is kept between the two calls.
 */
package com.vmware.socialcast.ui.utils.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.vmware.socialcast.ui.user.activities.CropImageActivity;
import com.vmware.socialcast.ui.utils.TempImageFiles;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking an image (camera or gallery) and sending it through CropImageActivity. The picker answers
 * request 200, the crop screen request 203.
 */
public final class CropImage {

    private static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Because the name is fixed, every camera capture overwrites the same temp file, and
     * getPickImageResultUri can find it again without any saved state.
     */
    private static final String CAPTURE_FILE_NAME = "pickImageResult.jpeg";

    /**
     * The private constructor leaves the class as a holder of static helpers and nested types
     * only.
     */
    private CropImage() {
    }

    /**
     * The camera apps need the CAMERA permission when this app declares it in its manifest; then
     * it must be granted before the picker offers them.
     */
    public static boolean isCameraPermissionRequired(Context context) {
        // Before API 23, permissions are granted at install time, so the runtime check applies
        // only from M on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && hasPermissionInManifest(context, Manifest.permission.CAMERA)
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens a chooser with the camera apps and the gallery apps; the outcome comes back to the
     * activity under request 200.
     */
    public static void startPickImageActivity(Activity activity) {
        List<Intent> intents = new ArrayList<Intent>();
        PackageManager packageManager = activity.getPackageManager();

        // While the camera permission is still missing, the camera apps are left out and the
        // chooser offers only the gallery.
        if (!isCameraPermissionRequired(activity)) {
            // All camera intents share one output Uri: whichever app the user picks writes there,
            // and the result is read from that same Uri.
            Uri captureUri = getCaptureImageUri(activity);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            for (ResolveInfo info : packageManager.queryIntentActivities(captureIntent, 0)) {
                Intent intent = new Intent(captureIntent);
                // Each capture app gets its own explicit intent, so it shows as a separate entry
                // in the chooser.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // The read and write grants let the camera app, which runs in another process,
                // write to this app's Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intents.add(intent);
            }
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent chooser = Intent.createChooser(galleryIntent, null);
        // The gallery intent is the chooser's main target, and the camera intents are added to it
        // as extra entries.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        activity.startActivityForResult(chooser, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * The picked image: the data of the result, or the camera's output when the result carries
     * none.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // A reply with no data counts as a camera capture, since camera apps given EXTRA_OUTPUT
        // write to that file and may return no Uri. A reply with data counts as a camera capture
        // only when its action is ACTION_IMAGE_CAPTURE. For example, a gallery reply with a
        // content Uri and a null action returns that Uri, and a null intent returns the capture
        // Uri.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageUri(context) : data.getData();
    }

    /**
     * True when the image can't be read without READ_EXTERNAL_STORAGE and that isn't granted.
     */
    public static boolean isReadStoragePermissionRequired(Context context, Uri uri) {
        // The read probe runs last, only on API 23+ while the permission is missing, so a Uri that
        // can already be opened without the permission does not cause a request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !canRead(context, uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives null instead of throwing.
        return data != null ? (ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
    }

    /**
     * Starts a crop of the source image for the user; the cropped image is written to a cache file
     * of that user unless the options name another output.
     */
    public static Builder newBuilder(Uri source, String userId) {
        return new Builder(source, userId);
    }

    private static Uri getCaptureImageUri(Context context) {
        return TempImageFiles.createImageUri(context, CAPTURE_FILE_NAME);
    }

    private static boolean canRead(Context context, Uri uri) {
        // Opening the stream is the test itself, and only whether access succeeds matters, so the
        // stream is closed at once. Any exception, a SecurityException for a missing grant
        // included, counts as unreadable.
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in, and that array
            // is null when the manifest requests no permissions.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    // The comparison ignores case, so an entry with different casing still counts
                    // as declared.
                    if (requested.equalsIgnoreCase(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the permission is treated as undeclared.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects the options of one crop and starts the crop screen.
     */
    public static final class Builder {

        private final Uri source;

        private final String userId;

        /**
         * The options start from the defaults of CropImageOptions; the setters change them in
         * place, and start parcels the whole object.
         */
        private final CropImageOptions options = new CropImageOptions();

        private Builder(Uri source, String userId) {
            this.source = source;
            this.userId = userId;
        }

        public Builder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public Builder setFixAspectRatio(boolean fixAspectRatio) {
            options.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Setting a ratio also fixes it, so callers need not call setFixAspectRatio(true); a later
         * setFixAspectRatio(false) still frees the ratio. CropImageView.setOptions raises values
         * below 1 to 1.
         */
        public Builder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.aspectRatioX = aspectRatioX;
            options.aspectRatioY = aspectRatioY;
            options.fixAspectRatio = true;
            return this;
        }

        /**
         * The result comes back to the activity under request 203.
         */
        public void start(Activity activity) {
            // With a null userId, no default file is chosen and outputUri stays Uri.EMPTY. The
            // name depends only on the user, so each crop for that user overwrites the last; for
            // example, user 42 always gets cropped_avatar_42.jpg in the cache dir.
            if (options.outputUri.equals(Uri.EMPTY) && userId != null) {
                options.outputUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped_avatar_" + userId + ".jpg"));
            }
            Intent intent = new Intent(activity, CropImageActivity.class);
            // The crop screen reads the source and the options back under these two keys, so the
            // names must match on both sides.
            intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", source);
            intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The outcome of a crop: where the image was written, or the error, with the crop window and
     * rotation it was made with.
     */
    public static final class ActivityResult implements Parcelable {

        private final Uri originalUri;

        private final Uri uri;

        private final Exception error;

        private final float[] cropPoints;

        private final Rect cropRect;

        private final int rotation;

        private final int sampleSize;

        public ActivityResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                int rotation, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one side
         * without the other scrambles every field after the change.
         */
        protected ActivityResult(Parcel in) {
            originalUri = in.readParcelable(Uri.class.getClassLoader());
            uri = in.readParcelable(Uri.class.getClassLoader());
            // Exception is Serializable, so the error travels by Java serialization, and a null
            // error is written and read back as null.
            error = (Exception) in.readSerializable();
            // createFloatArray gives null when writeFloatArray was given null, so an absent
            // crop-points array survives the trip.
            cropPoints = in.createFloatArray();
            cropRect = in.readParcelable(Rect.class.getClassLoader());
            rotation = in.readInt();
            sampleSize = in.readInt();
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(originalUri, flags);
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
            dest.writeFloatArray(cropPoints);
            dest.writeParcelable(cropRect, flags);
            dest.writeInt(rotation);
            dest.writeInt(sampleSize);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * CREATOR is what Parcel and getParcelableExtra use to rebuild the result on the receiving
         * side.
         */
        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
