/*
 * Shows a user's profile fields in a list, with an out-of-office entry in a list footer that is
 * made visible only for the current user. Creating the view registers the fragment on the default
 * EventBus and calls SessionManager.refreshUser. A matching Photo event whose isActive() is true
 * then rebuilds the list from the cached user. The rebuild keeps only non-empty values and orders
 * them through sortContactFields and moveFieldToTop. The registration made in onCreateView is
 * undone in onDestroyView.
 */
package com.vmware.socialcast.ui.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Photo;
import com.vmware.socialcast.model.ContactType;
import com.vmware.socialcast.model.NameValueOption;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.user.activities.SCOutOfOfficeActivity;
import com.vmware.socialcast.ui.user.supportClasses.UserInfoAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ProfileInfoFragment extends BaseProfileFragment
{
    private UserInfoAdapter infoAdapter;
    private TextView outOfOfficeLabel;
    private View dividerView;
    private ListView listView;
    private ProgressBar loadingView;

    public ProfileInfoFragment()
    {
        // Sets the inherited userId to the literal "Info"; the local userId variables in the event
        // handlers are separate from it.
        userId = "Info";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_user_profile_info, container, false);

        listView = (ListView) view.findViewById(R.id.userProfileInfoListView);
        loadingView = (ProgressBar) view.findViewById(R.id.userProfileInfoLoadingView);
        LayoutInflater listInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listContainer = listInflater.inflate(R.layout.outofoffice_footer_view, null, false);
        listView.addFooterView(listContainer);
        // Guarded so that a second onCreateView on the same instance does not register twice;
        // onDestroyView's unregister undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // loadProfile runs before the footer label is looked up, which works because it only
        // touches listView and loadingView, both already assigned above.
        loadProfile();
        outOfOfficeLabel = (TextView)listContainer.findViewById(R.id.out_of_office_label);
        dividerView = view.findViewById(R.id.dividerViewBottom);
        outOfOfficeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SCOutOfOfficeActivity.class);
                // user is read when the click fires, so the extra carries whichever user object
                // onProfileUpdated last stored.
                intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
                startActivity(intent);
            }
        });

        // The label and divider are shown only while social chat is active, for the current user
        // who is not an external contributor; otherwise they keep the visibility the layout gives
        // them.
        if(UserStatus.isSocialChatActive() && user!=null){
            if (GroupPermissions.isCurrentUser(user) && !UserStatus.isExternalContributor()) {
                outOfOfficeLabel.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void loadProfile()
    {
        // Offline nothing is requested and neither view changes, so the spinner is never left
        // showing with no request behind it.
        if (NetworkUtils.isNetworkConnected()) {
            listView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            SessionManager.getInstance().refreshUser(user);
        }
    }

    /**
     * Reached only for Photo events with isActive() true. The cached user replaces the field, so
     * the list shows refreshed data; if the cache has no entry the field becomes null and the list
     * and spinner stay as they were.
     */
    private void onProfileUpdated(Photo answer)
    {
        String userId = answer.text;
        if (userId.equals(user.getId())) {
            user = CacheManager.getInstance().getUsersById().get(userId);
            if (user != null) {
                List<Object> filteredParams = new ArrayList<Object>();
                // Params with an empty value are dropped, so an empty phone number never gets a
                // row.
                for (BasicNameValuePair param : user.getParams())
                    if (param.getValue().length() > 0)
                        filteredParams.add(param);
                filteredParams = sortContactFields(filteredParams);
                infoAdapter = new UserInfoAdapter(getActivity(), filteredParams);
                listView.setAdapter(infoAdapter);
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void onProfileChanged(Photo answer)
    {
        String userId = answer.text;
        if (userId != null && !userId.equals(user.getId())) {
        }
    }

    /**
     * Items whose exact class is NameValueOption are appended in order, and all others are
     * inserted at index 0, which reverses them. The four moveFieldToTop calls then pull fields to
     * the front in turn, so the last call wins, e.g. plain fields [LOCATION, EMAIL] become [EMAIL,
     * LOCATION] after the loop. Moving LOCATION gives [LOCATION, EMAIL] and moving EMAIL gives
     * [EMAIL, LOCATION]. The final order is EMAIL, OFFICE_PHONE, CELL_PHONE, LOCATION, then the
     * rest.
     */
    private static List<Object> sortContactFields(List<Object> params)
    {
        List<Object> result = new ArrayList<Object>();

        for (Object item : params) {
            BasicNameValuePair param = (BasicNameValuePair) item;
            if (NameValueOption.class.equals(param.getClass()))
                result.add(param);
            else
                result.add(0, param);
        }

        moveFieldToTop(result, ContactType.LOCATION);
        moveFieldToTop(result, ContactType.CELL_PHONE);
        moveFieldToTop(result, ContactType.OFFICE_PHONE);
        moveFieldToTop(result, ContactType.EMAIL);

        return result;
    }

    /**
     * Only items whose exact class is BasicNameValuePair are matched, by comparing their name with
     * the enum's toString(). The first match moves to index 0, and no match leaves the list
     * unchanged.
     */
    private static void moveFieldToTop(List<Object> list, ContactType targetContactType)
    {
        for (Object item : list) {
            if (BasicNameValuePair.class.equals(item.getClass())) {
                if (targetContactType.toString().equals(((BasicNameValuePair) item).getName())) {
                    list.remove(item);
                    list.add(0, item);
                    // Leaving the loop right after editing the list keeps the for-each iterator
                    // from advancing over a modified list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    public void onEventMainThread(Photo answer)
    {
        // EventBus delivers this on the main thread; events that arrive after the fragment is
        // detached are ignored.
        if (getActivity() != null && isAdded() && answer != null) {
            if (answer.isActive())
                onProfileUpdated(answer);
            else
                onProfileChanged(answer);
        }
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
