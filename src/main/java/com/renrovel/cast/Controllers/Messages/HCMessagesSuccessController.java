package com.renrovel.cast.Controllers.Messages;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.android.R;

/**
 * Confirms that a reply was sent; it closes itself after two seconds, or on a tap.
 */
public class HCMessagesSuccessController extends BaseController {

    public static final String ACTION_SHOW    = "HCMessagesSuccessControllerAction_Show";
    public static final String ACTION_DISMISS = "HCMessagesSuccessControllerAction_Dismiss";

    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = () -> sendAction(ACTION_DISMISS);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.controller_hcmessage_success, container, false);
        rootView.setOnClickListener(v -> sendAction(ACTION_DISMISS));
        handler.postDelayed(dismissRunnable, 2000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }
}
