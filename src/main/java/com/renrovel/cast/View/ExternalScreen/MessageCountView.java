/*
 * Lists per-app message counters. Each map entry is keyed by a package name and holds a drawable
 * resource id from that package plus a count. setMsgAndCountList stores the map and rebuilds one
 * inflated row per entry, loading each icon through a context created for the other package.
 */
package com.renrovel.cast.View.ExternalScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import java.util.HashMap;

public class MessageCountView extends LinearLayout
{
    /**
     * Pair.first is the resource id inside the keyed package and Pair.second is the count shown.
     * The field is null until setMsgAndCountList is called, so the rebuild done in the
     * constructors adds no rows.
     */
    private HashMap<String, Pair<Integer, Integer>> messageCounts;

    public MessageCountView(Context context)
    {
        super(context);
        rebuildViews();
    }

    public MessageCountView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        rebuildViews();
    }

    private void rebuildViews()
    {
        this.removeAllViews();
        if ( messageCounts != null)
        {
            // Rows appear in HashMap iteration order, not in the order the entries were put in.
            for (String packageName : messageCounts.keySet())
            {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.external_message_view, null, false);
                int res = messageCounts.get(packageName).first;
                int count = messageCounts.get(packageName).second;

                Bitmap b = null;

                // If the package or resource cannot be loaded, or the drawable is not a
                // BitmapDrawable, the exception is printed and b stays null. The row still shows
                // its count, just with an empty icon.
                try {
                    Context otherContext = HCApplication.instance.getApplicationContext().createPackageContext(packageName, 0);
                    Drawable d = otherContext.getResources().getDrawable(res);
                    b = (d == null)?null: ((BitmapDrawable)d).getBitmap();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                ImageView iconView = (ImageView) v.findViewById(R.id.external_msg_icon);
                iconView.setImageBitmap(b);


                TextView countView = (TextView) v.findViewById(R.id.external_msg_count) ;
                countView.setText(String.valueOf(count));



                this.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

    }

    public void setMsgAndCountList(HashMap<String, Pair<Integer, Integer>> messageCounts)
    {
        this.messageCounts = messageCounts;
        rebuildViews();
        invalidate();
    }
}
