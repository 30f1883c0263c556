/*
 * Turns each recipient into a MessengerUserTokenView tied back to this input: deleting the view
 * removes its token, and selecting it marks the token as selected and takes focus away from the
 * text field. addUserToken is how a User enters the input, while the rest of the token handling is
 * inherited.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.ixlerio.ui.common.widgets.MessengerUserTokenView;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;
import com.vmware.socialcast.succubus.layout.FlowLayout;

/**
 * Recipient input of the messenger: each token carries a User and is shown as a
 * MessengerUserTokenView, which removes its token when deleted.
 */
public class UserTokenTextInputView extends TokenInputView {

    public UserTokenTextInputView(Context context) {
        super(context);
    }

    public UserTokenTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTokenTextInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createTokenView(final Token token) {
        final MessengerUserTokenView tokenView = new MessengerUserTokenView(getContext());
        // Wrap-content FlowLayout params size each token view to its own content.
        tokenView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tokenView.setToken(token);
        tokenView.setOnTokenDeletedListener(new MessengerUserTokenView.OnTokenDeletedListener() {
            @Override
            public void onDeleted() {
                // The listener captures this view and its token, so each view removes exactly the
                // token it was created for.
                removeToken(tokenView, token);
            }
        });
        tokenView.setOnTokenSelectedListener(new MessengerUserTokenView.OnTokenSelectedListener() {
            @Override
            public void onSelected() {
                setSelectedToken(token);
                // Focus is cleared only when the text field holds it, so selecting a token ends
                // any typing in progress.
                if (textInput.hasFocus()) {
                    textInput.clearFocus();
                }
            }
        });
        return tokenView;
    }

    /**
     * Wraps the user in a token labelled with the display name.
     */
    public void addUserToken(User user) {
        Token token = new Token();
        token.setLabel(user.getName());
        // The User itself is the token's value, so code reading tokens back gets the User, while
        // the label holds only the display name.
        token.setValue(user);
        addToken(token);
    }
}
