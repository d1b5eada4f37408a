package com.briroto.android.hal;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.briroto.android.api.Invite;
import com.briroto.android.core.Scheduler;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.Session;

/**
 * The calendar: once started, after the timer's elapsed period it reads the events from now to
 * the timer's time ahead (each a Session of its id, whether it is under way, its end, title,
 * organizer and attendees) and hands itself to the timer's setTask on the scheduler. The timer
 * reads getUpdates there and starts the next period.
 */
class LocationProvider2Impl implements LocationProvider2
{
    private Context context;
    private Timer2 timer;
    private Scheduler scheduler;
    private VectorList<Session> updates = new VectorList<Session>();
    private final Runnable loadTask = new Runnable()
    {
        @Override
        public void run()
        {
            load();
            timer.setTask(LocationProvider2Impl.this);
        }
    };

    public LocationProvider2Impl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void requestUpdates(Timer2 t, Scheduler scheduler)
    {
        this.timer = t;
        this.scheduler = scheduler;
        start();
    }

    @Override
    public void start()
    {
        if (null != timer)
        {
            scheduler.cancel(loadTask);
            scheduler.postDelayed(loadTask, timer.getElapsed());
        }
    }

    @Override
    public void stop()
    {
        if (null != scheduler)
        {
            scheduler.cancel(loadTask);
        }
    }

    @Override
    public VectorList<Session> getUpdates()
    {
        return updates;
    }

    private void load()
    {
        VectorList<Session> events = new VectorList<Session>();
        long now = Clock.now();
        Uri.Builder range = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(range, now);
        ContentUris.appendId(range, now + timer.getTime());
        String[] projection = { CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ORGANIZER };
        try (Cursor cursor = context.getContentResolver().query(range.build(), projection, null, null,
                CalendarContract.Instances.BEGIN + " ASC"))
        {
            while ((null != cursor) && cursor.moveToNext())
            {
                long eventId = cursor.getLong(0);
                long begin = cursor.getLong(2);
                long end = cursor.getLong(3);
                String organizer = cursor.getString(4);
                Invite owner = StringUtil.isEmpty(organizer) ? null
                        : ModelFactory.createInvite(ModelFactory.createTwitterAccount(organizer), organizer, null);
                events.addElement(ModelFactory.createPendingAction(String.valueOf(eventId), (begin <= now) && (now < end),
                        end, cursor.getString(1), owner, loadAttendees(eventId)));
            }
        }
        catch (Exception e)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationProvider2Impl.load] " + e);
        }
        updates = events;
    }

    private VectorList<Invite> loadAttendees(long eventId)
    {
        VectorList<Invite> attendees = new VectorList<Invite>();
        String[] projection = { CalendarContract.Attendees.ATTENDEE_EMAIL, CalendarContract.Attendees.ATTENDEE_NAME };
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI, projection,
                CalendarContract.Attendees.EVENT_ID + " = ?", new String[] { String.valueOf(eventId) }, null))
        {
            while ((null != cursor) && cursor.moveToNext())
            {
                String email = cursor.getString(0);
                if (!StringUtil.isEmpty(email))
                {
                    attendees.addElement(ModelFactory.createInvite(ModelFactory.createTwitterAccount(email), email, cursor.getString(1)));
                }
            }
        }
        return attendees;
    }
}
