/*
 * Lets the user frame part of an image and writes that part to a Uri. setImageUriAsync decodes a
 * sampled, EXIF-rotated copy of the source on a worker thread and installs it on the main thread.
 * The crop window is kept in that copy's pixels, drawn through imageMatrix, and moved or resized
 * by onTouchEvent. saveCroppedImageAsync captures the window and the total rotation on the calling
 * thread, then, on a worker thread, decodes the source again at a finer sample size, crops it, may
 * scale it down, and encodes it. Both tasks post their outcome to the main handler, where the
 * listeners are called.
 */
package com.vmware.socialcast.ui.utils.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image fitted into the view with a crop window over it. The window is moved by dragging
 * inside it and resized by dragging a corner; with a fixed aspect ratio it keeps its proportions.
 * Loading and saving run off the main thread and report through the listeners.
 *
 * Crop rects and points are in pixels of the full-size image as rotated by getRotatedDegrees().
 */
public class CropImageView extends FrameLayout {

    /** When the guidelines (rule of thirds) are drawn inside the crop window. */
    public enum Guidelines {
        OFF, ON
    }

    /** How the image is placed in the view. */
    public enum ScaleType {
        /**
         * Only one placement exists, and getScaleType always returns it.
         */
        FIT_CENTER
    }

    /** The outline of the crop window. */
    public enum CropShape {
        RECTANGLE
    }

    /** How the requested output width and height are applied to the cropped image. */
    public enum RequestSizeOptions {
        /** The cropped image is written at full size. */
        NONE,
        /** The cropped image is scaled down, keeping proportions, to fit the requested size. */
        RESIZE_INSIDE
    }

    public interface OnSetImageUriCompleteListener {
        /**
         * error is null on success; the listener runs on the main thread and is also called when
         * the load fails.
         */
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        /**
         * Called on the main thread once the save has finished or failed.
         */
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of saveCroppedImageAsync. */
    public static class CropResult {

        /**
         * The Uri that was written to, or null when error is set.
         */
        private final Uri uri;

        private final Exception error;

        /**
         * The sample size the source was decoded with for saving; it stays 1 when the failure came
         * before that size was computed.
         */
        private final int sampleSize;

        CropResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /** Largest side of the bitmap kept for display. */
    private static final int MAX_DISPLAY_SIZE = 2048;

    /** Largest side of the bitmap decoded for saving. */
    private static final int MAX_OUTPUT_DECODE_SIZE = 4096;

    /**
     * Worker threads post their results here, so view state and listeners are only touched on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Paint dimPaint = new Paint();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final ProgressBar progressBar;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;

    private OnCropImageCompleteListener onCropImageCompleteListener;

    private Uri imageUri;

    /** The loaded image, sampled down by sampleSize and rotated by exifDegrees + rotatedDegrees. */
    private Bitmap bitmap;

    /**
     * The factor between full-image pixels and bitmap pixels; getCropRect and setCropRect scale by
     * it.
     */
    private int sampleSize = 1;

    /**
     * The turn read from the file's EXIF data, while rotatedDegrees is the user's turn of 0, 90,
     * 180 or 270.
     */
    private int exifDegrees;

    private int rotatedDegrees;

    /** The crop window in pixels of the displayed bitmap. */
    private final RectF window = new RectF();

    private Guidelines guidelines = Guidelines.ON;

    private boolean fixAspectRatio = false;

    private int aspectRatioX = 1;

    private int aspectRatioY = 1;

    private boolean showCropOverlay = true;

    private boolean showProgressBar = true;

    /**
     * Index of the corner being dragged, 0 to 3, or -1 when no corner is held.
     */
    private int touchCorner = -1;

    private boolean touchMove;

