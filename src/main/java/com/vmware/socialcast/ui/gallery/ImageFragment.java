/*
 * Shows one gallery image with a download menu item. Its title and URL come from the arguments
 * bundle written by ImagePagerAdapter. onCreateView attaches photoAttacher to the image view, and
 * onActivityCreated starts the load with a listener that hides the progress bar on either outcome.
 * The download item builds an Attachment from the title and URL and opens it through
 * AttachmentManager when the external storage write permission is held. Otherwise it requests that
 * permission with request code 2 and finishes the download in onRequestPermissionsResult.
 */
package com.vmware.socialcast.ui.gallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g_2;
import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.ui.utils.PermissionHelper;

import uk.co.senab.photoview.d;

public class ImageFragment extends Fragment
{
    /**
     * Both fields stay null when the fragment has no arguments, and both are read again whenever
     * an attachment is built.
     */
    private String title;
    private String url;
    protected ImageView imageView;
    private d photoAttacher;
    private ProgressBar progressBar;
    protected PermissionHelper permissionRequester;

    public static ImageFragment newInstance(Bundle extras)
    {
        ImageFragment imageFragment = new ImageFragment();
        // Keeping the values as fragment arguments lets onCreate read them again after the
        // fragment is recreated.
        imageFragment.setArguments(extras);
        return imageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null)
        {
            title = extras.getString("title");
            url = extras.getString("url");
            // The options menu is enabled only when arguments exist, so a fragment without
            // arguments shows no download item.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.image_layout, container, false);
        imageView = (ImageView) view.findViewById(R.id.iv_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.image_loading_view);
        // photoAttacher is created for this view instance, and the success callback below uses it.
        photoAttacher = new d(imageView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The progress bar is shown before the load starts, and both callbacks hide it.
        progressBar.setVisibility(View.VISIBLE);
        g_2.a(this)
                .a(url)
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(new com.bumptech.glide.g.d<String, com.bumptech.glide.load.resource.a.b>()
                {
                    @Override
                    public boolean a(Exception e, String myURL, j<com.bumptech.glide.load.resource.a.b> target, boolean isFirstResource)
                    {
                        progressBar.setVisibility(View.GONE);
                        // The failure callback can run after the fragment is detached, so the
                        // toast requires both an activity and isAdded(); the progress bar is
                        // hidden in every case.
                        if(getActivity() != null && isAdded())
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_fetching_image), Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }

                    @Override
                    public boolean a(com.bumptech.glide.load.resource.a.b resource, String model, j<com.bumptech.glide.load.resource.a.b> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        progressBar.setVisibility(View.GONE);
                        // After a successful load, photoAttacher.k() is called for the image view
                        // it was attached to.
                        photoAttacher.k();
                        return false;
                    }
                }).a(imageView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated through the activity's own menu inflater, not the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.image_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_download_image:

                // Without an activity the download item is not handled, and handled stays false.
                if(getActivity() != null)
                {
                    Attachment attachment = new Attachment();
                    attachment.setFileName(title);
                    attachment.setUrl(Uri.parse(url));
                    attachment.setContentType("image/*");
                    // The helper is created once and kept, because onRequestPermissionsResult
                    // later reads its pending arguments.
                    if (permissionRequester == null)
                    {
                        permissionRequester = new PermissionHelper();
                    }

                    if (permissionRequester.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        AttachmentManager.getInstance().openAttachment(getActivity(),
                                attachment,
                                null);
                    }
                    else
                    {
                        // The attachment travels as the pending argument so the result callback
                        // can open it. Request code 2 must match the checks in
                        // onRequestPermissionsResult.
                        permissionRequester.requestPermissionFromFragmentWithArgs(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, new Object[]{attachment});
                    }
                    handled = true;
                }

                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is null when no download was requested in this instance or after onDestroy.
        // In that case the grant is checked here directly on the raw results.
        if (permissionRequester == null)
        {
            // After recreation the pending attachment is gone, so it is built again from the arguments.
            if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getActivity() != null)
            {
                Attachment attachment = new Attachment();
                attachment.setFileName(title);
                attachment.setUrl(Uri.parse(url));
                attachment.setContentType("image/*");
                AttachmentManager.getInstance().openAttachment(getActivity(), attachment, null);
            }
            return;
        }
        // With a helper present, the helper decides whether request 2 was granted. The attachment
        // is taken from its pending arguments and used only if the first argument is an
        // Attachment.
        if (permissionRequester.onRequestPermissionsResult(getActivity(), 2, permissions, grantResults))
        {
            Object[] permissionArgs = permissionRequester.getPendingArgs();
            if(permissionArgs != null && permissionArgs.length > 0 && permissionArgs[0] instanceof Attachment)
            {
                AttachmentManager.getInstance().openAttachment(getActivity(), ((Attachment) permissionArgs[0]), null);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the helper drops any pending attachment, which is why the null branch above
        // builds one again.
        permissionRequester = null;
    }
}
