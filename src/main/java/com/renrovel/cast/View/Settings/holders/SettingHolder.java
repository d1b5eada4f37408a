/*
 * Base for settings row holders: each subclass fills its row in bind from an untyped map of named
 * arguments.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;

public abstract class SettingHolder extends RecyclerView.ViewHolder {

    @LayoutRes
    public static int getDefaultLayout() {
        return 0;
    }

    public abstract void bind(Map args);

    public SettingHolder(View v) {
        super(v);
    }

}
