package com.renrovel.cast.Controllers.Messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import java.util.ArrayList;

/**
 * Voice reply: the message is dictated to the system's speech recognizer and sent as the reply to
 * the notification ("push"), or else by SMS to the contact (CONTACT_PHONE_EXTRA_KEY), as a
 * template is in MessagePatternController.
 */
public class HCMessageVTTController extends BaseController {

    public static final String ACTION_SHOW    = "HCMessageVTTControllerAction_Show";
    public static final String ACTION_DISMISS = "HCMessageVTTControllerAction_Dismiss";

    private static final int SPEECH_REQUEST = 1;

    private TextView textView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.controller_hcmessage_vtt, container, false);
        textView = rootView.findViewById(R.id.message_pattern_text);
        rootView.findViewById(R.id.button_back).setOnClickListener(v -> sendAction(ACTION_DISMISS));
        if (savedInstanceState == null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            try {
                startActivityForResult(intent, SPEECH_REQUEST);
            } catch (ActivityNotFoundException e) {
                sendAction(ACTION_DISMISS);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (requestCode != SPEECH_REQUEST || resultCode != Activity.RESULT_OK || results == null || results.isEmpty()) {
            sendAction(ACTION_DISMISS);
            return;
        }
        String text = results.get(0);
        textView.setText(text);
        PushNotification push = (PushNotification) params.get("push");
        String[] contact = (String[]) params.get(MessagePatternController.CONTACT_PHONE_KEY);
        if (MessagePatternController.sendReply(getContext(), push, contact == null ? null : contact[0], text)) {
            AnalyticsTracker analytics = (AnalyticsTracker) HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");
            if (analytics != null) {
                analytics.trackMessageSent(push == null ? "sms" : "push", "voice");
            }
            dispatchAction("HCMessagesSuccessControllerAction_Show", null);
            MessagePatternController.MessageSentCallback callback = (MessagePatternController.MessageSentCallback) params.get(MessagePatternController.CALLBACK_KEY);
            if (callback != null) {
                callback.onMessageSent(push);
            }
        } else {
            sendAction(ACTION_DISMISS);
        }
    }
}
