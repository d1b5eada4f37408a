package com.briroto.android.hal;

import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.request.Logger2;

/**
 * Writes an intent's action, data and extras to the verbose log.
 */
public final class IntentDumper
{
    private IntentDumper()
    {
    }

    public static void dump(Intent intent)
    {
        StringBuilder sb = new StringBuilder("Intent ").append(intent.getAction());
        if (intent.getData() != null)
        {
            sb.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        Logger2.log(Logger2.LEVEL_VERBOSE, sb.toString());
    }
}