    /**
     * The last touch point, in bitmap pixels, from which move deltas are taken.
     */
    private float lastX;

    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this turns it on, since the image and overlay are
        // drawn there.
        setWillNotDraw(false);
        // An alpha of 119 out of 255 darkens the image outside the crop window by about 47%.
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are given in dp and converted with the display density.
        borderPaint.setStrokeWidth(dp(2));
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(dp(1));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Takes the crop window settings of the options: guidelines, fixed aspect ratio.
     */
    public void setOptions(CropImageOptions options) {
        guidelines = options.guidelines;
        fixAspectRatio = options.fixAspectRatio;
        // Values below 1, zero and negatives included, become 1, so the ratio division in
        // resetWindow and resizeWindow never divides by zero.
        aspectRatioX = Math.max(1, options.aspectRatioX);
        aspectRatioY = Math.max(1, options.aspectRatioY);
        // Before an image is loaded there is no window to reset; the new settings take effect when
        // the load calls resetWindow.
        if (bitmap != null) {
            resetWindow();
        }
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Loads the image off the main thread; the outcome goes to the OnSetImageUriCompleteListener.
     */
    public void setImageUriAsync(final Uri uri) {
        // imageUri is set at once, so the result of an older load can recognise that it is stale.
        imageUri = uri;
        showProgress(true);
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                int loadedSampleSize = 1;
                int loadedExif = 0;
                Exception error = null;
                try {
                    // A null uri becomes an error result, so the listener still hears back.
                    if (uri == null) {
                        throw new IOException("No image to crop");
                    }
                    // The order matters: the EXIF turn is read first, then a bounds pass picks the
                    // sample size, then the sampled decode is turned. For example, a 6000x4000
                    // photo tagged 90 degrees gets sample size 4 (6000/2 = 3000 is still above
                    // 2048, 6000/4 = 1500 is not) and becomes a 1000x1500 display bitmap.
                    loadedExif = readExifDegrees(context, uri);
                    loadedSampleSize = computeSampleSize(context, uri, MAX_DISPLAY_SIZE);
                    loaded = rotate(decode(context, uri, loadedSampleSize), loadedExif);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final int resultSampleSize = loadedSampleSize;
                final int resultExif = loadedExif;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is a reference comparison. If setImageUriAsync was called again in
                        // the meantime, this older result is dropped without calling the listener,
                        // and the newer load keeps the progress bar.
                        if (uri != imageUri) {
                            return;
                        }
                        showProgress(false);
                        // On failure, the previous bitmap and window stay as they were, and only
                        // the listener learns of the error.
                        if (resultError == null) {
                            bitmap = result;
                            sampleSize = resultSampleSize;
                            exifDegrees = resultExif;
                            // A newly loaded image starts with no user turn, so only its EXIF turn
                            // applies.
                            rotatedDegrees = 0;
                            resetWindow();
                            invalidate();
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Crops the image to the current window off the main thread and writes it to the uri; the
     * outcome goes to the OnCropImageCompleteListener.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
            final int saveCompressQuality, final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // The source, the window and the rotation are read on the main thread before the worker
        // starts, so touches or turns made during the save don't change it.
        final Uri source = imageUri;
        final Rect cropRect = getCropRect();
        // The crop rect is in pixels of the image turned by both the EXIF and the user rotation,
        // so the full decode is turned by the same sum.
        final int degrees = exifDegrees + rotatedDegrees;
        final Context context = getContext().getApplicationContext();
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                int outputSampleSize = 1;
                try {
                    if (source == null || cropRect == null) {
                        throw new IOException("No image loaded");
                    }
                    // The save decode allows up to 4096 on the larger side, a finer sample than
                    // the display copy, and the crop rect, in full-image pixels, is divided by it.
                    // For example, a 6000-wide source gets sample size 2, so the rect
                    // (400,800)-(2400,2800) becomes left 200, top 400, 1000x1000.
                    outputSampleSize = computeSampleSize(context, source, MAX_OUTPUT_DECODE_SIZE);
                    Bitmap full = rotate(decode(context, source, outputSampleSize), degrees);
                    // Clamping keeps the region inside the decoded bitmap even when rounding puts
                    // an edge a pixel outside, and keeps width and height at least 1, so
                    // createBitmap always gets a valid region.
                    int left = clamp(cropRect.left / outputSampleSize, 0, full.getWidth() - 1);
                    int top = clamp(cropRect.top / outputSampleSize, 0, full.getHeight() - 1);
                    int width = clamp(cropRect.width() / outputSampleSize, 1, full.getWidth() - left);
                    int height = clamp(cropRect.height() / outputSampleSize, 1, full.getHeight() - top);
                    Bitmap cropped = Bitmap.createBitmap(full, left, top, width, height);
                    // Scaling happens only with RESIZE_INSIDE, both requested sizes positive, and
                    // the crop larger than one of them, so smaller crops are never enlarged. For
                    // example, 1000x800 into 500x500 gives scale min(0.5, 0.625) = 0.5 and a
                    // 500x400 result.
                    if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                            && (width > reqWidth || height > reqHeight)) {
                        float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
                        cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                                Math.max(1, Math.round(height * scale)), true);
                    }
                    // Encoding into memory first means the output stream is opened only after
                    // compression has succeeded.
                    ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                    cropped.compress(saveCompressFormat, saveCompressQuality, encoded);
                    // file: Uris are written through a FileOutputStream on their path; other
                    // schemes go through the ContentResolver, which may return null or throw.
                    OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                            : context.getContentResolver().openOutputStream(saveUri);
                    if (out == null) {
                        throw new IOException("Cannot write " + saveUri);
                    }
                    try {
                        encoded.writeTo(out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new IOException("Out of memory while cropping", e);
                }
                // The Uri is reported only on success.
                final CropResult result = new CropResult(error == null ? saveUri : null, error, outputSampleSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The crop window in image pixels, or null while no image is loaded.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        // Window edges are in display-bitmap pixels, and multiplying by sampleSize gives
        // full-image pixels; for example, a left edge of 100 at sample size 4 becomes 400.
        return new Rect(Math.round(window.left * sampleSize), Math.round(window.top * sampleSize),
                Math.round(window.right * sampleSize), Math.round(window.bottom * sampleSize));
    }

    /**
     * Places the crop window, in image pixels; a rect outside the image or too small is ignored.
     * Does nothing while no image is loaded.
     */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        // This is the reverse of getCropRect: full-image pixels divided by sampleSize.
        RectF wanted = new RectF(rect.left / (float) sampleSize, rect.top / (float) sampleSize,
                rect.right / (float) sampleSize, rect.bottom / (float) sampleSize);
        // A rect that is too small or reaches outside the bitmap is dropped as a whole rather than
        // clamped.
        if (wanted.width() < minWindowSize() || wanted.height() < minWindowSize()
                || !new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(wanted)) {
            return;
        }
        window.set(wanted);
        invalidate();
    }

    /**
     * The four corners of the crop window in image pixels: left-top, right-top, right-bottom,
     * left-bottom, as x, y pairs.
     */
    public float[] getCropPoints() {
        Rect rect = getCropRect();
        if (rect == null) {
            // Without an image, eight zeros are returned instead of null.
            return new float[8];
        }
        return new float[] { rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom };
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * Turns the image to the given angle (in steps of 90 degrees) and resets the crop window.
     */
    public void setRotatedDegrees(int degrees) {
        // Brings any angle to 0, 90, 180 or 270: the double modulo moves negatives into range, and
        // the integer division drops any remainder. For example, -90 gives 270, 100 gives 90 and
        // 450 gives 90.
        int normalized = ((degrees % 360) + 360) % 360 / 90 * 90;
        if (bitmap == null || normalized == rotatedDegrees) {
            return;
        }
        // Only the difference is applied to the bitmap, which is already turned, so turns add up
        // without reloading; going from 90 to 270, for example, turns it a further 180.
        bitmap = rotate(bitmap, normalized - rotatedDegrees);
        rotatedDegrees = normalized;
        // The old window no longer matches the turned bitmap's dimensions, so it is reset.
        resetWindow();
        invalidate();
    }

    public ScaleType getScaleType() {
        return ScaleType.FIT_CENTER;
    }

    public CropShape getCropShape() {
        return CropShape.RECTANGLE;
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<Integer, Integer>(aspectRatioX, aspectRatioY);
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    /** The image is always shown whole; it is never zoomed. */
    public boolean isAutoZoomEnabled() {
        return false;
    }

    public int getMaxZoom() {
        return 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image matrix depends on the view size, so a redraw is enough; the window stays in
        // bitmap pixels and needs no change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The same matrix places the bitmap and maps the window, so the overlay lines up with the
        // image.
        Matrix matrix = imageMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!showCropOverlay) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(window);
        matrix.mapRect(image);
        matrix.mapRect(crop);
        // Four strips dim the area around the window: full-width bands above and below it, then
        // the left and right pieces between them, so no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);
        if (guidelines == Guidelines.ON) {
            // Two vertical and two horizontal lines are drawn, at one and two thirds of the
            // window.
            float thirdWidth = crop.width() / 3;
            float thirdHeight = crop.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(crop.left + thirdWidth * i, crop.top, crop.left + thirdWidth * i, crop.bottom, guidelinePaint);
                canvas.drawLine(crop.left, crop.top + thirdHeight * i, crop.right, crop.top + thirdHeight * i, guidelinePaint);
            }
        }
        canvas.drawRect(crop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        // Touch points are mapped back into bitmap pixels with the inverse image matrix, so the
        // window logic works in the window's own units.
        Matrix inverse = new Matrix();
        imageMatrix().invert(inverse);
        float[] point = new float[] { event.getX(), event.getY() };
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The 24dp slop is divided by the display scale to get bitmap pixels, so corners are
            // equally easy to grab at any display scale. A corner hit wins over a move, and a
            // touch on neither is refused so the parent can handle it.
            touchCorner = cornerAt(x, y, touchSlop() / displayScale());
            touchMove = touchCorner < 0 && window.contains(x, y);
            lastX = x;
            lastY = y;
            if (touchCorner >= 0 || touchMove) {
                // Once a drag has started, the parent must not take the gesture over.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (touchCorner >= 0) {
                resizeWindow(touchCorner, x, y);
            } else if (touchMove) {
                // A move uses the delta since the last event, while a resize uses the absolute
                // point; lastX and lastY are updated in both cases.
                moveWindow(x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchCorner = -1;
            touchMove = false;
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        default:
            return true;
        }
    }

    private void showProgress(boolean show) {
        // The bar shows only when it is asked for and showProgressBar allows it.
        progressBar.setVisibility(show && showProgressBar ? View.VISIBLE : View.GONE);
    }

    /** The default window: the largest one of the aspect ratio (when fixed) within 90% of the image. */
    private void resetWindow() {
        // The window starts inside a centred box of 90% of the bitmap, and with a fixed ratio the
        // side that is too long is shortened. For example, a 1000x600 bitmap at 1:1 gives a
        // 900x540 box; 900/540 is above 1, so the width becomes 540, and the window is 540x540 at
        // left 230, top 30.
        float maxWidth = bitmap.getWidth() * 0.9f;
        float maxHeight = bitmap.getHeight() * 0.9f;
        float width = maxWidth;
        float height = maxHeight;
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (maxWidth / maxHeight > ratio) {
                width = maxHeight * ratio;
            } else {
                height = maxWidth / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
    }

    private void moveWindow(float dx, float dy) {
        // Each delta is clamped so the window stops at the bitmap edges instead of sliding past
        // them; its size never changes here.
        dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
        dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
        window.offset(dx, dy);
    }

    /**
     * Drags a corner (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom) to x, y while the
     * opposite corner stays put.
     */
    private void resizeWindow(int corner, float x, float y) {
        // The opposite corner is the anchor, and a direction of -1 means the dragged corner lies
        // left of or above it. The largest size is the room from the anchor to the bitmap edge in
        // that direction.
        float anchorX = (corner == 0 || corner == 3) ? window.right : window.left;
        float anchorY = (corner == 0 || corner == 1) ? window.bottom : window.top;
        float directionX = (corner == 0 || corner == 3) ? -1 : 1;
        float directionY = (corner == 0 || corner == 1) ? -1 : 1;
        float maxWidth = directionX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = directionY < 0 ? anchorY : bitmap.getHeight() - anchorY;
        float min = minWindowSize();
        // A drag past the anchor gives a negative size, which the minimum turns into the smallest
        // window instead of flipping the window over.
        float width = Math.max(min, Math.min((x - anchorX) * directionX, maxWidth));
        float height = Math.max(min, Math.min((y - anchorY) * directionY, maxHeight));
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            // With a fixed ratio, the side too long for the ratio is shortened first, then both
            // sides are cut back if either passes its edge. For example, with ratio 1, a width of
            // 300 and a height of 200 give a width of 200; if only 150 fits across, both become
            // 150.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
            if (width > maxWidth) {
                width = maxWidth;
                height = width / ratio;
            }
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        // The new corner lies width and height away from the anchor, and min and max order the
        // edges so that left <= right and top <= bottom.
        float otherX = anchorX + width * directionX;
        float otherY = anchorY + height * directionY;
        window.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY), Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }

    private int cornerAt(float x, float y, float slop) {
        float[][] corners = { { window.left, window.top }, { window.right, window.top },
                { window.right, window.bottom }, { window.left, window.bottom } };
        // Corners are tested in index order, and the first one within the slop on both axes wins.
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return -1;
    }

    /** Maps bitmap pixels to view pixels: the bitmap fitted and centred in the padded view. */
    private Matrix imageMatrix() {
        // The bitmap is scaled about the origin first, then centred in the padded area. For
        // example, a 1000x1500 bitmap in a 500x600 area scales by 0.4 to 400x600 and is shifted 50
        // px right of the left padding.
        Matrix matrix = new Matrix();
        float scale = displayScale();
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        matrix.postScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (availableWidth - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (availableHeight - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    private float displayScale() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the view has no size; a scale of 1 keeps the matrix invertible instead of
        // scaling by zero or a negative value.
        if (availableWidth <= 0 || availableHeight <= 0) {
            return 1f;
        }
        // Taking the smaller ratio fits the whole bitmap along both axes.
        return Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
    }

    /** The smallest window side, in bitmap pixels: 40dp on screen. */
    private float minWindowSize() {
        // Once the view is laid out, 40dp is converted to bitmap pixels; before that the raw value
        // is used. The result is then capped at the bitmap's shorter side, so a tiny image can
        // still hold a window.
        float min = bitmap != null && getWidth() > 0 ? dp(40) / displayScale() : dp(40);
        if (bitmap != null) {
            min = Math.min(min, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        }
        return min;
    }

    private float touchSlop() {
        return dp(24);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static Bitmap decode(Context context, Uri uri, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize makes the decoder keep one pixel per block of that side length, which cuts
        // memory by about its square.
        options.inSampleSize = sampleSize;
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
            // decodeStream returns null for data it can't decode, and this turns that into an
            // exception, so callers have a single failure path.
            if (decoded == null) {
                throw new IOException("Not an image: " + uri);
            }
            return decoded;
        } finally {
            stream.close();
        }
    }

    /** The smallest power of two that brings the image's larger side down to maxSize. */
    private static int computeSampleSize(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the real
        // decode opens its own stream.
        options.inJustDecodeBounds = true;
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        int sampleSize = 1;
        // For example, a 5000-pixel side with a limit of 4096 gives 2. If the bounds can't be
        // read, outWidth and outHeight stay -1 and the loop keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** The rotation the image's EXIF data asks for, 0 when there is none. */
    private static int readExifDegrees(Context context, Uri uri) {
        // The InputStream constructor of android.media.ExifInterface needs API 24, so older
        // devices get no EXIF turn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                return 0;
            }
            try {
                android.media.ExifInterface exif = new android.media.ExifInterface(stream);
                // Only the three plain rotations are mapped; mirrored and other orientations fall
                // back to 0.
                switch (exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                        android.media.ExifInterface.ORIENTATION_NORMAL)) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // Unreadable EXIF data is not an error; the image simply loads unturned.
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        // Multiples of 360, 0 included, return the same bitmap without a copy.
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This returns a new, filtered bitmap sized to the turned image; for example, 1500x1000
        // turned 90 becomes 1000x1500.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
