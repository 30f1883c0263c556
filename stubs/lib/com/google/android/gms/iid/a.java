// Stand-in for com.google.android.gms.iid.a, Google Play services' InstanceID under its obfuscated name: the
// token for a sender and scope is made on the device (random, 32 bytes, URL-safe Base64) and kept in the
// app's preferences until it is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class a {
    private static a instance;

    private final SharedPreferences store;

    private a(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    /** getInstance(Context) */
    public static synchronized a c(Context context) {
        if (instance == null) {
            instance = new a(context.getApplicationContext());
        }
        return instance;
    }

    /** getToken(String authorizedEntity, String scope, Bundle extras) */
    public synchronized String b(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            store.edit().putString(key, token).apply();
        }
        return token;
    }

    /** deleteToken(String authorizedEntity, String scope) */
    public synchronized void a(String authorizedEntity, String scope) throws IOException {
        store.edit().remove("token|" + authorizedEntity + "|" + scope).apply();
    }
}
