/*
 * Presents a fixed set of music sources as square RecyclerView cells and hands the chosen source
 * to the listener as a map. Each bind looks up icon and label by position, builds a fresh extras
 * map for that position, and installs a touch listener that passes this map on a tap. Icons come
 * from the application instance's base context resources, while tap feedback uses the context
 * given to the constructor.
 */
package com.renrovel.cast.View.Music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.util.HashMap;

/**
 *
 * Music Source Adapter
 *
 */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {

    /**
     * For each bound position (0 to 2) the map holds a single entry: the provider value under the
     * key HCMusicControllerKey_MusicProvider.
     */
    public interface OnSourceClickListener {
        void onSourceSelected(HashMap<String,Object> data);
    }

    /**
     * Only heightPixels is read, to size each cell.
     */
    private DisplayMetrics displayMetrics;

    private Context context;

    private OnSourceClickListener listener;

    /**
     *
     * SourceAdapter Initialisation
     *
     * @param context                       - Application Context
     * @param displayMetrics                - screen metrics
     * @param listener                      - Source selection listener
     */
    public SourceAdapter(Context context, DisplayMetrics displayMetrics, OnSourceClickListener listener) {
        // The context kept here is passed to each TapFeedbackListener created in
        // bindSourceViewHolder.
        this.context        = context;
        this.displayMetrics = displayMetrics;
        this.listener       = listener;
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSourceViewHolder(parent, viewType);
    }

    /**
     *
     * Source View Holder create
     *
     * @param parent        - parent view
     * @param viewType      - view element type
     * @return              - view holder
     */
    public SourceViewHolder createSourceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_music_source_element, parent, false);
        return new SourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SourceViewHolder holder, final int position) {
        bindSourceViewHolder(holder, position);
    }

    /**
     *
     * The configuration of the source element
     *
     * @param holder        (in) - View Holder
     * @param position      (in) - Index of the element
     */
    public void bindSourceViewHolder(final SourceViewHolder holder, final int position) {

        // A new map per bind keeps each tap listener tied to the source it was bound for, even
        // when a holder is recycled to another position.
        final HashMap<String,Object> extras = new HashMap<String,Object>();

        // Which source a cell shows depends only on its position, so this mapping has to agree
        // with the count returned by getItemCount.
        if (position == 1) {
            // Spotify Support
            holder.icon.setImageDrawable(HCApplication.instance.getBaseContext().getResources().getDrawable(R.drawable.icon_music_spotify, null));
            holder.firstName.setText(R.string.music_source_name_spotify);

            // The provider value is what the listener receives to tell sources apart.
            extras.put("HCMusicControllerKey_MusicProvider", "HCMusicController_Spotify");
        }
        else if (position == 3){
            // Google
            holder.icon.setImageDrawable(HCApplication.instance.getBaseContext().getResources().getDrawable(R.drawable.icon_music_google, null));
            holder.firstName.setText(R.string.music_source_name_google);
        }
        else if (position == 0) {
            // Local Music Support
            holder.icon.setImageDrawable(HCApplication.instance.getBaseContext().getResources().getDrawable(R.drawable.icon_music_folder, null));
            holder.firstName.setText(R.string.music_source_name_local);
            extras.put("HCMusicControllerKey_MusicProvider", "HCMusicController_Local");
        }
        else if (position == 2) {
            // Radio Support
            holder.icon.setImageDrawable(HCApplication.instance.getBaseContext().getResources().getDrawable(R.drawable.icon_music_radio, null));
            holder.firstName.setText(R.string.music_source_name_radio);
            extras.put("HCMusicControllerKey_MusicProvider", "HCMusicController_Radio");
        }


        // The touch listener is replaced on every bind, so a recycled holder reports the source it
        // now shows; the listener field is checked for null only when the tap happens.
        holder.rootView.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {

            @Override
            public void onTap() {
                if (listener != null) {
                    listener.onSourceSelected(extras);
                }
            }

            @Override
            public void onLongPress() {

            }
        }));

        // Both sides use 60% of the screen height: a 1080 px tall screen gives a 648 x 648 px
        // cell.
        float size = (float)(displayMetrics.heightPixels * 0.6);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) size, (int) size);
        holder.rootView.setLayoutParams(params);

    }


    @Override
    public int getItemCount() {
        // 0 - Local, 1 - Spotify, 2 - Radio
        return 3;
    }


    /**
     *
     * The view holder list on Source
     *
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder {

        public View     rootView;
        public ImageView      icon;
        public TextView       firstName;
        TextView       secondName;


        SourceViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.icon       = (ImageView)rootView.findViewById(R.id.icon_music_source);
            this.firstName  = (TextView)rootView.findViewById(R.id.music_source_first_name);
            this.secondName  = (TextView)rootView.findViewById(R.id.music_source_second_name);
        }
    }

}
