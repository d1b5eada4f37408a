package com.renrovel.cast.Controllers.Calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.IncomingCall.CallEndListener;
import com.renrovel.cast.View.IncomingCall.IncomingCallAccessView;
import com.renrovel.cast.View.IncomingCall.IncomingCallDismissAnsweredView;
import com.renrovel.cast.View.IncomingCall.IncomingCallDismissView;
import com.renrovel.cast.View.IncomingCall.IncomingCallListener;
import com.renrovel.cast.View.IncomingCall.IncomingCallViewExternalScreen;
import com.renrovel.cast.android.R;

/**
 * The call screen that HCCallReceiver and HCOutCallReceiver open over the system's own: the caller,
 * answer and decline while it rings ("need_show_incoming_call"), hang up once the call is on
 * ("need_show_dialog_call", "need_show_outcoming_call"). It closes when the call ends.
 */
public class HCCallProcessingController extends AppCompatActivity
        implements IncomingCallListener, CallEndListener, IncomingCallDismissAnsweredView.AnsweredListener {

    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    private ContactManager contactManager;
    private IncomingCallViewExternalScreen callView;
    private View ringingButtons;
    private IncomingCallDismissAnsweredView hangUpView;
    private boolean answered;

    private final BroadcastReceiver callEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controller_hccall_processing);
        contactManager = (ContactManager) HCApplication.instance.getDataContext().get(ContactManager.CONTACT_MANAGER_TAG);
        callView = (IncomingCallViewExternalScreen) findViewById(R.id.incominc_call_external_view);
        ringingButtons = findViewById(R.id.call_container);
        ((IncomingCallAccessView) findViewById(R.id.button_access)).setDelegate(this);
        ((IncomingCallDismissView) findViewById(R.id.button_dismiss)).setDelegate(this);
        hangUpView = (IncomingCallDismissAnsweredView) findViewById(R.id.button_hang_up);
        hangUpView.setDelegate(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(callEndReceiver, new IntentFilter("on_call_dismiss_action"));
        showCall(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCall(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndReceiver);
        callView.setPhoneDownState();
        super.onDestroy();
    }

    private void showCall(Intent intent) {
        String phone = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        CallContact contact = contactManager != null ? contactManager.findContactByNumber(phone)
                : phone != null ? new CallContact(0, phone, "", phone, -1) : null;
        if (!answered)
            callView.showCallInfo(contact);
        if (!"need_show_incoming_call".equals(intent.getStringExtra("action")))
            setAnswered();
        else
            ringingButtons.setVisibility(View.VISIBLE);
    }

    private void setAnswered() {
        ringingButtons.setVisibility(View.GONE);
        hangUpView.setVisibility(View.VISIBLE);
        if (!answered)
            callView.setAnswerState();
        answered = true;
    }

    @Override
    public void setAccessListener(IncomingCallAccessView.ButtonState side) {
        if (side == IncomingCallAccessView.ButtonState.ACCESS_BUTTON_STATE) {
            if (contactManager != null)
                contactManager.pressHeadsetHook();
            setAnswered();
        } else {
            onCallEnded();
        }
    }

    @Override
    public void onCallEnded() {
        if (contactManager != null)
            contactManager.endCall();
        finish();
    }

    @Override
    public void onAnswered() {
        onCallEnded();
    }
}
