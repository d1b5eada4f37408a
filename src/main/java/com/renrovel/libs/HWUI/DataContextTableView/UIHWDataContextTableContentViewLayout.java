/*
 * Vertical LinearLayout that creates a child for every adapter position at once, with no view
 * recycling. An observer on the adapter rebuilds all children on each change, and window attach
 * and detach register and unregister that observer. Divider views of a set height are placed
 * between rows.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class UIHWDataContextTableContentViewLayout extends LinearLayout {

    private Adapter adapter;

    /**
     * Records whether the observer is registered on the current adapter, so attach and detach
     * neither register it twice nor unregister it when it is absent.
     */
    private boolean observerRegistered = false;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any change, however small, rebuilds every row.
            rebuildViews();
        }
    };

    private int dividerHeight = 0;
    private Drawable dividerDrawable = null;

    public UIHWDataContextTableContentViewLayout(Context context) {
        super(context);
        initLayout();
    }

    public UIHWDataContextTableContentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public UIHWDataContextTableContentViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout(){
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter){
        // Passing the current adapter again does nothing, so the observer is not registered twice.
        if (this.adapter != adapter) {
            this.adapter = adapter;
            if (adapter != null) adapter.registerDataSetObserver(observer);
            observerRegistered = adapter != null;
            // The new adapter's rows appear at once; a null adapter leaves the layout empty.
            rebuildViews();
        }
    }

    public void setDividerHeight(int dividerHeight){
        // Only stored; it takes effect at the next rebuild. Zero or a negative value means no
        // dividers.
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void setDividerDrawable(Drawable dividerDrawable){
        // Overrides LinearLayout's own divider handling. The drawable is used only as the
        // background of the divider views that rebuildViews creates.
        this.dividerDrawable = dividerDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter!=null && !observerRegistered){
            adapter.registerDataSetObserver(observer);
            observerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter!=null && observerRegistered){
            // Only the current adapter is unregistered. Re-attaching registers the
            // observer again.
            adapter.unregisterDataSetObserver(observer);
            observerRegistered = false;
        }
    }

    private void rebuildViews() {
        // All children must be removed first. The adapter hands back the same cell views, and a
        // view can have only one parent, so adding one again while still attached would throw.
        this.removeAllViews();
        if (adapter!=null){
            int cellCount = adapter.getCount();
            for (int index = 0;index<cellCount;index++){
                // convertView is always null, so every row is fetched fresh from the adapter.
                View cell = adapter.getView(index, null, this);
                // A null view is skipped, and no divider is added for it.
                if (cell != null) {
                    this.addView(cell);
                    // Dividers go only between rows. With 3 cells and a height of 2, the children
                    // are cell, divider, cell, divider, cell, which is 5 children.
                    if (index < cellCount-1 && dividerHeight>0) {
                        View dividerView = new View(getContext());
                        if (dividerDrawable!=null){
                            // Without a drawable the divider is empty, transparent space of the
                            // divider height.
                            dividerView.setBackground(dividerDrawable);
                        }
                        this.addView(dividerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
                    }
                }
            }
            requestLayout();
        }
    }
}
