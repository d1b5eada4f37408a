/*
 * A page fragment bound to a PageManager that runs two load levels. The controller is loaded when
 * the view is created and freed when it is destroyed, and the visualization is loaded on resume
 * and freed on pause. Each check method calls the overridable load or free only when the state
 * needs it, and sets a flag that the base implementation clears, which detects overrides that skip
 * super. Reloads are posted to the main looper, and when a released page frees its controller, the
 * stored result goes to the listener.
 */
package com.renrovel.libs.HWPages.Core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWLog;

public abstract class PageController extends BasePageFragment implements PageAction.Actionable
{

    private PageManager.Listener listener;
    private PageManager pageManager;
    /**
     * When true, onCreateAnimator swaps the default transition for a zero-length one.
     */
    private boolean animated = false;
    /**
     * There are four sentinel flags: a check method sets one, and the base load or free method
     * clears it.
     */
    private boolean loadCalled = false;
    private boolean visualLoadCalled = false;
    private boolean freeCalled = false;
    private boolean freeVisualCalled = false;
    private boolean visible;
    private boolean controllerLoaded = false;
    private boolean visualLoaded = false;
    /**
     * The freed flags start true, so nothing is freed before the first load.
     */
    private boolean controllerFreed = true;
    private boolean visualFreed = true;
    private boolean released = false;
    /**
     * Handed to the listener when the released page frees its controller.
     */
    private Object result;
    private boolean pending = false;
    private boolean pendingVisual = false;

    public void attach(PageManager pageManager, HWDataContext dataContext, PageManager.Listener listener)
    {
        this.pageManager = pageManager;
        this.listener = listener;
        // Every "Page" is stripped from the simple class name before lowercasing, so MapPage gives
        // "page_map".
        String layoutName = "page_" + getClass().getSimpleName().replaceAll("Page", "").toLowerCase();
        int layoutId = pageManager.getContext().getResources().getIdentifier(layoutName, "layout", pageManager.getContext().getPackageName());
        // A missing layout is only logged here, but the zero id then makes the base configure
        // throw.
        if (layoutId == 0)
        {
            HWLog.Error("Don't found layout with name '" + layoutName + "'");
        }
        // Calls the base configure because this class's own override throws. The manager's data
        // context becomes the secondary one, and extras start empty.
        super.configure(layoutId, dataContext, this.pageManager.getDataContext(), null);
    }

    public void attach(PageManager pageManager, HWDataContext dataContext)
    {
        this.attach(pageManager, dataContext, null);
    }

    @Override
    public void configure(int layoutId, HWDataContext dataContext, HWDataContext secondaryContext, Map<String, Object> extras) {
        // Pages are configured only through attach.
        throw new RuntimeException("Try call not valid configure method for page controller, use valid configure method");
    }

    public void loadData()
    {
        // Blocks the generic hooks so that pages use the four load and free methods that the
        // lifecycle drives.
        throw new RuntimeException("Try call not valid load method for page controller, use loadController or loadControllerVisualization");
    }

    public void freeData()
    {
        throw new RuntimeException("Try call not valid free method for page controller, use freeController or freeControllerVisualization");
    }

