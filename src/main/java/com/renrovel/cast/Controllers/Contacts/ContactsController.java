package com.renrovel.cast.Controllers.Contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.CallLogEntry;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, favourites and recent calls from ContactManager: a tap calls the contact.
 * Opened with openFavoriteEditAction (the host hands the action in its arguments), a tap on a
 * contact adds it to the favourites or takes it out, and the favourites are saved.
 */
public class ContactsController extends BaseController {

    public static final String openFavoriteEditAction = "HCContactsControllerAction_OpenFavoriteEdit";
    public static final String ACTION_DISMISS = "HCContactsControllerAction_Dismiss";

    private ContactManager contactManager;
    private final List<CallContact> shown = new ArrayList<>();
    private RecyclerView list;
    private TabLayout tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.controller_contacts, container, false);
        contactManager = (ContactManager) HCApplication.instance.getDataContext().get(ContactManager.CONTACT_MANAGER_TAG);
        rootView.findViewById(R.id.button_back).setOnClickListener(v -> sendAction(ACTION_DISMISS));

        list = rootView.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ContactAdapter());

        tabs = rootView.findViewById(R.id.contact_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.favorites_header));
        tabs.addTab(tabs.newTab().setText(R.string.recent_header));
        tabs.addTab(tabs.newTab().setText(R.string.contacts));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });
        // The favourites editor picks from all contacts.
        if (isEditingFavorites()) {
            tabs.getTabAt(2).select();
        }
        showTab(tabs.getSelectedTabPosition());
        return rootView;
    }

    private boolean isEditingFavorites() {
        return getArguments() != null && openFavoriteEditAction.equals(getArguments().getString(HCCoreAppActivity.OPENED_BY_ARGUMENT));
    }

    private void showTab(int position) {
        shown.clear();
        if (contactManager != null) {
            if (position == 0) {
                shown.addAll(contactManager.getFavoriteContacts());
            } else if (position == 1) {
                for (CallLogEntry entry : contactManager.getRecentCalls()) {
                    shown.add(entry.getContact());
                }
            } else {
                shown.addAll(contactManager.getContacts());
            }
        }
        list.getAdapter().notifyDataSetChanged();
    }

    private void onContactClicked(CallContact contact) {
        if (isEditingFavorites()) {
            if (contactManager.getFavoriteContacts().contains(contact)) {
                contactManager.removeFavorite(contact.getPhone());
            } else {
                contactManager.addFavorite(contact);
            }
            contactManager.saveFavoriteContacts(contactManager.getFavoriteContacts());
            list.getAdapter().notifyDataSetChanged();
        } else {
            contactManager.incrementUsage(contact);
            contactManager.placeCall(contact.getPhone());
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contacts_row, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CallContact contact = shown.get(position);
            ((TextView) holder.itemView.findViewById(R.id.contact_name)).setText(contact.getDisplayName());
            ((TextView) holder.itemView.findViewById(R.id.contact_info)).setText(contact.getPhone());
            holder.itemView.setSelected(isEditingFavorites() && contactManager.getFavoriteContacts().contains(contact));
            holder.itemView.setOnClickListener(v -> onContactClicked(contact));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
