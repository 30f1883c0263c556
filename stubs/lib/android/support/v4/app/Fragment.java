// Stand-in for android.support.v4.app.Fragment (Android support library). The fragment's lifecycle is run
// by a platform android.app.Fragment (Fragment.Host) that the support FragmentManager stand-in adds,
// replaces, hides and pops in the activity's platform FragmentManager; the host forwards every callback.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private static final String KEY_CLASS = "android.support.v4.app.Fragment.class";
    private static final String KEY_ARGS = "android.support.v4.app.Fragment.args";

    Host mHost = new Host(this);
    private Bundle mArguments;
    private FragmentManager mChildFragmentManager;

    public Fragment() {
    }

    /** The platform fragment that carries a support fragment through its activity's lifecycle. */
    public static class Host extends android.app.Fragment {
        Fragment fragment;

        public Host() {
        }

        Host(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (fragment == null) {
                // re-created by the platform from saved state: re-create the support fragment too
                Bundle saved = getArguments();
                try {
                    fragment = (Fragment) Class.forName(saved.getString(KEY_CLASS), true,
                            context.getClassLoader()).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A fragment class that cannot be built gives IllegalStateException here,
                    // while the library throws Fragment.InstantiationException.
                    throw new IllegalStateException("Unable to re-create fragment " + saved.getString(KEY_CLASS), e);
                }
                fragment.mHost = this;
                fragment.mArguments = saved.getBundle(KEY_ARGS);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            fragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            fragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            fragment.onSaveInstanceState(outState);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            fragment.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            fragment.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return fragment.onOptionsItemSelected(item);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The support fragment that a platform fragment hosts, or null for a plain platform fragment. */
    static Fragment of(android.app.Fragment platform) {
        return platform instanceof Host ? ((Host) platform).fragment : null;
    }

    /** The host, ready to be added: it keeps what it needs to re-create this fragment from saved state. */
    Host host() {
        if (!mHost.isAdded() && mHost.getArguments() == null) {
            Bundle saved = new Bundle();
            saved.putString(KEY_CLASS, getClass().getName());
            saved.putBundle(KEY_ARGS, mArguments);
            mHost.setArguments(saved);
        }
        return mHost;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Bundle getArguments() {
        return mArguments;
    }

    /**
     * Arguments can be replaced at any time here, even after the host is added, and then also go
     * into the host's saved bundle; the library throws IllegalStateException once the fragment is
     * active.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
        Bundle saved = mHost.getArguments();
        if (saved != null) {
            saved.putBundle(KEY_ARGS, args);
        }
    }

    public FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost.getChildFragmentManager());
        }
        return mChildFragmentManager;
    }

    public Fragment getParentFragment() {
        return of(mHost.getParentFragment());
    }

    public Resources getResources() {
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public View getView() {
        return mHost.getView();
    }

    public final boolean isAdded() {
        return mHost.isAdded();
    }

    public final boolean isResumed() {
        return mHost.isResumed();
    }

    public final boolean isVisible() {
        return mHost.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHost.setHasOptionsMenu(hasMenu);
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissions(permissions, requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
