/*
 * Fans item state changes out to registered listeners: callers register ItemListeners, then each
 * dispatch method calls the matching callback on every listener synchronously, in registration
 * order.
 */
package com.vmware.socialcast.ui.group.list;

import android.content.Context;

import java.util.ArrayList;

public class ItemListenerHub {

    public interface ItemListener {
        public void onEnabledChanged(boolean enabled);
        public void onVisibleChanged(boolean visible);
        public void onSelectedChanged(boolean selected);
        public void onReset();
    }

    private Context context;
    /**
     * Duplicates are allowed, so a listener added twice is called twice, and remove drops only one
     * occurrence.
     */
    private ArrayList<ItemListener> listeners;

    public ItemListenerHub(Context context) {
        this.context = context;
        this.listeners = new ArrayList<ItemListener>();
    }

    public void addListener(ItemListener itemListener) {
        listeners.add(itemListener);
    }

    public void removeListener(ItemListener itemListener) {
        listeners.remove(itemListener);
    }

    public void dispatchEnabled(boolean enabled) {
        // Listeners must not add or remove listeners from inside a callback, because the for-each
        // over the ArrayList would then throw ConcurrentModificationException.
        for (ItemListener listener : listeners) {
            listener.onEnabledChanged(enabled);
        }
    }

    public void dispatchVisible(boolean visible) {
        for (ItemListener listener : listeners) {
            listener.onVisibleChanged(visible);
        }
    }

    public void dispatchSelected(boolean selected) {
        for (ItemListener listener : listeners) {
            listener.onSelectedChanged(selected);
        }
    }

    public void dispatchReset() {
        for (ItemListener listener : listeners) {
            listener.onReset();
        }
    }
}
