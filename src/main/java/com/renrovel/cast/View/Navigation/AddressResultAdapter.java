/*
 * Binds a list of Address values into rows that show a description and an ETA from the locator's
 * current position, and lets one row at a time turn over to reveal its option buttons. The turn is
 * a FlipAnimation started from the row's touch listener. That same animation object is kept in the
 * row view's tag, and the row view in pendingView, so a later long press elsewhere, the close
 * button or an option can play it back with swapViews. Taps and option choices go out through
 * OnAddressActionListener with the Address at the holder's current adapter position.
 */
package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.util.List;

import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.UIModels.jni.UIAddress;

/*
    Renders address search results
    A long press flips an item to options for setting that location as home, office or favorite
 */
public class AddressResultAdapter extends RecyclerView.Adapter<AddressResultAdapter.AddressViewHolder> {

    /**
     * Callbacks for row actions; every method receives the Address found in the current list at
     * the row's adapter position.
     */
    public interface OnAddressActionListener {
        void onAddressClick(Address address);

        void setAsHome(Address address);

        void setAsOffice(Address address);

        void onSetFavorite(Address address);
    }

    private Context context;
    private OnAddressActionListener listener;
    private List<Address> addresses;
    /**
     * Row view currently turned to its options, or null; at most one row stays turned because a
     * new long press first turns this one back.
     */
    private View pendingView;
    private HWGeoLocator locator;

    /**
     * Keeps the given list reference; context stays null until onAttachedToRecyclerView runs, and
     * both the ETA text and new holders read it.
     */
    public AddressResultAdapter(List<Address> addresses, OnAddressActionListener onAddressActionListener, HWGeoLocator locator){
        this.addresses = addresses;
        this.listener = onAddressActionListener;
        this.locator = locator;
    }

    /**
     * Replaces the list and rebinds every row through notifyDataSetChanged; a null list shows zero
     * rows.
     */
    public void setAddresses(List<Address> addresses){
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindAddressViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return addresses != null ? addresses.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        context = recyclerView.getContext();
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_geocoding_element, parent, false);
        return new AddressViewHolder(view);
    }

    public void bindAddressViewHolder(final AddressViewHolder holder, int position) {
        Address address = addresses.get(position);
        String description = UIAddress.getDescriptionWithIgnoreAddressType(address, false);
        holder.contextText.setText(description);
        // The ETA is worked out against the locator's current location at bind time, so it
        // refreshes only when the row is bound again.
        String eta = EtaFormatter.formatEta(context, address, locator.getCurrentLocation());
        holder.etaText.setText(eta);
        // A recycled view is shown unflipped, with its options hidden.
        holder.itemView.clearAnimation();
        holder.mainLayout.setVisibility(View.VISIBLE);
        holder.homeWorkLayout.setVisibility(View.GONE);
        // The bound view has just been reset to its front, so it no longer counts as turned;
        // keeping it here would make dismissPendingItem turn a row that already shows its front.
        if (pendingView == holder.itemView) {
            pendingView = null;
        }
    }

    private void dismissPendingItem(){
        // Acts only while the pending row's main layout is hidden, that is while it is still
        // turned; swapViews on its stored animation reverses the direction before it is started
        // again.
        if(pendingView != null && pendingView.findViewById(R.id.main_layout).getVisibility() != View.VISIBLE){
            FlipAnimation flipAnimation = (FlipAnimation) pendingView.getTag();
            flipAnimation.swapViews();
            if(pendingView != null) {
                pendingView.startAnimation(flipAnimation);
            }
        }
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView contextText;
        TextView placeNameText;
        TextView etaText;
        View mainLayout;
        View homeWorkLayout;
        View closeButton;
        View setHomeLayout;
        View setOfficeLayout;
        View setFavoriteLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.main_layout);
            homeWorkLayout = itemView.findViewById(R.id.home_work_layout);
            contextText = (TextView) itemView.findViewById(R.id.geocoding_result_context);
            placeNameText = (TextView) itemView.findViewById(R.id.place_name);
            etaText = (TextView) itemView.findViewById(R.id.eta_time);
            // Taps and long presses on the front face arrive through TapFeedbackListener, built
            // with the context that was set on attach.
            mainLayout.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {
                @Override
                public void onTap() {
                    // A holder whose item was removed or is not yet laid out has no adapter
                    // position, so the tap is dropped instead of indexing the list with
                    // NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    listener.onAddressClick(addresses.get(getAdapterPosition()));
                }

                @Override
                public void onLongPress() {
                    // Turns any other row back first, then starts a new animation for this row and
                    // records it in the tag and in pendingView so it can be reversed later.
                    dismissPendingItem();
                    FlipAnimation flipAnimation = new FlipAnimation(mainLayout, homeWorkLayout);
                    itemView.startAnimation(flipAnimation);
                    itemView.setTag(flipAnimation);
                    pendingView = itemView;
                }
            }));
            // This listener only consumes the long click by returning true; the turn itself comes
            // from onLongPress above.
            mainLayout.setOnLongClickListener(this);
            closeButton = itemView.findViewById(R.id.home_work_location_close_btn);
            closeButton.setOnClickListener(this);

            setHomeLayout = itemView.findViewById(R.id.set_home_layout);
            setOfficeLayout = itemView.findViewById(R.id.set_office_layout);
            setFavoriteLayout = itemView.findViewById(R.id.set_favorite_layout);

            setHomeLayout.setOnClickListener(this);
            setOfficeLayout.setOnClickListener(this);
            setFavoriteLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.home_work_location_close_btn:
                case R.id.main_layout:
                    // The close button turns the row back only while the front is hidden, so a
                    // second click does not reverse it again.
                    if (mainLayout.getVisibility() == View.GONE) {
                        animateOutMenu(itemView);
                    }
                    break;
                // Each option turns the row back and then reports the Address at the row's adapter
                // position.
                case R.id.set_home_layout:
                    animateOutMenu(itemView);
                    listener.setAsHome(addresses.get(getAdapterPosition()));
                    break;
                case R.id.set_office_layout:
                    animateOutMenu(itemView);
                    listener.setAsOffice(addresses.get(getAdapterPosition()));
                    break;
                case R.id.set_favorite_layout:
                    animateOutMenu(itemView);
                    listener.onSetFavorite(addresses.get(getAdapterPosition()));
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

        private void animateOutMenu(View v) {
            ((FlipAnimation) v.getTag()).swapViews();
            v.startAnimation((FlipAnimation) v.getTag());
        }
    }
}
