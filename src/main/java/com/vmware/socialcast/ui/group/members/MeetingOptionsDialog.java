package com.vmware.socialcast.ui.group.members;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.ixlerio.R;
import com.vmware.socialcast.model.Avatar;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.ui.common.widgets.SCTextView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.LinkedHashMap;

/**
 * Bottom sheet listing meetings. Call createDialog first (it inflates the list), then setMeetings,
 * then show.
 */
public class MeetingOptionsDialog {

    public interface OnMeetingSelectedListener {
        void onSelected(MeetingInfo meetingInfo);
    }

    private Context context;
    private OnMeetingSelectedListener listener;
    private BottomSheetDialog dialog;
    private RecyclerView meetingList;
    private View contentView;
    private MeetingAdapter meetingAdapter;


    public MeetingOptionsDialog(Activity context) {
        this.context = context;
    }

    /**
     * Must follow createDialog; before that meetingList is null. Rows follow the map's insertion
     * order.
     */
    public void setMeetings(LinkedHashMap<String, MeetingInfo> meetings) {
        meetingAdapter = new MeetingAdapter(meetings);
        meetingList.setHasFixedSize(true);
        meetingList.setLayoutManager(new LinearLayoutManager(context));
        meetingList.setAdapter(meetingAdapter);
    }

    /**
     * Returns the dialog last created by show(). Before any show() it is null. Returns null when
     * there is no context.
     */
    public BottomSheetDialog createDialog(OnMeetingSelectedListener listener) {
        this.listener = listener;
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.meeting_option_layout, null);
        meetingList = (RecyclerView) contentView.findViewById(R.id.meeting_list);
        return dialog;
    }

    public void show() {
        if (contentView == null || context == null) {
            return;
        }
        // A new dialog is built on each show, while the same content view is reused.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(contentView);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses before notifying. Without a listener, a click neither dismisses nor notifies.
     */
    private void notifySelected(MeetingInfo meetingInfo) {
        if (listener != null) {
            dismiss();
            listener.onSelected(meetingInfo);
        }

    }

    private class MeetingAdapter extends RecyclerView.Adapter<MeetingViewHolder> {

        LinkedHashMap<String, MeetingInfo> meetingMap;

        MeetingAdapter(LinkedHashMap<String, MeetingInfo> props) {
            this.meetingMap = props;
        }

        LinkedHashMap<String, MeetingInfo> getMeetings() {
            return meetingMap;
        }

        @Override
        public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meeting_list_item, parent, false);
            return new MeetingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MeetingViewHolder holder, int position) {

            // Position n maps to the n-th key in insertion order. The key set is copied to an
            // array on every bind, which costs O(n) per row.
            String key = (String) meetingMap.keySet().toArray()[position];
            MeetingInfo value = meetingMap.get(key);

            holder.nameView.setText(value.getMeetingTitle());
            final SCTextView textView = holder.nameView;

            // Loads asynchronously; the target sets the left drawable when the bitmap arrives. No
            // request is made when there is no avatar URI.
            loadMeetingIcon(textView, value.getAvatar());

        }

        public void loadMeetingIcon(final TextView textView, Avatar avatar) {
            com.bumptech.glide.g.b.g<Bitmap> iconTarget = new com.bumptech.glide.g.b.g<Bitmap>() {
                @Override
                public void a(Bitmap resource, com.bumptech.glide.g.a.c<? super Bitmap> glideAnimation) {
                    // Bounds come from the dimension resources rather than the bitmap size.
                    if (resource != null && textView.getTag(R.id.meeting_name) == this) {
                        Resources resources = context.getResources();
                        Drawable icon = new BitmapDrawable(resources, resource);
                        int height = resources.getDimensionPixelSize(R.dimen.join_group_icon_height);
                        int width = resources.getDimensionPixelSize(R.dimen.join_group_icon_width);
                        icon.setBounds(0, 0, width, height);
                        textView.setCompoundDrawables(icon, null, null, null);
                        textView.invalidate();
                    }
                }
            };
            Uri avatarUri = AvatarBadgeBinder.getAvatarUri(avatar);
            textView.setCompoundDrawables(null, null, null, null);
            textView.setTag(R.id.meeting_name, iconTarget);
            if (avatarUri != null) {
                g_2.b(context).a(avatarUri).j().a(iconTarget);
            }
        }

        @Override
        public int getItemCount() {
            return meetingMap.size();
        }
    }

    private class MeetingViewHolder extends RecyclerView.ViewHolder {
        private SCTextView nameView;


        public MeetingViewHolder(View itemView) {
            super(itemView);
            nameView = (SCTextView) itemView.findViewById(R.id.meeting_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position-to-key mapping matches onBindViewHolder, so the clicked row reports
                    // the meeting it displays.
                    int pos = MeetingViewHolder.this.e();
                    String key = (String) meetingAdapter.getMeetings().keySet().toArray()[pos];
                    MeetingInfo value = meetingAdapter.getMeetings().get(key);
                    notifySelected(value);
                }
            });

        }
    }
}
