/*
 * Binds one MessageSearchItem into a search-result row for the RecyclerView list. The constructor
 * looks up the child views once and creates a SocialLinkClickHandler, which is reused as the span
 * renderer for HTML bodies. setQuery must run before bind, because bind finds and highlights
 * matches of the stored query; SearchResultsAdapter.bindItem does this. Taps on the row, on the
 * results button or on a link all go through openGroupOrDetail.
 */
package com.vmware.socialcast.ui.search.renderers;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.SpanRenderer;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.ClickableSpanMovementMethod;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.search.adapters.SearchHighlighter;
import com.vmware.socialcast.ui.search.messages.MessageSearchItem;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.List;

public class SearchResultViewHolder extends BaseViewHolder {

    /**
     * The activity is needed to build the HtmlSpanner and to style highlights in bind.
     */
    private Activity activity;
    /**
     * The span renderer is created once per holder and reused by every bind.
     */
    private SpanRenderer spanner;

    private FrameLayout avatarFrame;
    private TextView labelView;
    private TextView messageView;
    private TextView timeStampView;
    private Button resultsButton;
    private View divider;
    private LinearLayout container;

    /**
     * The adapter sets the query before each bind. It is null until setQuery is called.
     */
    private String query;

    public SearchResultViewHolder(Activity activity, View convertView) {
        super(convertView);
        this.activity = activity;
        spanner = new SocialLinkClickHandler(this.activity);

        messageView = (TextView) convertView.findViewById(R.id.searchMessagesTextView);
        avatarFrame = (FrameLayout) convertView.findViewById(R.id.user_avatar_frame);
        labelView = (TextView) convertView.findViewById(R.id.searchMessagesLabelView);
        timeStampView = (TextView) convertView.findViewById(R.id.searchMessagesTimeStamp);
        resultsButton = (Button) convertView.findViewById(R.id.searchMessagesResultsButton);
        divider = convertView.findViewById(R.id.divider);
        container = (LinearLayout) convertView.findViewById(R.id.searchMessagesContainer);
    }


    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void bind(ListItem item) {
        // The item must be a MessageSearchItem wrapping a Message2; any other item fails this
        // cast.
        final Message2 message = (Message2) ((MessageSearchItem) item).getMessage();

        AvatarBadgeBinder.bindUserAvatar(itemView.getContext(), avatarFrame, message.getOwner());
        // The avatar and the name label dispatch the same service action for the owner's id.
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(itemView.getContext(), message.getOwner().getId());
            }
        });
        labelView.setText(message.getOwner().getName());
        labelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(itemView.getContext(), message.getOwner().getId());
            }
        });


        timeStampView.setText(RelativeDateFormatter.formatRelativeDate(message.getCreatedAt()));

        List<SearchHighlighter.MatchRange> matches;
        CharSequence result;
        // When the message has an HTML name, the name is first rendered to spans. Matches are then
        // searched in the rendered text, so markup characters cannot match the query.
        if (!TextUtils.isEmpty(message.getName())) {

            HtmlSpanner htmlSpanner = new HtmlSpanner(activity);
            htmlSpanner.setSpanRenderer(spanner);
            htmlSpanner.setTextView(messageView);
            SpannableStringBuilder res = htmlSpanner.fromHtml(message.getName());
            matches = SearchHighlighter.getHighlighterInstance().findMatches(res, query);
            Spannable spannedResults = SearchHighlighter.getHighlighterInstance().highlightSpannable(activity, res, message.getSubscribers(), matches);
            // If the HTML renders to no text, for example a name made only of tags, the body view
            // is hidden rather than left empty.
            if (spannedResults.length() == 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(spannedResults);
            }
        } else {
            // Visibility is reset explicitly because a recycled holder may have been hidden by a
            // previous HTML bind.
            messageView.setVisibility(View.VISIBLE);
            matches = SearchHighlighter.getHighlighterInstance().findMatches(
                    message.getSubtitle(), query);

            result = SearchHighlighter.getHighlighterInstance().highlight(activity,
                    message.getSubtitle(), query, matches);

            messageView.setText(result);
        }

        // When there are no matches and the message is not commentable, the button and divider
        // are hidden as well.
        if (matches.size() > 0 || !message.isCommentable()) {
            resultsButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // The button is shown only when the query matched nothing in the body and the message
            // is commentable.
            resultsButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // All listeners are attached again on every bind because the holder is recycled across
        // messages.
        resultsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openGroupOrDetail(message);
            }
        });

        // A new movement method is created per bind and bound to this message, so link taps act on
        // the current row.
        ClickableSpanMovementMethod movementMethod = new ClickableSpanMovementMethod();
        movementMethod.setModel(message);
        movementMethod.setClickListener(new ClickableSpanMovementMethod.OnLinkClickListener() {

            @Override
            public void onLinkClick() {
                openGroupOrDetail(message);
            }
        });

        messageView.setMovementMethod(movementMethod);

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openGroupOrDetail(message);
            }
        });
    }

    /**
     * In a restricted community the first nested message's id is sent as the group id, and nothing
     * happens when there is no nested message. Otherwise DetailActivity opens with the title as
     * the selected message id.
     */
    private void openGroupOrDetail(Stream message) {
        if (UserStatus.isCurrentCommunityRestricted()) {
            if (message != null && message.getMessages() != null && message.getMessages().size() != 0) {
                Intent intent = new Intent(itemView.getContext(), GroupActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", ((Message) message.getMessages().get(0)).getId());
                itemView.getContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent(itemView.getContext(), DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
            itemView.getContext().startActivity(intent);
        }
    }
}
