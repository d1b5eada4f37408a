/*
 * Dashboard widget that shows the current weekday, day of month and month in upper case, refreshed
 * once per minute. onAttached inflates the clock layout, fills in the date text at once and starts
 * a self-rescheduling runnable on a main-looper Handler. The calendar, handler and runnable are
 * created once and reused by later onAttached calls. Attaching to and detaching from the window
 * cancel the pending tick, and attaching also restarts it immediately. Only the single-argument
 * constructor calls onAttached itself.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import objc.HWCore.jni.HWDataContext;

public class HCDashboardClockView extends HCDashboardWidgetView {

    /**
     * Read by each tick; while it is true, the tick neither refreshes the text nor schedules the
     * next one.
     */
    private boolean clockStopped;
    private TextView dateTextView;
    /**
     * A single Calendar reused by updateDateText, which resets it to the current time before each
     * read.
     */
    private Calendar calendar;
    private Handler uiHandler;
    private Runnable tickRunnable;


    public HCDashboardClockView(Context context) {
        super(context);
        // Builds the layout immediately when the view is created from code; the XML constructor
        // does not, so that path depends on setDimanic to build it.
        this.onAttached();
    }

    public HCDashboardClockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDataContext(HWDataContext context){
        super.setDataContext(context);
    }

    @Override
    public void setPageManager(ControllerListener pageManager){
        super.setPageManager(pageManager);
    }

    @Override
    protected void onAttached(){
        super.onAttached();

        if (this.calendar == null){
            this.calendar = Calendar.getInstance();
        }

        // Inflated with no parent, so the root's XML layout params are dropped; they are replaced
        // below before addView.
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.controller_hcdashboard_clock, null, false);
        this.dateTextView = (TextView) rootView.findViewById(R.id.clock_date_view);
        // Must come after the findViewById above, because updateDateText writes to dateTextView.
        this.updateDateText();

        //Build clock ticking
        if (this.uiHandler == null){
            this.uiHandler = new Handler(Looper.getMainLooper());
        }

        // Built only once, so later onAttached calls keep the existing loop, and each tick updates
        // whichever dateTextView was assigned last.
        if (this.tickRunnable == null){
            this.tickRunnable = () -> {
                if (!clockStopped){
                    this.updateDateText();
                    long uptime = SystemClock.uptimeMillis();
                    // Rounds up to the next whole minute of uptime: at 125000 ms, 125000 % 60000 =
                    // 5000, so the next tick is at 125000 + 55000 = 180000. Ticks line up with
                    // uptime minutes, not wall-clock minutes, and an exact multiple adds a full
                    // 60000.
                    long nextUpMin = uptime + (60000 - uptime % 60000);
                    // Reschedules itself, so the loop runs until clockStopped is set or the view is
                    // detached.
                    this.uiHandler.postAtTime(this.tickRunnable, nextUpMin);
                }
            };
            // Runs the first tick synchronously to schedule the loop, so the text is refreshed a
            // second time right after the call above.
            this.tickRunnable.run();
        }

        rootView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        ));

        this.addView(rootView);
    }

    private void updateDateText() {
        // Takes the locale from the application's resource configuration, and both formatters and
        // String.format use it.
        Locale locale = HCApplication.instance.getBaseContext().getResources().getConfiguration().locale;
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", locale);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);

        //Refresh to the current time
        this.calendar.setTimeInMillis(System.currentTimeMillis());

        // Upper-casing happens after formatting, so the weekday and month names come out in the
        // configured locale's language, in capitals.
        String weekday = weekdayFormat.format(this.calendar.getTime()).toUpperCase();
        String month = monthFormat.format(this.calendar.getTime()).toUpperCase();
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);

        this.dateTextView.setText(
                String.format(locale, "%s, %d  %s", weekday, day, month)
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending tick so the handler stops calling into this view while it is off the
        // window; both fields are null if onAttached never ran.
        if (this.uiHandler != null && this.tickRunnable != null){
            this.uiHandler.removeCallbacks(this.tickRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.uiHandler != null && this.tickRunnable != null){
            // Cancels any pending tick first so that reattaching cannot start a second loop;
            // running the tick then refreshes the text at once and schedules the next minute.
            this.uiHandler.removeCallbacks(this.tickRunnable);
            this.tickRunnable.run();
        }
    }


    @Override
    public void setDimanic(){
        // onAttached inflates and adds another layout each time it runs, so it is rerun only while
        // dynamic is false.
        if ( !this.dynamic){
            super.setDimanic();
            this.onAttached();
        }
    }

    @Override
    public int getStaticImage(){
        return R.drawable.clock_view_static;
    }

    @Override
    public int getStaticTitle(){
        return R.string.dashboard_static_clock_title;
    }

}
