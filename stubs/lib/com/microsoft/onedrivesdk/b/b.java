// Stand-in for com.microsoft.onedrivesdk.b.b, the OneDrive picker SDK's IPickerResult under its obfuscated
// name: the picked file.
package com.microsoft.onedrivesdk.b;

import android.net.Uri;

public interface b {
    /** getName() */
    String a();

    /** getLink() */
    Uri b();
}
