/*
 * Shows each person row with an avatar, a name and a radio button, and lets a tap toggle that
 * person as a thanks recipient. The selection is kept on the User2 object itself through its
 * flagged flag, so a recycled row shows the right state whenever it is bound again. Each tap flips
 * the flag, tells the listener passed to the constructor, updates the radio button, and posts an
 * event on the default EventBus.
 */
package com.vmware.socialcast.ui.thanks.supportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Divider;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.search.adapters.PeopleSearchAdapter;
import com.vmware.socialcast.ui.user.UserAvatarView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RecipientSelectorAdapter extends PeopleSearchAdapter {

    /**
     * Called on every tap without a null check, so a null listener fails at the first click.
     */
    private RecipientListener listener;

    public RecipientSelectorAdapter(Context context, List<Object> rows, RecipientListener listener){
        super(context, rows);
        this.listener = listener;
    }

    @Override
    protected View bindUser(int position, View convertView, ViewGroup parent) {
        final User2 user = (User2)rows.get(position);

        RecipientViewHolder holder;

        // Rows are recycled through a view holder stored in the tag, so the three view lookups run
        // once per inflated row.
        if (convertView == null) {
            holder = new RecipientViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.renderer_thanks_composer_recipient, null);
            holder.nameLabel = (TextView)convertView.findViewById(R.id.thanksComposerRecipientUserNameLabel);
            holder.avatar = (UserAvatarView)convertView.findViewById(R.id.thanksComposerRecipientUserAvatar);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.thanksComposerRecipientRadioButton);

            convertView.setTag(holder);
        } else {
            holder = (RecipientViewHolder)convertView.getTag();
        }

        holder.avatar.setUser(user);
        holder.nameLabel.setText(user.getName());
        holder.radioButton.setChecked(user.isFlagged());

        final RecipientViewHolder clickHolder = holder;

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped before the listener is told, so the listener sees the new
                // state. The radio button is then set from the flag rather than toggled on its
                // own.
                user.setFlagged(!user.isFlagged());
                listener.onRecipientToggled(user);
                clickHolder.radioButton.setChecked(user.isFlagged());
                notifyRecipientsChanged();
            }
        });

        return convertView;
    }

    public void notifyRecipientsChanged(){
        // broadcast on the default event bus
        EventBus.getDefault().post(new Divider());
    }

    public interface RecipientListener{
        public void onRecipientToggled(User2 user);
    }

    private static class RecipientViewHolder{
        public UserAvatarView avatar;
        public TextView nameLabel;
        public RadioButton radioButton;
    }
}
