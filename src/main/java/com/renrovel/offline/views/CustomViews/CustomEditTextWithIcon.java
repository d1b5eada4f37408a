/*
 * A compound input field: an EditText with an icon, a progress bar and a close button, all
 * inflated from one layout into this LinearLayout. The constructor inflates the children and holds
 * on to the styled attributes. onFinishInflate then finds the children, wires the keyboard action,
 * text change and icon tap handlers, and applies and recycles those attributes. Two
 * TextInputListeners report text: editingListener on every change and finishListener when the user
 * submits. Click and focus listeners set on this view go to the inner EditText, and enabling
 * affects only that EditText.
 */
package com.renrovel.offline.views.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public class CustomEditTextWithIcon extends LinearLayout {
    protected EditText editText;
    protected TextView iconView;
    protected RelativeLayout baseLayout;
    protected ProgressBar progressBar;
    protected RelativeLayout closeIconLayout;

    /**
     * Kept open from the constructor until applyAttributes reads and recycles it in
     * onFinishInflate; it must not be used after that.
     */
    protected TypedArray attributes;
    protected TextInputListener finishListener;
    protected TextInputListener editingListener;

    public CustomEditTextWithIcon(Context context) {
        this(context, null);
    }

    public CustomEditTextWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this, true);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithIcon, 0, 0);
    }

    /**
     * Sets a text input listener to the text edit
     */
    public void setOnFinishEditTextListener(TextInputListener listener) {
        this.finishListener = listener;
    }

    /**
     * Sets a editing text listener
     */
    public void setOnEditingTextListener(TextInputListener listener) {
        this.editingListener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The child fields stay null until this runs, so every setter below needs it to have run
     * first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(R.id.editText);
        iconView = (TextView) findViewById(R.id.icon);
        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        closeIconLayout = (RelativeLayout) findViewById(R.id.close_icon_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            boolean isFound = false;
            // Submission is an Enter key event or any of the send, search, done and go IME
            // actions; other actions, such as next, return false and are left to default handling.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                if (finishListener != null) {
                    finishListener.onTextReceived(v.getText().toString());
                }
                // The keyboard is hidden and focus cleared even when no finishListener is set.
                ColorResources.hideKeyboard(this.getContext(), v);
                this.clearFocus();
                // Returning true consumes the action so the framework doesn't also apply it.
                isFound = true;
            }
            return isFound;
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including text set through setText, so changes made in
                // code reach editingListener too.
                if (editingListener != null) {
                    editingListener.onTextReceived(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        iconView.setOnClickListener((v) -> {
            focusAndShowKeyboard();
        });
        applyAttributes();
    }

    private void applyAttributes() {
        // Position 0 of the styleable sets the hint and position 1 the icon text; other positions
        // are ignored.
        for (int index = 0; index < attributes.getIndexCount(); ++index) {
            int attr = attributes.getIndex(index);
            switch (attr) {
                case 0:
                    setHintText(attributes.getString(attr));
                    break;
                case 1:
                    set_icon(attributes.getString(attr));
                    break;
            }
        }
        attributes.recycle();
    }

    public void setText(String text) {
        // Writing only on a real change keeps the TextWatcher, and so editingListener, quiet when
        // the same text is set again. E.g. setText("abc") over "abc" does nothing, and
        // setText(null) clears only a non-empty field.
        if (text != null && !editText.getText().toString().equals(text)) {
            editText.setText(text);
        } else if (text == null && editText.getText().length() > 0) {
            editText.setText("");
        }
    }

    public void setHintText(String text) {
        editText.setHint(text);
    }

    public void set_icon(String icon) {
        iconView.setText(icon);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(int resourceId) {
        editText.setText(resourceId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Doesn't call super, so the layout itself stays enabled; only the EditText changes.
        editText.setEnabled(enabled);
    }

    public void setProgressBarVisible(boolean isVisible) {
        // The progress bar and icon share a slot: exactly one of them is visible.
        progressBar.setVisibility(isVisible ? VISIBLE : GONE);
        iconView.setVisibility(isVisible ? GONE : VISIBLE);
    }

    /**
     * Sets a close icon enabled state
     */
    public void setCloseIconEnabled(boolean isEnabled) {
        closeIconLayout.setVisibility(isEnabled ? VISIBLE: GONE);
        closeIconLayout.setEnabled(isEnabled);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    /**
     * Sets a click listener to the close icon
     */
    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        closeIconLayout.setOnClickListener(onCloseClickListener);
    }

    public void clearFocusAndHideKeyboard() {
        ColorResources.hideKeyboard(this.getContext(), editText);
        editText.clearFocus();
        this.clearFocus();
    }

    public void focusAndShowKeyboard() {
        // Focus is requested before showing the keyboard, since the input method shows for the
        // focused view.
        requestEditFocus();
        ColorResources.showKeyboard(this.getContext(), editText);
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    public interface TextInputListener {
        void onTextReceived(String message);
    }
}
