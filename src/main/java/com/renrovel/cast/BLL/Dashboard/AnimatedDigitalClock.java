/*
 * A RelativeLayout that inflates hour, separator and minute text views and refreshes them once per
 * second while it is attached to a window. Attaching creates a Handler and a tick Runnable and
 * runs the first tick at once. Each tick flips the separator's visibility, formats the time in 12-
 * or 24-hour form following the system setting, and reposts itself at the next whole second of
 * uptime. Detaching sets a flag that stops the chain at the next tick. Digit size and color come
 * from XML attributes or from defaults and are applied once, at inflation.
 */
package com.renrovel.cast.BLL.Dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AnimatedDigitalClock extends RelativeLayout {

    /**
     * m12 shows hours 1 to 12. m24 uses 'H', which runs 0 to 23, so midnight reads 00:mm.
     */
    public enum TimeFormat {
        m12("h:mm"),
        m24("H:mm");

        private String pattern;

        TimeFormat(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Returns the SimpleDateFormat pattern, which the tick passes in directly.
         */
        @Override
        public String toString() {
            return pattern;
        }
    }

    private TextView hoursView;
    private TextView dotsView;
    private TextView minutesView;

    private Handler handler;
    private Runnable tickRunnable;

    private Calendar calendar;

    /**
     * Every tick overwrites this from the system 24-hour setting, so a value passed to
     * setCurrentTimeFormat lasts only until the next tick.
     */
    private TimeFormat timeFormat = TimeFormat.m24;
    /**
     * A size in pixels, applied with COMPLEX_UNIT_PX.
     */
    private int digitSize = 160;
    private int color = 0xffffffff;

    /**
     * Flipped at the start of each tick, so the first tick shows the separator and the next one
     * hides it.
     */
    private boolean dotsVisible = false;


    private boolean detached=false;




    public AnimatedDigitalClock(Context context) {
        super(context);

        initViews(context);
    }

    public AnimatedDigitalClock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The attributes are read before initViews because initViews applies digitSize and color
        // to the text views.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AnimatedDigitalClock, 0, 0);
        digitSize = array.getDimensionPixelSize(R.styleable.AnimatedDigitalClock_digit_size, digitSize);
        color = array.getColor(R.styleable.AnimatedDigitalClock_clock_color, color);
        array.recycle();

        initViews(context);
    }

    public void setCurrentTimeFormat(TimeFormat timeFormat) {
        this.timeFormat = timeFormat;
    }

    private void initViews(Context context) {
        // A single Calendar is kept and reset to the current time on each tick.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        View rootView =  inflater.inflate(R.layout.view_digiatal_clock, this, true);

        hoursView = (TextView) rootView.findViewById(R.id.digital_clock_hours);
        dotsView = (TextView) rootView.findViewById(R.id.digital_clock_dots);
        minutesView = (TextView) rootView.findViewById(R.id.digital_clocks_minutes);

        hoursView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitSize);
        hoursView.setTextColor(color);

        dotsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitSize);
        dotsView.setTextColor(color);

        minutesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitSize);
        minutesView.setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared first so that a view attached again after a detach resumes ticking.
        detached=false;
        super.onAttachedToWindow();
        // A new Handler and Runnable are created on each attach, bound to the thread that attaches
        // the view.
        handler = new Handler();

        tickRunnable = new Runnable() {
            @Override
            public void run() {

                if (!detached) {

                    dotsVisible=!dotsVisible;
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    if (DateFormat.is24HourFormat(getContext())) {
                        setCurrentTimeFormat(AnimatedDigitalClock.TimeFormat.m24);
                    } else {
                        setCurrentTimeFormat(AnimatedDigitalClock.TimeFormat.m12);
                    }

                    // Locale.ROOT keeps the digits and the ':' independent of the device locale,
                    // which the split below depends on.
                    String time = new SimpleDateFormat(timeFormat.toString(), Locale.ROOT).format(calendar.getTime());

                    if(dotsVisible) {
                        dotsView.setVisibility(VISIBLE);
                    } else {
                        dotsView.setVisibility(INVISIBLE);
                    }

                    // The text is split at the colon, so "9:05" shows "9" and "05", and "23:40"
                    // shows "23" and "40".
                    hoursView.setText(time.substring(0, time.indexOf(":")));
                    minutesView.setText(time.substring(time.indexOf(":") + 1));

                    // Schedule the next tick at the start of the next second.
                    long millis = SystemClock.uptimeMillis();
                    // The time is rounded up to the next whole second. 12345 becomes 13000, and an
                    // exact 12000 also becomes 13000, so a tick never reposts for the current
                    // instant.
                    long next = millis + (1000 - (millis % 1000));

                    // postAtTime takes an uptimeMillis time base, the same clock used to compute
                    // next.
                    handler.postAtTime(tickRunnable, next);

                }

            }
        };

        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tick already posted still runs once, sees this flag and does not repost, which ends
        // the loop.
        detached=true;
    }
}
