/*
 * Shows a contact in a cell with either its photo or a round letter tile, and on request slides
 * out call and message buttons for it. toggleActions flips the cell between collapsed and
 * expanded. It keeps the ContactActionListener only while the cell is expanded, so button clicks
 * reach the listener only then. collapse closes the cell from outside. animateActions does the
 * motion: on expand the call button slides out from the icon, and when that ends the message
 * button follows from the call button's position; on collapse both buttons are hidden at once.
 * getContact returns the contact from the last bind so the listener can tell which one was tapped.
 */
package com.renrovel.cast.View.Contacts;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    private CallContact contact;

    public ImageView iconView;

    private TextView nameView;
    private TextView infoView;
    private View iconLayout;

    private TextView shortNameView;
    private ImageView largeIconView;

    private Button callButton;
    private Button messageButton;

    /**
     * True while the action buttons are shown; only toggleActions and collapse change it.
     */
    private boolean expanded = false;

    /**
     * Resting x positions of the two buttons, read from layout on the first animation; zero means
     * not yet captured.
     */
    float callX = 0;
    float messageX = 0;

    /**
     * Set when the call button's slide is cancelled, so its end callback snaps both buttons into
     * place instead of starting the second slide.
     */
    boolean animationCancelled = false;

    public interface ContactActionListener {
        void onCallClick(ContactViewHolder holder);
        void onMessageClick(ContactViewHolder holder);
    }

    private ContactActionListener accountHolder;

    private Context context;

    public ContactViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        iconView = (ImageView)itemView.findViewById(R.id.contact_icon_view);
        nameView = (TextView)itemView.findViewById(R.id.contact_name);
        infoView = (TextView)itemView.findViewById(R.id.contact_info);

        iconLayout = itemView.findViewById(R.id.account_icon_layout);
        shortNameView = (TextView)itemView.findViewById(R.id.contact_name_short);
        largeIconView = (ImageView)itemView.findViewById(R.id.contact_icon);

        callButton = (Button)itemView.findViewById(R.id.contact_button_call);
        messageButton = (Button)itemView.findViewById(R.id.contact_button_message);

        callButton.setVisibility(View.INVISIBLE);
        messageButton.setVisibility(View.INVISIBLE);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded only while a listener is set, and toggleActions sets one
                // only when expanding.
                if (accountHolder != null)
                    accountHolder.onCallClick(ContactViewHolder.this);
            }
        });


        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountHolder != null)
                    accountHolder.onMessageClick(ContactViewHolder.this);
            }
        });
    }

    public CallContact getContact() {
        return contact;
    }

    public void bind(CallContact account) {
        this.contact = account;

        Bitmap icon = account.getIcon(context);
        if (icon != null) {
            iconView.setImageBitmap(icon);

            iconView.setVisibility(View.VISIBLE);
            shortNameView.setVisibility(View.GONE);
            largeIconView.setVisibility(View.GONE);
        } else showLetterIcon(account);

        if (account.firstName != null && !account.firstName.equals("")) {
            // Each space, including a non-breaking one, becomes a line break, so "Mary Ann" shows
            // as "Mary" above "Ann". trim drops the breaks that came from leading or trailing
            // spaces.
            nameView.setText(account.firstName.replace('\u00A0', ' ').replace(' ', '\n').trim());
        } else {
            nameView.setText(account.getDisplayName());
        }
    }

    /**
     * Turns the cell into the "add to favorites" item.
     */
    public void showAddButton() {
        iconView.setVisibility(View.VISIBLE);
        largeIconView.setVisibility(View.INVISIBLE);
        shortNameView.setVisibility(View.INVISIBLE);
        infoView.setVisibility(View.GONE);

        iconView.setImageResource(R.drawable.ic_add_white);

        Context context = HCApplication.instance.getBaseContext();

        int unscaledSize = 14;
        // The value is already converted to pixels, so it is passed to setTextSize as pixels.
        int scaledSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, unscaledSize, context.getResources().getDisplayMetrics());

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
        nameView.setText(R.string.contact_add_favorites);
    }

    /**
     * Toggle actions
     */
    public void toggleActions(ContactActionListener holder) {
        // Each call flips the state, so two calls in a row expand and then collapse; the listener
        // passed on the collapsing call is not kept.
        this.expanded = !this.expanded;

        if (expanded)
        {
            this.accountHolder = holder;
        }
        else this.accountHolder = null;

        animateActions();
    }

    /**
     * Does nothing when already collapsed, so it can be called on every cell without restarting an
     * animation.
     */
    public void collapse() {
        if (this.expanded) {
            this.expanded = false;
            animateActions();
        }
    }

    private void animateActions() {
        if (callX == 0)
            callX = callButton.getX();
        if (messageX == 0)
            messageX = messageButton.getX();

        if (expanded)
        {
            nameView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);

            // Stacking the icon above call above message makes each button seem to slide out from
            // under the view it starts behind.
            iconLayout.setZ(3.0f);
            callButton.setZ(2.0f);
            messageButton.setZ(1.0f);

            callButton.setVisibility(View.VISIBLE);

            // The call button jumps to the icon's x and then moves linearly to its resting x over
            // 150 ms.
            callButton.setX(iconLayout.getX());
            // Reset before each expand so a cancellation from an earlier run does not skip the
            // message button's slide.
            animationCancelled = false;
            callButton.animate().setDuration(150).x(callX).setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            animationCancelled = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Also runs after a cancellation; the message button starts from
                            // wherever the call button stopped.
                            messageButton.setX(callButton.getX());
                            messageButton.setVisibility(View.VISIBLE);

                            if (!animationCancelled) {
                                messageButton.animate().setDuration(150).x(messageX).setInterpolator(new LinearInterpolator()).start();
                            } else {
                                callButton.setX(callX);
                                messageButton.setX(messageX);
                            }
                        }
                    }).start();
        }
        else {
            nameView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);

            // Cancelling a running slide still fires its end callback, which can make the message
            // button visible again, so both buttons are hidden only after the cancels.
            callButton.animate().cancel();
            messageButton.animate().cancel();

            callButton.setVisibility(View.INVISIBLE);
            messageButton.setVisibility(View.INVISIBLE);

            // collapse reaches here without going through toggleActions, so the listener is
            // cleared here too.
            this.accountHolder = null;
        }
    }

    private void showLetterIcon(CallContact account) {
        // With no first name there is no letter to draw, so the generic large icon is shown
        // instead.
        if (account.firstName == null || account.firstName.equals("")) {
            iconView.setVisibility(View.GONE);
            shortNameView.setVisibility(View.GONE);
            largeIconView.setVisibility(View.VISIBLE);
        } else {
            largeIconView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);

            // The font is loaded from the app's assets on every call to this method.
            Resources resources = HCApplication.instance.getBaseContext().getResources();
            Typeface renrovelTypeface = Typeface.createFromAsset(resources.getAssets(), "Renrovel.ttf");

            // A round 400 by 400 tile with the first character of firstName in bold white.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .width(400)
                    .height(400)
                    .useFont(renrovelTypeface)
                    .bold()
                    .endConfig()
                    .round()
                    .build(account.firstName.substring(0, 1), 0);
            iconView.setImageDrawable(drawable);
        }
    }
}
