/*
 * Shows the external screen status row and links to system screens. bind checks the title from the
 * map. A title with the product prefix hides the alert and learn-more button and appends the
 * version, while any other title shows them with a no-compatible-devices text. A firmware upgrade
 * button appears only when an update is available and was skipped; it hands the firmware manager
 * to the page manager. openCastSettings tries a series of wireless display settings actions and
 * falls back to general settings.
 */
package com.renrovel.cast.View.Settings.holders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.BLL.Firmware.FirmwareManager;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.update.UpdateCastController;
import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;

import java.util.HashMap;
import java.util.Map;

public class ExternalScreenHolder extends SettingHolder
{
    public ExternalScreenHolder(View view)
    {
        super(view);
    }

    /**
     * Map keys bind reads for the title and the external screen version.
     */
    public static final String KEY_TITLE = "TitleKey";
    public static final String KEY_EXTERNAL_VERSION = "EXTERNAL_VERSION";

    @Override
    public void bind(Map map)
    {
        final Context context = (Context) map.get("context");
        TextView externnalScreenTitleText = (TextView) itemView.findViewById(R.id.title_textView);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.external_screen_alert);
        HWButton externalScreenLearnMoreBtn = (HWButton) itemView.findViewById(R.id.external_screen_learn_more_btn);

        HWButton upgradeBtn = (HWButton) itemView.findViewById(R.id.externnal_screen_upgrade_cast_btn);

        final ControllerListener activity = (ControllerListener) map.get("pagemanager");

        final FirmwareManager firmwareManager = (FirmwareManager) map.get("firmwaremanager");

        // Unboxing: a missing value for this key throws NullPointerException.
        boolean isFirmvareUpdateSkipped = (Boolean) map.get("IS_FIRMWARE_UPDATE_SKIPPED");

        // The button is only ever made visible here. When the condition fails it keeps its layout
        // default, and the non-compatible branch below makes it INVISIBLE.
        if (firmwareManager!= null && firmwareManager.isUpdateAvailable() && isFirmvareUpdateSkipped)
        {
            upgradeBtn.setVisibility(View.VISIBLE);
        }

        // The listener is set whether or not the button is shown. It passes the firmware manager
        // under the same key bind read it from.
        upgradeBtn.setOnClickListener(v ->
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("firmwaremanager", firmwareManager);
            activity.onActionWithData(UpdateCastController.TAG, params);
        });

        String name = (String) map.get(KEY_TITLE);
        String version = (String) map.get(KEY_EXTERNAL_VERSION);

        // Titles containing "RENROVEL-" are treated as a compatible screen and hide the alert and
        // learn-more button.
        if(name.contains("RENROVEL-"))
        {
            imageView.setVisibility(View.GONE);
            externalScreenLearnMoreBtn.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(version))
            {
                // Version is split at its first dot: "12.345" shows "ver. 12 build .345"; a
                // version with no dot is shown whole.
                int dot = version.indexOf(".");
                // indexOf finds the first dot, so "1.2.3" shows "ver. 1 build .2.3". With no
                // version the title keeps its layout text.
                String versionText = dot < 0 ? name.concat("\nver. ").concat(version) : name
                    .concat("\nver. ")
                    .concat(version.substring(0, dot))
                    .concat(" build ")
                    .concat(version.substring(dot));
                externnalScreenTitleText.setText(versionText);
            }
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            externalScreenLearnMoreBtn.setVisibility(View.VISIBLE);
            upgradeBtn.setVisibility(View.INVISIBLE);
            externnalScreenTitleText.setText(R.string.no_compatible_devices);

            externalScreenLearnMoreBtn.setOnClickListener(v ->
            {
                // Opens a fixed page with ACTION_VIEW, typed text/html and marked browsable, so a
                // browser can handle it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("https://vendor.example/cast?utm_source=castapp&utm_medium=android&utm_content=appsettings"), "text/html");
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(i);
            });
        }
        // Present in both branches, so the user can always reach the cast settings.
        Button openCastSettings = (Button) itemView.findViewById(R.id.externnal_screen_open_search_cast_btn);
        openCastSettings.setOnClickListener(v ->
        {
            openCastSettings(context);
        });
    }

    // Tries the known cast / wireless display settings screens, falling back to the general settings
    public static void openCastSettings(Context context)
    {
        // Writes the device brand, board, display and model to standard output before any attempt.
        System.out.println(
                "brand:"+Build.BRAND+
                        ",board:"+Build.BOARD+
                        ",display:"+Build.DISPLAY+
                        ",model:"+Build.MODEL

        );
        // Tries each action in turn and moves on only on ActivityNotFoundException: wireless
        // display settings, then cast settings, then a vendor-specific display sink action, then
        // general settings.
        try
        {

            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            try
            {
                Intent intent = new Intent("android.settings.CAST_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e1)
            {
                e1.printStackTrace();
                try
                {
                    Intent intent = new Intent("mediatek.settings.WFD_SINK_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e2)
                {
                    e2.printStackTrace();
                    try
                    {

                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e3) {
                        e3.printStackTrace();
                    }

                }
            }
        }
        catch (SecurityException se)
        {
            try
            {
                final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
            se.printStackTrace();
        }

    }

    @LayoutRes
    static public int getLayoutResId() {

        return R.layout.holder_external_screen_layout;
    }
}
