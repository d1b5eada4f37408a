/*
 * Abstract base for dashboard tiles. A subclass supplies a title string resource and an image
 * resource, and setStatic replaces the tile's children with a placeholder built from them.
 * setDimanic only sets the dynamic flag. setDataContext and setPageManager store references for
 * subclasses to read; nothing in this class reads them.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;
import com.squareup.picasso.Picasso;

import objc.HWCore.jni.HWDataContext;

/**
 * Basic Widget View
 */
public abstract class HCDashboardWidgetView extends RelativeLayout
{
    protected boolean         dynamic;
    protected View            contentView;
    protected HWDataContext   dataContext;

    protected ControllerListener pageManager;

    public HCDashboardWidgetView(Context context)
    {
        super(context);
    }

    public HCDashboardWidgetView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onAttached()
    {

    }

    /**
     * onAttached sits in the finally block, so the hook runs after the super call whether that
     * call returns normally or throws.
     */
    @Override protected void onAttachedToWindow()
    {
        try {
            super.onAttachedToWindow();
        } catch ( Exception e)
        {
            return;
        }finally {
            onAttached();
        }

    }

    public void setDataContext(HWDataContext dataContext)
    {
        this.dataContext = dataContext;
    }

    public void setPageManager(ControllerListener pageManager)
    {
        this.pageManager = pageManager;
    }

    public abstract int getStaticImage();
    public abstract int getStaticTitle();

    /**
     * Every existing child is removed first, so repeated calls leave a single placeholder instead
     * of stacking copies.
     */
    public void setStatic()
    {
        dynamic = false;
        this.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_static_view, null, false);
        v.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));

        TextView title = (TextView) v.findViewById(R.id.dashboard_static_view_title);
        if (title != null)
            title.setText(getStaticTitle());

        ImageView image = (ImageView) v.findViewById(R.id.dashboard_static_view_image);

        addView(v);



        // The image is requested only after the placeholder has been added. Picasso decodes the
        // drawable resource, resizes it to 500 by 300 pixels and sets it on the placeholder's
        // image view.
        Picasso.with(this.getContext()).load(getStaticImage()).resize(500,300).into(image);
    }

    public void setDimanic()
    {
        dynamic = true;
    }
}
