/*
 * Shows a user's photo attachments in a grid, loading them in one of two ways depending on whether
 * social chat is active. When it is active, pages are fetched through UserAttachmentsLoadTask and
 * arrive as UserMembersItem events that add to the photos list. Scrolling near the end then asks,
 * through PhotoScrollListener, for the page held in nextPage. Otherwise
 * SessionManager.requestPhotos is called, and a Message event rebuilds the grid from the cached
 * user's attachments in one go. Draft events for the same user end loading without changing the
 * grid contents.
 */
package com.vmware.socialcast.ui.user.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Draft;
import com.vmware.ixlerio.entity.Message;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.stream.supportClasses.EndlessScrollListener;
import com.vmware.socialcast.ui.user.items.UserMembersItem;
import com.vmware.socialcast.ui.user.supportClasses.UserImageAdapter;
import com.vmware.socialcast.ui.user.supportClasses.UserProfileEmptyStreamView;
import com.vmware.ixlerio.ui.user.tasks.UserAttachmentsLoadTask;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProfilePhotosFragment extends BaseProfileFragment
{
    private GridView photoGridView;
    private LinearLayout loadMoreView;
    private UserProfileEmptyStreamView emptyView;
    private ProgressBar loadingView;

    private UserImageAdapter photoAdapter;
    /**
     * Kept as one instance so that the reset() calls after each page act on the same listener the
     * grid uses.
     */
    final PhotoScrollListener scrollListener = new PhotoScrollListener();
    /**
     * Page number the scroll listener requests next; 0 means an empty page came back and paging
     * stops.
     */
    private int nextPage = 1;
    /**
     * Photos collected from every paged result, without duplicates; it is the paged adapter's
     * backing list, so additions show after notifyDataSetChanged.
     */
    private final List<Attachment> photos = new ArrayList<>();

    public ProfilePhotosFragment()
    {
        userId = "Photos";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only nextPage is reset for a new view; photos keeps whatever it already holds.
        nextPage = 1;
        View view = inflater.inflate(R.layout.fragment_user_profile_photos, container, false);

        photoGridView = (GridView) view.findViewById(R.id.userProfilePhotoGridView);
        loadMoreView = (LinearLayout) view.findViewById(R.id.loadingPhoto);
        emptyView = (UserProfileEmptyStreamView) view.findViewById(R.id.userProfilePhotoEmptyView);
        loadingView = (ProgressBar) view.findViewById(R.id.userProfilePhotoLoadingView);
        // Not guarded by isRegistered, so it depends on onDestroyView having unregistered the
        // previous view.
        EventBus.getDefault().register(this);
        loadPhotos();
        photoGridView.setOnScrollListener(scrollListener);

        return view;
    }

    public void loadPhotos()
    {
        if (NetworkUtils.isNetworkConnected()) {
            photoGridView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            if (user != null) {
                if (UserStatus.isSocialChatActive()) {
                    // The first request passes nextPage without advancing it; later pages are
                    // requested by PhotoScrollListener.
                    UserAttachmentsLoadTask userAttachmentsLoadTask = new UserAttachmentsLoadTask(user.getId(), nextPage);
                    NetworkRequestManager.getInstance().enqueue(userAttachmentsLoadTask);

                } else {
                    SessionManager.getInstance().requestPhotos(user);
                }
            }
        }
    }

    /**
     * Builds a fresh list from the cached user's attachments, so the grid's contents are replaced
     * rather than appended to. An empty list swaps the grid for the empty view, set to
     * PhotoStream.
     */
    private void onPhotosLoaded(Message answer)
    {
        String userId = answer.text;
        if (userId.equals(user.getId())) {
            user = CacheManager.getInstance().getUsersById().get(userId);
            List<Attachment> newAttachments = new ArrayList<>();
            newAttachments.addAll(user.getAttachments());
            photoAdapter = new UserImageAdapter(getActivity(), newAttachments);
            photoGridView.setAdapter(photoAdapter);
            photoGridView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            if(newAttachments.size()==0){
                photoGridView.setVisibility(View.INVISIBLE);
                emptyView.setStreamType(UserProfileEmptyStreamView.StreamType.PhotoStream);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Ends the spinner and shows the grid with whatever adapter it already had.
     */
    private void onPhotosFailed(Draft answer)
    {
        String userId = answer.text;
        if (userId != null && userId.equals(user.getId())) {
            photoGridView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserMembersItem event)
    {
        if (getActivity() != null && isAdded() && user != null) {
            if (user.getId().equals(event.title))
            {
                // A non-primary event only ends loading; a primary one carries a page of
                // attachments in members.
                if (!event.isPrimary()) {
                    onPhotosReady(event.title);
                } else if (event.isPrimary()) {
                    onPhotosPageLoaded(event.members, event.title);
                }
            }
        }
    }

    /**
     * Hides the spinner and footer and resets the scroll listener, so the next scroll to the end
     * can request again.
     */
    private void onPhotosReady(String userId) {
        if (userId != null && userId.equals(user.getId()))
        {
            photoGridView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            scrollListener.reset();
            loadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Duplicates are skipped with contains, so a page delivered twice adds nothing. An empty page
     * sets nextPage to 0, which stops onEndReached from requesting. For example, if pages 1 and 2
     * return ten photos each and page 3 returns none, photos stays at twenty and later scrolls
     * only hide the footer again.
     */
    private void onPhotosPageLoaded(List<Attachment> members, String userId)
    {
        if (userId.equals(user.getId())) {
            if(members.size()==0){
                nextPage = 0;
            }
            if (members != null && members.size() > 0) {
                for (Attachment attach : members) {
                    if (!photos.contains(attach))
                        photos.add(attach);
                }
            }
            // The adapter is created over photos once per grid. Later pages only notify it of changes.
            if (photoAdapter == null || photoGridView.getAdapter() != photoAdapter) {
                photoAdapter = new UserImageAdapter(getActivity(), photos);
                photoGridView.setAdapter(photoAdapter);
            } else {
                photoAdapter.notifyDataSetChanged();
            }
            photoGridView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Emptiness is judged on the collected list, so an empty later page does not show the
            // empty view once earlier photos exist.
            if(photos.size() == 0){
                photoGridView.setVisibility(View.INVISIBLE);
                emptyView.setStreamType(UserProfileEmptyStreamView.StreamType.PhotoStream);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
            scrollListener.reset();
            loadMoreView.setVisibility(View.GONE);
        }
    }


    /**
     * Draft and Message events are matched to this fragment by comparing their text with the
     * user's id.
     */
    public void onEventMainThread(Draft serviceResult) {
        if (getActivity() != null && isAdded() && user != null && serviceResult != null) {
            if (user.getId().equals(serviceResult.text)) {
                onPhotosFailed(serviceResult);
            }
        }
    }

    public void onEventMainThread(Message answer) {
        if (getActivity() != null && isAdded() && user != null && answer != null) {
            if (user.getId().equals(answer.text)) {
                onPhotosLoaded(answer);
            }
        }
    }

    /**
     * onScroll sets loading before calling onEndReached, and further scroll callbacks skip while
     * loading is set.
     */
    private class PhotoScrollListener extends EndlessScrollListener
    {
        @Override
        public void onEndReached()
        {
            if(nextPage==0 || !UserStatus.isSocialChatActive()){
                loadMoreView.setVisibility(View.GONE);
            }else{
                // The post-increment sends the current page and then advances: with nextPage 2 it
                // requests page 2 and leaves 3 for next time.
                UserAttachmentsLoadTask userAttachmentsLoadTask = new UserAttachmentsLoadTask(user.getId(),nextPage++);
                NetworkRequestManager.getInstance().enqueue(userAttachmentsLoadTask);
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Fires when the items beyond the visible ones are no more than visibleThreshold past
            // the first visible position, e.g. 30 total, 12 visible, first at 14 and a threshold
            // of 5 gives 18 <= 19, so it fires.
            if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem))
            {
                this.loading = true;
                loadMoreView.setVisibility(View.VISIBLE);
                onEndReached();
            }
        }
    }
}
