// Device stand-in (not part of the app): the system's download manager answers, for a download that the
// device has fetched, where the file lies and of which type it is, as a phone's does.
package com.ixlerio.stub.device;

import android.app.DownloadManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {

    /** The type that the server gave each fetched download. */
    static final Map<Long, String> TYPES = new HashMap<>();

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        DownloadManager.Request r = getRequest(id);
        return r == null || shadowOf(r).getStatus() != DownloadManager.STATUS_SUCCESSFUL ? null : shadowOf(r).getDestination();
    }

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        return TYPES.get(id);
    }
}
