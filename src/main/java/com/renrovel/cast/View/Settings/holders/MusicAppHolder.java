/*
 * Settings row offering two music apps, with the choice kept as a string key in the property
 * record given under "property". A selection is shown by making that app's overlay layout visible
 * and giving its icon a border drawable; clearSelection undoes both for both apps. Clicks clear,
 * mark the tapped app and write its key. Bind clears and then marks whatever key the record
 * already holds.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class MusicAppHolder extends SettingHolder
{

    private RelativeLayout appleIcon;
    private ImageView spotifyIcon;
    private RelativeLayout appleSelected;
    private RelativeLayout spotifySelected;
    private HWPropertyRecord propertyRecord;

    public MusicAppHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(Map params)
    {
        propertyRecord = (HWPropertyRecord) params.get("property");
        appleIcon = (RelativeLayout) itemView.findViewById(R.id.icon_apple);
        spotifyIcon = (ImageView) itemView.findViewById(R.id.icon_spotify);


        appleSelected = (RelativeLayout) itemView.findViewById(R.id.apple_selected_layout);
        spotifySelected = (RelativeLayout) itemView.findViewById(R.id.spotify_selected_layout);

        appleIcon.setOnClickListener(view -> {
            clearSelection();
            appleSelected.setVisibility(View.VISIBLE);
            appleIcon.setBackgroundResource(R.drawable.selected_app_border);
            propertyRecord.setStringValue("SettingsKeyMusicAppApple");
        });

        spotifyIcon.setOnClickListener(view -> {
            clearSelection();
            spotifySelected.setVisibility(View.VISIBLE);
            spotifyIcon.setBackgroundResource(R.drawable.selected_app_border);
            propertyRecord.setStringValue("SettingsKeyMusicAppSpotify");
        });

        // Clearing before reading the record matters on a reused holder: without it, the overlay
        // and border from a previously bound row could stay visible next to the stored choice. An
        // unknown key leaves nothing marked, and a null key makes the switch throw
        // NullPointerException.
        clearSelection();

        String musicApp = propertyRecord.getStringValue();
        Log.d("TAG", "music App = " +musicApp);
        switch (musicApp)
        {
            case "SettingsKeyMusicAppApple":
                appleSelected.setVisibility(View.VISIBLE);
                appleIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            case "SettingsKeyMusicAppSpotify":
                spotifySelected.setVisibility(View.VISIBLE);
                spotifyIcon.setBackgroundResource(R.drawable.selected_app_border);
                break;

            default:
                break;
        }
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_music_app_layout;
    }

    /**
     * Uses INVISIBLE rather than GONE, so overlays keep their space and the row does not change
     * size. Depends on the fields set in bind.
     */
    private void clearSelection()
    {
        appleSelected.setVisibility(View.INVISIBLE);
        spotifySelected.setVisibility(View.INVISIBLE);
        appleIcon.setBackground(null);
        spotifyIcon.setBackground(null);

    }
}
