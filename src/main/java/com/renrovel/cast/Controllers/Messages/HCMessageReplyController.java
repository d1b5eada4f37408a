/*
 * Shows the pending push notifications as a horizontal carousel that snaps one card at a time,
 * with buttons to reply, dismiss one, dismiss all and read a message aloud. The list comes from
 * HCNotificationsServiceTT by reference, so removals here change the service's list too. While the
 * controller is started, service changes arrive as "MESSAGE_LIST_UPDATE_KEY" broadcasts. The first
 * visible card counts as the current message: it is broadcast on "ACTION_MESSAGE_KEY" when
 * scrolling stops and on resume. Reply opens MessagePatternController with this controller as the
 * callback, so a sent reply comes back through onMessageSent and removes the message. Whenever the
 * list becomes empty, ACTION_DISMISS is sent.
 */
package com.renrovel.cast.Controllers.Messages;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Notifications.HCNotificationsServiceTT;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.BLL.speech.SpeechHelper;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.Messages.IncomingMessageAdapter;
import com.renrovel.cast.android.R;

import java.util.HashMap;
import java.util.List;

/**
 * --------------------------------------------------
 * @brief Контроллер для показа списка приходящих уведомлений. При нажатии на кнопку "Ответить"
 * идет переход в контроллер паттернов
 * --------------------------------------------------
 */
public class HCMessageReplyController extends BaseController implements MessagePatternController.MessageSentCallback, IncomingMessageAdapter.NotificationAdapterListener {

    // Блок строковых констант для ввода в работу на данном контроллере
    public static final String ACTION_SHOW    = "HCMessageReplyControllerAction_Show";
    /**
     * ACTION_DISMISS goes out through sendAction from every path that empties the list: the update
     * receiver, onResume and dismissAt.
     */
    public static final String ACTION_DISMISS = "HCMessageReplyControllerAction_Dismiss";

    // Адаптер, аналитика
    private IncomingMessageAdapter messageAdapter;
    /**
     * Set in attach from the application data context and used by every button handler; only the
     * "push_received" call in onCreateView checks it for null.
     */
    private AnalyticsTracker analytics;

    // Элементы view
    private RecyclerView messageList;
    private View rootView;

    // Текущее сообщение, список сообщений
    public  List<PushNotification> messages;
    /**
     * Public so other code can reach it; messages is the same list object as the notification
     * service's field, not a copy.
     */
    public  PushNotification currentMessage;

    // Текущая позиция в списке сообщений
    private int currentPosition = 0;

    /**
     * Because the list is shared with the service, an update needs only a redraw here; if the
     * update left the list empty, the controller closes itself.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // после обновления списка надо обновить view внутри адаптера
            messageAdapter.notifyDataSetChanged();
            if (messages.isEmpty())  {
                sendAction(ACTION_DISMISS);
            }
        }
    };

    /**
     * The fragment instance is retained across activity recreation, so messages and
     * currentPosition keep their values and the list is bound only once here.
     */
    @Override
    public @Nullable
    void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Просим систему сохранить экземпляр фрагмента при пересоздании активности.
        this.setRetainInstance(true);

