/*
 * Text field that offers suggestions only after an @ or # is typed. It filters on the text from
 * that trigger to the end and splices a chosen suggestion back in after the trigger. onTextChanged
 * records where the trigger sits and positions the drop-down. enoughToFilter, performFiltering and
 * replaceText read that shared state. Picking an item, or erasing back to the trigger, clears it.
 */
package com.vmware.socialcast.succubus.addons.tokens;

import android.content.Context;
import android.support.v7.widget.g;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MentionAutoComplete extends g {

    private int triggerStart, triggerEnd;
    private boolean triggered = false;
    protected List<String> triggerWords;

    Pattern pattern = Pattern.compile("\\s");

    public List<String> getTriggerWords() {
        return triggerWords;
    }

    public void setTriggerWords(List<String> triggerWords) {
        this.triggerWords = triggerWords;
    }

    public MentionAutoComplete(Context context) {
        super(context);
        init();
    }

    public MentionAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean enoughToFilter() {
        if (triggered) {
            return true;
        }
        return false;
    }

    public void init() {

        triggerWords = new ArrayList<String>();
        triggerWords.add("@");
        triggerWords.add("#");

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                triggered = false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deletions insert nothing, so they never set a trigger. Only the first inserted
                // character is checked, so a pasted "@name" triggers but "x@" does not.
                if (count == 0) {
                    return;
                }

                String word = s.subSequence(start, start + 1).toString();

                if (triggerWords.contains(word)) {
                    triggered = true;

                    triggerStart = start;
                    triggerEnd = s.length() - 1;

                    int offset = getOffset();
                    setDropDownVerticalOffset(offset);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTextEdited();
            }

        });

    }

    // Moves the drop-down above the text once the cursor line is too far down
    private int getOffset() {
        int elevenLines = (int) (18 * 10 * getResources().getDisplayMetrics().density);
        int lineHeight = getLineHeight();

        if (((getCurrentCursorLine() * lineHeight) + 10) > elevenLines) {
            return -(10 + lineHeight + elevenLines);
        } else {
            return 10;
        }
    }

    public int getCurrentCursorLine() {
        int selectionStart = Selection.getSelectionStart(getText());
        Layout layout = getLayout();

        // With no layout yet or no selection the result is -1, which keeps the offset at 10.
        if (layout != null && !(selectionStart == -1)) {
            return layout.getLineForOffset(selectionStart);
        }

        return -1;
    }

    protected void onTextEdited() {
    }

    @Override
    protected void replaceText(CharSequence text) {

        clearComposingText();

        // Replace the text typed after the trigger with the selected item
        int start = triggerStart + 1;
        // With the trigger at index 3 in "hi @jo", start 4 and end 6 replace just "jo" and keep
        // the trigger.
        int end = (triggerStart + getText().length()) - triggerEnd;

        getText().replace(start, end, text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {

        // Example: typing "@" into "hi " gives triggerStart 3 and triggerEnd 3. At "hi @jo", end
        // is 3+6-3 = 6, so "@jo" is filtered. Erasing back to "hi " gives end 3, which ends the
        // trigger and hides the list.
        int end = (triggerStart + text.length()) - triggerEnd;

        if (end <= triggerStart) {
            triggered = false;
            dismissDropDown();
        } else {
            text = text.subSequence(triggerStart, end);
            getFilter().filter(text, this);
        }
    }
}
