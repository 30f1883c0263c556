// Stand-in for com.microsoft.onedrivesdk.b.d, the OneDrive picker SDK's Picker factory under its obfuscated
// name. The OneDrive app is an outside application: the picker asks it to pick a file (when an installed
// app answers the picker Intent) and reads the file's name and link from its result, so without the app
// nothing is picked.
package com.microsoft.onedrivesdk.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class d {
    private static final String ACTION_PICKER = "onedrive.intent.action.PICKER";
    private static final int REQUEST_CODE = 0xFACE;

    private d() {
    }

    /** createPicker(String appId) */
    public static a a(final String appId) {
        return new a() {
            @Override
            public void a(Activity activity, c linkType) {
                Intent intent = com.microsoft.onedrivesdk.a.a.a(ACTION_PICKER, appId).putExtra("linkType", linkType.name());
                if (com.microsoft.onedrivesdk.a.a.a(activity, intent)) {
                    activity.startActivityForResult(intent, REQUEST_CODE);
                }
            }

            @Override
            public b a(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                        || data.getStringExtra("link") == null) {
                    return null;
                }
                final String name = data.getStringExtra("name");
                final Uri link = Uri.parse(data.getStringExtra("link"));
                return new b() {
                    @Override
                    public String a() {
                        return name;
                    }

                    @Override
                    public Uri b() {
                        return link;
                    }
                };
            }
        };
    }
}
