/*
 * Shows a contact's name and photo for a call, then animates into an answered state and turns the
 * name field into a running mm:ss timer. showCallInfo restores the padding, rotation and icon
 * visibility that setAnswerState animates away. setAnswerState starts the timer and
 * setPhoneDownState stops it, with all ticks run through one static Handler.
 */
package com.renrovel.cast.View.IncomingCall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class IncomingCallViewExternalScreen extends RelativeLayout{

    /**
     * Created with the Looper of the thread that initializes this class and shared by every
     * instance; each instance only removes its own timerTask from it.
     */
    private static Handler handler = new Handler();
    /**
     * Resting avatar padding, taken from the layout's bottom padding and applied to all four
     * sides.
     */
    private int avatarPadding = 0;
    private int seconds = 0;
    private int minutes = 0;
    public TextView nameView;
    public ImageView stateView;
    public View iconContainer;

    private CircleImageView avatarView;

    public IncomingCallViewExternalScreen(Context context) {
        super(context);
        initViews();
    }

    public IncomingCallViewExternalScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IncomingCallViewExternalScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public IncomingCallViewExternalScreen(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * A null contact, or one without a photo URI, leaves the previous name or photo in place,
     * while padding, rotation and icon visibility are still reset.
     */
    public void showCallInfo(CallContact contact) {
        stateView.setRotation(0);
        if (contact != null) {
            nameView.setText(contact.name);
            Uri contactUri = contact.getPhotoUri(getContext());
            if (contactUri != null) {
                avatarView.setImageURI(contactUri);
            }
        }
        avatarView.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
        iconContainer.setVisibility(VISIBLE);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_incoming_call_external_screen, this);
        nameView = (TextView) findViewById(R.id.user_name);
        stateView = (ImageView) findViewById(R.id.user_state);
        iconContainer = findViewById(R.id.user_icon);
        avatarView = (CircleImageView) findViewById(R.id.external_screen_contact_icon);
        avatarPadding = avatarView.getPaddingBottom();
    }

    public void setAnswerState() {
        ObjectAnimator diallerAnimator = ObjectAnimator.ofFloat(stateView, "rotation", 0f, 145f);
        diallerAnimator.setDuration(200);
        diallerAnimator.start();
        // Shrinks the avatar padding to zero over the same 200 ms as the dialler rotation; at the
        // final value of 0 the icon container is hidden.
        ValueAnimator avatarAnimator = ValueAnimator.ofInt(avatarPadding, 0);
        avatarAnimator.setDuration(200);
        avatarAnimator.addUpdateListener(animation -> {
            avatarView.setPadding((Integer) avatarAnimator.getAnimatedValue(), (Integer) avatarAnimator
                    .getAnimatedValue(), (Integer) avatarAnimator.getAnimatedValue(), (Integer)
                    avatarAnimator
                    .getAnimatedValue());
            if ((Integer) avatarAnimator.getAnimatedValue() == 0) {
                iconContainer.setVisibility(INVISIBLE);
            }
        });
        avatarAnimator.start();
        // Removing any pending tick first keeps a repeated answer from running two timers, which
        // would double the counting rate.
        handler.removeCallbacks(timerTask);
        minutes = 0;
        seconds = 0;
        handler.post(timerTask);
    }

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Example: at minutes 0, seconds 59 this shows 00:59, then seconds reaches 60 and
            // rolls to minutes 1, seconds 0, so the next tick shows 01:00.
            nameView.setText(String.format(Locale.ROOT, "%02d:%02d", minutes, seconds));
            Log.d("TAG", "run: seconds = " + seconds);
            seconds++;
            if (seconds == 60) {
                minutes += 1;
                seconds = 0;
            }
            // Reschedules itself, so counting continues until setPhoneDownState or the next
            // setAnswerState removes it.
            handler.postDelayed(timerTask, 1000);
        }
    };

    public void setPhoneDownState() {
        minutes = 0;
        seconds = 0;
        handler.removeCallbacks(timerTask);
    }
}
