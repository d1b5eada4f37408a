/*
 * Scroll view that lists cells, each built by reflection from a data context whose Type entry
 * holds the cell class. The built cells go into a list shared with a TableCellAdapter. A vertical
 * content layout, the scroll view's single child, rebuilds its rows on each adapter change. Cells
 * report clicks back to this view, which passes them with the data context to a TableDelegate.
 * Touch events can be forwarded to a TouchListener, and scrolling can be turned off.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.renrovel.libs.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import objc.HWCore.jni.HWDataContext;

public class UIHWDataContextTableView extends ScrollView implements CellEventListener {

    /**
     * Used as the 1 dp default divider height.
     */
    private static final int CONSTANT_ONE = 1;

    /**
     * Kept so that updateCell can fall back to the original context; updateCell never changes this
     * list.
     */
    private List<HWDataContext> dataContexts;

    private TableCellAdapter tableAdapter;
    /**
     * This is the same list object the adapter reads, so adding to it and then notifying the
     * adapter is enough to show the cells.
     */
    private List<UIHWDataContextTableViewCell> cells;

    private UIHWDataContextTableContentViewLayout contentLayout;

    /**
     * Stays 0 when the view is created from code without attributes, so such a table has no
     * dividers.
     */
    private int dividerHeight = 0;
    private Drawable dividerDrawable = null;

    private TypedArray styledAttributes;

    private TableDelegate delegate;

    private boolean scrollable = true;
    /**
     * When false, both the TouchListener and the scrollable flag are ignored.
     */
    private boolean movable = true;

    private TouchListener touchListener;

    public UIHWDataContextTableView(Context context) {
        super(context);
        initView(null);
    }

    public UIHWDataContextTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public UIHWDataContextTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);

        contentLayout = new UIHWDataContextTableContentViewLayout(getContext());
        cells = new ArrayList<>();
        tableAdapter = new TableCellAdapter(getContext(), cells);
        // The cell list is still empty here, so this first rebuild adds no rows.
        contentLayout.setAdapter(tableAdapter);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ScrollView takes only one direct child, so all rows live inside contentLayout. A
        // wrap_content height lets it grow with its rows and scroll.
        addView(contentLayout, layoutParams);

        // respect attributes
        if (attrs!=null) {
            styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.UIHWDataContextTableView, 0, 0);
            try {
                // -1 marks the attribute as absent.
                dividerHeight = styledAttributes.getDimensionPixelSize(R.styleable.UIHWDataContextTableView_dividerHeight, -1);
                if (dividerHeight==-1){
                    // The device's display metrics are used, so the result follows the
                    // screen density.
                    dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONSTANT_ONE, getResources().getDisplayMetrics());
                }
                dividerDrawable = styledAttributes.getDrawable(R.styleable.UIHWDataContextTableView_dividerDrawable);
            } finally {
                // Recycled in finally, so it is released even if reading an attribute throws.
                styledAttributes.recycle();
            }

        }

        // The layout reads these values only when it rebuilds, so they apply from the first data
        // set onward.
        contentLayout.setDividerHeight(dividerHeight);
        contentLayout.setDividerDrawable(dividerDrawable);


    }

    public int getDividerHeight(){
        return dividerHeight;
    }

    /**
     * onTouchForwarded receives each event this view intercepts while movable; its return value is
     * ignored.
     */
    public interface TouchListener {
        void onTouchReleased();
        boolean onTouchForwarded(MotionEvent event);
    }

    // -------------------- API --------------------------------

    public void setDataContexts(List<HWDataContext> dataContexts) {
        // The list is stored by reference, not copied.
        this.dataContexts = dataContexts;

        // Old cells are cleared even when the new list is null. The adapter is notified in
        // either case.
        this.cells.clear();
        if (dataContexts != null) {
            for (HWDataContext context : this.dataContexts) {
                // The Type entry must hold the Class of a UIHWDataContextTableViewCell subclass.
                Class<?> cellType = (Class<?>) context.get(UIHWDataContextTableViewCell.TYPE_KEY);
                Class<?>[] args = new Class< ?>[]{Context.class, HWDataContext.class, UIHWDataContextTableView.class};
                try {
                    // getDeclaredConstructor finds only a constructor declared on that exact
                    // class, not an inherited one. Each concrete cell class must therefore declare
                    // the (Context, HWDataContext, UIHWDataContextTableView) constructor itself.
                    Constructor<?> ctor = cellType.getDeclaredConstructor(args);
                    UIHWDataContextTableViewCell cell = (UIHWDataContextTableViewCell) ctor.newInstance(getContext(), context, this);
                    this.cells.add(cell);
                } catch (InstantiationException e) {
                    // When construction fails, the context is skipped. cells can then be shorter
                    // than dataContexts, and every later cell moves up one index.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            }
        }
        // Notifying the adapter triggers the content layout's observer, which rebuilds every row.
        tableAdapter.notifyDataSetChanged();
    }

    /**
     *
     * @param index cell index
     * @param dataContext if value is null, data context at index will be used
     */
    public void updateCell(int index, HWDataContext dataContext, Animation animation) {
        // Requires setDataContexts to have been called. Both sizes are checked because a failed
        // construction can leave cells shorter than dataContexts.
        if (index >= 0 && index < dataContexts.size() && index < cells.size()) {

            if (dataContext == null) {
                // A context passed in is not stored. A later call with null rebuilds the cell from
                // the original list entry.
                dataContext = dataContexts.get(index);
            }

            Class<?> cellType = (Class<?>) dataContext.get(UIHWDataContextTableViewCell.TYPE_KEY);
            Class<?>[] args = new Class< ?>[]{Context.class, HWDataContext.class, UIHWDataContextTableView.class};
            try {
                Constructor<?> ctor = cellType.getDeclaredConstructor(args);
                UIHWDataContextTableViewCell cell = (UIHWDataContextTableViewCell) ctor.newInstance(getContext(), dataContext, this);
                // The new cell replaces the old one in the shared list, and the old view is
                // dropped.
                this.cells.set(index, cell);
                // This rebuilds the whole table, not only this row.
                this.tableAdapter.notifyDataSetChanged();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            // An index out of range is only logged; nothing changes.
            Log.e("UIHWDataContextTable", "index is out of range");
        }

    }

    public TableCellAdapter getTableAdapter() {
        return tableAdapter;
    }

    public void setDelegate(TableDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTouchDelegate(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setScrollable(boolean isScrollable) {
        this.scrollable = isScrollable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    // -------------------- Cell Event -------------------------

    @Override
    public void onCellClick(UIHWDataContextTableViewCell cell, HWDataContext dataContext) {
        if (this.delegate != null) {
            // Only the table and the data context reach the delegate; the cell argument is
            // dropped. With no delegate the click is ignored.
            this.delegate.onTableClick(this, dataContext);
        }
    }

    @Override
    public void onCellLongClick(UIHWDataContextTableViewCell cell, HWDataContext dataContext) {
        if (this.delegate != null) {
            this.delegate.onTableLongClick(this, dataContext);
        }
    }

    // -------------------- touch ------------------------------

    @Override
    public boolean onInterceptTouchEvent (MotionEvent e){
        // When not movable, the view behaves as a plain ScrollView.
        if (movable) {
            if (touchListener != null) {
                // Every intercepted event is forwarded, including moves, before the scroll
                // decision.
                touchListener.onTouchForwarded(e);
            }
            if (!scrollable) {
                // Returning false means the scroll view never takes a gesture from its children,
                // so they keep receiving it and the list does not scroll.
                return false;
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (movable) {
            // A release is reported only when an ACTION_UP reaches this view's own onTouchEvent.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (touchListener != null) {
                    touchListener.onTouchReleased();
                }
            }
        }
        // The event still goes to ScrollView, so scrolling itself is unaffected.
        return super.onTouchEvent(e);
    }

}
