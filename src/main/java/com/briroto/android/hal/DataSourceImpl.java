package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;

import java.util.HashSet;

/**
 * The call log: load reads the calls made since the given time, newest first, and keeps one
 * invite per number (its type read from the number, with the cached contact name).
 */
class DataSourceImpl implements DataSource
{
    private Context context;
    private VectorList<Invite> invites = new VectorList<Invite>();

    public DataSourceImpl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(long tangent)
    {
        VectorList<Invite> loaded = new VectorList<Invite>();
        HashSet<String> numbers = new HashSet<String>();
        String[] projection = { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME };
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                CallLog.Calls.DATE + " > ?", new String[] { String.valueOf(tangent) },
                CallLog.Calls.DATE + " DESC"))
        {
            while ((null != cursor) && cursor.moveToNext())
            {
                String number = cursor.getString(0);
                if (!StringUtil.isEmpty(number) && numbers.add(number))
                {
                    loaded.addElement(ModelFactory.createInvite(ModelFactory.createTwitterAccount(number),
                            number, cursor.getString(1)));
                }
            }
        }
        catch (Exception e)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[DataSourceImpl.load] " + e);
        }
        invites = loaded;
    }

    @Override
    public Collection2<Invite> getInvites()
    {
        return invites;
    }
}
