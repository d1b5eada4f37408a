/*
 * Lets the user choose a reply and send it, either into a push notification's conversation or by
 * SMS to a phone number. The choices are dictation, three stored text patterns, or the current
 * location. attach reads the launch params: either FROM_PUSH_STATE with a PushNotification, or
 * CONTACT_PHONE_KEY with a phone and name pair, plus an optional MessageSentCallback. onCreateView
 * then builds a horizontal card list of the three patterns, with a voice card before them and a
 * location card after them. Tapping a card goes through sendPattern and the static sendReply, then
 * shows the success screen, calls the callback and broadcasts the result on "ACTION_MESSAGE_KEY".
 */
package com.renrovel.cast.Controllers.Messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.CustomLayout.LayoutManager.LinearLayoutManagerWithPadding;
import com.renrovel.cast.android.R;

import java.util.HashMap;

import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;

public class MessagePatternController extends BaseController {

    // Блок строковых констант для ввода в работу на данном контроллере
    public static final String ACTION_SHOW    = "HCMessagePatternControllerAction_Show";
    /**
     * goBack sends ACTION_CLOSE when the controller was opened from a phone number, and
     * ACTION_BACK when it was opened from a push.
     */
    public static final String ACTION_CLOSE   = "HCMessagePatternControllerAction_Close";
    public static final String ACTION_BACK    = "HCMessagePatternControllerAction_Back";
    /**
     * The value under this key is a String array of phone then name, read in attach.
     */
    public static final String CONTACT_PHONE_KEY = "CONTACT_PHONE_EXTRA_KEY";
    public static final String INIT_STATE_KEY = "INIT_STATE";
    public static final String CALLBACK_KEY   = "CALLBACK_KEY";
    public static final String FROM_PUSH_STATE = "INIT_STATE_FROM_PUSH";
    public static final String FROM_NUMBER_STATE = "INIT_STATE_FROM_NUMBER";
    public static final String PUSH_MESSAGE_KEY = "PUSH_MESSAGE_KEY";
    public static int ANIMATION_DURATION = 300;

    // Менеджер данных о контактах
    private ContactManager contactManager;

    // HGeo навигатор
    private HWGeoNavigator geoNavigator;

    // Хелпер для управления шарингом текущего геолокационного состояния
    private LocationShareHelper locationShareHelper;

    // Элементы view
    private RecyclerView patternList;
    private TextView contactNameView;
    private Button backButton;
    private View rootView;
    private View lockScreen;

    // Имя и номер телефона текущего контакта
    private String contactName;
    private String contactPhone;

    // Текущее состояние контроллера, push-уведомление. Если переход в контроллер идет из контроллера по обработке пушей, то значение pushMessage будет не null. Переменная fromPush определяет действие при возврате из контроллера
    private String initState;
    private boolean fromPush = false;
    private PushNotification pushMessage;

    // Аналитика
    private AnalyticsTracker analytics;

    private HWSettings settings;

    private Bitmap contactPhoto;

    private Handler handler;

    // Коллбек об отправке ответа на сообщение
    public interface MessageSentCallback {
        /**
         * Receives the push that was replied to; in SMS mode this is null.
         */
        void onMessageSent (PushNotification message);
    }
    /**
     * Set from CALLBACK_KEY in attach and passed on to the dictation controller; it may be null.
     */
    private MessageSentCallback callback;

    /**
     * Sends a reply: into the notification's conversation through its content intent when push is
     * given, otherwise by SMS to phone. False when the content intent was cancelled.
     */
    static boolean sendReply(Context context, @Nullable PushNotification push, String phone, String pattern) {
        if (push != null) {
            Intent actionData = new Intent();
            Bundle reply = new Bundle();
            String addition = context.getResources().getString(R.string.pattern_addition_message);
            // A null or empty pattern is stored as "", so the bundle always holds an entry under
            // the reply key.
            if (pattern != null && !pattern.isEmpty()) {
                // инициалзируем текст сообщения
                reply.putString(push.getReplyKey(), pattern);
            }
            else {
                // установим пустой текст сообщения в бандле
                reply.putString(push.getReplyKey(),"");
            }
            // установим данные в интенте
            RemoteInput.addResultsToIntent(
                    new RemoteInput[] {
                            new RemoteInput.Builder(push.getReplyKey())
                                    .build()
                    },
                    actionData,
                    reply
            );
            // The content intent is sent with actionData as fill-in, so the receiving app can read
            // the text through RemoteInput under the notification's reply key.
            try {
                // отправляем сообщения
                push.getContentIntent().send(context, 0, actionData);
            } catch (PendingIntent.CanceledException e) {
                // при отмене интента экран успеха не показываем
                return false;
            }
            return true;
        }
        // No sent or delivery intents are given, so true here means only that the SMS was handed
        // to SmsManager.
        SmsManager.getDefault().sendTextMessage(phone, null, pattern, null, null);
        return true;
    }

