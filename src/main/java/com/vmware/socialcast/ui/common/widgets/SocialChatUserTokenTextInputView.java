/*
 * Turns chat users into removable tokens in a flowing input field. addToken(User) wraps each User
 * in a Token, using the user's name as the label and the User itself as the value. createTokenView
 * renders each token as a SocialChatUserTokenView whose delete and select callbacks call back into
 * this view. A delete removes the token and passes its User to the optional TokenDeleteListener.
 * removeToken(User) removes a token without calling that listener.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vmware.socialcast.model.User;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;
import com.vmware.socialcast.succubus.layout.FlowLayout;
import com.vmware.socialcast.succubus.util.DisplayUtils;

import java.util.Iterator;
import com.vmware.ixlerio.ui.common.widgets.SocialChatUserTokenView;

public class SocialChatUserTokenTextInputView extends TokenInputView {

    /**
     * Optional callback, called only when a token's own delete control fires; removeToken(User)
     * never calls it.
     */
    private TokenDeleteListener tokenDeleteListener;

    public SocialChatUserTokenTextInputView(Context context) {
        super(context);
    }

    public SocialChatUserTokenTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialChatUserTokenTextInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The NewApi suppression covers setBackground, which Android added in API 16. The field gets
     * no background, a fixed text color and size, and a minimum width, so it keeps room to type
     * next to the tokens.
     */
    @SuppressLint("NewApi")
    @Override
    protected void createTextInput() {
        FlowLayout.LayoutParams flowLayoutLayoutParam = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.textInput = new EditText(this.getContext());
        this.textInput.setLayoutParams(flowLayoutLayoutParam);
        this.textInput.setTextColor(Color.parseColor("#6ea7e0"));
        this.textInput.setBackground(null);
        this.textInput.setTextSize(2, 14.0F);
        this.textInput.setPadding(0, (int) DisplayUtils.dpToPx(this.getContext(), 2.0f), 0, (int) DisplayUtils.dpToPx(this.getContext(), 13.0f));
        this.textInput.setMinimumWidth((int) DisplayUtils.dpToPx(this.getContext(), 120.0F));
        this.textInput.setMinimumHeight((int) DisplayUtils.dpToPx(this.getContext(), 20.0F));
    }

    @Override
    protected View createTokenView(Token token) {
        final Context context = this.getContext();
        final SocialChatUserTokenView tokenView = new SocialChatUserTokenView(context);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tokenView.setLayoutParams(layoutParams);
        tokenView.setToken(token);
        // Deleting through the token view removes both the token and its view, then reports the
        // User stored as the token's value.
        tokenView.setOnTokenDeletedListener(new SocialChatUserTokenView.OnTokenDeletedListener() {
            @Override
            public void onDeleted() {
                SocialChatUserTokenTextInputView.this.removeToken(tokenView, token);
                // instanceof is false when no listener has been set, so it doubles as the null
                // check.
                if (SocialChatUserTokenTextInputView.this.tokenDeleteListener instanceof TokenDeleteListener) {
                    SocialChatUserTokenTextInputView.this.tokenDeleteListener.onUserTokenRemoved((User) token.getValue());
                }
            }
        });
        // Selecting a token takes focus away from the text field, so typed input does not go to
        // the field while a token is selected.
        tokenView.setOnTokenSelectedListener(new SocialChatUserTokenView.OnTokenSelectedListener() {
            @Override
            public void onSelected() {
                SocialChatUserTokenTextInputView.this.setSelectedToken(token);
                if (SocialChatUserTokenTextInputView.this.textInput.hasFocus()) {
                    SocialChatUserTokenTextInputView.this.textInput.clearFocus();
                }
            }
        });
        return tokenView;
    }

    /**
     * Each token stores the User object itself, and removeToken(User) later finds it by that same
     * reference.
     */
    public void addToken(User user) {
        Token token = new Token();
        token.setLabel(user.getName());
        token.setValue(user);
        this.addToken(token);
        // The hint is cleared once any token exists, and nothing here restores it.
        this.textInput.setHint("");
    }

    /**
     * Typed text triggers nothing in this view.
     */
    @Override
    protected void onInputTextChanged() {
    }

    /**
     * Removes the first token whose value is this exact User instance. A different User object
     * with equal fields does not match. If nothing matches, nothing happens.
     */
    public void removeToken(User user) {
        Token tempToken = null;
        Iterator tokenIter = this.tokens.iterator();
        while(tokenIter.hasNext()) {
            Token token = (Token)tokenIter.next();
            // This is a reference comparison (==), not equals().
            if (token.getValue() == user) {
                tempToken = token;
                break;
            }
        }
        if (tempToken != null) {
            this.tokens.remove(tempToken);
            this.removeToken((View)this.tokenViews.get(tempToken), tempToken);
        }
    }

    public void setTokenDeleteListener(TokenDeleteListener tokenDeleteListener) {
        this.tokenDeleteListener = tokenDeleteListener;
    }

    /**
     * Reports which User was removed when a token's delete control is used.
     */
    public interface TokenDeleteListener {

        void onUserTokenRemoved(User user);
    }
}
