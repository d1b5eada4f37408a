/*
 * Shows category labels in a RecyclerView as square cells sized from the screen height, and
 * reports taps by position. The context used for tap handling comes from the RecyclerView in
 * onAttachedToRecyclerView. That runs when the adapter is set, so it comes before
 * onCreateViewHolder builds any holder. Each holder installs its touch listener once, at creation;
 * binding only sets the label and the cell size.
 */
package com.renrovel.cast.View.Music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.util.List;

/**
 *
 * Category Selector View Adapter
 *
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Receives getAdapterPosition() read at tap time, so the index follows the holder's current
     * place in the data set rather than the position it was bound at.
     */
    public interface OnCategoryClickListener {
        void onCategorySelected(int position);
    }

    /** Categories List */
    private List<String> categories;

    /** Listener */
    private OnCategoryClickListener listener;

    /**
     * Only heightPixels is read, to size each cell.
     */
    private DisplayMetrics displayMetrics;

    private Context context;

    /**
     *
     * Category Adapter Constructor
     *
     * @param context               - visual context
     * @param displayMetrics        - screen metrics
     * @param categories            - categories list
     * @param listener              - category selection listener
     */
    public CategoryAdapter(Context context, DisplayMetrics displayMetrics, List<String> categories, OnCategoryClickListener listener) {
        this.displayMetrics     = displayMetrics;
        this.categories         = categories;
        this.listener           = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Holders read this field when they are created, so it has to be set here before
        // onCreateViewHolder runs.
        context = recyclerView.getContext();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    /**
     *
     * Category View Holder create
     *
     * @param parent        - parent view
     * @param viewType      - view element type
     * @return              - view holder
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_music_category_element, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        bindCategoryViewHolder(holder, position);
    }
    /**
     *
     * The configuration of the category view
     *
     * @param holder        (in) - View Holder
     * @param position      (in) - Index of the element
     */
    public void bindCategoryViewHolder(final CategoryViewHolder holder, final int position) {
        holder.label.setText(categories.get(position));
        // Both sides use 60% of the screen height, so the cell is square: a 720 px tall screen
        // gives 432 x 432 px.
        float size = (float)(displayMetrics.heightPixels * 0.6);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) size, (int) size);
        // Params are replaced on every bind, which also resets any size a recycled view held.
        holder.rootView.setLayoutParams(params);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     *
     * The view holder list on Category
     *
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public View    rootView;
        TextView       label;


        CategoryViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.label = (TextView)rootView.findViewById(R.id.tv_category);

            // The listener field is read when the tap happens, so while it is null taps are
            // ignored.
            view.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {
                @Override
                public void onTap() {

                    if (listener != null) {
                        listener.onCategorySelected(CategoryViewHolder.this.getAdapterPosition());
                    }
                }

                @Override
                public void onLongPress() {

                }
            }));
        }
    }

}
