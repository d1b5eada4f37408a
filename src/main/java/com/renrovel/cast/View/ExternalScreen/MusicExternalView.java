/*
 * Now-playing panel: inflates one layout, keeps references to its title and cover views, and
 * setTrackInfo fills them in.
 */
package com.renrovel.cast.View.ExternalScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.squareup.picasso.Picasso;

public class MusicExternalView extends RelativeLayout
{
    private TextView            titleView;
    private ImageView           coverView;

    public MusicExternalView(Context context)
    {
        super(context);
        inflateViews();
    }

    public MusicExternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    /**
     * Inflates without a parent, then adds the content so it fills this layout; the cached views
     * stay valid for later setTrackInfo calls.
     */
    private void inflateViews()
    {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_external_music_layout, null, false);
        titleView   = (TextView) contentView.findViewById(R.id.external_music_title);
        coverView   = (ImageView) contentView.findViewById(R.id.external_music_cover);

        this.addView(contentView, new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A supplied bitmap takes precedence over the URL. A URL is fetched by Picasso, scaled to the
     * view's bounds and centre-cropped. If both are null, the cover keeps whatever image it
     * already had.
     */
    public void setTrackInfo(String title, String album, Bitmap cover, String coverArtUrl)
    {
        titleView.setText(title);

        if (cover != null) {
            coverView.setImageBitmap(cover);
        } else if (coverArtUrl != null) {
            Picasso.with(getContext()).load(coverArtUrl).fit().centerCrop().into(coverView);
        }
    }
}
