/*
 * Feeds a RecyclerView with settings rows, each a SettingsItem that pairs a parameter map with the
 * holder class that should display it. Items are only appended, through addItem, which also tells
 * the RecyclerView about the new last position. When the RecyclerView asks for a view type,
 * getTypeIndex turns the item's holder class into a fixed index. createHolder turns that index
 * back into a holder by inflating that class's layout, and binding then hands the item's map to
 * the holder. The two index tables must stay in step, or a row gets the wrong holder.
 */
package com.renrovel.cast.View.Settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrovel.cast.View.Settings.holders.AutoOrderHolder;
import com.renrovel.cast.View.Settings.holders.BrightnessHolder;
import com.renrovel.cast.View.Settings.holders.ContactsHolder;
import com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder;
import com.renrovel.cast.View.Settings.holders.EngineTypeHolder;
import com.renrovel.cast.View.Settings.holders.ExternalScreenHolder;
import com.renrovel.cast.View.Settings.holders.FooterInfoHolder;
import com.renrovel.cast.View.Settings.holders.FuelCostHolder;
import com.renrovel.cast.View.Settings.holders.FuelEconomyHolder;
import com.renrovel.cast.View.Settings.holders.GestureControlHolder;
import com.renrovel.cast.View.Settings.holders.HeaderHolder;
import com.renrovel.cast.View.Settings.holders.MeasureTypeHolder;
import com.renrovel.cast.View.Settings.holders.MessagesHolder;
import com.renrovel.cast.View.Settings.holders.MusicAppHolder;
import com.renrovel.cast.View.Settings.holders.NavigationAppHolder;
import com.renrovel.cast.View.Settings.holders.PushSettingsHolder;
import com.renrovel.cast.View.Settings.holders.SettingHolder;
import com.renrovel.cast.View.Settings.holders.VehicleTypeHolder;
import com.renrovel.cast.View.Settings.holders.VoiceAssistHolder;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter
{
    /**
     * Rows in display order, so position n in the RecyclerView is items.get(n). Nothing here
     * removes or reorders entries, so positions handed out by addItem stay valid.
     */
    private List<SettingsItem> items = new ArrayList<>();

    /**
     * The viewType received here is the index from getItemViewType, so creation is delegated to
     * the index switch in createHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * Every holder createHolder can build extends SettingHolder, so the cast holds. The item's map
     * is passed whole and each holder reads only the keys it knows, such as "property" or
     * "TitleKey". RecyclerView reuses holders, so bind may run many times on one holder with
     * different maps.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SettingsItem item = items.get(position);
        SettingHolder holderView = (SettingHolder) holder;
        holderView.bind(item.getParams());
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Appends at the end and notifies just that position: with two items already present, the new
     * one lands at index 2 and notifyItemInserted(2) is sent.
     */
    public void addItem(SettingsItem item)
    {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Derives the type from the item's holder class alone, so all items of one class share a view
     * type and can reuse each other's holders; the parameter map plays no part.
     */
    @Override
    public int getItemViewType(int position)
    {
        SettingsItem item = items.get(position);
        return getTypeIndex(item.getViewClass());
    }

    /**
     * Maps a holder class to its view type by testing the classes in order and returning the first
     * match, so a class listed twice always gets the earlier index; FooterInfoHolder, for example,
     * yields 2. A class not listed yields -1. MusicAppHolder.class fails the first ten tests and
     * returns 10, which case 10 in createHolder turns back into a MusicAppHolder.
     */
    private int getTypeIndex(Class<? extends SettingHolder> holderClass)
    {
        return holderClass.equals(HeaderHolder.class) ? 0 :
                holderClass.equals(BrightnessHolder.class) ? 1 :
                        holderClass.equals(FooterInfoHolder.class) ? 2 :
                                holderClass.equals(EngineTypeHolder.class) ? 3 :
                                        holderClass.equals(FuelEconomyHolder.class) ? 4 :
                                                holderClass.equals(VehicleTypeHolder.class) ? 5 :
                                                        holderClass.equals(GestureControlHolder.class) ? 6 :
                                                                holderClass.equals(FuelCostHolder.class) ? 7 :
                                                                        holderClass.equals(MeasureTypeHolder.class) ? 8 :
                                                                                holderClass.equals(NavigationAppHolder.class) ? 9 :
                                                                                        holderClass.equals(MusicAppHolder.class) ? 10 :
                                                                                                holderClass.equals(MessagesHolder.class) ? 11 :
                                                                                                        holderClass.equals(FooterInfoHolder.class) ? 12 :
                                                                                                                holderClass.equals(DashboardWidgetHolder.class) ? 13 :
                                                                                                                        holderClass.equals(ContactsHolder.class) ? 14 :
                                                                                                                                holderClass.equals(AutoOrderHolder.class) ? 15 :
                                                                                                                                        holderClass.equals(ExternalScreenHolder.class) ? 16 :
                                                                                                                                                holderClass.equals(PushSettingsHolder.class) ? 17 :
                                                                                                                                                        holderClass.equals(VoiceAssistHolder.class) ? 18 : -1;

    }

    /**
     * Inflates the layout that the chosen holder class reports through its static layout method
     * (getLayoutId, getLayoutResId or getLayout, depending on the class) and wraps it in that
     * holder. Inflating with the parent but attachToRoot false gives the row the parent's layout
     * parameters while leaving the attaching to RecyclerView. A viewType with no case, such as -1
     * from an unlisted class, leaves holder null, and null is returned.
     */
    private SettingHolder createHolder(ViewGroup parent, int viewType)
    {
        SettingHolder holder = null;
        switch (viewType)
        {
            case 0:
                holder = new HeaderHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(HeaderHolder.getLayoutId(), parent, false));
                break;
            case 1:
                holder = new BrightnessHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(BrightnessHolder.getLayoutResId(), parent, false));
                break;
            case 2:
                holder = new FooterInfoHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(FooterInfoHolder.getLayoutResId(), parent, false));
                break;
            case 3:
                holder = new EngineTypeHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(EngineTypeHolder.getLayoutResId(), parent, false));
                break;
            case 4:
                holder = new FuelEconomyHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(FuelEconomyHolder.getLayout(), parent, false));
                break;
            case 5:
                holder = new VehicleTypeHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(VehicleTypeHolder.getLayout(), parent, false));
                break;
            case 6:
                holder = new GestureControlHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(GestureControlHolder.getLayoutId(), parent, false));
                break;
            case 7:
                holder = new FuelCostHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(FuelCostHolder.getLayout(), parent, false));
                break;
            case 8:
                holder = new MeasureTypeHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(MeasureTypeHolder.getLayoutId(), parent, false));
                break;
            case 9:
                holder = new NavigationAppHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(NavigationAppHolder.getLayoutId(), parent, false));
                break;
            case 10:
                holder = new MusicAppHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(MusicAppHolder.getLayoutId(), parent, false));
                break;
            case 11:
                holder = new MessagesHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(MessagesHolder.getLayoutId(), parent, false));
                break;
            // Builds the same holder from the same layout as case 2.
            case 12:
                holder = new FooterInfoHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(FooterInfoHolder.getLayoutResId(), parent, false));
                break;
            case 13:
                holder = new DashboardWidgetHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(DashboardWidgetHolder.getLayoutResId(), parent, false));
                break;
            case 14:
                holder = new ContactsHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(ContactsHolder.getLayout(), parent, false));
                break;
            case 15:
                holder = new AutoOrderHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(AutoOrderHolder.getLayout(), parent, false));
                break;
            case 16:
                holder = new ExternalScreenHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(ExternalScreenHolder.getLayoutResId(), parent, false));
                break;
            case 17:
                holder = new PushSettingsHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(PushSettingsHolder.getLayoutId(), parent, false));
                break;
            case 18:
                holder = new VoiceAssistHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(VoiceAssistHolder.getLayout(), parent, false));
                break;

        }
        return holder;
    }
}
