/*
 * Base for widgets that inflate their own layout and hold one data object of type T. Every
 * constructor inflates the layout from get_layoutId into this FrameLayout and then calls
 * initViews. Data arrives through the setData, bindModule, setModule chain, and clearData drops
 * it.
 */
package com.renrovel.offline.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class UIWidget<T> extends FrameLayout {

    protected T data;
    protected boolean premiumEnabled = false;

    public UIWidget(@NonNull Context context) {
        super(context);
        inflateLayout(context);
    }

    public UIWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public UIWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public UIWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * Runs from the superclass constructor, so a subclass's get_layoutId and initViews execute
     * before that subclass's field initializers and constructor body, and they can't rely on its
     * own fields being set yet.
     */
    protected void inflateLayout(Context context){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(get_layoutId(), this, true);
        initViews();
    }

    protected abstract void initViews();

    protected abstract int get_layoutId();

    public void setIsPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled;
    }

    /**
     * The widgets bind their module in setModule (dashboard) or bindModule (map carousel); setData
     * reaches whichever one a widget overrides.
     */
    public void setData(T data) {
        bindModule(data);
    }

    public void bindModule(T data) {
        setModule(data);
    }

    public void setModule(T data) {
        this.data = data;
    }

    public void setDataWithPremium(T data, boolean isPremium) {
        // The flag is set before setData so an overriding bind step already sees the new premium
        // state.
        this.premiumEnabled = isPremium;
        this.setData(data);
    }

    public void clearData() {
        this.data = null;
    }
}
