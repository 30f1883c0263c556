// Stand-in for com.microsoft.onedrivesdk.b.a, the OneDrive picker SDK's IPicker under its obfuscated name.
package com.microsoft.onedrivesdk.b;

import android.app.Activity;
import android.content.Intent;

public interface a {
    /** startPicking(Activity, LinkType) */
    void a(Activity activity, c linkType);

    /** getPickerResult(int requestCode, int resultCode, Intent data): null when nothing was picked */
    b a(int requestCode, int resultCode, Intent data);
}
