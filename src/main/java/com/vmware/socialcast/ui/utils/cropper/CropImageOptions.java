package com.vmware.socialcast.ui.utils.cropper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the crop screen is asked to do: how the crop window behaves and how the cropped image is
 * written. Travels to CropImageActivity under CROP_IMAGE_EXTRA_OPTIONS.
 */
public class CropImageOptions implements Parcelable {

    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;

    public boolean fixAspectRatio = false;

    public int aspectRatioX = 1;

    public int aspectRatioY = 1;

    /** Crop window to start with, in image pixels; null for the default window. */
    public Rect initialCropRect;

    /** Rotation to start with, in degrees; negative for none. */
    public int initialRotation = -1;

    /** When set, the screen returns without writing an image. */
    public boolean noOutputImage = false;

    /** Where the cropped image is written; Uri.EMPTY for a new file in the cache dir. */
    public Uri outputUri = Uri.EMPTY;

    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;

    public int outputCompressQuality = 90;

    public int outputRequestWidth = 0;

    public int outputRequestHeight = 0;

    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        initialCropRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        noOutputImage = in.readByte() != 0;
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guidelines.ordinal());
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeParcelable(initialCropRect, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
