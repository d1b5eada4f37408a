/*
 * A display-only counterpart of the editable field: a TextView with an icon, a progress bar and a
 * pair of close and menu icons, inflated from one layout into this LinearLayout. The constructor
 * holds the styled attributes, and onFinishInflate finds the children, then applies and recycles
 * those attributes. The icon's visibility comes from two flags combined in updateIconVisibility,
 * and the close and menu icons are shown one at a time.
 */
package com.renrovel.offline.views.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;

public class CustomTextViewWithIcon extends LinearLayout {
    protected TextView textView;
    protected TextView iconView;
    protected TextView closeIconView;
    protected TextView menuIconView;
    protected RelativeLayout baseLayout;
    protected ProgressBar progressBar;

    protected TypedArray attributes;
    private boolean iconHidden;
    private boolean progressVisible;

    Context context;

    public CustomTextViewWithIcon(Context context) {
        this(context, null);
    }

    public CustomTextViewWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextViewWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.custom_text_view, this, true);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextViewWithIcon, 0, 0);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.editText);
        iconView = (TextView) findViewById(R.id.icon);
        closeIconView = (TextView) findViewById(R.id.close_icon);
        menuIconView = (TextView) findViewById(R.id.menu_icon);
        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        applyAttributes();
    }

    /**
     * Same mapping as the editable field: position 0 is the hint and position 1 the icon text; the
     * array can't be read again after recycle.
     */
    private void applyAttributes() {
        for (int index = 0; index < attributes.getIndexCount(); ++index) {
            int attr = attributes.getIndex(index);
            switch (attr) {
                case 0:
                    setHintText(attributes.getString(attr));
                    break;
                case 1:
                    setIcon(attributes.getString(attr));
                    break;
            }
        }
        attributes.recycle();
    }


    /**
     * Progress wins over the icon. While progressVisible is true the icon is gone even if
     * iconHidden is false, and the bar shows; otherwise the icon follows iconHidden and the bar is
     * gone.
     */
    private void updateIconVisibility() {
        if (this.iconHidden) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
        }

        if (progressVisible) {
            iconView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setHintText(String text) {
        textView.setHint(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(int resourceId) {
        textView.setText(resourceId);
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the TextView changes; super isn't called, so the layout keeps its own enabled
        // state.
        textView.setEnabled(enabled);
    }

    public void setProgressBarVisible(boolean isVisible) {
        // Only the flag is stored; updateIconVisibility works out both views from it and
        // iconHidden.
        progressVisible = isVisible;
        this.updateIconVisibility();
    }

    public void setCloseIconIsEnabled_menu(boolean isEnabled) {
        // Close and menu swap: true shows and enables close while hiding and disabling menu, false
        // the reverse, so exactly one is visible.
        closeIconView.setVisibility(isEnabled ? VISIBLE : GONE);
        closeIconView.setEnabled(isEnabled);
        menuIconView.setVisibility(isEnabled ? GONE : VISIBLE);
        menuIconView.setEnabled(!isEnabled);
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        // One click listener serves both the text and the icon, so a tap on either runs it.
        textView.setOnClickListener(listener);
        iconView.setOnClickListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        textView.setOnFocusChangeListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        closeIconView.setOnClickListener(onCloseClickListener);
    }

    public void setOnMenuClickListener(OnClickListener onCloseClickListener) {
        menuIconView.setOnClickListener(onCloseClickListener);
    }
}
