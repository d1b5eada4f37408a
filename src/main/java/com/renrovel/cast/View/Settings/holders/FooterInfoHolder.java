/*
 * Fills the settings footer with the app version and forwards its two buttons to a listener. bind
 * formats versionName and versionCode from the PackageInfo in the map and stores the delegate.
 * Each button then calls the matching FooterListener method when a delegate is set.
 */
package com.renrovel.cast.View.Settings.holders;

import android.content.pm.PackageInfo;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;

import java.util.Map;

public class FooterInfoHolder extends SettingHolder
{
    public FooterInfoHolder(View view)
    {
        super(view);
    }

    private HWButton termsButton, bugReportButton;
    private TextView versionTextView;
    private FooterListener delegate;

    @Override
    public void bind(Map map)
    {
        // info must be non-null, since its fields are read directly.
        PackageInfo info = (PackageInfo) map.get("info");
        delegate = (FooterListener) map.get("delegate");

        String version = info.versionName;
        int versionCode = info.versionCode;

        versionTextView = (TextView) itemView.findViewById(R.id.version_textView);
        // For example, versionName "2.1" and versionCode 45 show "ver. 2.1 build 45".
        versionTextView.setText(String.format("ver. %s build %d", version, versionCode));
        termsButton = (HWButton) itemView.findViewById(R.id.terms_button);
        bugReportButton = (HWButton) itemView.findViewById(R.id.bug_report_button);

        // The delegate is checked when the click happens, so a null delegate just makes the
        // buttons do nothing.
        termsButton.setOnClickListener(view ->
        {
            if (delegate != null)
                delegate.onTermsClicked();
        });

        bugReportButton.setOnClickListener(view ->
        {
            if (delegate != null)
                delegate.onBugReportClicked();
        });

    }

    /**
     * Callbacks the footer's two buttons invoke on the delegate passed in under "delegate".
     */
    public static interface FooterListener
    {
        void onTermsClicked();

        void onBugReportClicked();
    }

    @LayoutRes
    static public int getLayoutResId() {

        return R.layout.holder_footer_info_layout;
    }
}
