/*
 * A compound input field built from a TextInputLayout, its edit text and a separate error label.
 * initViews reads a hint and a nickname flag from XML, then inflates one of two layouts; the
 * nickname variant forces capital letters. Text changes and clicks on the edit text go to the
 * single listener given by setListener. That listener must be set before any text change,
 * including one caused by setText, and before any click, because both handlers call it directly.
 * setError switches between two backgrounds and shows or hides the error label.
 */
package com.zensavo.bodypartner.legacy.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zensavo.bodypartner.R;

/**
 * Layout used to display a user input with custom look and feel
 */
public class CustomTextInputLayout extends LinearLayout {

    /**
     * inflate with attachToRoot set to true returns the parent it was given, so this holds the
     * layout itself. It is also the view handed to listener callbacks.
     */
    private View mRootView;
    private TextView mErrorTextView;
    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    private OnCustomActionListener mCustomActionListener;

    /**
     * Callback when an event on EditText occurs
     */
    public interface OnCustomActionListener {

        /**
         * Callback on text change
         * @param v the view on which the action occurs
         * @param s the corresponding Editable object
         */
        void onEditTextFocusChange(View v, Editable s);

        /**
         * Callback on click
         * @param v the view on which the action occurs
         */
        void onCustomClick(View v);

    }

    /**
     * Only inflates the default layout; the view fields are assigned by initViews, which only the
     * XML-based constructors call.
     */
    public CustomTextInputLayout(Context pContext) {
        super(pContext);
        LayoutInflater.from(pContext).inflate(R.layout.custom_text_input_layout, this, true);
    }

    public CustomTextInputLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initViews(pContext, pAttrs);
    }

    public CustomTextInputLayout(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
        initViews(pContext, pAttrs);
    }

    /**
     * Init view for nickname or password input
     * @param pContext the context
     * @param pAttrs the attributes caught from xml files
     */
    private void initViews(final Context pContext, final AttributeSet pAttrs) {

        String textHint = null;
        boolean isNickNameInput = false;

        final TypedArray a = pContext.getTheme().obtainStyledAttributes(pAttrs, R.styleable.CustomTextInputLayout, 0, 0);

        try {
            // index 0: hint text, index 1: nickname input flag
            textHint = a.getString(0);
            isNickNameInput = a.getBoolean(1, false);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        if (isNickNameInput) {
            mRootView = LayoutInflater.from(pContext).inflate(R.layout.custom_text_nickname_input_layout, this, true);
        } else {
            mRootView = LayoutInflater.from(pContext).inflate(R.layout.custom_text_input_layout, this, true);
        }

        mTextInputLayout = (TextInputLayout) mRootView.findViewById(R.id.custom_til);
        mTextInputEditText = (TextInputEditText) mRootView.findViewById(R.id.custom_tie);
        mErrorTextView = (TextView) mRootView.findViewById(R.id.custom_tv_error);

        if (isNickNameInput) {
            // AllCaps upper-cases typed and pasted text. Setting it replaces any filters the edit
            // text had, and a later setEditTextFilter call replaces it in turn.
            final InputFilter allCapsFilter = new InputFilter.AllCaps();
            mTextInputEditText.setFilters(new InputFilter[]{allCapsFilter});
        }

        mTextInputLayout.setBackgroundResource(R.drawable.login_default);

        final TextWatcher nickNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Runs on every edit, despite the callback's name, and passes the whole layout and
                // the current Editable.
                mCustomActionListener.onEditTextFocusChange(mRootView, s);
            }
        };

        mTextInputEditText.addTextChangedListener(nickNameTextWatcher);

        mTextInputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks on the edit text are reported with the layout root, not the edit text, as
                // the view.
                mCustomActionListener.onCustomClick(mRootView);
            }
        });

        if (!TextUtils.isEmpty(textHint)) {
            setHint(textHint);
        }

        // Leaves the field in its normal state with the error label hidden; this also applies the
        // default background once more.
        setError(false);
    }

    public void setListener(OnCustomActionListener pCustomActionListener) {
        mCustomActionListener = pCustomActionListener;
    }

    public void setHint(final String pHintText) {
        // A hint of "Password" is shown as "Password * ".
        mTextInputLayout.setHint(pHintText + " * ");
    }

    public String getText() {
        // Surrounding spaces are dropped, so "  abc " comes back as "abc".
        return mTextInputEditText.getText().toString().trim();
    }

    public void setText(String pText) {
        mTextInputEditText.setText(pText);
    }

    public void setTypeface(Typeface tf) {
        mTextInputEditText.setTypeface(tf);
    }

    public void setEditTextFilter(InputFilter[] pFilter) {
        mTextInputEditText.setFilters(pFilter);
    }

    /**
     * Define if the input field is errored or not
     * @param isError true if error, else false
     */
    public void setError(final boolean isError) {
        if (isError) {
            mErrorTextView.setVisibility(View.VISIBLE);
            mTextInputLayout.setBackgroundResource(R.drawable.login_error);
        } else {
            mErrorTextView.setVisibility(View.GONE);
            mTextInputLayout.setBackgroundResource(R.drawable.login_default);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mRootView.setOnClickListener(l);
        mTextInputLayout.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only false has an effect. The edit text loses focus and cursor but stays clickable, so
        // taps still reach onCustomClick.
        if (!enabled) {
            // put EditText focus out to prevent keyboard display
            mTextInputEditText.setFocusable(false);
            mTextInputEditText.setCursorVisible(false);
            mTextInputEditText.setClickable(true);
        }
    }

    public void setCustomErrorText(final String pText) {
        // Changes only the label's text; the label shows once setError(true) makes it visible.
        mErrorTextView.setText(pText);
    }
}
