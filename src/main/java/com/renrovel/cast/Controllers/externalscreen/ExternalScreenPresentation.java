/*
 * Shows content on a secondary display: a dashboard widget chosen by name, sliding panels for
 * incoming calls, messages and the playing track, and a track progress bar. Local broadcasts drive
 * all of it; onStart subscribes to them and onStop drops them, so the panels react only while the
 * presentation is started. setDataContext should be called before calls or widgets arrive, because
 * the contact lookup and each new widget take that context, and it also supplies the music
 * provider keeper. Panel hides and the progress refresh run as runnables on static handlers, where
 * a new post first cancels the pending one.
 */
package com.renrovel.cast.Controllers.externalscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Music.MusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Notifications.HCNotificationsServiceTT;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.Controllers.Calls.HCCallProcessingController;
import com.renrovel.cast.View.Dashboard.HCDashboardArcSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardBlackScreen;
import com.renrovel.cast.View.Dashboard.HCDashboardClockView;
import com.renrovel.cast.View.Dashboard.HCDashboardEcoView;
import com.renrovel.cast.View.Dashboard.HCDashboardFuelView;
import com.renrovel.cast.View.Dashboard.HCDashboardGLView;
import com.renrovel.cast.View.Dashboard.HCDashboardGreenSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardLandmeterView;
import com.renrovel.cast.View.Dashboard.HCDashboardWidgetView;
import com.renrovel.cast.View.ExternalScreen.MessageCountView;
import com.renrovel.cast.View.ExternalScreen.MusicExternalView;
import com.renrovel.cast.View.IncomingCall.IncomingCallViewExternalScreen;
import com.renrovel.cast.View.Messages.IncomingMessageViewExternalScreen;
import com.renrovel.cast.View.Music.HCMusicProgressView;
import com.renrovel.cast.android.R;

import java.util.HashMap;
import java.util.List;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWObserverHelper;

public class ExternalScreenPresentation extends Presentation {

    public static final String KEY_DATA_CONTEXT = "HCExternalScreenPresentationCommonDataContextKey";

    public enum PresentationState {
        HC_EXTERNAL_SCREEN_PRESENTATION_STATE_IDLE,
        HC_EXTERNAL_SCREEN_PRESENTATION_STATE_LOADING,
        HC_EXTERNAL_SCREEN_PRESENTATION_STATE_HUD;
    }

    private static PresentationState currentState = PresentationState.HC_EXTERNAL_SCREEN_PRESENTATION_STATE_IDLE;

    private HWDataContext dataContext;

    /**
     * Static handlers shared by all instances; each hide runnable is removed before it is
     * reposted, so at most one post of it is pending.
     */
    private static Handler notificationHandler = new android.os.Handler(Looper.getMainLooper());
    private static Handler musicHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that first initializes this class, unlike the two handlers
     * above, which name the main looper.
     */
    private static Handler progressHandler = new android.os.Handler();

    private IncomingCallViewExternalScreen incomingCallView;
    private IncomingMessageViewExternalScreen incomingMessageView;
    private MusicExternalView musicExternalView;
    private MusicProviderKeeper musicProviderKeeper;
    private View widgetView;
    private HCMusicProgressView musicProgressView;
    private MessageCountView messageCountView;

    /**
     * Name of the widget last requested, which showWidget uses to ignore a repeated request; null
     * means none.
     */
    private String currentWidget;

    public ExternalScreenPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public ExternalScreenPresentation(Context outerContext, Display display,
                                       int theme) {
        super(outerContext, display, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presentation window type lets it appear outside the activity's own window stack; a
        // presentation made from the application's context has no other since Android 11.
        getWindow().setType(WindowManager.LayoutParams.TYPE_PRESENTATION);
    }

    public void clearState() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh layout is inflated on each start, so the cached panel views and widget from an
        // earlier start are cleared below and looked up again when next needed.
        setContentView(R.layout.controller_external_screen);
        this.incomingCallView = null;
        this.incomingMessageView = null;
        this.musicExternalView = null;
        this.widgetView = null;
        this.currentWidget = null;
        // Each receiver registered here is unregistered in onStop, keeping registrations balanced
        // across repeated start and stop cycles.
        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(this.widgetReceiver, new IntentFilter("addToCast"));

        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(this.messageReceiver, new IntentFilter("ACTION_MESSAGE_KEY"));

        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(this.musicReceiver, new IntentFilter("MUSIC_PROVIDER_STATE_CHANGED_KEY"));

        // A single filter and receiver handle all three call actions, and callReceiver branches on
        // the action.
        IntentFilter callFilter = new IntentFilter("need_show_incoming_call");
        callFilter.addAction("need_show_dialog_call");
        callFilter.addAction("on_call_dismiss_action");
        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(this.callReceiver, callFilter);
    }

