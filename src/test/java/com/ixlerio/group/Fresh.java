package com.ixlerio.group;

import android.os.Bundle;
import android.view.View;

import com.ixlerio.OnDevice;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Map;

/** What the group tests share: a new process and its device, and the server's records. */
abstract class Fresh extends OnDevice {

    CommunityServer server;

    /** As a new process: no session, nothing cached, and no screen of an earlier test listening for events. */
    @Before
    public void process() throws Exception {
        server = CommunityServer.shared();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        Map<Object, ?> subscribers = field(de.greenrobot.event.EventBus.getDefault(), "typesBySubscriber");
        for (Object o : new java.util.ArrayList<>(subscribers.keySet()))
            if (o instanceof android.app.Activity || o instanceof android.support.v4.app.Fragment || o instanceof View)
                de.greenrobot.event.EventBus.getDefault().unregister(o);
        // A new request manager: tasks and long polls of earlier tests' screens would hold its threads.
        Class<?> manager = com.vmware.socialcast.network.NetworkRequestManager.class;
        Object old = com.vmware.socialcast.network.NetworkRequestManager.getInstance();
        Field shutdown = manager.getDeclaredField("shutdown");
        shutdown.setAccessible(true);
        shutdown.set(old, true);
        for (String pool : new String[]{"dispatcherExecutor", "workerPool", "callbackPool"})
            Fresh.<java.util.concurrent.ExecutorService>field(old, pool).shutdownNow();
        java.lang.reflect.Constructor<?> make = manager.getDeclaredConstructor();
        make.setAccessible(true);
        Field instance = manager.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, make.newInstance());
        device = new Device();
    }

    /** A field of a server stand-in object (the store keeps its records package-private). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
