/*
 * Fills one list cell from a CallContact, showing either the contact's photo or capitalised
 * initials in the same spot, with the first name and display name below. The constructor looks up
 * every child view once, and bind fills them for each contact. resize and setAccentColor restyle
 * the same cell afterwards.
 */
package com.renrovel.cast.View.Contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public View itemView;

    public TextView sectionHeader;

    public ImageView iconView;
    public TextView nameView;
    public TextView infoView;
    public TextView shortNameView;

    public RelativeLayout containerLayout;

    public AccountViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        sectionHeader = (TextView)itemView.findViewById(R.id.account_section_header);
        iconView = (ImageView)itemView.findViewById(R.id.account_icon_view);
        nameView = (TextView)itemView.findViewById(R.id.account_name);
        infoView = (TextView)itemView.findViewById(R.id.account_addition_info);
        shortNameView = (TextView)itemView.findViewById(R.id.account_name_short);

        containerLayout = (RelativeLayout)itemView.findViewById(R.id.relativeLayout);
    }

    /**
     * Makes the cell a fixed 240 dp square whatever the screen size, so at density 2.0 each side
     * is 480 px. The screenWidth and screenHeight arguments play no part in the result.
     */
    public void resize(int screenWidth, int screenHeight, float density) {
        int sideSize = (int)(240 * density);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(sideSize, sideSize);

        applyLayoutParams(layoutParams);
    }

    /**
     * Replaces the cell's layout params as a whole, so margins or rules set earlier on itemView
     * are not kept.
     */
    public void applyLayoutParams(RelativeLayout.LayoutParams params) {
        this.itemView.setLayoutParams(params);
    }

    /**
     * getIcon is called once, and that bitmap both updates the hasIcon flag and decides between
     * photo and initials.
     */
    public void bind(Context context, CallContact account) {
        Bitmap icon = account.getIcon(context);

        // Only contacts without an icon are checked again: hasIcon is set once the contact has a
        // photo.
        if (!account.hasIcon()) {
            if (icon != null) {
                account.setHasIcon(true);
            } else
                account.setHasIcon(false);
        }

        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            shortNameView.setVisibility(View.INVISIBLE);
            iconView.setImageBitmap(icon);
        } else {
            shortNameView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);

            // fullName stays null when firstName is null, even if lastName is set, and that sends
            // control to the placeholder image below.
            String fullName = account.firstName;
            if (fullName != null && account.lastName != null)
                fullName = fullName.concat(account.lastName);

            String shortName = "";

            if (fullName != null) {
                // The initials come from the first letter of firstName plus the first letter of
                // lastName, when lastName is present. An empty firstName contributes no letter.
                if (!account.firstName.isEmpty())
                    shortName = shortName.concat(account.firstName.substring(0, 1).toUpperCase());
                // For example, firstName "anna" with lastName "berg" gives "AB", and with lastName
                // null or empty it gives "A".
                if (account.lastName != null && !account.lastName.equals(""))
                    shortName = shortName.concat(account.lastName.substring(0, 1).toUpperCase());
                shortNameView.setText(shortName);
            }
            else iconView.setImageResource(R.drawable.ic_unknown_human);
        }

        nameView.setText(account.firstName);
        infoView.setText(account.getDisplayName());
    }

    /**
     * iconView must be a CircleImageView in the layout, or these casts throw ClassCastException.
     * The 20 px border takes the same color as the initials text.
     */
    public void setAccentColor(int color) {
        shortNameView.setTextColor(color);

        ((CircleImageView)iconView).setBorderWidth(20);
        ((CircleImageView)iconView).setBorderColor(color);
    }
}
