/*
 * Measurement unit choice; getSubtitleResId maps each constant to its settings subtitle string,
 * with the default branch also giving the Customary one.
 */
package com.renrovel.glass.common.settings;

import android.support.annotation.StringRes;

import com.renrovel.cast.android.R;

public enum UnitSystem {

    Customary,
    Metric;

    @StringRes
    public int getSubtitleResId() {
        switch (this) {
            case Metric:
                return R.string.settings_subtitle_measure_metric;
            case Customary:
            default:
                return R.string.settings_subtitle_measure_customary;
        }
    }

}