        messages = HCNotificationsServiceTT.getInstance().messages;
    }

    // --------------------------------------------------
    // Создание view контроллера
    // --------------------------------------------------
    @Override
    public @Nullable View
    onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // The view is inflated without a parent, so the MATCH_PARENT layout params are set
        // explicitly on the next line.
        this.rootView = View.inflate(getActivity(), R.layout.controller_hcmessage_incoming,null);
        this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        messageList = (RecyclerView)rootView.findViewById(R.id.notification_list);

        // Изменяет режим на расположение по горизонтали
        messageList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));

        // Задаем адаптер, описывающий список
        messageAdapter = new IncomingMessageAdapter(this);
        // Snapping at START lines one card up with the left edge, which is why
        // findFirstVisibleItemPosition is used everywhere as "the card on screen".
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false);
        snapHelper.attachToRecyclerView(messageList);
        messageList.setAdapter(messageAdapter);

        // Передаем адаптеру список сообщений
        messageAdapter.setNotifications(messages);

        // Установка прослушивателя на прокрутку списка
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position is read only once scrolling comes to rest, so a fling does not
                // broadcast each card it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Считывание текущего сообщения
                    LinearLayoutManager manager = (LinearLayoutManager)messageList.getLayoutManager();
                    currentPosition = manager.findFirstVisibleItemPosition();
                    Log.d("HCMessage", " position" + currentPosition);
                    if (currentPosition < messages.size() && messages.size() > 0) {
                        PushNotification notification = messages.get(currentPosition);
                        // The reply button is shown only for notifications with a content intent,
                        // because a push reply is sent through that intent in
                        // MessagePatternController.sendReply.
                        Button btn = (Button)rootView.findViewById(R.id.button_reply_message);
                        if (notification.getContentIntent() == null) {
                            btn.setVisibility(View.GONE);
                        }
                        else {
                            btn.setVisibility(View.VISIBLE);
                        }
                        // The intent action and the extra key are both "ACTION_MESSAGE_KEY";
                        // unlike in onResume, no "action" extra is added here.
                        Intent intent = new Intent("ACTION_MESSAGE_KEY");
                        intent.putExtra("ACTION_MESSAGE_KEY", notification);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            }
        });

        // Назначение событий нажатий для кнопок
        Button replyButton = (Button)rootView.findViewById(R.id.button_reply_message);
        // At click time the position is read again from the layout manager instead of trusting
        // currentPosition from the last idle scroll.
        replyButton.setOnClickListener(v -> {
            // Трекинг "Ответил"
            analytics.trackPushAction("push_answered");
            // Проверяем размер списка сообщений
            if (messages.size() > 0) {
                // При нажатии "Ответить" - переход в паттерны
                // Получение текущей позиции и соответствующего сообщения
                LinearLayoutManager manager = (LinearLayoutManager)messageList.getLayoutManager();
                currentPosition = manager.findFirstVisibleItemPosition();
                PushNotification currentNotification = messages.get(currentPosition);
                // Запуск контроллера паттернов
                HashMap<String, Object> params = new HashMap<>();
                // FROM_PUSH_STATE makes the pattern controller set fromPush, so its back
                // navigation returns here instead of closing; passing this as CALLBACK_KEY lets
                // onMessageSent remove the message after a send.
                params.put(MessagePatternController.PUSH_MESSAGE_KEY, currentNotification);
                params.put(MessagePatternController.INIT_STATE_KEY, MessagePatternController.FROM_PUSH_STATE);
                params.put(MessagePatternController.CALLBACK_KEY, this);
                dispatchAction(MessagePatternController.ACTION_SHOW, params);
            }
        });
        // This sets the reply button for the first card at creation, because the scroll listener
        // only updates it after a scroll ends.
        if (messages.size() > 0) {
            if (messages.get(0).getContentIntent() == null) {
                replyButton.setVisibility(View.GONE);
            }
            else {
                replyButton.setVisibility(View.VISIBLE);
            }
        }

        // При нажатии на "Отклонить" удаляется текущее сообщение
        Button dismissButton = (Button)rootView.findViewById(R.id.button_dismiss);
        dismissButton.setOnClickListener(v -> {
            // Трекинг "Отклонил"
            analytics.trackPushAction("push_dismissed");
            // Удаление сообщения в текущей позиции списка
            LinearLayoutManager manager = (LinearLayoutManager)messageList.getLayoutManager();
            // dismissAt clamps the index, so a position of -1 from an empty layout becomes 0.
            dismissAt(manager.findFirstVisibleItemPosition());
        });

        // При нажатии на "Отклонить все" удаляются все уведомления
        Button dismissAllBtn =(Button) rootView.findViewById(R.id.dismiss_all_btn);
        dismissAllBtn.setOnClickListener(v -> {
            // Трекинг "Отклонил"
            analytics.trackPushAction("push_dismissed");
            // Each dismissAt(0) removes one item, so the loop ends: three messages take three
            // calls. The last call broadcasts ACTION_DISSMISS and sends ACTION_DISMISS.
            while (messages.size() > 0) {
                dismissAt(0);
            }
        });

        // Проигрывание текущего сообщения
        Button speakButton = (Button)rootView.findViewById(R.id.button_play_message);
        speakButton.setOnClickListener(v -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager)messageList.getLayoutManager();
            int positionToSpeak = layoutManager.findFirstVisibleItemPosition();
            // All three conditions are needed because findFirstVisibleItemPosition can return -1
            // or a position past a list that has just shrunk.
            if (positionToSpeak < messages.size() && messages.size() > 0 && positionToSpeak >= 0) {
                SpeechHelper.speak(messages.get(positionToSpeak).getText());
            }
        });

        // Инициализация TTS
        SpeechHelper.init(getActivity());

        // Трекинг "Получил"
        if (analytics != null) {
            analytics.trackPushAction("push_received");
        }

        // Возвращаем заполненный view
        return this.rootView;
    }

    /**
     * Analytics is fetched here rather than in onCreate.
     */
    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> params) {
        super.attach(listener, params);

        // Аналитика
        this.analytics = (AnalyticsTracker)HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");
    }

    @Override
    public void onResume() {
        super.onResume();

        // При возврате в контроллер рассылаем выбранное сообщение
        // Список не пуст?
        if (messages.size() > 0) {
            // This clamps a stale index into range. With 3 messages, 5 becomes min(5, 2) = 2, and
            // -1 becomes max(0, -1) = 0.
            currentPosition = Math.max(0, Math.min(currentPosition, messages.size() - 1));
            Intent intent = new Intent("ACTION_MESSAGE_KEY");
            intent.putExtra("ACTION_MESSAGE_KEY", messages.get(currentPosition));
            // The "action" value ACTION_ANSWER_MESSAGE_KEY is the same one
            // MessagePatternController.onResume sends for its own reply target.
            intent.putExtra("action", "ACTION_ANSWER_MESSAGE_KEY");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        // Если список сообщений пуст, то закрыть контроллер
        if (messages.isEmpty()) {
            sendAction(ACTION_DISMISS);
        }
    }

    /**
     * TTS is shut down here and also in onPause; SpeechHelper.init is called from onCreateView.
     */
    @Override
    public void onDestroy() {
        // Отключение TTS при уничтожении фрагмента
        SpeechHelper.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Отключение TTS при паузе фрагмента
        super.onPause();
        SpeechHelper.shutdown();
    }

    /**
     * The receiver is registered only between onStart and onStop, so updates sent while stopped
     * are missed; onResume then rebroadcasts the current message or dismisses if the list is
     * empty.
     */
    @Override
    public void onStart() {
        super.onStart();

        // регистрируем приемник
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver,
                new IntentFilter("MESSAGE_LIST_UPDATE_KEY"));
    }
    @Override
    public void onStop() {
        super.onStop();

        // разрегистрируем приемник
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }

    // Удаление обработанного сообщения из списка
    public void dismissMessage(PushNotification notification) {
        // Nothing happens until the view exists; the null checks below restore messages and the
        // adapter from the service and from the RecyclerView.
        if (messageList != null) {
            if (messages == null) {
                messages = HCNotificationsServiceTT.getInstance().messages;
            }
            if (messageAdapter == null) {
                messageAdapter = (IncomingMessageAdapter)messageList.getAdapter();
            }
            // A notification that is not posted is found by notification key and removed. For
            // example, a key match at index 2 leads to dismissAt(2). A posted one only triggers
            // notifyItemRemoved on the last index, and the list is not changed.
            if (!notification.posted) {
                int positionToDissmiss = -1;
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getNotificationKey().equals(notification.getNotificationKey())) {
                        positionToDissmiss = i;
                        break;
                    }
                }
                if (positionToDissmiss >= 0) {
                    // Удаление элемента в UI
                    dismissAt(positionToDissmiss);
                }
            } else {
                // Удаление элемента в UI
                messageAdapter.notifyItemRemoved(messages.size() - 1);
            }
        }
    }

    /**
     * Cancels the system notification by id and the service entry by key, then removes the item
     * from the list and redraws.
     */
    private void dismissAt(int position) {
        // Clamps the index to 0 and the last index, so -1 becomes 0.
        position = Math.max(position, 0);
        position = Math.min(messages.size() - 1, position);
        // The size check guards the get below on an empty list.
        if (messages != null && messages.size() > 0) {
            PushNotification notificationToDissmiss = messages.get(position);
            // Any exception while cancelling is only logged, so the item is still removed from the
            // list below.
            try {
                NotificationManager notifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notifyMgr.cancel(notificationToDissmiss.getId());
                HCNotificationsServiceTT notificationService = HCNotificationsServiceTT.getInstance();
                if (notificationService != null) {
                    notificationService.cancelNotification(notificationToDissmiss.getNotificationKey());
                }
            } catch (Exception e) {
                Log.e("HCError", e.getLocalizedMessage());
            }
            // The removal comes after the cancel calls; notifyDataSetChanged redraws the whole
            // list rather than animating the one removal.
            messages.remove(position);
            messageAdapter.notifyDataSetChanged();
            // When the last item goes, listeners get "action" = "ACTION_DISSMISS" and the
            // controller closes.
            if (messages.isEmpty()) {
                Intent intent = new Intent("ACTION_MESSAGE_KEY");
                intent.putExtra("action", "ACTION_DISSMISS");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                sendAction(ACTION_DISMISS);
            }
        }
    }

    // Проигрывание сообщения
    @Override
    public void onNotificationClicked(PushNotification notification) {
        // Проигрывание текущего сообщения
        analytics.trackPushAction("push_listened");
        SpeechHelper.speak(notification.getText());
    }

    @Override
    public void onItemBound(int position) {
        Log.d("HCMessage", " " + position);
    }

    /**
     * MessagePatternController calls this after a successful send, so the replied message leaves
     * the carousel.
     */
    @Override
    public void onMessageSent(PushNotification message) {
        // indexOf gives -1 for a message not in the list, and then nothing is removed.
        int index = messages.indexOf(message);
        if (index >= 0) {
            dismissAt(index);
        }
    }

    // LayoutManager, подавляющий IndexOutOfBoundsException при раскладке элементов
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                              int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * An IndexOutOfBoundsException thrown during layout is caught and logged, so that layout
         * pass is skipped instead of crashing the app.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
