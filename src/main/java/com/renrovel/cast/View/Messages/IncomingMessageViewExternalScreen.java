/*
 * Single-message card for an external screen. bindNotification fills in the sender's name and
 * picks an avatar, and three state methods switch the status slot between an incoming-message
 * image, an animated check mark and a voice icon, with exactly one visible after each call. The
 * layout is inflated without a parent and then added to fill this view, and initViews caches its
 * child views for these methods.
 */
package com.renrovel.cast.View.Messages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingMessageViewExternalScreen extends RelativeLayout {

    private CircleImageView avatarView;
    private TextView senderNameView;
    private ImageView messageImageView;
    private View voiceIconView;
    private ImageView checkIconView;
    private CircleImageView appIconView;

    public IncomingMessageViewExternalScreen(final Context context) {
        super(context);
        initViews();
    }

    public IncomingMessageViewExternalScreen(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        final View v = LayoutInflater.from(getContext()).inflate
                (R.layout.view_incoming_mgs_external_screen, null, false);

        this.appIconView = (CircleImageView) v.findViewById(R.id.external_msg_view_app_icon);
        this.avatarView = (CircleImageView) v.findViewById(R.id.external_msg_view_avatar);
        this.senderNameView = (TextView) v.findViewById(R.id.external_msg_view_sender_name);
        this.messageImageView = (ImageView) v.findViewById(R.id.external_msg_img);
        this.voiceIconView = v.findViewById(R.id.external_msg_view_voice_icon);
        this.checkIconView = (ImageView) v.findViewById(R.id.check_message);
        addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Only a posted notification changes the name and avatar; otherwise only the voice icon is
     * hidden. The avatar comes from the large icon if present, else a round letter tile from a
     * title starting with a letter, else a generic person image with the app badge hidden.
     */
    public void bindNotification(final PushNotification notification) {

        Drawable appIcon = null;
        voiceIconView.setVisibility(GONE);

        if (notification.posted) {
            senderNameView.setText(notification.getTitle());
            // A missing package name or failed lookup leaves appIcon null, so the badge set below
            // is cleared.
            try {
                if (notification.getPackageName() != null) {
                    appIcon = getContext().getPackageManager().getApplicationIcon
                            (notification.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                appIcon = null;
            }

            if (notification.getLargeIcon() != null) {
                avatarView.setImageBitmap(notification.getLargeIcon());
                appIconView.setImageDrawable(appIcon);
            } else if (notification != null && notification.getTitle() != null
                    && !notification.getTitle().isEmpty() && Character.isLetter
                    (notification.getTitle().charAt(0))) {
                // This branch leaves the app badge as it was from any earlier bind. Example: a
                // title of "Delta" gives a grey round tile reading "D", while a title of "+1"
                // falls through to the generic image.
                final TextDrawable drawable = TextDrawable.builder()
                        .beginConfig().textColor(Color.WHITE).width(200).height(200).bold()
                        .useFont(Typeface.createFromAsset(getResources().getAssets(), "Renrovel.ttf")).endConfig().round()
                        .build(notification.getTitle().substring(0, 1), Color.parseColor("#545454"));
                avatarView.setImageDrawable(drawable);
            } else {
                appIconView.setVisibility(INVISIBLE);
                avatarView.setImageDrawable(HCApplication.instance.getBaseContext().getResources()
                        .getDrawable(R.drawable.ic_unknown_human));
            }
        }
    }

    public void setIconmingMessageState() {
        voiceIconView.setVisibility(GONE);
        checkIconView.setVisibility(GONE);
        messageImageView.setVisibility(VISIBLE);
    }

    public void setAnswerSuccesState() {
        voiceIconView.setVisibility(GONE);
        messageImageView.setVisibility(GONE);
        checkIconView.setVisibility(VISIBLE);
        ((Animatable) checkIconView.getDrawable()).start();
    }

    public void setGoogleBabeState() {
        messageImageView.setVisibility(GONE);
        checkIconView.setVisibility(GONE);
        voiceIconView.setVisibility(VISIBLE);
    }
}
