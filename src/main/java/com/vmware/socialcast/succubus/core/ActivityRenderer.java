/*
 * Base for renderers that turn an item and its list position into a View, possibly reusing
 * convertView. getContext returns null until setActivity is called.
 */
package com.vmware.socialcast.succubus.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class ActivityRenderer{

    protected Activity activity;
    protected Bundle arguments;
    
    public ActivityRenderer() {}
    
    public abstract View render(Object item, int position, View convertView);
    
    public Context getContext() {
        return (Context) activity; 
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
