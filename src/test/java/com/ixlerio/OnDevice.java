package com.ixlerio;

import android.widget.TextView;

import com.ixlerio.stub.device.Device;

/** What the device tests share: the device, signing in from the launcher as a seeded user, a view's text. */
public abstract class OnDevice {

    protected Device device;

    /** Signs in as NAME@community.example, whose password is "secret". */
    protected void signIn(String name) throws Exception {
        device.launchMain();
        device.tap("loginSignInButton");
        device.submit("email=" + name + "@community.example", "password=secret");
    }

    protected String text(String key) {
        return ((TextView) device.find(key)).getText().toString();
    }
}
