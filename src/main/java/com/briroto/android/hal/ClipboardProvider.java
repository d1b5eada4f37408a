package com.briroto.android.hal;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * Writes text to the system clipboard and never lets an error reach the caller.
 */
public class ClipboardProvider implements TextSink
{
    /**
     * The context is kept for looking up the clipboard service on each write.
     */
    public ClipboardProvider(Context context)
    {
        //  Save off context for later.
        this.context = context;
    }


    //  From TextSink
    @Override
    public void write(String value)
    {
        //  Don't allow exceptions to percolate back.
        try
        {
            //  Get clipboard instance associated with context.
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

            //  Copy value to clipboard.
            clipboard.setText(value);
        }
        catch(Throwable t)
        {
            //  Ignore errors.
        }
    }


    //  Private variables.
    private Context context;
}
