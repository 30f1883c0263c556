/*
 * Shows a StreamSelectionFragment under a toolbar titled "select stream". StreamActivity starts
 * this screen for a result. The home button finishes it, returning to that caller, and drawer
 * items go to the base navigation class first.
 */
package com.vmware.socialcast.ui.stream.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.stream.fragments.StreamSelectionFragment;

public class StreamSelectionActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_common_layout);
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        setTitle(R.string.select_stream);

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // the first time to avoid a duplicate.
        if (savedInstanceState == null) {
            StreamSelectionFragment fragment = new StreamSelectionFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Drawer items are consumed by the base class before the home or default handling below.
        if(handleDrawerMenuItem(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
