package com.vmware.socialcast.ui.dashboard.renderers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.widgets.NotificationCountSwitcher;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.ui.dashboard.items.DashboardFilter;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.MembershipItem;
import com.vmware.socialcast.ui.dashboard.tasks.DashboardStateUpdater;
import com.vmware.socialcast.ui.messenger.conversation.OptionSheet;
import com.vmware.socialcast.ui.messenger.tasks.FlagConversationTask;
import com.vmware.socialcast.ui.messenger.tasks.LeaveGroupTask;

/**
 * One membership row: title with optional filter highlight, type or presence icon, unread badge,
 * favorite and mute icons. A click opens the membership and a long press shows its option menu.
 */
public class MembershipViewHolder extends DashboardViewHolder {
    private TextView name;
    private ImageView favoriteIcon;
    private ImageView muteIcon;
    private ImageView newActivityIndicator;
    private NotificationCountSwitcher switcher;

    public MembershipViewHolder(View v, final DashboardAdapter adapter){
        super(v, adapter);

        name = (TextView)v.findViewById(R.id.membership_name);
        newActivityIndicator = (ImageView)v.findViewById(R.id.new_activity_indicator);
        favoriteIcon = (ImageView)v.findViewById(R.id.is_favorite);
        muteIcon = (ImageView) v.findViewById(R.id.is_mute);
        switcher = (NotificationCountSwitcher)v.findViewById(R.id.switcher);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null means the row has no adapter position, so the click is ignored.
                MembershipItem selectedItem = selectedItem();
                if (selectedItem != null) {
                    adapter.selectItem(selectedItem.getItemId(), selectedItem.getMembership().name);                     // which item was selected
                    adapter.notifyDataSetChanged();

                    Membership membership = selectedItem.getMembership();
                    long groupId = membership.memberOfId;
                    // Sort group 1 passes true as the fourth argument; every other group passes
                    // false. The host context must implement SectionSelectionListener.
                    if (membership.getSortGroup() == 1) {
                        ((DashboardFragment.SectionSelectionListener) itemView.getContext())
                                .onSectionSelected(membership.name, membership.unreadState, String.valueOf(groupId), true,membership.presence);
                    } else {
                        ((DashboardFragment.SectionSelectionListener) itemView.getContext()).onSectionSelected(membership.name,
                                membership.unreadState, String.valueOf(groupId), false,membership.presence);
                    }

                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean processedEvent = false;
                MembershipItem item = selectedItem();
                if (item == null) {
                    return processedEvent;
                }
                Membership membership = item.getMembership();
                OptionSheet menu = new OptionSheet(adapter.getActivity(), R.layout.dashboard_longtap_menu_layout,itemView);
                menu.setExtras(null);
                menu.prepare(new LongTapListener(menu, membership));
                menu.setTitle(membership.name);
                menu.bindClick(R.id.favourite_status_text);
                // Hiding is offered only for one-to-one chats or sort group 1, and only when the
                // unread count is 0.
                if ((membership.oneToOneChatGroup || membership.getSortGroup() == 1) && membership.getUnreadState().unreadCount == 0) {
                    menu.setViewVisibility(R.id.hide_conversation, View.VISIBLE);
                    menu.bindClick(R.id.hide_conversation);
                } else {
                    menu.setViewVisibility(R.id.hide_conversation, View.GONE);
                }

                // The menu label and icon offer the opposite of the current pinned state.
                if (membership.pinned) {
                    menu.setTextRes(R.id.favourite_status_text, R.string.set_as_unfavorites);
                    menu.setLeftDrawable(R.id.favourite_status_text, R.drawable.leftnav_unfavoritedarkgrey_default);
                } else {
                    menu.setTextRes(R.id.favourite_status_text, R.string.set_as_favorites);
                    menu.setLeftDrawable(R.id.favourite_status_text, R.drawable.leftnav_favoritedarkgrey_default);
                }
                menu.show();
                // Returning true consumes the long press.
                processedEvent = true;
                return processedEvent;
            }
        });
    }

    /**
     * Returns null at RecyclerView.NO_POSITION. The cast assumes only MembershipItems are bound to
     * this holder.
     */
    private MembershipItem selectedItem(){
        int position = e();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        MembershipItem item = (MembershipItem)adapter.getItems().get(position);
        return item;
    }

    private void setTitle(String title) {
        DashboardFilter filter = adapter.getFilter();
        // Highlighting happens only in compact mode with a non-empty filter. The filter is read
        // only in compact mode, so it must be set there.
        if (adapter.isCompact() && !TextUtils.isEmpty(filter.getFilterText())) {
            highlightName(title, filter.getFilterText());
        } else {
            name.setText(title);
        }
    }

    private void highlightName(final String title, final String filterText) {
        // The match ignores case, and the title must contain filterText; otherwise indexOf gives
        // -1, which setSpan rejects. Example: title "Design Team" with filter "team" highlights
        // characters 7 to 11.
        int startIndex = title.toLowerCase().indexOf(filterText.toLowerCase());
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        Context context = name.getContext();
        text.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.highlight_background_span_color_blue)), startIndex, startIndex + filterText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        name.setText(text);
    }
    
    /**
     * External memberships always get the external icon and skip the sort-group icon.
     */
    private void setIcon(Membership membership){
        if (membership.external) {
            name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.external_selector, 0,0,0);
            return;
        }

        switch (membership.getSortGroup()) {
            case 0:
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_post_selector, 0,0,0);
                break;
            case 1:
            case 3:
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_selector, 0,0,0);
                break;
            case 2:
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_selector, 0,0,0);
                break;
            // Unknown sort groups leave whatever drawable the recycled view already had.
            default:
                break;
        }
    }
    /**
     * Each branch sets both indicator and switcher, since recycled rows keep the previous row's
     * visibility.
     */
    private void updateBadges(Membership membership){
        UnreadCounts unreadState = membership.unreadState;
        switch(membership.getSortGroup()){
            case 0:
            case 3:
                // An unread chat with zero count shows the chat dot, unless the account is
                // rule-managed and this membership is muted.
                if (unreadState.hasUnreadChat && unreadState.unreadCount == 0){
                    if (CacheManager.getInstance().getCurrentAccount() != null
                            && CacheManager.getInstance().getCurrentAccount().isRuleManaged()
                            && !membership.pushNotificationsEnabled) {
                        newActivityIndicator.setVisibility(View.GONE);
                    } else {
                        newActivityIndicator.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.unread_chat_selector));
                        newActivityIndicator.setVisibility(View.VISIBLE);
                    }
                    switcher.setVisibility(View.GONE);
                } else if (unreadState.unreadCount > 0){
                    newActivityIndicator.setVisibility(View.GONE);
                    switcher.setVisibility(View.VISIBLE);
                    switcher.setText(unreadState.unreadCount);
                } else if (unreadState.hasUnreadActivity){
                    newActivityIndicator.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.unread_activity_selector));
                    newActivityIndicator.setVisibility(View.VISIBLE);
                    switcher.setVisibility(View.GONE);
                } else {
                    newActivityIndicator.setVisibility(View.INVISIBLE);
                    switcher.setVisibility(View.GONE);
                }
                break;
            case 1:
                newActivityIndicator.setVisibility(View.GONE);

                if (unreadState.unreadCount > 0) {
                    switcher.setVisibility(View.VISIBLE);
                    switcher.setText(unreadState.unreadCount);
                } else {
                    // INVISIBLE keeps the switcher's space in the layout, unlike GONE.
                    switcher.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                switcher.setVisibility(View.GONE);
                newActivityIndicator.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.unread_activity_selector));
                newActivityIndicator.setVisibility((unreadState.hasUnreadActivity ? View.VISIBLE : View.INVISIBLE));
                break;
            default:
                newActivityIndicator.setVisibility(View.INVISIBLE);
                switcher.setVisibility(View.GONE);
                break;
        }
    }

    private void setFavoriteVisible(boolean visible) {
        favoriteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setMuteVisible(boolean pushNotificationsEnabled) {
        muteIcon.setVisibility(pushNotificationsEnabled? View.GONE : View.VISIBLE);
    }
    /**
     * Presence 1 shows green, 0 shows grey, and any other value falls back to the chat icon.
     */
    private void setPresenceIcon(int presence) {
        if (presence == 1) {
            name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0,0,0);
        } else if (presence == 0) {
            name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.grey_dot, 0,0,0);
        } else {
            name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_selector, 0,0,0);
        }
    }

    /**
     * Order matters: setPresenceIcon runs after setIcon and replaces the left drawable for
     * one-to-one chats.
     */
    @Override
    public void bind(DashboardItem item) {
        Membership membership = ((MembershipItem)item).getMembership();
        setTitle(membership.name);
        setIcon(membership);
        updateBadges(membership);
        setFavoriteVisible(membership.pinned);
        if (membership.oneToOneChatGroup) {
            setPresenceIcon(membership.presence);
        }
        // The mute icon is updated only for rule-managed accounts; otherwise it keeps its previous
        // visibility.
        if(CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isRuleManaged()) {
            setMuteVisible(membership.pushNotificationsEnabled);
        }
    }

    class LongTapListener implements OptionSheet.Listener {
        private OptionSheet  menu;
        private Membership item;
        LongTapListener(OptionSheet menu,Membership membership) {
            this.item = membership;
            this.menu = menu;
        }

        @Override
        public void onOptionSelected(final int id, final Bundle extras) {
            if (id == R.id.favourite_status_text) {
                // The pin flips locally and the list refreshes before the request is sent. The
                // sort group becomes the updater's kind, where 1 means chat.
                item.pinned = !item.pinned;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                menu.dismiss();
                DashboardStateUpdater dashboardStateUpdater = new DashboardStateUpdater();
                dashboardStateUpdater.setKind(item.getSortGroup());
                dashboardStateUpdater.setConversationId(String.valueOf(item.memberOfId));
                dashboardStateUpdater.setFlag(item.pinned);
                NetworkRequestManager.getInstance().enqueue(dashboardStateUpdater);
            }
            if (id == R.id.hide_conversation) {

                // With push-on-mention the group is left; otherwise the conversation is flagged
                // with 0.
                if (CacheManager.getInstance().getCurrentAccount().isPushOnChatMention()) {
                    LeaveGroupTask leaveGroupTask = new LeaveGroupTask(String.valueOf(item.chatStreamId),0,String.valueOf(item.memberOfId));
                    NetworkRequestManager.getInstance().enqueue(leaveGroupTask);
                } else {
                    FlagConversationTask flagConversationTask = new FlagConversationTask(String.valueOf(item.memberOfId), 0);
                    NetworkRequestManager.getInstance().enqueue(flagConversationTask);
                }
                menu.dismiss();
            }
        }
    }
}
