// Stand-in for Glide 3's request builders (DrawableRequestBuilder / BitmapRequestBuilder): loads the image
// at an http(s) URL (HttpURLConnection) or a content/file Uri off the main thread, decodes it with
// BitmapFactory, keeps it in a small memory cache, and hands it on the main thread to the target (an
// ImageView or a Target) and to the request listener. A newer request into the same ImageView replaces an
// older one.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g.d;
import com.bumptech.glide.load.resource.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GenericRequestBuilder<ModelType, TranscodeType> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "glide-source");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the model's string alone, so drawable and bitmap loads share entries, and nothing
     * is cached on disk; Glide also keys by size and transformations and caches on disk by
     * default.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The latest request made into each ImageView. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final ModelType model;
    private final boolean asBitmap;
    private int placeholderId;
    private d<? super ModelType, TranscodeType> listener;

    GenericRequestBuilder(Context context, ModelType model, boolean asBitmap) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.model = model;
        this.asBitmap = asBitmap;
    }

    /** The target that shows the resource in an ImageView. */
    private static final class ImageViewTarget<R> implements j<R> {
        private final ImageView view;

        ImageViewTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void a(R resource, com.bumptech.glide.g.a.c<? super R> animation) {
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }
    }

    /**
     * No main-thread check here; Glide throws when into is called off the main thread.
     */
    public j<TranscodeType> into(ImageView view) {
        final ImageViewTarget<TranscodeType> target = new ImageViewTarget<>(view);
        final Object request = new Object();
        LATEST.put(view, request);
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        start(target, view, request);
        return target;
    }

    /** into(ImageView) */
    public j<TranscodeType> a(ImageView view) {
        return into(view);
    }

    /** into(Target) */
    public <Y extends j<TranscodeType>> Y a(Y target) {
        start(target, null, null);
        return target;
    }

    /** placeholder(int) */
    public GenericRequestBuilder<ModelType, TranscodeType> a(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** dontAnimate(): resources are shown without a transition anyway */
    public GenericRequestBuilder<ModelType, TranscodeType> d() {
        return this;
    }

    /** override(int width, int height): the image is decoded at its own size */
    public GenericRequestBuilder<ModelType, TranscodeType> a(int width, int height) {
        return this;
    }

    /** listener(RequestListener) */
    public GenericRequestBuilder<ModelType, TranscodeType> a(d<? super ModelType, TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    /** asBitmap() */
    public GenericRequestBuilder<ModelType, Bitmap> j() {
        return new GenericRequestBuilder<>(context, model, true);
    }

    private void start(final j<TranscodeType> target, final ImageView view, final Object request) {
        if (model == null) {
            deliverFailure(new IllegalArgumentException("No image to load"), target, view, request);
            return;
        }
        final String key = model.toString();
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            deliver(cached, true, target, view, request);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = fetch(key);
                    MEMORY.put(key, bitmap);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(bitmap, false, target, view, request);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            deliverFailure(e, target, view, request);
                        }
                    });
                }
            }
        });
    }

    private Bitmap fetch(String location) throws IOException {
        Uri uri = Uri.parse(location);
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                int code = connection.getResponseCode();
                connection.disconnect();
                throw new IOException("Request failed " + code + ": " + location);
            }
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            // Decodes the whole image at full size; Glide downsamples to the target's size.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + location);
            }
            return bitmap;
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Bitmap bitmap, boolean fromMemory, j<TranscodeType> target, ImageView view, Object request) {
        if (view != null && LATEST.get(view) != request) {
            return;
        }
        TranscodeType resource = (TranscodeType) (asBitmap ? bitmap : new b(context.getResources(), bitmap));
        if (listener != null && ((d<Object, TranscodeType>) listener).a(resource, model, target, fromMemory, true)) {
            return;
        }
        target.a(resource, null);
    }

    @SuppressWarnings("unchecked")
    private void deliverFailure(Exception e, j<TranscodeType> target, ImageView view, Object request) {
        if (view != null && LATEST.get(view) != request) {
            return;
        }
        // The target is never told of a failure here, while Glide calls its onLoadFailed, showing
        // the error or placeholder drawable, unless the listener handles the failure.
        if (listener != null) {
            ((d<Object, TranscodeType>) listener).a(e, model, target, true);
        }
    }
}