    public PageManager getPageManager()
    {
        return this.pageManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null)
        {
            // Loads the controller once per fresh view; further calls do nothing while it stays
            // loaded.
            this.checkLoadController();
        }
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.checkLoadVisualization();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.checkFreeVisualization();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marking the page released before freeing lets freeController deliver the result to the
        // listener.
        this.release();
        this.checkFreeController();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        Animator anim;
        // With animation on, a zero-duration animator replaces the one the fragment would
        // otherwise use.
        if (this.animated)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", 0);
            animator.setDuration(0);
            anim = animator;
        } else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }

        return anim;
    }

    public boolean isAttached()
    {
        return visible;
    }

    public void setAnimated(boolean animated)
    {
        this.animated = animated;
    }


    /**
     * Overrides must call super, because it clears the sentinel flag; without it,
     * checkLoadController throws.
     */
    public void loadController()
    {
        this.controllerLoaded = true;
        this.controllerFreed = false;
        this.loadCalled = false;
    }


    public void loadControllerVisualization()
    {
        this.visualLoaded = true;
        this.visualFreed = false;
        this.visualLoadCalled = false;
    }

    public void freeController()
    {
        this.controllerFreed = true;
        this.controllerLoaded = false;
        this.freeCalled = false;
        // Reports only after release, so a restart of a live page frees without reporting.
        if (this.released && this.listener != null)
        {
            this.listener.accept(result);
        }
    }

    public void freeControllerVisualization()
    {
        this.visualFreed = true;
        this.visualLoaded = false;
        this.freeVisualCalled = false;
    }

    public void reload()
    {
        // Posts a restart that keeps the current data context.
        this.restart(getDataContext());
    }

    public void reload(HWDataContext dataContext)
    {
        this.restart(dataContext);
    }

    public void reloadVisualization()
    {
        this.restartVisualization();
    }

    public void onReady() {

    }

    // The check methods below fail if an overriding lifecycle method did not call through to super.
    private void checkLoadController()
    {
        // Example: with controllerLoaded false, the flag is set and the override runs. If the
        // override reaches the base method, the flag is cleared, so a flag still set means super
        // was skipped.
        if (!this.controllerLoaded) {
            this.loadCalled = true;
            this.loadController();
            if(this.loadCalled)
            {
                throw new RuntimeException("page controller " + getClass().getSimpleName() + " must call super loadController function");
            }
        }
    }

    private void checkLoadVisualization()
    {
        // Runs only when the visualization is not loaded, so repeated onResume calls load it only
        // once.
        if (!this.visualLoaded) {
            this.visualLoadCalled = true;
            this.loadControllerVisualization();
            if(this.visualLoadCalled)
            {
                throw new RuntimeException("page controller " + getClass().getSimpleName() + " must call super loadControllerVisualization function");
            }
        }
    }

    private void checkFreeController()
    {
        // Skipped when the controller is already freed, which includes a page that was never
        // loaded.
        if(!this.controllerFreed)
        {
            this.freeCalled = true;
            this.freeController();
            if(this.freeCalled)
            {
                throw new RuntimeException("page controller " + getClass().getSimpleName() + " must call super freeController function");
            }
        }
    }

    private void checkFreeVisualization()
    {
        if(!this.visualFreed)
        {
            this.freeVisualCalled = true;
            this.freeControllerVisualization();
            if(this.freeVisualCalled)
            {
                throw new RuntimeException("page controller " + getClass().getSimpleName() + " must call super freeControllerVisualization function");
            }
        }
    }

    public void restart(final HWDataContext dataContext)
    {
        // Posting defers the work until the current main-thread message is done, and lets callers
        // on any thread request it.
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // Read before freeing, since checkFreeVisualization sets visualLoaded to
                    // false.
                    boolean wasVisualLoaded = visualLoaded;
                    checkFreeVisualization();
                    checkFreeController();
                    setDataContext(dataContext);
                    checkLoadController();
                    // The visualization is loaded again only if it was loaded before, so a paused
                    // page stays down until the next onResume.
                    if (wasVisualLoaded) {
                        checkLoadVisualization();
                    }
                }catch (Exception e) {
                    // Any exception, including the missing-super ones, is printed and stops the
                    // remaining steps.
                    e.printStackTrace();
                }
            }
        });
    }

    private void restartVisualization()
    {
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // A paused page has no visualization loaded, so it is left for onResume.
                    if(visualLoaded){
                        checkFreeVisualization();
                        checkLoadVisualization();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isReleased()
    {
        return this.released;
    }

    public void release()
    {
        // Release is one-way: nothing in this class sets released back to false.
        if(!this.released)
        {
            this.released = true;
        }
    }

    public void setResult(Object r)
    {
        this.result = r;
    }
}
