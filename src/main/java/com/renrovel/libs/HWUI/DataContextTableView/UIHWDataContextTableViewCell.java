/*
 * Base class for one table row. A subclass supplies a layout resource; the constructor inflates it
 * into the cell and applies optional entries from the data context: background color, height from
 * a dimension resource, and click and long-click switches. Clicks and long clicks go to the owning
 * table through a weak reference, and the table hands them to its delegate. The table builds cells
 * by reflection through the three-argument constructor, so subclasses must keep that signature.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import objc.HWCore.jni.HWDataContext;

public abstract class UIHWDataContextTableViewCell extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The table reads this entry, not the cell; its value must be the Class of the cell subclass.
     */
    public static final String TYPE_KEY = "Type";
    /**
     * Applied only if it holds an Integer color.
     */
    public static final String BACKGROUND_COLOR_KEY = "BackgroundColor";
    /**
     * Boolean entry; when absent or not a Boolean, the cell is clickable.
     */
    public static final String CLICKABLE_KEY = "Clickable";
    /**
     * Boolean entry; when absent or not a Boolean, long click is on.
     */
    public static final String LONG_CLICKABLE_KEY = "LongClickable";
    /**
     * Holds an Integer dimension resource id, not a pixel value.
     */
    public static final String DIMENSION_HEIGHT_KEY = "DimensionHeight";

    protected HWDataContext dataContext;
    /**
     * The reference is weak so the cell does not keep the table alive; once the table is gone,
     * clicks do nothing.
     */
    protected WeakReference<UIHWDataContextTableView> tableViewRef;
    protected View contentView;

    /**
     * Constructors used from XML leave dataContext and tableViewRef unset.
     */
    public UIHWDataContextTableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIHWDataContextTableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIHWDataContextTableViewCell(Context context, HWDataContext dataContext, UIHWDataContextTableView tableView) {
        super(context);
        this.dataContext = dataContext;
        this.tableViewRef = new WeakReference<>(tableView);
        // getLayout runs before the subclass's field initializers, so it must not depend on
        // subclass fields.
        LayoutInflater.from(context).inflate(getLayout(), this, true);

        // do/while(false) acts as a block that break can leave early; a missing or non-Integer
        // value is skipped.
        do{
            Object value = this.dataContext.get(BACKGROUND_COLOR_KEY);
            if (value == null || !(value instanceof Integer)) break;

            setBackgroundColor((int) value);

        } while(false);

        do{
            Object height = this.dataContext.get(DIMENSION_HEIGHT_KEY);
            if (height == null || !(height instanceof Integer)) break;

            // The resource is resolved to pixels and truncated, so 48.5 px becomes 48.
            int cellHeight = (int) getResources().getDimension((int) height);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        } while(false);

        Object isClickable = this.dataContext.get(CLICKABLE_KEY);
        // Both flags default to true unless a Boolean says otherwise.
        boolean clickable = isClickable != null && isClickable instanceof Boolean ? (boolean) isClickable : true;

        Object isLongClickable = this.dataContext.get(LONG_CLICKABLE_KEY);
        boolean longClickable = isLongClickable != null && isLongClickable instanceof Boolean ? (boolean) isLongClickable : true;


        this.setClickable(clickable);
        // Focusability follows clickability.
        this.setFocusable(clickable);
        if (clickable) {
            this.setOnClickListener(this);
            this.setOnLongClickListener(this);
        } else {
            // A cell that is not clickable is also disabled and loses both listeners, so
            // LongClickable then has no effect.
            this.setEnabled(false);
            this.setOnClickListener(null);
            this.setOnLongClickListener(null);
        }

        if (longClickable == false) {
            // A clickable cell with LongClickable false reports plain clicks only.
            this.setOnLongClickListener(null);
        }

    }

    public abstract int getLayout();

    /**
     * The cell is its own row view; the adapter returns this object for its position.
     */
    public View getView(){
        return this;
    }

    @Override
    public void onClick(View v) {
        UIHWDataContextTableView tableView = tableViewRef.get();
        if(tableView != null){
            tableView.onCellClick(this, this.dataContext);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        UIHWDataContextTableView tableView = tableViewRef.get();
        if(tableView != null){
            tableView.onCellLongClick(this, this.dataContext);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void setBackrgoundDrawable(Context context, View view, int bitmapId) {
        int sdk = Build.VERSION.SDK_INT;
        // The themed getDrawable overload exists only from Lollipop on. From then, the given
        // context's theme resolves any theme attributes in the drawable.
        if(sdk < Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(getResources().getDrawable(bitmapId));
        } else {
            view.setBackground(getResources().getDrawable(bitmapId, context.getTheme()));
        }
    }


}