    /**
     * Dependencies are fetched from the data context on every call, but the view is built only
     * once and reused because of the rootView null check.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Менеджер контактов
        this.contactManager = (ContactManager) HCApplication.instance.getDataContext().get("CommonDataContextContactManager");

        // Хелпер шаринга геолокационного состояния получим из контекста
        this.locationShareHelper = (LocationShareHelper) HCApplication.instance.getDataContext().get("CommonDataContextKeyHCGlypmseShareHelper");

        this.settings = (HWSettings)HCApplication.instance.getDataContext().get("Settings");

        // Аналитика
        this.analytics = (AnalyticsTracker)HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");

        // HGeo навигатор
        this.geoNavigator  = (HWGeoNavigator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator");

        // Заагрузка view для паттернов
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.controller_hcmessage_patterns,null);
            this.rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //Часть блока по встраиванию поведения свайпа для выхода из контроллера паттернов
            SwipeBackLayout swipeBackLayout = (SwipeBackLayout) rootView.findViewById(R.id.settings_swipeback_layout);
            swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onViewPositionChanged(View view, float v, float v1) {
                    // goBack runs only when the first float argument equals exactly 1.
                    if (v == 1) {
                        goBack();
                    }
                }

                @Override
                public void onViewSwipeFinished(View view, boolean b) {

                }
            });

            // Инициализация collection view
            if (settings != null) {
                // All of the list, name and back-button setup depends on settings being present;
                // without settings, only lockScreen is prepared.
                HWPropertyRecord prop1 = settings.getPropertyRecord("SettingsKeyMessage1");
                HWPropertyRecord prop2 = settings.getPropertyRecord("SettingsKeyMessage2");
                HWPropertyRecord prop3 = settings.getPropertyRecord("SettingsKeyMessage3");

                // An empty stored text falls back to the matching default string resource.
                String msg1 = prop1.getStringValue().isEmpty() ? HCApplication.instance.getBaseContext().getResources().getString(R.string.settings_default_message_1) : prop1.getStringValue();
                String msg2 = prop2.getStringValue().isEmpty() ? HCApplication.instance.getBaseContext().getResources().getString(R.string.settings_default_message_2) : prop2.getStringValue();
                String msg3 = prop3.getStringValue().isEmpty() ? HCApplication.instance.getBaseContext().getResources().getString(R.string.settings_default_message_3) : prop3.getStringValue();

                patternList = (RecyclerView)rootView.findViewById(R.id.message_patterns);
                patternList.setLayoutManager(new LinearLayoutManagerWithPadding(getContext(), LinearLayoutManager.HORIZONTAL , false));
                // The adapter receives the three texts and adds two cards around them, so the list
                // has five items.
                patternList.setAdapter(new PatternAdapter(new String[]{msg1, msg2, msg3}));
                patternList.addItemDecoration(new PatternSpacingDecoration());
                GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false);
                snapHelper.attachToRecyclerView(patternList);

                // Строка с именем абонента
                contactNameView = (TextView)rootView.findViewById(R.id.message_contact_name);
                // A non-null state with a push message shows the push title; otherwise the contact
                // name is shown.
                if (initState != null && pushMessage != null) {
                    contactNameView.setText(pushMessage.getTitle());
                }
                else {
                    contactNameView.setText(contactName);
                }

                // Назначение события нажатию на кнопку "Назад"
                backButton = (Button)rootView.findViewById(R.id.button_back);
                // Same path as a full swipe: goBack chooses between closing and returning to the
                // reply list.
                backButton.setOnClickListener(v -> {
                    goBack();
                });
            }

            // lockScreen starts hidden and is shown while a location ticket is being prepared.
            lockScreen = rootView.findViewById(R.id.lockScreen);
            lockScreen.setVisibility(View.INVISIBLE);
        }
        return this.rootView;
    }

    /**
     * When not opened from a push, listeners get "action" = "ACTION_DISSMISS" and the controller
     * closes; from a push it returns to the notification list.
     */
    private void goBack () {
        if (!fromPush) {
            Intent intent = new Intent("ACTION_MESSAGE_KEY");
            intent.putExtra("action", "ACTION_DISSMISS");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            sendAction(ACTION_CLOSE);
        } else {
            sendAction(ACTION_BACK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent("ACTION_MESSAGE_KEY");
        // In SMS mode a placeholder PushNotification carries the contact name, or the phone if the
        // name is null or empty, plus the photo; posted = true marks it as such for receivers. In
        // push mode the real pushMessage is sent.
        if (contactPhone != null) {
            String text = contactName == null || contactName.isEmpty() ? contactPhone : contactName;
            PushNotification phonePushMessage = new PushNotification(-12001, "", text, "","", "", null, contactPhoto, "", -1);
            phonePushMessage.posted = true;
            intent.putExtra("ACTION_MESSAGE_KEY", phonePushMessage);
        } else {
            intent.putExtra("ACTION_MESSAGE_KEY", pushMessage);
        }
        intent.putExtra("action", "ACTION_ANSWER_MESSAGE_KEY");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * It checks the params argument for null but reads the values through this.params.
     */
    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> params) {
        super.attach(listener, params);
        // Нам нужно посмотреть на состояние, с которым вызван контроллер
        if (params != null)  {
            initState = (String)this.params.get(INIT_STATE_KEY);
            // A push launch sets fromPush and the message. Otherwise a CONTACT_PHONE_KEY launch
            // supplies the phone at index 0 and the name at index 1, plus an optional "photo"
            // bitmap.
            if (FROM_PUSH_STATE.equals(initState)) {
                this.fromPush = true;
                pushMessage = (PushNotification)this.params.get(PUSH_MESSAGE_KEY);
                if (pushMessage != null) {
                    Log.i("SERVICE", "is pushed");
                }
            }
            else if (this.params.containsKey(CONTACT_PHONE_KEY)) {
                String contactInfo[] = (String[])this.params.get(CONTACT_PHONE_KEY);
                contactPhone = contactInfo[0];
                contactName = contactInfo[1];

                if (this.params.containsKey("photo")) {
                    contactPhoto = (Bitmap)this.params.get("photo");
                }
            }
            // The callback is read whatever the launch state is.
            if (this.params.containsKey(CALLBACK_KEY)) {
                callback = (MessageSentCallback)this.params.get(CALLBACK_KEY);
            }
        }
    }

    // Объект описывающий ViewHolder для паттернального списка
    public class PatternViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View itemView;

        public PatternViewHolder(View v) {
            super(v);
            this.itemView = v;
            textView = (TextView)v.findViewById(R.id.message_pattern_text);
        }
    }

    // Объект описывающий адаптер управления списком паттернов
    public class PatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {

        private String[] patterns;

        public PatternAdapter (String[] patterns) {
            this.patterns = patterns;
        }

        @Override public PatternViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return this.createPatternHolder(viewGroup, type);
        }

        /**
         * Type 1 is the voice card at position 0, type 2 is the last card (location), and type 0
         * is a text pattern. With 3 patterns, positions 0 to 4 give types 1, 0, 0, 0, 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == (getItemCount() - 1)) {
                return 2;
            }
            return 0;
        }

        /**
         * Each view type maps to its own layout; any type other than 0 or 1 gets the location
         * layout.
         */
        public PatternViewHolder createPatternHolder(ViewGroup parent, int type) {
            // Идентификатор
            View v;

            if (type == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_pattern, parent, false);
            } else if (type == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_pattern_voice, parent, false);
            }
            else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_pattern_loc, parent, false);
            }
            return new PatternViewHolder(v);
        }

        @Override public void onBindViewHolder(PatternViewHolder viewHolder, int position) {
            this.bindPatternHolder(viewHolder, position);
        }

        @Override public int getItemCount() {
            // The two extra items are the voice card before the patterns and the location card
            // after them.
            return this.patterns.length + 2;
        }

        // Отправка выбранного паттерна
        private void sendPattern (@Nullable String state, @Nullable PushNotification push, @NonNull String pattern, @NonNull final String patternType) {
            // Analytics records "push" or "sms" from the push argument. A null state forces SMS
            // even if a push is given. The ACTION_ANSWER_SUCCESS_KEY broadcast is sent whether or
            // not sendReply returned true.
            analytics.trackMessageSent((push == null) ? "sms" : "push", patternType);
            // Определение способа отправки сообщения
            // If the content intent was cancelled, no success screen is shown and the callback
            // is not called.
            if (sendReply(getContext(), state == null ? null : push, contactPhone, pattern)) {
                // вызываем экран успеха
                dispatchAction("HCMessagesSuccessControllerAction_Show", null);
                // In SMS mode push is null, so the callback receives null.
                if (callback != null) {
                    callback.onMessageSent(push);
                }
            }
            // сообщаем об успешной отправке ответа
            Intent idCommand = new Intent("ACTION_MESSAGE_KEY");
            idCommand.putExtra("ACTION_MESSAGE_KEY", push);
            idCommand.putExtra("action", "ACTION_ANSWER_SUCCESS_KEY");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(idCommand);
        }

        /**
         * Each card is sized to 80% of the display width and 60% of its height; on a 1080x1920
         * display that is 864x1152 pixels.
         */
        public void bindPatternHolder(PatternViewHolder holder, int position) {
            // подгоняем размер view под искомый
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int pWidth = (int) ((float)displayMetrics.widthPixels * 0.8);
            int pHeight = (int) ((float)displayMetrics.heightPixels * 0.6);

            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(pWidth, pHeight));

            // Only the middle cards show text, and position p reads patterns[p - 1], so position 1
            // shows the first pattern.
            if (position > 0 && position < getItemCount() - 1) {
                holder.textView.setText(this.patterns[position - 1]);
            }

            if (position < getItemCount()) {
                holder.itemView.setOnClickListener(v -> {
                    // Position 0 opens the dictation controller and hands it the push, the contact
                    // array and the callback, so a dictated reply reaches the same callback.
                    if (position == 0) {
                        // Переход к контроллеру диктовки сообщения
                        HashMap<String, Object> params = new HashMap<>();
                        if (pushMessage != null) {
                            params.put("push", pushMessage);
                        }
                        // The literal equals CONTACT_PHONE_KEY, so the String array is passed on
                        // unchanged.
                        if (MessagePatternController.this.params.containsKey("CONTACT_PHONE_EXTRA_KEY")) {
                            params.put("CONTACT_PHONE_EXTRA_KEY", MessagePatternController.this.params.get(CONTACT_PHONE_KEY));
                        }
                        params.put("CALLBACK_KEY", callback);
                        listener.onActionWithData("HCMessageVTTControllerAction_Show", params);
                    } else if (position == 4) {
                        // The index 4 is fixed, so it is the location card only while there are
                        // exactly three patterns. Without a ticket, the screen is locked and a
                        // listener waits. If the ticket becomes ready, the status text is sent; if
                        // it is missing, the screen just unlocks. Either way the listener is
                        // cleared.
                        if (!locationShareHelper.hasTicket()) {

                            lockScreen.setVisibility(View.VISIBLE);

                            locationShareHelper.setListener(new LocationShareHelper.ShareListener() {
                                @Override
                                public void onTicketReady() {
                                    lockScreen.setVisibility(View.INVISIBLE);
                                    analytics.trackMessageSent("sms", "location");
                                    sendPattern(initState, pushMessage, locationShareHelper.getStatusText(), "location");
                                    locationShareHelper.setListener(null);
                                }

                                @Override
                                public void onTicketMissing() {
                                    lockScreen.setVisibility(View.INVISIBLE);
                                    locationShareHelper.setListener(null);
                                }
                            });

                            locationShareHelper.start();

                        } else {
                            // With a ticket already available, the location status text is sent at
                            // once without locking the screen.
                            sendPattern(initState, pushMessage, locationShareHelper.getStatusText(), "location");
                        }
                    } else {
                        // Positions 1 to 3 send the stored text pattern for that card.
                        analytics.trackMessageSent("sms", "voice");
                        sendPattern(initState, pushMessage, this.patterns[position - 1], "pattern");
                    }

                    // Увеличение счетчика обращений
                    contactManager.incrementUsageByNumber(contactPhone);
                    });
            }
        }
    }

    // Объект обеспечивающий управление паддингами в коллекционе паттернов
    public class PatternSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Every card gets a 30 dp left offset, and the card at position 4 also gets 30 dp on the
         * right so the last card does not sit against the edge. At density 2.0 each offset is 60
         * px.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float scale = displayMetrics.density;
            if (parent.getLayoutManager().getPosition(view) == 4) {
                outRect.right = (int)(30 * scale);
            }
            outRect.left = (int)(30 * scale);
        }
    }
}
