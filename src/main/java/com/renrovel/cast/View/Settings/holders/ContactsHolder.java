/*
 * Shows the favourite contacts from a ContactManager as a horizontal strip in a settings row,
 * which can be reordered by dragging. bind reads the auto-order flag from the property record and
 * builds a ContactsAdapter over the manager's favourites. It then attaches an ItemTouchHelper
 * whose callback allows long-press drags only when auto order is off. A drag runs
 * ItemMoveCallback.onMove, which has the adapter reorder its list, animate the move and report the
 * positions to the manager as its ContactOrderListener.
 */
package com.renrovel.cast.View.Settings.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Calls.ContactOrderListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.Contacts.ContactViewHolder.ContactActionListener;
import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class ContactsHolder extends SettingHolder {
    private HWPropertyRecord propertyRecord;
    private ContactManager phoneManager;
    private AddButtonListener delegate;
    private ContactsAdapter adapter;
    private RecyclerView recyclerView;
    private ItemMoveCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;
    private Context context;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_contacts_layout;
    }

    public ContactsHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void bind(Map args) {
        // All three entries come from the argument map by key; "phone_manager" and "property" are
        // dereferenced below without null checks, while "delegate" may be absent.
        phoneManager = (ContactManager) args.get("phone_manager");
        propertyRecord = (HWPropertyRecord)args.get("property");
        delegate = (AddButtonListener) args.get("delegate");

        // When auto order is on, manual dragging is turned off, which is why the flag is negated
        // before it reaches the move callback.
        boolean isAutoOrder = propertyRecord.getBooleanValue();
        Log.d("TAG", "autoOrder = " + isAutoOrder);

        // The adapter keeps this very list and swaps its elements in place during drags.
        List<CallContact> items = phoneManager.getFavoriteContacts();
        Log.d("TAG", "items count = " + items.size());

        recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The layout is horizontal and not reversed, so position 0 sits at the leading edge.
        // setHasFixedSize tells the RecyclerView that changes to its items do not alter its own
        // size.
        recyclerView.setLayoutManager(new LinearLayoutManager(HCApplication.appContext, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is built on every bind; the move callback is created once and is handed
        // each new adapter, so later drags reorder the list that is shown.
        adapter = new ContactsAdapter(items, phoneManager);
        recyclerView.setAdapter(adapter);
        if (touchCallback == null) {
            touchCallback = new ItemMoveCallback(adapter, !isAutoOrder);
        }
        touchCallback.moveListener = adapter;

        // Runs on every bind, including when the callback already existed, so a changed auto-order
        // setting takes effect on rebind.
        touchCallback.setMoveItemEnabled(!isAutoOrder);

        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(touchCallback);
        }
        // The helper is kept across binds and attached to this holder's RecyclerView each time.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        HWButton addButton = (HWButton)itemView.findViewById(R.id.add_button);
        // With no favourites the strip is hidden and the button offers to add them; otherwise the
        // strip shows and the button switches to editing.
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            addButton.setText(R.string.edit_favorites_button);
        } else {
            recyclerView.setVisibility(View.GONE);
            addButton.setText(R.string.add_favorites_button);
        }

        // The listener reads the delegate field at click time, so it uses whichever delegate the
        // latest bind stored, and does nothing when that is null.
        addButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onAddButtonClick();
            }
        });

    }

    /**
     * Passed in under the "delegate" key; called when the add/edit button is clicked.
     */
    public interface AddButtonListener {
        void onAddButtonClick();
    }

    /**
     * Lets the move callback drive the adapter without knowing its type; returning true tells
     * ItemTouchHelper the move was applied.
     */
    private interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Static, so it holds no reference to the enclosing holder; it renders each CallContact with
     * ContactViewHolder and applies drag moves to its list.
     */
    private static class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements ItemMoveListener {
        private List<CallContact> contacts;
        /**
         * Receives every completed move as a from/to position pair; ContactsHolder passes its
         * ContactManager here.
         */
        private final ContactOrderListener orderListener;

        public ContactsAdapter(List<CallContact> items, ContactOrderListener listener) {
            contacts = items;
            orderListener = listener;
        }

        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.holder_contacts_item_layout, viewGroup, false);

            return new ContactViewHolder(v);
        }

        /**
         * When a recycled row shows a BitmapDrawable, its bitmap is recycled to free its pixel
         * memory. Any exception, such as a ClassCastException for another drawable type, is
         * swallowed.
         */
        public void onViewRecycled(ContactViewHolder holder) {
            super.onViewRecycled(holder);
            // recycle the icon bitmap
            if (holder.iconView.getDrawable() != null) {
                try {
                    ((BitmapDrawable)holder.iconView.getDrawable()).getBitmap().recycle();
                } catch (Exception ex) {

                }
            }
        }

        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            holder.bind(contacts.get(position));
        }

        @Override
        public int getItemCount() {
            return contacts != null ? contacts.size() : 0;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // The list is walked one neighbour swap at a time so that the item ends up at
            // toPosition. The size guards keep every swap inside the list.
            if (fromPosition < toPosition) {
                // Moving from 1 to 3 in [A, B, C, D] swaps 1 with 2 to give [A, C, B, D], then 2
                // with 3 to give [A, C, D, B], so B lands at 3 and C and D each shift back one.
                for (int i = fromPosition; i < toPosition; i++) {
                    if (contacts.size() > i + 1) {
                        Collections.swap(contacts, i, i + 1);
                    }
                }
            } else {
                // Moving from 3 to 1 in [A, B, C, D] swaps 3 with 2, then 2 with 1, giving [A, D,
                // B, C].
                for (int i = fromPosition; i > toPosition; i--) {
                    if (contacts.size() > i) {
                        if (i - 1 >= 0) {
                            Collections.swap(contacts, i, i - 1);
                        }
                    }
                }
            }

            Log.d("TAG", "from: " + fromPosition + ", to:" + toPosition);

            // The list is changed first, then the adapter animates the single move, then the same
            // positions are passed to the order listener.
            notifyItemMoved(fromPosition, toPosition);
            orderListener.onOrderChanged(fromPosition, toPosition);

            return true;
        }

    }

    /**
     * This is an inner class rather than a static one; ContactsHolder writes its private
     * moveListener directly on each bind to point it at the newest adapter.
     */
    private class ItemMoveCallback extends ItemTouchHelper.Callback {

        private ItemMoveListener moveListener;
        private boolean moveEnabled;

        public ItemMoveCallback(ItemMoveListener listener, boolean enabled) {
            moveListener = listener;
            moveEnabled = enabled;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            Log.d("TAG", "isLongPressDragEnabled = " + moveEnabled);
            return moveEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag left/right, no swipe
            final int dragFlags = 12;
            final int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            Log.d("TAG", "onMove");
            boolean res = false;
            if (moveEnabled) {
                Log.d("TAG", "onMove isMoveItemEnabled = true");
                res = moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }
            return res;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        public void setMoveItemEnabled(boolean enabled) {
            Log.d("TAG", "isMoveItemEnabled = " + enabled);
            moveEnabled = enabled;
        }
    }

    /**
     * Renders one contact: a photo when one exists, else initials or a default icon, plus name and
     * info lines.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView infoText;
        private View accountIconLayout;
        private TextView shortNameText;
        private ImageView defaultIcon;
        private boolean selected = false;
        private CallContact contact;
        private Context context;

        float startX = 0.0f;
        float startY = 0.0f;
        boolean dragging = false;

        public ContactViewHolder(View v) {
            super(v);
            context = v.getContext();
        }

        public CallContact getContact() { return contact; }

        /**
         * Views are looked up again on every bind; onViewRecycled relies on iconView being set,
         * which holds once a row has been bound.
         */
        public void bind(CallContact value) {
            iconView = (ImageView)itemView.findViewById(R.id.contact_icon_view);
            nameText = (TextView)itemView.findViewById(R.id.contact_name);
            infoText = (TextView)itemView.findViewById(R.id.contact_info);
            accountIconLayout = itemView.findViewById(R.id.account_icon_layout);
            shortNameText = (TextView)itemView.findViewById(R.id.contact_name_short);
            defaultIcon = (ImageView)itemView.findViewById(R.id.contact_icon);
            
            displayContact(value);
        }

        public void displayContact(CallContact value) {
            contact = value;
            // With a photo, only iconView is shown; without one, showInitials picks between the
            // initials text and the default icon.
            Bitmap contactBitmap = value.getPhoto(context);
            if (contactBitmap != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageBitmap(contactBitmap);
                shortNameText.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.GONE);
            } else {
                showInitials(value);
            }

            // Set contact name
            if (value.firstName == null || value.firstName.equals("")) {
                nameText.setText(value.getDisplayName());
            }
            else {
                // Non-breaking spaces become spaces and every space then becomes a line break, so
                // a first name such as "Mary Ann" shows on two lines. trim drops leading or
                // trailing breaks, so " Ann " becomes "Ann".
                nameText.setText(value.firstName.replace('\u00A0', ' ').replace(' ', '\n').trim());
                infoText.setText(value.getDisplayName());
            }

        }

        public void toggleSelection(ContactActionListener listener) {
            // Either way both label views end up visible, since showLabels does not depend on the
            // flag.
            selected = !selected;
            showLabels();
        }

        public void resetSelection() {
            if (selected) {
                selected = false;
                showLabels();
            }
        }

        private void showLabels() {
            nameText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
        }

        /**
         * An empty or null first name falls back to the default icon with no text. Otherwise the
         * initials are the first letter of the first name plus, when the last name is present and
         * non-empty, its first letter, both upper-cased; "ann" and "lee" give "AL".
         */
        private void showInitials(CallContact contact) {
            if (contact.firstName == null || contact.firstName.equals("")) {
                iconView.setVisibility(View.GONE);
                shortNameText.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.VISIBLE);
            }
            else {
                iconView.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.GONE);
                shortNameText.setVisibility(View.VISIBLE);
                String name = contact.firstName;
                if (name != null && contact.lastName != null) {
                    name = contact.firstName.concat(contact.lastName);
                }

                if (name != null) {
                    String initials = "";
                    initials = initials.concat(contact.firstName.substring(0, 1).toUpperCase());
                    if (contact.lastName != null && !contact.lastName.equals("")) {
                        initials = initials.concat(contact.lastName.substring(0, 1).toUpperCase());
                    }

                    shortNameText.setText(initials);
                    shortNameText.setTextSize(40);
                }
            }
        }

    }
}
