/*
 * Shows point-of-interest categories as rows with a title, an icon and a background, each taken
 * from resource ids held in PoiCategory. Taps reach a row through a TapFeedbackListener and go to
 * OnCategoryClickListener with the category at the holder's current adapter position; long presses
 * do nothing. The context for those listeners comes from the RecyclerView when the adapter is
 * attached.
 */
package com.renrovel.cast.View.Navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.util.List;

public class PoiCategoryAdapter extends RecyclerView.Adapter<PoiCategoryAdapter.PoiViewHolder> {

    public static class PoiCategory {

        /**
         * Each of these fields is an Android resource id, applied in bindPoiViewHolder to the
         * text, the image and the container background.
         */
        private int titleRes;
        private int iconRes;
        private int backgroundRes;

        public PoiCategory(int titleRes, int iconRes, int backgroundRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
        }

        public int getTitleRes() {
            return this.titleRes;
        }

        int getIconRes() {
            return iconRes;
        }

        int getBackgroundRes() {
            return backgroundRes;
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(PoiCategory category);
    }
    private Context context;
    private OnCategoryClickListener listener;
    private List<PoiCategory> categories;

    /**
     * Keeps the given list reference; a null list shows no rows.
     */
    public PoiCategoryAdapter(List<PoiCategory> categories, OnCategoryClickListener listener){
        this.listener = listener;
        this.categories = categories;
    }

    /**
     * Swaps the list and rebinds every row through notifyDataSetChanged.
     */
    public void setCategories(List<PoiCategory> categories){
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        bindPoiViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored here because each holder builds its touch listener with it; before attach it is
        // null.
        context = recyclerView.getContext();
    }

    public PoiViewHolder createPoiViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_geocoding_element_poi_category, parent, false);
        return new PoiViewHolder(view);
    }

    public void bindPoiViewHolder(PoiViewHolder holder, int position) {
        PoiCategory category = categories.get(position);
        // setText with an int looks up the string resource rather than printing the number.
        holder.nameView.setText(category.getTitleRes());
        holder.iconView.setImageResource(category.getIconRes());
        holder.container.setBackgroundResource(category.getBackgroundRes());
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView iconView;
        View container;

        public PoiViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.poi_name_view);
            iconView = (ImageView) itemView.findViewById(R.id.song_icon);
            container = itemView.findViewById(R.id.poi_view_element);
            // The touch listener sits on the whole row view, so a tap anywhere on the row counts.
            itemView.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {
                @Override
                public void onTap() {
                    int position = getAdapterPosition();
                    // A row that is being removed or is not yet laid out reports NO_POSITION, and
                    // the tap is dropped rather than indexing the list with it.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onCategoryClick(categories.get(position));
                }

                @Override
                public void onLongPress() {

                }
            }));
        }

        @Override
        public void onClick(View view) {
            // Dims the view to 0.6 alpha and back to 1 over 100 ms; the listener's callbacks do
            // nothing.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0.6f, 1);
            objectAnimator.setDuration(100);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }
}