    @Override
    protected void onStop() {
        HWObserverHelper.getInstance().stopNotify(this);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.widgetReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.messageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.musicReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.callReceiver);
        // With the music receiver gone no STOPPED can end the progress refresh; the next PLAYED
        // after a start begins it again.
        ExternalScreenPresentation.progressHandler.removeCallbacks(this.progressUpdater);

        super.onStop();
    }

    private void removeWidget() {
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.widget_container);
        if(this.widgetView != null) {
            // removeViewInLayout removes the view without requesting a new layout pass; the
            // addView that follows in showWidget requests one.
            layout.removeViewInLayout(this.widgetView);
        }

        this.widgetView = null;
    }

    private void showWidget(String widgetImp) {
        // A repeat of the last name returns at once. A null request always passes this check and
        // ends up clearing the widget below.
        if(this.currentWidget != null && this.currentWidget.equals(widgetImp))
            return;

        this.currentWidget = widgetImp;

        // If the current layout has no widget container, the whole content is replaced by the HUD
        // layout, panels included.
        if(this.findViewById(R.id.widget_container) == null) {
            this.setContentView(R.layout.controller_external_screen_hud);
        }

        // Also returns when a widget whose simple class name equals the requested name is already
        // shown.
        if(widgetImp != null && this.widgetView != null && widgetImp.equals(this.widgetView.getClass().getSimpleName()))
            return;

        HCDashboardWidgetView addView = null;

        // The old widget is removed before anything new is built, so null or an unknown name
        // leaves the container empty.
        this.removeWidget();

        if(widgetImp == null)
            return;

        // Names are matched against the simple class names of the known widget views; for example,
        // a request for "HCDashboardClockView" builds a clock widget.
        if(widgetImp.equals(HCDashboardArcSpeedometrView.class.getSimpleName())) {
            addView = new HCDashboardArcSpeedometrView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardGreenSpeedometrView.class.getSimpleName())) {
            addView = new HCDashboardGreenSpeedometrView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardClockView.class.getSimpleName())) {
            addView = new HCDashboardClockView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardEcoView.class.getSimpleName())) {
            addView = new HCDashboardEcoView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardFuelView.class.getSimpleName())) {
            addView = new HCDashboardFuelView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardLandmeterView.class.getSimpleName())) {
            addView = new HCDashboardLandmeterView(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardBlackScreen.class.getSimpleName())) {
            addView = new HCDashboardBlackScreen(this.getContext());
        }
        else if(widgetImp.equals(HCDashboardGLView.class.getSimpleName())) {
            // Only the GL view gets these two flags set, both to true.
            addView = new HCDashboardGLView(this.getContext());
            ((HCDashboardGLView) addView).onExternalScreen = true;
            ((HCDashboardGLView) addView).isExternalScreenActive = true;
        }

        if(addView != null) {
            // A generated id keeps the view's id unique in the hierarchy, and the widget gets the
            // presentation's data context before it is attached; MATCH_PARENT in both directions
            // makes it fill the container.
            addView.setId(View.generateViewId());
            addView.setDataContext(this.dataContext);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.widget_container);
            addView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            this.widgetView = addView;
            layout.addView(addView);
        }
    }

    //region (Widget broadcast)

    private BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // The name travels in the "widget" extra; a missing extra gives null, which clears the
            // widget.
            String widgetName = i.getStringExtra("widget");
            ExternalScreenPresentation.this.showWidget(widgetName);
        }
    };

    //endregion

    //region (Message broadcast)

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // An intent carrying a notification shows it with the given action. One without a
            // notification is handled only for the dismiss action; the notification passed on is
            // then null, so no content is bound and the dismiss case schedules the hide.
            if (i.hasExtra("ACTION_MESSAGE_KEY")) {
                ExternalScreenPresentation.this.showIncomingMessage((PushNotification) i.getParcelableExtra("ACTION_MESSAGE_KEY"), i.getStringExtra("action"));
            }
            else if(i.getStringExtra("action").equals("ACTION_DISSMISS"))
                ExternalScreenPresentation.this.showIncomingMessage((PushNotification) i.getParcelableExtra("ACTION_MESSAGE_KEY"), i.getStringExtra("action"));
        }
    };

    //endregion

    //region (Music broadcast)

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if(i.hasExtra("state") && i.getStringExtra("state").equals("MUSIC_PROVIDER_STATE_STOPPED")) {
                if(ExternalScreenPresentation.this.musicProgressView != null) {
                    // The refresh is stopped here only when the progress view was found, which is
                    // also the only condition under which it starts.
                    ExternalScreenPresentation.this.musicProgressView.setVisibility(View.INVISIBLE);
                    ExternalScreenPresentation.progressHandler.removeCallbacks(ExternalScreenPresentation.this.progressUpdater);
                }
            }
            else if(i.hasExtra("state") && i.getStringExtra("state").equals("MUSIC_PROVIDER_STATE_PLAYED")) {
                ExternalScreenPresentation.this.showMusicView();
                // Looked up on every play, as showWidget may have switched the layout since.
                ExternalScreenPresentation.this.musicProgressView = (HCMusicProgressView) ExternalScreenPresentation.this.findViewById(R.id.music_progress_view);
                // The refresh reads the current provider's progress, so it starts only with one.
                if(ExternalScreenPresentation.this.musicProgressView != null && ExternalScreenPresentation.this.musicProviderKeeper != null
                        && ExternalScreenPresentation.this.musicProviderKeeper.getCurrentProvider() != null) {
                    ExternalScreenPresentation.this.musicProgressView.setVisibility(View.VISIBLE);
                    // A refresh still running for the previous track is replaced, not doubled.
                    ExternalScreenPresentation.progressHandler.removeCallbacks(ExternalScreenPresentation.this.progressUpdater);
                    ExternalScreenPresentation.this.progressUpdater.run();
                }
            }
        }
    };

    //endregion

    //region (Call broadcast)

    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        // The filter registered in onStart admits three actions, so the final else handles only
        // on_call_dismiss_action by hiding the panel.
        @Override
        public void onReceive(Context context, Intent i) {
            // HCCallReceiver's broadcasts: ringing, off-hook after ringing, and idle.
            if(i.getAction().equals("need_show_incoming_call")) {
                // Needs a data context holding a ContactManager. The number comes from the
                // EXTRA_PHONE_NUMBER extra, and the matched contact goes to showIncomingCall,
                // which accepts null.
                ContactManager contactManager = (ContactManager) ExternalScreenPresentation.this.dataContext.get(ContactManager.CONTACT_MANAGER_TAG);
                ExternalScreenPresentation.this.showIncomingCall(contactManager.findContactByNumber(i.getStringExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER)));
            }
            else if(i.getAction().equals("need_show_dialog_call"))
                ExternalScreenPresentation.this.setCallAnswerState();
            else
                ExternalScreenPresentation.this.hideIncomingCall();
        }
    };

    //endregion

    public void setDataContext(HWDataContext context) {
        // A null context leaves the previously read music keeper in place.
        this.dataContext = context;

        if(this.dataContext != null) {
            this.musicProviderKeeper = (MusicProviderKeeper)this.dataContext.get("HCMusicProviderKeeperCommonKey");
        }
    }

    //region (Incoming and out calls)

    /* Входящий звонок */
    public void showIncomingCall(@Nullable CallContact contact) {
        // The panel view is cached after the first successful lookup.
        if(this.incomingCallView == null)
            this.incomingCallView = (IncomingCallViewExternalScreen) this.findViewById(R.id.incominc_call_external_view);

        if(this.incomingCallView != null) {
            this.incomingCallView.setVisibility(View.VISIBLE);
            // The panel starts one width to the right and slides to 0 over 400 ms. Before the
            // panel is laid out its width is 0, so it appears without sliding.
            this.incomingCallView.setTranslationX(this.incomingCallView.getWidth());

            // Информация о контакте
            this.incomingCallView.showCallInfo(contact);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.incomingCallView, "translationX", this.incomingCallView.getWidth(), 0);
            animator.setDuration(400);
            animator.start();
        }
    }

    /* показ ответа на звонок */
    public void showAnsweredCall(CallContact contact){
        // Same slide-in as showIncomingCall, but the panel is switched to its answered state
        // before it moves.
        if(this.incomingCallView == null)
            this.incomingCallView = (IncomingCallViewExternalScreen) this.findViewById(R.id.incominc_call_external_view);
        if(this.incomingCallView != null) {
            this.incomingCallView.setVisibility(View.VISIBLE);
            this.incomingCallView.setTranslationX(this.incomingCallView.getWidth());
            this.incomingCallView.showCallInfo(contact);
            this.incomingCallView.setAnswerState();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.incomingCallView, "translationX", this.incomingCallView.getWidth(), 0);
            animator.setDuration(400);
            animator.start();
        }
    }

    /* устанавливаем состояние ответа на вызов*/
    public void setCallAnswerState(){
        // Looked up afresh on each call instead of using the cache, so it acts on the panel in the
        // current layout; hideIncomingCall does the same.
        this.incomingCallView = (IncomingCallViewExternalScreen) this.findViewById(R.id.incominc_call_external_view);
        if(this.incomingCallView != null){
            this.incomingCallView.setAnswerState();
        }
    }
    /* Скрытие (исчезание) вьюха входящего звонка */
    public void hideIncomingCall() {
        this.incomingCallView = (IncomingCallViewExternalScreen) this.findViewById(R.id.incominc_call_external_view);

        if(this.incomingCallView != null) {
            // Slides the panel out to the right over 400 ms while switching it to its hung-up
            // state; it stays VISIBLE, only moved off-screen.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.incomingCallView, "translationX", 0, this.incomingCallView.getWidth());
            animator.setDuration(400);
            animator.start();
            this.incomingCallView.setPhoneDownState();
        }
    }

    //endregion

    //region (Incoming messages)

    /* Показывает входящее сообщение */
    public void showIncomingMessage(@Nullable PushNotification notification, String action) {
        if(this.incomingMessageView == null)
            this.incomingMessageView = (IncomingMessageViewExternalScreen)this.findViewById(R.id.incoming_msg_external_view);

        if(this.incomingMessageView != null) {
            // The offset is reset to one width on every call, so a panel already showing slides in
            // again for each new message.
            this.incomingMessageView.setVisibility(View.VISIBLE);
            this.incomingMessageView.setTranslationX(this.incomingMessageView.getWidth());

            if (notification != null) {
                // Информация об уведомлении
                this.incomingMessageView.bindNotification(notification);
                this.incomingMessageView.setIconmingMessageState();
            }
            // The action is applied after the notification, so its state replaces the one the
            // notification set; the success and dismiss actions also schedule the hide.
            if(action != null) {
                switch (action) {
                    case "ACTION_ANSWER_MESSAGE_KEY":
                        this.incomingMessageView.setIconmingMessageState();
                        break;
                    case "ACTION_VOICE_ANSWER_KEY":
                        this.incomingMessageView.setGoogleBabeState();
                        break;
                    case "ACTION_ANSWER_SUCCESS_KEY":
                        this.incomingMessageView.setAnswerSuccesState();

                        // Cancelling first means a series of successes hides two seconds after the
                        // last one, not after the first.
                        notificationHandler.removeCallbacks(ExternalScreenPresentation.this.hideMessageRunnable);
                        notificationHandler.postDelayed(ExternalScreenPresentation.this.hideMessageRunnable, 2 * 1000);
                        break;
                    case "ACTION_DISSMISS":
                        notificationHandler.removeCallbacks(ExternalScreenPresentation.this.hideMessageRunnable);
                        // A zero delay still posts through the main loop, so the hide starts after
                        // the slide-in below has been started.
                        ExternalScreenPresentation.notificationHandler.postDelayed(ExternalScreenPresentation.this.hideMessageRunnable, 0 * 1000);
                }
            }
            // The offset is 0 here only when the width is 0, before layout, and then no slide is
            // needed; for a width of 300 px the panel moves from 300 to 0 over 200 ms.
            if(this.incomingMessageView.getTranslationX() != 0) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.incomingMessageView, "translationX", this.incomingMessageView.getWidth(), 0);
                animator.setDuration(200);
                animator.start();
            }
        }
    }

    /* Скрытие (исчезание) вьюха состояний сообщения */
    private Runnable hideMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the message panel back out to the right over 200 ms; the view stays VISIBLE,
            // just off-screen.
            ObjectAnimator animator = ObjectAnimator.ofFloat(ExternalScreenPresentation.this.incomingMessageView, "translationX", 0, ExternalScreenPresentation.this.incomingMessageView.getWidth());
            animator.setDuration(200);
            animator.start();
        }
    };

    private void updateMessageCounts() {
        if(this.messageCountView != null) {
            List<PushNotification> messages = HCNotificationsServiceTT.getInstance().messages;

            HashMap<String, Pair<Integer, Integer>> msgAndCounts = new HashMap<>();

            // Groups the service's messages by package name. The icon comes from the first message
            // seen for a package and the count from all of them, so messages from A, B, A give A
            // with the icon of the first A and count 2, and B with its icon and count 1.
            for (PushNotification msg: messages) {
                if (msgAndCounts.containsKey(msg.getPackageName())) {
                    Pair<Integer, Integer> kv = msgAndCounts.get(msg.getPackageName());
                    msgAndCounts.put(msg.getPackageName(), new Pair<>(kv.first, kv.second + 1));
                } else {
                    msgAndCounts.put(msg.getPackageName(), new Pair<>(msg.getIconResId(), 1));
                }
            }

            this.messageCountView.setMsgAndCountList(msgAndCounts);
        }
    }

    //endregion

    //region (Music end presentation)

    /* показ экрана музыки при включении трека*/
    private void showMusicView(){
        // The splash puts the keeper in the data context after the presentation made at start has
        // read it, so a missing keeper is looked up again here.
        if (this.musicProviderKeeper == null && this.dataContext != null)
            this.musicProviderKeeper = (MusicProviderKeeper)this.dataContext.get("HCMusicProviderKeeperCommonKey");
        // The panel appears only while the current provider reports playing; a PLAYED broadcast
        // when isPlaying is false shows nothing.
        if (this.musicProviderKeeper != null && this.musicProviderKeeper.getCurrentProvider() != null && this.musicProviderKeeper.getCurrentProvider().isPlaying()) {
            if(this.musicExternalView == null)
                this.musicExternalView = (MusicExternalView)this.findViewById(R.id.music_external_view);

            if(this.musicExternalView != null) {
                this.musicExternalView.setVisibility(View.VISIBLE);
                this.musicExternalView.setTranslationX(this.musicExternalView.getWidth());

                this.musicExternalView.setTrackInfo(this.musicProviderKeeper.getCurrentProvider().getCurrentName(),
                        this.musicProviderKeeper.getCurrentProvider().getCurrentArtist(),
                        this.musicProviderKeeper.getCurrentProvider().getCurrentArtwork(),
                        this.musicProviderKeeper.getCurrentProvider().getCurrentTitle());

                ObjectAnimator animator = ObjectAnimator.ofFloat(this.musicExternalView, "translationX", this.musicExternalView.getWidth(), 0);

                // The hide is scheduled when the slide-in ends, after cancelling any pending one,
                // so the panel stays for 4 s after the latest track start.
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ExternalScreenPresentation.musicHandler.removeCallbacks(ExternalScreenPresentation.this.hideMusicRunnable);
                        ExternalScreenPresentation.musicHandler.postDelayed(ExternalScreenPresentation.this.hideMusicRunnable, 4 * 1000);
                    }
                });

                animator.setDuration(200);
                animator.start();
            }
        }
    }

    /* Скрытие показанного экрана музыки */
    private Runnable hideMusicRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides only a fully shown panel; at any other offset, for example while still
            // sliding, the hide does nothing.
            if(ExternalScreenPresentation.this.musicExternalView.getTranslationX() == 0) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ExternalScreenPresentation.this.musicExternalView, "translationX", 0, ExternalScreenPresentation.this.musicExternalView.getWidth());
                animator.setDuration(200);
                animator.start();
            }
        }
    };

    //endregion

    //region (Progress update)

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The fraction played: a position of 30000 and a duration of 120000 give 0.25. The
            // division is done in double, so a duration of 0 yields Infinity or NaN instead of
            // throwing.
            MusicProvider.PlaybackProgress progress = ExternalScreenPresentation.this.musicProviderKeeper.getCurrentProvider().getProgress();
            ExternalScreenPresentation.this.musicProgressView.setProgress((double)progress.getPosition() / progress.getDuration());
            // Reposts itself every second. The loop ends only through removeCallbacks on STOPPED,
            // on the next PLAYED, or in onStop.
            ExternalScreenPresentation.progressHandler.postDelayed(ExternalScreenPresentation.this.progressUpdater, 1000);
        }
    };

    //endregion

    private enum IncomingMessageState {
        STATE_INCOMING_MESSAGE,
        STATE_VOICE_MESSAGE,
        STATE_SEND_SUCCESS
    }
}
