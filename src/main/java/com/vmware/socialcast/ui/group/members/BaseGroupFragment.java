/*
 * Shared base for group screens that records or clears the visible group id on the application
 * object and shows short toasts, including a no-network notice. Every helper except
 * setVisibleGroup checks getActivity() first, so a call on a detached fragment does nothing.
 * Subclasses must supply onPrepareData.
 */
package com.vmware.socialcast.ui.group.members;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.network.NetworkUtils;

/**
 * Base fragment for group screens with session and toast helpers.
 */
public abstract class BaseGroupFragment extends Fragment {

    protected String title;

    public BaseGroupFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    abstract protected void onPrepareData();

    protected void clearVisibleGroup() {
        if (getActivity() != null) {
            ((SocialcastApplication) getActivity().getApplication()).setVisibleGroupId(null);
        }
    }

    /**
     * A null result or a null id leaves the visible group unchanged. The fragment must be
     * attached, because getActivity() is not checked here.
     */
    protected void setVisibleGroup(Message result) {
        if (result != null && result.getId() != null) {
            ((SocialcastApplication) getActivity().getApplication()).setVisibleGroupId(result.getId());
        }
    }

    /**
     * Returns true only when the fragment is attached and the device is offline, after showing the
     * toast. A detached fragment returns false even when offline, so a caller that skips network
     * work on true will still go ahead.
     */
    protected boolean showNoNetworkIfOffline() {
        if (getActivity() != null && !NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * The result tells the caller whether the toast was actually shown.
     */
    protected boolean showToast(int msgId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

}
