/*
 * Fills a RecyclerView with a favorites list: the first two rows are the home and work places,
 * looked up by subtype in the favoriteAddresses map, and they are followed by one row per entry of
 * the addresses list, so a list index equals the adapter position minus 2. Rows 0 and 1 use one
 * layout and holder, and later rows use another. Binding fills an icon, a label and an ETA text
 * computed from the geoLocator's current location. Taps and long presses on a row's main layout go
 * through TapFeedbackListener: a tap reports to the FavoriteActionListener, and a long press uses
 * FlipAnimation to turn the row over to a back side of actions. The flippedView field and each
 * row's view tag hold that flip, so the adapter can turn the last flipped row back before flipping
 * another, and a close button can reverse it.
 */
package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.cast.View.TapFeedbackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.Address;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are only compared with each other to pick a layout and holder: positions 0 and
     * 1 get viewTypeFavorite, and every later position gets viewTypeOther.
     */
    private final int viewTypeFavorite = 1001;
    private final int viewTypeOther = 2002;
    /**
     * Set when the adapter is attached; holder constructors pass it to TapFeedbackListener and
     * binding passes it to EtaFormatter, so both rely on onAttachedToRecyclerView having run
     * first.
     */
    private Context context;

    /**
     * Keyed by CloudAddress.AddressSubTypeHome and AddressSubTypeWork; a missing key makes the
     * matching row show the configure text, and a tap on that row calls configureHome or
     * configureWork.
     */
    private HashMap<String, Address> favoriteAddresses;
    /**
     * Backs rows from position 2 on, at index position - 2; the list passed in is kept as the same
     * reference, so the removals done by row actions also change the caller's list.
     */
    private List<Address> addresses;
    private FavoriteActionListener listener;
    /**
     * The item view most recently flipped by a long press; its tag holds the FlipAnimation used to
     * turn it back.
     */
    private View flippedView;
    private HWGeoLocator geoLocator;

    public FavoritesAdapter(HashMap<String, Address> favoriteAddresses,
                            List<Address> addresses,
                            FavoriteActionListener listener,
                            HWGeoLocator geoLocator) {
        this.favoriteAddresses = favoriteAddresses;
        this.addresses = addresses;
        this.listener = listener;
        this.geoLocator = geoLocator;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    public void setFavoriteAddresses(HashMap<String, Address> addresses) {
        this.favoriteAddresses = addresses;
        // A full refresh is needed because the home and work rows read the map only while binding.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // the first two rows are home and work
        if (position < 2)
            return viewTypeFavorite;
        else
            return viewTypeOther;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder holder;

        // Home and work rows inflate the favorite layout with FavoriteViewHolder; every other row
        // inflates the layout that carries the set-home, set-office and remove actions.
        if (viewType == viewTypeFavorite) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_geocoding_element_favorite, parent, false);

            holder = new FavoriteViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_geocoding_element_favorite_another, parent, false);

            holder = new AnotherFavoriteViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == viewTypeFavorite) {
            FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
            // A holder may be recycled from a flipped row, so each bind shows the front side and
            // hides the edit side again.
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            viewHolder.editDeleteLayout.setVisibility(View.GONE);
            if (position == 0) {
                // Position 0 is the home row: a stored address shows its ETA, and a missing one
                // shows the configure text instead.
                Address homeAddress = favoriteAddresses.get(CloudAddress.AddressSubTypeHome);
                viewHolder.icon.setImageResource(R.drawable.ic_home_white);
                viewHolder.placeName.setText(R.string.favorites_home);
                if (homeAddress == null) {
                    viewHolder.etaTime.setText(R.string.favorites_configure);
                } else {
                    viewHolder.etaTime.setText(EtaFormatter.formatEta(context, homeAddress, geoLocator.getCurrentLocation()));
                }
            } else if (position == 1) {
                // Position 1 mirrors the home row, using the work entry and icon.
                Address workAddress = favoriteAddresses.get(CloudAddress.AddressSubTypeWork);
                viewHolder.placeName.setText(R.string.favorites_work);
                viewHolder.icon.setImageResource(R.drawable.ic_work_white);
                if (workAddress == null) {
                    viewHolder.etaTime.setText(R.string.favorites_configure);
                } else {
                    viewHolder.etaTime.setText(EtaFormatter.formatEta(context, workAddress, geoLocator.getCurrentLocation()));
                }
            } else {
                viewHolder.placeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                Address element = addresses.get(position - 2);
                String name = element.getProperties().getStringForType(Address.AddressPropTypePlaceName) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypePlaceName);
                String streetName = element.getProperties().getStringForType(Address.AddressPropTypeStreet) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypeStreet);
                String buildNumber = element.getProperties().getStringForType(Address.AddressPropTypeBuildNumber) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypeBuildNumber);
                // With a name, the label shows name, street and build number on three lines; with
                // name and street only, it shows two lines; with a name but no street, the name
                // alone.
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(buildNumber))
                        viewHolder.placeName.setText(String.format(Locale.ROOT, "%s\n%s\n%s", name, streetName, buildNumber));
                    else {
                        if (!TextUtils.isEmpty(streetName))
                            viewHolder.placeName.setText(String.format(Locale.ROOT, "%s\n%s", name, streetName));
                        else
                            viewHolder.placeName.setText(name);
                    }
                } else {
                    viewHolder.placeName.setText(String.format(Locale.ROOT, "%s %s", streetName, buildNumber));
                }
                viewHolder.icon.setImageResource(R.drawable.icon_favorite_location);
                viewHolder.etaTime.setText(EtaFormatter.formatEta(context, element, geoLocator.getCurrentLocation()));
            }
        } else {
            AnotherFavoriteViewHolder viewHolder = (AnotherFavoriteViewHolder) holder;
            // The same reset for recycled rows, here hiding the home/work action side.
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            viewHolder.homeWorkLayout.setVisibility(View.GONE);
            if (position == 0) {
                Address homeAddress = favoriteAddresses.get(CloudAddress.AddressSubTypeHome);
                viewHolder.icon.setImageResource(R.drawable.ic_home_white);
                viewHolder.placeName.setText(R.string.favorites_home);
                if (homeAddress == null) {
                    viewHolder.etaTime.setText(R.string.favorites_configure);
                } else {
                    viewHolder.etaTime.setText(EtaFormatter.formatEta(context, homeAddress, geoLocator.getCurrentLocation()));
                }
            } else if (position == 1) {
                Address workAddress = favoriteAddresses.get(CloudAddress.AddressSubTypeWork);
                viewHolder.placeName.setText(R.string.favorites_work);
                viewHolder.icon.setImageResource(R.drawable.ic_work_white);
                if (workAddress == null) {
                    viewHolder.etaTime.setText(R.string.favorites_configure);
                } else {
                    viewHolder.etaTime.setText(EtaFormatter.formatEta(context, workAddress, geoLocator.getCurrentLocation()));
                }
            } else {
                viewHolder.placeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // Listed addresses sit two rows down, so position 2 reads addresses index 0 and
                // position 4 reads index 2.
                Address element = addresses.get(position - 2);
                // Missing properties become empty strings, so the label checks below only test for
                // emptiness.
                String name = element.getProperties().getStringForType(Address.AddressPropTypePlaceName) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypePlaceName);
                String streetName = element.getProperties().getStringForType(Address.AddressPropTypeStreet) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypeStreet);
                String buildNumber = element.getProperties().getStringForType(Address.AddressPropTypeBuildNumber) == null ? "" : element.getProperties().getStringForType(Address.AddressPropTypeBuildNumber);
                // Traced: name Cafe, street Main and number 5 give Cafe, Main and 5 on three
                // lines; Cafe and Main with no number give two lines, because the number appears
                // only together with both a name and a street.
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(buildNumber))
                        viewHolder.placeName.setText(String.format(Locale.ROOT, "%s\n%s\n%s", name, streetName, buildNumber));
                    else {
                        if (!TextUtils.isEmpty(streetName))
                            viewHolder.placeName.setText(String.format(Locale.ROOT, "%s\n%s", name, streetName));
                        else
                            viewHolder.placeName.setText(name);
                    }
                } else {
                    // Without a name, the street and build number are joined by one space, for
                    // example Main 5; a street with no number leaves a trailing space.
                    viewHolder.placeName.setText(String.format(Locale.ROOT, "%s %s", streetName, buildNumber));
                }
                viewHolder.icon.setImageResource(R.drawable.icon_favorite_location);
                // The ETA is recomputed from the locator's current location each time the row
                // binds.
                viewHolder.etaTime.setText(EtaFormatter.formatEta(context, element, geoLocator.getCurrentLocation()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per address: no addresses give 2 rows, and three addresses give
        // 5.
        return addresses.isEmpty() ? 2 : addresses.size() + 2;
    }

    /**
     * Holder for the home and work rows; the front shows the icon, label and ETA, and the back
     * holds the close, reconfigure and reset controls.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView placeName;
        TextView etaTime;

        View mainLayout;

        View editDeleteLayout;
        View editCloseButton;
        View reconfigLayout;
        View resetLayout;

        public FavoriteViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_geocoding_place);
            placeName = (TextView) itemView.findViewById(R.id.place_name);
            etaTime = (TextView) itemView.findViewById(R.id.eta_time);


            mainLayout = itemView.findViewById(R.id.main_layout);

            editDeleteLayout = itemView.findViewById(R.id.edit_delete_layout);

            // The callback reads the adapter position when the gesture happens, not when the
            // holder is built, so it stays correct after rows move.
            mainLayout.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {

                @Override
                public void onTap() {
                    // A row that is being removed or is not yet laid out has no position, so the
                    // tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // A tap on a configured home or work row opens it, and a tap on an unset one
                    // asks for it to be configured.
                    if (getAdapterPosition() == 0) {
                        if (favoriteAddresses.get(CloudAddress.AddressSubTypeHome) != null)
                            listener.openHome();
                        else
                            listener.configureHome();
                    } else if (getAdapterPosition() == 1) {
                        if (favoriteAddresses.get(CloudAddress.AddressSubTypeWork) != null)
                            listener.openWork();
                        else
                            listener.configureWork();
                    } else
                        listener.onFavoriteSelected(addresses.get(getAdapterPosition() - 2));
                }

                @Override
                public void onLongPress() {
                    // only a configured home or work row can be flipped to its edit side
                    if ((getAdapterPosition() == 0 && favoriteAddresses.get(CloudAddress.AddressSubTypeHome) != null)
                            || (getAdapterPosition() == 1 && favoriteAddresses.get(CloudAddress.AddressSubTypeWork) != null)) {
                        // Any other flipped row is first returned to its front side; then a new
                        // forward flip starts, and it is stored in the tag so the close button can
                        // reverse it.
                        flipBackView();
                        FlipAnimation animation = new FlipAnimation(mainLayout, editDeleteLayout);
                        itemView.setTag(animation);
                        itemView.startAnimation(animation);
                        flippedView = itemView;
                    }
                }
            }));

            mainLayout.setOnLongClickListener(this);

            editCloseButton = itemView.findViewById(R.id.edit_location_close_btn);
            editCloseButton.setOnClickListener(this);

            reconfigLayout = itemView.findViewById(R.id.reconfig_layout);
            reconfigLayout.setOnClickListener(this);

            resetLayout = itemView.findViewById(R.id.reset_layout);
            resetLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_location_close_btn: {
                    // The row flips back only while its back side is showing, that is, after the
                    // first flip has hidden the front; swapViews makes the stored animation run in
                    // reverse.
                    if (mainLayout.getVisibility() == View.GONE) {
                        FlipAnimation animation = (FlipAnimation) this.itemView.getTag();
                        animation.swapViews();
                        this.itemView.startAnimation((FlipAnimation) this.itemView.getTag());
                    }
                }
                break;
                case R.id.reconfig_layout: {
                    // Only rows 0 and 1 use this holder, so any position other than 0 is treated
                    // as work.
                    if (getAdapterPosition() == 0)
                        listener.configureHome();
                    else
                        listener.configureWork();
                }
                break;
                case R.id.reset_layout: {
                    if (getAdapterPosition() == 0)
                        listener.resetHome();
                    else
                        listener.resetWork();
                }
                break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed by this listener.
            return false;
        }
    }


    /**
     * Holder for listed addresses; its back side offers set as home, set as office, remove and
     * close.
     */
    public class AnotherFavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView placeName, etaTime;


        View mainLayout;

        View setHomeLayout;
        View setOfficeLayout;
        View homeWorkLayout;
        View removeLayout;

        View closeButton;


        public AnotherFavoriteViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_geocoding_place);
            placeName = (TextView) itemView.findViewById(R.id.place_name);
            etaTime = (TextView) itemView.findViewById(R.id.eta_time);

            mainLayout = itemView.findViewById(R.id.main_layout);

            setHomeLayout = itemView.findViewById(R.id.set_home_layout);
            setOfficeLayout = itemView.findViewById(R.id.set_office_layout);
            homeWorkLayout = itemView.findViewById(R.id.home_work_layout);
            removeLayout = itemView.findViewById(R.id.remove_from_favorite_layout);
            closeButton = itemView.findViewById(R.id.home_work_location_close_btn);

            mainLayout.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {

                @Override
                public void onTap() {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    listener.onFavoriteSelected(addresses.get(getAdapterPosition() - 2));
                }

                @Override
                public void onLongPress() {
                    // Unlike the home and work rows, any listed row can be flipped by a long
                    // press.
                    flipBackView();
                    FlipAnimation animation = new FlipAnimation(mainLayout, homeWorkLayout);
                    itemView.setTag(animation);
                    itemView.startAnimation(animation);
                    flippedView = itemView;
                }
            }));

            setHomeLayout.setOnClickListener(this);
            setOfficeLayout.setOnClickListener(this);
            removeLayout.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The address is resolved before any button is handled, so a row without a position
            // ignores every button, including close.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            Address element = addresses.get(getAdapterPosition() - 2);

            switch (v.getId()) {
                case R.id.set_home_layout: {
                    listener.setAsHome(element);
                    // After the listener receives the address, it leaves the list and the row is
                    // announced as removed at its current position, and the rows below shift up by
                    // one.
                    addresses.remove(element);
                    notifyItemRemoved(getAdapterPosition());
                }
                break;
                case R.id.set_office_layout: {
                    listener.setAsOffice(element);
                    addresses.remove(element);
                    notifyItemRemoved(getAdapterPosition());
                }
                break;
                case R.id.remove_from_favorite_layout: {
                    listener.removeFavorite(element);
                    addresses.remove(element);
                    notifyItemRemoved(getAdapterPosition());
                }
                break;
                case R.id.home_work_location_close_btn: {
                    // Reverses the flip stored at the long press; after swapViews, the next run
                    // hides the action side and shows the front again.
                    FlipAnimation animation = (FlipAnimation) itemView.getTag();
                    animation.swapViews();
                    itemView.startAnimation((FlipAnimation) itemView.getTag());
                }
                break;
            }
        }
    }


    // flips the previously flipped row back to its main side
    private void flipBackView() {
        // Checking the main layout's visibility means a row that is already back on its front side
        // is not flipped again.
        if (flippedView != null && flippedView.findViewById(R.id.main_layout).getVisibility() != View.VISIBLE) {
            FlipAnimation flipAnimation = (FlipAnimation) flippedView.getTag();
            flipAnimation.swapViews();
            if (flippedView != null)
                flippedView.startAnimation(flipAnimation);
        }
    }

    /**
     * Callbacks for the user's actions; the adapter chooses which one to call from the row
     * position and from whether home or work is set.
     */
    public interface FavoriteActionListener {
        void removeFavorite(Address address);

        void onFavoriteSelected(Address address);

        void openHome();

        void configureHome();

        void resetHome();

        void openWork();

        void configureWork();

        void resetWork();

        void setAsHome(Address element);
        void setAsOffice(Address element);

    }
}
