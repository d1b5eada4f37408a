/*
 * Settings row for picking the navigation app from the app's own navigator and three external
 * ones, stored as a string key in the record given under "property". The app's own option can
 * always be chosen. Each external option is chosen only if its package is installed; otherwise a
 * click sends the user to that package's store page and leaves the current choice as it was. The
 * Context from the "context" key serves both the install check and the store launch. A choice is
 * shown by a visible overlay plus a border drawable on the icon.
 */
package com.renrovel.cast.View.Settings.holders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class NavigationAppHolder extends SettingHolder
{

    private ImageView ownAppIcon;
    private ImageView wazeIcon;
    private ImageView googleIcon;
    private ImageView yaNaviIcon;

    private RelativeLayout ownAppSelected;
    private RelativeLayout wazeSelected;
    private RelativeLayout googleSelected;
    private RelativeLayout yaNaviSelected;
    private HWPropertyRecord propertyRecord;
    /**
     * Taken from the params on each bind and used later by the click listeners, so the most
     * recently bound context is the one that starts store activities.
     */
    private Context context;

    public NavigationAppHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(Map params)
    {
        propertyRecord = (HWPropertyRecord) params.get("property");
        context = (Context) params.get("context");
        ownAppIcon = (ImageView) itemView.findViewById(R.id.icon_renrovel_go);
        wazeIcon = (ImageView) itemView.findViewById(R.id.icon_waze);
        googleIcon = (ImageView) itemView.findViewById(R.id.icon_google);
        yaNaviIcon = (ImageView) itemView.findViewById(R.id.icon_ya_navi);

        ownAppSelected = (RelativeLayout) itemView.findViewById(R.id.renrovel_selected_layout);
        wazeSelected = (RelativeLayout) itemView.findViewById(R.id.waze_selected_layout);
        googleSelected = (RelativeLayout) itemView.findViewById(R.id.google_selected_layout);
        yaNaviSelected = (RelativeLayout) itemView.findViewById(R.id.ya_navi_selected_layout);

        ownAppIcon.setOnClickListener(view -> {
            clearSelection();
            ownAppSelected.setVisibility(View.VISIBLE);
            ownAppIcon.setBackgroundResource(R.drawable.selected_app_border);
            propertyRecord.setStringValue("SettingsKeyNavigationAppRenrovel");
        });

        // The install check runs on every click, not at bind, so installing the app while the
        // screen is open makes it selectable without rebinding. If com.waze is missing, for
        // example, the click opens its store page and neither the selection nor the record
        // changes.
        wazeIcon.setOnClickListener(view -> {
            if (isAppInstalled(context, "com.waze"))
            {
                clearSelection();
                wazeSelected.setVisibility(View.VISIBLE);
                wazeIcon.setBackgroundResource(R.drawable.selected_app_border);
                propertyRecord.setStringValue("SettingsKeyNavigationAppWaze");
            }
            else
            {
                openStore("com.waze");
            }
        });

        googleIcon.setOnClickListener(view -> {
            if (isAppInstalled(context, "com.google.android.apps.maps"))
            {
                clearSelection();
                googleSelected.setVisibility(View.VISIBLE);
                googleIcon.setBackgroundResource(R.drawable.selected_app_border);
                propertyRecord.setStringValue("SettingsKeyNavigationAppGoogle");
            }
            else
            {
                openStore("com.google.android.apps.maps");
            }
        });

        yaNaviIcon.setOnClickListener(view -> {
            if (isAppInstalled(context, "ru.yandex.yandexnavi"))
            {
                clearSelection();
                yaNaviSelected.setVisibility(View.VISIBLE);
                yaNaviIcon.setBackgroundResource(R.drawable.selected_app_border);
                // This key lacks the "App" that the other keys carry. The switch below matches the
                // same spelling, and the two must stay equal.
                propertyRecord.setStringValue("SettingsKeyNavigationYaNavi");
            }
            else
            {
                openStore("ru.yandex.yandexnavi");
            }
        });

        // Resets all four overlays and borders so a reused holder shows only the stored choice. A
        // key that matches no case leaves all four unmarked, and a null key makes the switch
        // throw.
        clearSelection();

        String nav = propertyRecord.getStringValue();
        Log.d("TAG", "navigation App = " + nav);
        switch (nav)
        {
            case "SettingsKeyNavigationAppRenrovel":
                ownAppSelected.setVisibility(View.VISIBLE);
                ownAppIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            case "SettingsKeyNavigationAppWaze":
                wazeSelected.setVisibility(View.VISIBLE);
                wazeIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            case "SettingsKeyNavigationAppGoogle":
                googleSelected.setVisibility(View.VISIBLE);
                googleIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            case "SettingsKeyNavigationYaNavi":
                yaNaviSelected.setVisibility(View.VISIBLE);
                yaNaviIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            default:
                break;
        }
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_navigation_app_layout;
    }

    private void clearSelection()
    {
        ownAppSelected.setVisibility(View.INVISIBLE);
        wazeSelected.setVisibility(View.INVISIBLE);
        googleSelected.setVisibility(View.INVISIBLE);
        yaNaviSelected.setVisibility(View.INVISIBLE);
        ownAppIcon.setBackground(null);
        wazeIcon.setBackground(null);
        googleIcon.setBackground(null);
        yaNaviIcon.setBackground(null);
    }
    private boolean isGoogleMapsInstalled()
    {
        return isAppInstalled(context, "com.google.android.apps.maps");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * alone decides the answer; the returned info and the GET_ACTIVITIES detail are not used.
     */
    private boolean isAppInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Tries the market: scheme first, which opens a store app if one handles it. If no activity
     * does, ActivityNotFoundException leads to the same details page on the Play Store website. An
     * exception from the second launch is not caught here.
     */
    private void openStore(String packageName)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
