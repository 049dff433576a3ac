/*
 * Wraps one numeric EditText, capped at six characters, and watches its text. After each change,
 * afterTextChanged compares the new length with the last one: reaching six from fewer fires
 * inputComplete, and any shrink fires invalidContent.
 */
package com.calvonia.verifycode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 6 位验证码输入框：输满 6 位时回调 inputComplete，删除时回调 invalidContent
 */
public class VerifyCodeView extends RelativeLayout {
    private static final int MAX_LENGTH = 6;

    private EditText editText;
    private InputCompleteListener inputCompleteListener;
    /**
     * The length after the previous change, starting at 0 to match the empty field. It is updated
     * even with no listener, so a listener set later compares against the real length.
     */
    private int lastLength = 0;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // requestFocus() on this view passes focus to the input
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        editText = new EditText(context);
        // A generated id, unique among views, lets the field keep its saved state and be found by
        // id.
        editText.setId(generateViewId());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter drops input past six characters, so pasting more keeps only the first six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (inputCompleteListener != null) {
                    // E.g. going from 5 to 6 fires inputComplete once, replacing a digit while
                    // full stays at 6 and fires nothing, and going from 6 to 5 fires
                    // invalidContent.
                    if (length == MAX_LENGTH && lastLength < MAX_LENGTH) {
                        inputCompleteListener.inputComplete();
                    } else if (length < lastLength) {
                        inputCompleteListener.invalidContent();
                    }
                }
                lastLength = length;
            }
        });
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
