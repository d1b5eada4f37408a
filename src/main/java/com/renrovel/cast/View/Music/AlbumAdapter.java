package com.renrovel.cast.View.Music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.BLL.Music.MusicItem;
import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.net.URL;
import java.util.List;

/**
 *
 * Album Selector View Adapter
 *
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public interface OnAlbumClickListener {
        void onAlbumSelected(int position);
    }

    /**
     * The list is held by reference, so changes made by the caller show up on the next bind; a
     * null list counts as empty.
     */
    private List<MusicItem> items;

    private OnAlbumClickListener listener;

    private DisplayMetrics displayMetrics;

    private Context context;

    /**
     *
     * AlbumAdapter Initialisation
     *
     * @param context           - context
     * @param displayMetrics    - screen metric
     * @param items             - view data set
     * @param listener          - selection listener
     */
    public AlbumAdapter(Context context, DisplayMetrics displayMetrics, List<MusicItem> items, OnAlbumClickListener listener) {
        this.context        = context;
        this.displayMetrics = displayMetrics;
        this.items          = items;
        this.listener       = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    /**
     *
     * Album View Holder create
     *
     * @param parent        - parent view
     * @param viewType      - view element type
     * @return              - view holder
     */
    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_music_album_element, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        bindAlbumViewHolder(holder, position);
    }
    /**
     *
     * The configuration of the album view
     *
     * @param holder        (in) - View Holder
     * @param position      (in) - Index of the element
     */
    public void bindAlbumViewHolder(final AlbumViewHolder holder, final int position) {
        // An item whose image is already cached is shown at once; otherwise the cover is loaded
        // from its uri, and with neither it is hidden.
        MusicItem item = items.get(position);
        holder.title.setText(item.title);
        holder.cover.setTag(item);
        holder.cover.setVisibility(View.VISIBLE);
        if (item.image != null) {
            holder.cover.setImageBitmap(item.image);
        }
        else if (item.uri != null && !item.uri.isEmpty()) {
            // start loading bitmap
            (new ImageLoadTask(holder.cover, item)).execute(item.uri);
        }
        else {
            // Hide the view
            holder.cover.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        return items == null ? 0 : items.size();
    }

    /**
     *
     * The view holder list on Album
     *
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public View         rootView;
        public ImageView    cover;
        public TextView     title;


        /**
         * The touch listener is set once per holder and reads the adapter position at tap time, so
         * recycled holders report their current row.
         */
        AlbumViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.cover      = (ImageView)rootView.findViewById(R.id.album_song_icon);
            this.title      = (TextView)rootView.findViewById(R.id.album_name_view);

            // context is the adapter's context, captured when the holder is created.
            view.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {
                @Override
                public void onTap() {

                    if (listener != null) {
                        listener.onAlbumSelected(AlbumViewHolder.this.getAdapterPosition());
                    }
                }

                @Override
                public void onLongPress() {

                }
            }));

        }
    }

    /**
     *
     *  Task for Async Load of bitmaps
     *
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView target;
        MusicItem item;

        ImageLoadTask(ImageView target, MusicItem item) {
            this.target = target;
            this.item = item;
        }

        /**
         * Only the first url is used; any failure while opening or decoding leaves the bitmap
         * null.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bitmap downloaded
            item.image = bitmap;

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // The bitmap goes to the ImageView captured at start only if it still shows this item.
            if (this.target.getTag() == this.item) {
                this.showBitmap(result);
            }
        }

        protected void showBitmap(Bitmap result){
            this.target.setImageBitmap(result);
        }
    }



}
