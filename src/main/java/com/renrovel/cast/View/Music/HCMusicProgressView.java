/*
 * Hosts a progress image inside a RelativeLayout and forwards progress values to it.
 */
package com.renrovel.cast.View.Music;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.CustomViews.RouteSpeedProgressImage;

/**
 * Wraps a RouteSpeedProgressImage inflated from a layout; every constructor inflates the progress
 * image.
 */
public class HCMusicProgressView extends RelativeLayout {

    private RouteSpeedProgressImage progressImage;

    /**
     * This constructor inflates the layout in the same way as the attribute constructors.
     */
    public HCMusicProgressView(Context context) {
        super(context);
        this.initView();
    }

    public HCMusicProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public HCMusicProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void  initView(){
        // Inflating with a null root drops the layout_ attributes of the inflated root, so addView
        // gives it the parent's default layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.external_music_progress_view, null, false);
        this.progressImage = (RouteSpeedProgressImage) view.findViewById(R.id.music_progress_bar);
        this.addView(view);
    }

    /**
     * Progress is passed on unchanged, together with a fixed colour resource id; progressImage is
     * set by every constructor before this can be called.
     */
    public void setProgress(double progress){
        this.progressImage.setProgressAndUpdate(progress, R.color.colorDarkerWhiteLine);
    }

}
