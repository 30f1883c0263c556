// Stand-in for com.microsoft.onedrivesdk.b.c, the OneDrive picker SDK's LinkType under its obfuscated name.
package com.microsoft.onedrivesdk.b;

public enum c {
    DownloadLink
}
