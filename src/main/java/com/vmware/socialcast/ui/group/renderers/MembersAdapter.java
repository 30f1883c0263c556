/*
 * Builds a members list grouped by role from pages of User objects: an admin header, the admin
 * rows, a member header, the remaining rows and, while more pages may follow, a trailing load-more
 * row. The admin count is taken from group.getTags().size(), so with a non-empty tag list the
 * member header sits at index tags.size() + 1. removeMember, promoteMember, demoteMember and
 * addMemberCount all index into that position directly. Role changes move rows and adjust header
 * counts in place, with each list change paired to its notify call. memberHeaderAdded records
 * whether the member header exists, so it is inserted once and recreated after removal.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.group.list.AbstractRow;
import com.vmware.socialcast.ui.group.list.LoadMoreRowItem;
import com.vmware.socialcast.ui.group.list.RoleHeaderItem;
import com.vmware.socialcast.ui.group.list.UserRowItem;
import com.vmware.socialcast.ui.group.members.GroupMembersFragment;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter {

    public interface MemberClickListener {
        public void onMemberClick(AbstractRow user);
    }

    public interface MemberFilter {
        public boolean matches(AbstractRow member);
    }

    /**
     * This and memberFilter are handed to each UserRenderer built in createRenderer; the adapter
     * itself never calls them.
     */
    private final MemberClickListener clickListener;
    private final MemberFilter memberFilter;

    private List<AbstractRow> items;
    /**
     * Its tags give the admin count and its getCount gives the total used for header counts;
     * promoteMember, demoteMember and addMemberCount read tags from their own group argument
     * instead.
     */
    private Message group;
    private RecyclerView recyclerView;
    private final LayoutInflater inflater;
    /**
     * Set by the caller through setLastPage; while true, addMembers appends no load-more row.
     */
    private boolean lastPage;
    /**
     * True once a member header is in the list and cleared whenever that header is removed, so
     * demoteMember and addMemberCount know to create it again.
     */
    private boolean memberHeaderAdded;

    public MembersAdapter(Context context, Message group,
            MemberClickListener clickListener, MemberFilter memberFilter) {
        this.group = group;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<AbstractRow>();
        this.clickListener = clickListener;
        this.memberFilter = memberFilter;
    }

    public List<AbstractRow> getItems() {
        return items;
    }

    public void setLastPage(boolean value) {
        lastPage = value;
        Logger.debug(GroupMembersFragment.TAG, "isLastPage? " + lastPage);
    }

    /**
     * Returns true when any row was inserted; duplicate users are logged and skipped. Example with
     * 2 tags, a group count of 5 and a first batch of 4 users: the empty list gets an admin header
     * with count 2. After the second user the list holds 3 rows, equal to tags.size() + 1, so a
     * member header with count 3 follows. The last two users land under it, giving 6 inserted rows
     * notified from position 0.
     */
    public boolean addMembers(List<User> addItems) {
        boolean dataChanged = false;
        int rangeInserted = 0;
        // Remove load more row if needed
        removeLoadMoreRow();
        // Taken after the footer removal so the inserted range starts where the old footer sat.
        int startPosition = items.size();
        List<String> tags = group.getTags();
        // An admin header is only added on the first batch; with no tags the member header goes
        // first instead, counting the whole group.
        if (items.isEmpty() && tags.size() > 0) {
            // Add members headers
            addRoleHeader(RoleHeaderItem.adminRole, tags.size());
            rangeInserted++;
        } else if (tags.size() == 0 && !memberHeaderAdded) {
            addRoleHeader(RoleHeaderItem.memberRole, group.getCount());
            rangeInserted++;
            memberHeaderAdded = true;
        }

        for (int i = 0; i < addItems.size(); i++) {
            User user = addItems.get(i);
            UserRowItem item = new UserRowItem(user);
            if (items.contains(item)) {
                Logger.debug(GroupMembersFragment.TAG, "Duplicate members found");
            } else {
                items.add(item);
                rangeInserted++;
                if (!memberHeaderAdded) {
                    // The member header goes after the first tags.size() user rows whoever they
                    // are, so the incoming order decides who lands under the admin header; when
                    // the group count equals the tag count, no member header is added.
                    if (items.size() == tags.size() + 1 && group.getCount() != tags.size()) {
                        // Add member header item
                        addRoleHeader(RoleHeaderItem.memberRole, group.getCount() - tags.size());
                        rangeInserted++;
                        memberHeaderAdded = true;
                    }
                }
            }
        }

        // Add load more data item if not end of items
        if (!lastPage) {
            // Exactly 20 users in the batch, duplicates included, on a page not marked last, earns
            // a load-more row; any other size adds none.
            if (addItems.size() == 20) {
                items.add(new LoadMoreRowItem(null));
                rangeInserted++;
            }
        }

        // A batch that adds no user and needs no header inserts nothing, so no notify is sent and
        // false is returned.
        if (rangeInserted > 0) {
            notifyItemRangeInserted(startPosition, rangeInserted);
            dataChanged = true;
        }
        return dataChanged;
    }

    /**
     * Appends a header only for the two known roles and leaves the list alone for any other
     * string; it sends no notification, so each caller must.
     */
    private void addRoleHeader(String role, int count) {
        AbstractRow header = null;
        if (RoleHeaderItem.adminRole.equals(role)) {
            header = new RoleHeaderItem(role, count);
            items.add(header);
        } else if (RoleHeaderItem.memberRole.equals(role)) {
            // Add member header item
            items.add(new RoleHeaderItem(role, count));
        }
    }

    /**
     * Acts only when the last row's holder is laid out and is a MembersProgressViewHolder, then
     * forces its bar and status text visible; it needs an attached RecyclerView.
     */
    public void showLoadingFooter() {
        GroupHeaderHolder footer = (GroupHeaderHolder) recyclerView
                .findViewHolderForAdapterPosition(items.size() - 1);
        if (footer != null) {
            if (footer instanceof MembersProgressViewHolder) {
                View footerView = footer.itemView;
                ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                TextView statusMessage = (TextView) footerView.findViewById(R.id.status_message);
                statusMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns whether a footer was removed, so demoteMember and addMemberCount can put it back at
     * the new end of the list.
     */
    public boolean removeLoadMoreRow() {
        int position = items.size() - 1;
        if (position < 0) {
            return false;
        }

        AbstractRow item = items.get(position);
        if (item instanceof LoadMoreRowItem) {
            items.remove(position);
            notifyItemRemoved(position);
            return true;
        }
        return false;
    }

    // Create renderer based on viewType
    public GroupHeaderHolder createRenderer(ViewGroup parent, int viewType) {
        GroupHeaderHolder returnViewHolder = null;
        switch (viewType) {
            case R.layout.users_row_layout:
                final View newView = inflater.inflate(viewType, parent, false);
                returnViewHolder = new UserRenderer(newView, this, clickListener, memberFilter);
                break;
            case R.layout.load_more_data_progress_bar:
                final View loadMoreView = inflater.inflate(viewType, parent, false);
                returnViewHolder = new MembersProgressViewHolder(loadMoreView);
                break;
            case R.layout.members_role_header_layout:
                final View roleHeaderView = inflater.inflate(viewType, parent, false);
                returnViewHolder = new MembersRoleHeaderViewHolder(roleHeaderView);
                break;
            default:
                break;
        }
        return returnViewHolder;
    }

    // Bind data to a renderer
    public void bindRenderer(GroupHeaderHolder holder, int position) {
        holder.bindHeader(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRenderer(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRenderer((GroupHeaderHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    /**
     * Keep a reference to the RecyclerView this adapter is attached to
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Removes the row at position. If that was the last row and a role header is now left at the
     * end, the header is dropped too and no count is adjusted; otherwise the admin header at 0 or
     * the member header at tags.size() + 1 loses one. Example with 2 tags: in [admin(2), a1, a2,
     * member(1), m1], removing position 4 leaves the member header last, so it is dropped and
     * memberHeaderAdded is cleared. Admin removals always pass memberId to group.setSummary.
     */
    public void removeMember(String memberId, int position, boolean isAdmin) {
        items.remove(position);
        notifyItemRemoved(position);

        boolean shouldRefresh = false;
        // Remove a header that is left without members at the end of the list
        if (items.size() == position) {
            AbstractRow lastItem = items.get(position - 1);
            if (lastItem instanceof RoleHeaderItem) {
                items.remove(position - 1);
                notifyItemRemoved(position - 1);

                shouldRefresh = true;
                memberHeaderAdded = false;
            }
        }

        // Update the header counts
        List<String> tags = group.getTags();
        if (isAdmin) {
            // Remove admin count by 1
            if (!shouldRefresh) {
                RoleHeaderItem adminHeader = (RoleHeaderItem) items.get(0);
                adminHeader.count = adminHeader.count - 1;
                notifyItemChanged(0);
            }
            group.setSummary(memberId);
        } else if (!shouldRefresh) {
            // Remove one from member count
            RoleHeaderItem memberHeader = (RoleHeaderItem) items.get(tags.size() + 1);
            memberHeader.count = memberHeader.count - 1;
            notifyItemChanged(tags.size() + 1);
        }
    }

    /**
     * Moves the row at startIndex to index group.getTags().size(), raises the admin count and
     * lowers the member count, and drops the member header when that count reaches 0. The indices
     * line up when the passed group's tags already include the promoted user. Example with 3 tags:
     * promoting index 5 in [admin(2), a1, a2, member(3), m1, m2, m3] gives [admin(3), a1, a2, m2,
     * member(2), m1, m3].
     */
    public void promoteMember(Message group, int startIndex) {
        // Move member down to the end of admin list
        UserRowItem member = (UserRowItem) items.get(startIndex);
        items.remove(startIndex);
        int endIndex = group.getTags().size();
        items.add(endIndex, member);
        // One move notification lets RecyclerView animate the row to its new slot rather than
        // treating it as a removal and an insertion.
        notifyItemMoved(startIndex, endIndex);

        // Update administrator header
        RoleHeaderItem adminHeader = (RoleHeaderItem) items.get(0);
        adminHeader.count = adminHeader.count + 1;
        notifyItemChanged(0);

        // Update member header
        RoleHeaderItem memberHeader = (RoleHeaderItem) items.get(group.getTags().size() + 1);
        memberHeader.count = memberHeader.count - 1;

        if (memberHeader.count == 0) {
            items.remove(group.getTags().size() + 1);
            notifyItemRemoved(group.getTags().size() + 1);
            memberHeaderAdded = false;
        } else {
            notifyItemChanged(group.getTags().size() + 1);
        }
    }

    /**
     * Takes the row at startIndex out, appends it at the end under the member header, and updates
     * both header counts. The footer is lifted off first and restored afterwards so the row lands
     * before it, and a missing member header is appended with count 1 just ahead of the row. An
     * existing header is found at group.getTags().size() + 1, which matches once the tags exclude
     * the demoted user. Example with 2 tags: demoting index 3 in [admin(3), a1, a2, a3, member(2),
     * m1, m2] leaves the header at index 3.
     */
    public void demoteMember(Message group, int startIndex) {
        // Demote member to non-admin
        UserRowItem member = (UserRowItem) items.get(startIndex);

        // Remove current location
        items.remove(startIndex);
        notifyItemRemoved(startIndex);

        // Remove load more row
        boolean loadMoreRowExist = removeLoadMoreRow();

        // Add member header if not exists
        if (!memberHeaderAdded) {
            addRoleHeader(RoleHeaderItem.memberRole, 1);
            notifyItemInserted(items.size() - 1);
            memberHeaderAdded = true;
        } else {
            // Add 1 to member header
            RoleHeaderItem memberHeader = (RoleHeaderItem) items.get(group.getTags().size() + 1);
            memberHeader.count = memberHeader.count + 1;
            notifyItemChanged(group.getTags().size() + 1);
        }

        // Add to member list
        int endIndex = items.size();
        items.add(member);
        notifyItemInserted(endIndex);

        // Update admin header
        RoleHeaderItem adminHeader = (RoleHeaderItem) items.get(0);
        adminHeader.count = adminHeader.count - 1;
        notifyItemChanged(0);

        // Add end of list
        if (loadMoreRowExist) {
            items.add(new LoadMoreRowItem(null));
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Adds count to the member header without adding rows, or appends a new header with that count
     * when none exists; the footer is removed first and restored after so it stays last.
     */
    public void addMemberCount(Message group, int count) {
        // Remove load more row
        boolean loadMoreRowExist = removeLoadMoreRow();

        // Insert member header if not exists
        if (!memberHeaderAdded) {
            addRoleHeader(RoleHeaderItem.memberRole, count);
            notifyItemInserted(items.size() - 1);
            memberHeaderAdded = true;
        } else {
            // Add member count to member header
            RoleHeaderItem memberHeader = (RoleHeaderItem) items.get(group.getTags().size() + 1);
            memberHeader.count += count;
            notifyItemChanged(group.getTags().size() + 1);
        }

        // Add to end of list
        if (loadMoreRowExist) {
            items.add(new LoadMoreRowItem(null));
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Returns the adapter index of the user row with this id, or NO_POSITION. It scans the visible
     * range first and falls back to the whole list. When the layout manager reports no visible
     * rows, neither scan runs and NO_POSITION comes back even if the user is in the list. It needs
     * an attached RecyclerView with a LinearLayoutManager.
     */
    public int findMemberPosition(String id) {
        int targetSelectedIndex = RecyclerView.NO_POSITION;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (isValidRange(firstVisibleItem, lastVisibleItem)) {
            List<AbstractRow> items = getItems();
            // Search only from the visible list.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                AbstractRow item = items.get(i);
                if ((item instanceof UserRowItem)) {
                    User user = ((UserRowItem) item).getUser();
                    // Rows without a user are passed over instead of failing the id comparison.
                    if ((user != null) && (user.getId().equals(id))) {
                        targetSelectedIndex = i;
                        break;
                    }
                }
            }

            // NO_POSITION is -1, so this branch runs only when the visible scan found nothing.
            if (targetSelectedIndex == -1) {
                // Search the whole list
                for (int i = 0; i < items.size(); i++) {
                    AbstractRow item = items.get(i);
                    if ((item instanceof UserRowItem)) {
                        User user = ((UserRowItem) item).getUser();
                        if ((user != null) && (user.getId().equals(id))) {
                            return i;
                        }
                    }
                }
            }
        }
        return targetSelectedIndex;
    }

    /**
     * The layout manager reports NO_POSITION for either end when no row is visible, and the search
     * is skipped in that case.
     */
    private static boolean isValidRange(int firstVisibleItem, int lastVisibleItem) {
        return (firstVisibleItem != RecyclerView.NO_POSITION)
                && (lastVisibleItem != RecyclerView.NO_POSITION);
    }
}
