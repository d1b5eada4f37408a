/*
 * Settings section header that shows a title taken from the item's parameter map.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.android.R;

import java.util.Map;

public class HeaderHolder extends SettingHolder
{

    private TextView titleView;

    /**
     * Same string that bind reads, so callers can use this constant to put the title into the map.
     */
    public static final String TITLE_KEY = "TitleKey";


    public HeaderHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(Map params)
    {
        TextView titleView = (TextView) itemView.findViewById(R.id.title_textView);
        titleView.setText((String) params.get("TitleKey"));
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_header_layout;
    }
}
