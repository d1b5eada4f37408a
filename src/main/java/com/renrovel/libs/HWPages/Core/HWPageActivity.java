/*
 * Activity that keeps a subclass-assigned content group and a lazily made top overlay layer, and
 * tracks whether it is paused. Top views go into one FrameLayout laid over the window's content.
 * Content views go into contentGroup, which stays null until a subclass sets it.
 */
package com.renrovel.libs.HWPages.Core;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

abstract public class HWPageActivity extends AppCompatActivity implements PageAction.Actionable
{

    private boolean paused = false;
    protected ViewGroup contentGroup = null;
    private ViewGroup topGroup = null;
    protected boolean contentShown = false;
    private boolean topShown = false;



    public void addTopView(View v)
    {
        if(v != null)
        {
            // The first top view makes the top group, laid over the activity's content, and marks
            // the top layer shown.
            if (this.topGroup == null)
            {
                this.topGroup = new FrameLayout(this);
                // This call resolves to Activity's addContentView with layout params, not to this
                // class's overloads, so the overlay is added over the window content rather than
                // into contentGroup.
                addContentView(this.topGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.topShown = true;
            }
            this.topGroup.addView(v);
            if(this.topShown)
            {
            }
        }
    }

    /**
     * Clears every child of the top group, whatever view is passed. addTopView must have run
     * first, because it creates the group.
     */
    public void removeTopView(View v)
    {
        this.topGroup.removeAllViews();
    }

    protected void setTopVisible(boolean visible)
    {
        // Acts only on a change of state; hiding empties contentGroup.
        if(this.topShown != visible)
        {
            this.topShown = visible;
            if (this.topShown)
            {
                int childIndex = this.contentGroup.getChildCount();
                for (; childIndex < this.topGroup.getChildCount(); childIndex += 1)
                {
                    WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
                }
                this.prepareLayout();
            } else {
                this.contentGroup.removeAllViews();
            }
        }

    }

    public boolean isPaused()
    {
        return this.paused;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.paused = false;
    }

    protected String describeWindow() {
       // The %s of a Class prints as "class " followed by its full name.
       return String.format("UIHWPageWindow with root page %s", getClass());
    }


    /**
     * The index is the insertion position within contentGroup, which must already be set.
     */
    protected void addContentView(View content, int index)
    {
        this.contentGroup.addView(content, index);
    }

    protected void addContentView(View content)
    {
        this.contentGroup.addView(content);
    }

    protected void onLayoutChanged(int topOffset, int bottomOffset) { }

    private void prepareLayout()
    {
    }

    protected void attachViews(View content, View top)
    {

    }

}
