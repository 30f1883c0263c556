/*
 * An autocomplete text field that passes edits on to an optional listener. It overrides the base
 * class's onTextEdited hook to call TextChangeListener.onTextChanged; when no listener is set,
 * edits are ignored here.
 */
package com.vmware.ixlerio.ui.composer.supportClasses;

import android.content.Context;
import android.util.AttributeSet;

import com.vmware.socialcast.succubus.addons.tokens.MentionAutoComplete;

public class ComposerTextView extends MentionAutoComplete {
    protected TextChangeListener textChangeListener;

    public TextChangeListener getTextChangeListener() {
        return textChangeListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public interface TextChangeListener {
        void onTextChanged();
    }

    public ComposerTextView(Context context) {
        super(context);
    }

    public ComposerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextEdited() {
        // The listener is optional and may be cleared by passing null to the setter.
        if (textChangeListener != null) {
            textChangeListener.onTextChanged();
        }
    }

}
