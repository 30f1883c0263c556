/*
 * Chip-style input: a flow of token views followed by one trailing EditText. addToken and
 * removeToken keep the token list and the token-to-view map in step. Subclasses supply the view
 * for each token and may react to typing through onInputTextChanged. Any edit in the text field
 * first clears the token selection, and after each change the listener receives the field's full
 * text.
 */
package com.vmware.socialcast.succubus.addons.tokens;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vmware.socialcast.succubus.layout.FlowLayout;
import com.vmware.socialcast.succubus.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TokenInputView extends FlowLayout {

    protected List<Token> tokens;

    protected Token selectedToken;
    protected EditText textInput;
    protected Map<Token, View> tokenViews;
    private OnTextChangedListener listener;
    private boolean hasSelectedToken;

    public OnTextChangedListener getOnTextChangedListener() {
        return listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    /**
     * Only swaps the list; views already shown and the view map stay as they are.
     */
    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    public Token getSelectedToken() {
        return selectedToken;
    }

    /**
     * Moves the selected state from the old token's view to the new one. hasSelectedToken becomes
     * true even when the token is unchanged or null.
     */
    public void setSelectedToken(Token token) {
        if (this.selectedToken != token) {
            Token previousToken = this.selectedToken;
            this.selectedToken = token;
            if ((previousToken != null) && tokenViews.containsKey(previousToken)) {
                tokenViews.get(previousToken).setSelected(false);
            }
            if ((token != null) && tokenViews.containsKey(token)) {
                tokenViews.get(token).setSelected(true);
            }
        }
        hasSelectedToken = true;
    }

    public TokenInputView(Context context) {
        super(context);
        init(context);
    }

    public TokenInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TokenInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        tokens = new ArrayList<Token>();
        tokenViews = new HashMap<Token, View>();

        createTextInput();

        addView(textInput);

        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // setSelectedToken(null) sets the flag to true, so the flag must be cleared after
                // that call, not before.
                setSelectedToken(null);
                hasSelectedToken = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onInputTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(textInput.getText().toString());
                }
            }
        });
    }

    protected void onInputTextChanged() {
    }

    protected void createTextInput() {
        // MATCH_PARENT equals FILL_PARENT, so FlowLayout stretches the field over the rest of its
        // row, at least 50 dp wide.
        LayoutParams lm = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textInput = new EditText(getContext());

        textInput.setMinWidth((int) DisplayUtils.dpToPx(getContext(), 50.0F));
        textInput.setLayoutParams(lm);
    }

    /**
     * FlowLayout casts each visible child's params to FlowLayout.LayoutParams, so a returned view
     * must carry params of that type.
     */
    protected abstract View createTokenView(Token token);

    public void clearTextInput() {
        textInput.setText("");
    }

    public void addToken(Token token) {
        tokens.add(token);
        View tokenView = createTokenView(token);
        // Inserting at the text field's index keeps every token view before the field, in the
        // order added.
        addView(tokenView, indexOfChild(textInput));
        tokenViews.put(token, tokenView);
    }

    public void removeToken(View tokenView, Token token) {
        // The view goes away with the token, so only the field needs clearing here.
        if (token == selectedToken) {
            selectedToken = null;
        }

        tokens.remove(token);
        removeView(tokenView);
        tokenViews.remove(token);
        hasSelectedToken = false;
    }

    public EditText getTextInput() {
        return textInput;
    }

    public boolean getHasSelectedToken() {
        return hasSelectedToken;
    }

    public void setHasSelectedToken(boolean hasSelectedToken) {
        this.hasSelectedToken = hasSelectedToken;
    }

    public interface OnTextChangedListener {
        public void onTextChanged(String text);
    }
}
