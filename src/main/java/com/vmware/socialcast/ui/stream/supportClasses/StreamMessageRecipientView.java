/*
 * Shows one label naming where a stream message belongs, or hides itself, depending on the
 * message's slug and the class of its author. setMessage casts the message to Message2, resets the
 * label, and then picks one binder. Ideas get their challenge title, project messages get a
 * project path, and other messages get the first group in the message's list, with a tap that
 * opens that group. Hidden cases use INVISIBLE, so the view still takes up its space in the
 * layout.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Idea;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.ProjectMessage;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.Thanks;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.util.ThemeColors;

import java.util.List;

public class StreamMessageRecipientView extends LinearLayout {

    public Stream getMessage() {
        return message;
    }

    public void setMessage(Stream message) {
        this.message = message;
        // The cast expects every Stream passed in to be a Message2. The label's listener and
        // visibility are reset first, so nothing left by an earlier call carries over.
        Message2 item = (Message2) message;
        label.setOnClickListener(null);
        label.setVisibility(View.VISIBLE);
        // For the "idea" slug the author is cast to Idea, and an idea with no challenge id hides
        // the view.
        if (item.getSlug().equals("idea")) {
            final Idea idea = (Idea) item.getAuthor();
            if (idea.getChallengeId() == null) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
                bindIdea();
            }
        } else if (item.getSlug().equals("group_broadcast_message")
                || item.getSlug().equals("broadcast_message")
                || item.getSlug().equals("profile_photo")
                || item.getSlug().equals("challenge_voting_end")
                || item.getSlug().equals("new_challenge")
                || item.getSlug().equals("project_share_with_group")
                || item.getSlug().equals("project_completed")) {
            // Any of these seven slugs hides the whole view, with no binder called.
            setVisibility(View.INVISIBLE);
        } else if (item.getAuthor() != null && item.getAuthor().getClass().equals(Thanks.class)) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            // A ProjectMessage author gets the project path; any other author, or no author, falls
            // back to the group label.
            if (item.getAuthor() != null) {
                if (item.getAuthor().getClass().equals(ProjectMessage.class)) {
                    bindSummary();
                } else {
                    bindGroup();
                }
            } else {
                bindGroup();
            }
        }
    }

    private TextView label;
    private Stream message;
    private Group2 group;

    public StreamMessageRecipientView(Context context) {
        super(context);
        init(context);
    }

    public StreamMessageRecipientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_stream_message_recipient, this, true);
        label = (TextView) findViewById(R.id.streamMessageRecipientLabel);
    }

    /**
     * Only the first entry of getMessages() is used, cast to Group2. A null or empty list hides
     * the label but still installs the listener, which does nothing while group is null.
     */
    private void bindGroup() {
        List<Message> messages = message.getMessages();
        if (messages == null || messages.size() == 0) {
            label.setVisibility(View.INVISIBLE);
        } else {
            group = (Group2) messages.get(0);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(ThemeColors.getAccentColor());
            label.setText(group.getName());
        }

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    Intent viewGroupIntent = new Intent(getContext(), GroupActivity.class);
                    viewGroupIntent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
                    getContext().startActivity(viewGroupIntent);
                }
            }
        });
    }

    private void bindSummary() {
        // Joins the project, objective and task titles with the label_seperator string, padded by
        // one space on each side. A missing objective or task is skipped, so a project Alpha with
        // only a task Fix gives "Alpha", the padded separator, then "Fix".
        String separator = " " + getResources().getString(R.string.label_seperator) + " ";
        ProjectMessage summary = (ProjectMessage) message.getAuthor();
        StringBuilder builder = new StringBuilder(summary.getProject().getTitle());
        if (summary.getObjective() != null) {
            builder.append(separator + summary.getObjective().getTitle());
        }
        if (summary.getTask() != null) {
            builder.append(separator + summary.getTask().getTitle());
        }
        label.setTextColor(ThemeColors.getTextColor());
        label.setText(builder.toString());
    }

    /**
     * Expects the author to be an Idea; the label shows its challenge title in the theme text
     * color.
     */
    private void bindIdea() {
        Idea idea = (Idea) message.getAuthor();
        label.setTextColor(ThemeColors.getTextColor());
        label.setText(idea.getChallengeTitle());
    }
}
