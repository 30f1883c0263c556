package com.vmware.socialcast.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the UTF-8 bytes of a string, as kept in the preferences. Null stays null.
 */
public class Base64Util {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
