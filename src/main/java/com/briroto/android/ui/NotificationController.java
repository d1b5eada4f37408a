/*
 * Keeps a service's Android status-bar notifications in step with a Briroto session's events.
 * start stores the service and session and registers this object as listener on the session, on
 * each ticket already in the outbox, on the message status and on the account. stop unregisters
 * and removes what it posted. onEvent routes event ids and flag bits to show and dismiss helpers.
 * One ongoing countdown notification sums up the live tickets and doubles as the foreground
 * notification. The received, request and group-invite kinds are held at most one each, while
 * arrival notifications are kept only by their ticket's listener list.
 */
package com.briroto.android.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Outbox;
import com.briroto.android.api.Participant;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.api.StateController;
import com.briroto.android.api.Status;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.Delegate;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.ReflectionCompat;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.CardSource;
import com.briroto.android.request.Subscription;
import com.briroto.android.request.GroupModel;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.RequestTicket;

/**
 * UI for creating and modifying notifications.
 * 
 */
public class NotificationController implements EventListener, ImageSink {
    /**
     * Request codes for each kind's PendingIntents. PendingIntents with different request codes
     * are distinct, so createPendingIntent replacing one kind's click intent leaves the others
     * working.
     */
    static final int COUNTDOWN_TYPE         = 0;
    static final int BRIROTO_RECEIVED_TYPE  = 1;
    static final int GROUP_INVITE_TYPE      = 2;
    static final int REQUEST_TYPE           = 3;
    static final int ARRIVAL_TYPE           = 4;

    /**
     * Set by start and cleared last in stop. Every builder, string lookup and foreground call goes
     * through it, so no notification may be created or refreshed while it is null.
     */
    private Service                     service;

    /**
     * The watched session. It is null before start and after stop, and in that state hasRemaining
     * reports no live tickets.
     */
    private Briroto                     briroto;
    /**
     * Source of every small icon index used below; read from the session settings in start.
     */
    private Delegate                    signalIcons;

    // Notifications
    private NotificationManager         notificationManager = null;

    /**
     * Created lazily by showCountdown and kept until dismissById removes it. The timer's onFinish
     * reads this field, so clearing it keeps a late finish from reposting.
     */
    private CountdownNotification       countdown = null;
    /**
     * Each holds the last posted notification of its kind, so a new one can cancel and replace it
     * and the dismiss helpers can match ids.
     */
    private BrirotoReceivedNotification brirotoReceived;
    private GroupInviteNotification     groupInvite;
    private RequestNotification         requestNotification;

    /**
     * The start value is seconds since the epoch masked to 30 bits, so ids begin positive and stay
     * positive through many increments. For example, a seconds value of 0x5F000001 masks to
     * 0x1F000001. Each notification object takes the next value once, while its fields are
     * initialized.
     */
    private int                         nextNotificationId = (int)(System.currentTimeMillis() / 1000) & 0x3FFFFFFF;

    /**
     * Pairs one builder with one fixed id. Reposting with notify under the same id replaces the
     * shown notification instead of adding another. The field initializers read service and the
     * counter, so start must have run first.
     */
    private class BaseNotification extends NotificationCompat {
        protected final int notificationId = nextNotificationId++;
        protected final NotificationCompat.Builder builder = new NotificationCompat.Builder(service);

        /**
         * Cancelling an id that is no longer shown has no effect, so repeated calls do no harm.
         */
        public void cancel() {
            getNotificationManager().cancel(notificationId);
        }

        /**
         * Only the builder changes; the caller must notify again for the change to appear.
         */
        protected void setTitle(String value) {
            builder.setContentTitle(value);
        }

        protected void setText(String value) {
            builder.setContentText(value);
        }
    }

    /**
     * Ongoing notification summing up all live tickets, and the service's foreground notification
     * while it is shown. Its title counts down from the longest remaining ticket time and its text
     * shows the two totals from hasRemaining. A battery or network warning replaces the text when
     * either check fails.
     */
    private class CountdownNotification extends BaseNotification {
        /**
         * Formatted in hasRemaining and handed to the ticker once through takeTitle.
         */
        private String remainingTitle;
        private CountDownTimer timer;
        /**
         * True means the next refresh puts the title in the ticker. It is reset only when the
         * notification is removed, so the ticker fires once per appearance.
         */
        private boolean titleNeedsUpdate = true;
        /**
         * Whether startForeground has run for the current appearance. Both warning checks fall
         * back to refresh until it is true.
         */
        private boolean iconShown = false;

        /**
         * Ongoing, with when set to 0 and no ticker. A click sends the service action intent under
         * request code 0. A failure is logged and the object is still created with a partly set
         * builder.
         */
        public CountdownNotification() {
            try {
                builder
                    .setTicker((CharSequence) null)
                    .setSmallIcon(signalIcons.getSmallIcon(0))
                    .setWhen(0L)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(createPendingIntent(service, BrirotoService.notificationActionIntent(service), 0));
            } catch (Exception e) {
                Logger2.logException(e, false);
            }
        }

        /**
         * hasRemaining both decides and, when it returns true, updates the icon, title, text and
         * timer and posts. With nothing left, the notification is removed, foreground ends and the
         * flags reset so the next appearance starts fresh. Otherwise it posts, enters foreground
         * on the first post, then applies at most one warning, battery before network. iconShown
         * is already true and the check has just failed, so checkBattery or checkNetwork goes
         * straight to the warning branch and does not call refresh again.
         */
        private void refresh() {
            builder.setWhen(0L);
            // The ticker is set only on the first refresh of an appearance; later refreshes clear
            // it so updates stay silent.
            builder.setTicker(titleNeedsUpdate ? takeTitle() : null);
            if (hasRemaining() == false) {
                cancelTimer();
                getNotificationManager().cancel(notificationId);
                iconShown = false;
                ReflectionCompat.ServiceForegroundHelper.stopForeground(service, true);
                titleNeedsUpdate = true;
                builder.setTicker((CharSequence) null);
            } else {
                try {
                    getNotificationManager().notify(notificationId, builder.build());
                    if (iconShown == false) {
                        iconShown = true;
                        ReflectionCompat.ServiceForegroundHelper.startForeground(service, notificationId, builder.build());
                    }
                    if (isBatteryOk() == false) {
                        checkBattery();
                    } else if (isNetworkOk() == false) {
                        checkNetwork();
                    }
                } catch (Exception e) {
                    Logger2.logException(e, false);
                }
            }
        }

        /**
         * A private session with notifications disabled reports nothing. Tickets that are not
         * done, are current and have time left are counted; their invites' getCount values go into
         * totalEta and their read invites into totalValue. The longest remaining time and that
         * ticket's update time are kept. Example: live tickets with 60 s and 300 s left, invite
         * counts 2 and 1, one read, give 2 tickets, totalEta 3, totalValue 1 and remaining 300000
         * ms.
         */
        private boolean hasRemaining() {
            long remaining = 0;
            long ticketValue = 0;
            int totalValue = 0;
            int numberOfTickets = 0;
            int totalEta = 0;
            boolean hasRemaining = false;
            if (briroto != null) {
                if (((BrirotoSession) briroto).isPrivate() && !BrirotoService.isNotificationsEnabled()) {
                    return false;
                }
                final long now = ((BrirotoSession) briroto).getCurrentTime();
                GroupModel tickets = (GroupModel) briroto.getTickets();
                if (tickets != null) {
                    for (Ticket tktObj : StringUtil.iterate(briroto.getTickets().getTickets())) {
                        if (tktObj.isDone() || tickets.isTicketCurrent(tktObj, now) == false) {
                            // Done or non-current tickets are skipped, so later tickets are still
                            // counted whatever order the outbox returns items in.
                            continue;
                        }

                        // An expired ticket gives 0 here, so it is neither counted nor picked as
                        // the longest, since remaining starts at 0.
                        final long ticketRemaining = (tktObj.getExpireTime() > now) ? (tktObj.getExpireTime() - now) : 0;
                        if (ticketRemaining > 0) {
                            numberOfTickets++;
                            int thisCount = 0;
                            int thisEta = 0;
                            for (Invite invite : StringUtil.iterate(tktObj.getInvites())) {
                                thisEta += invite.getCount();
                                thisCount += invite.isRead() ? 1 : 0;
                            }
                            totalEta += thisEta;
                            totalValue += thisCount;
                        }

                        if (ticketRemaining > remaining) {
                            remaining = ticketRemaining;
                            ticketValue = tktObj.getUpdateTime();
                        }
                    }
                }
            }

            // One live ticket is enough. These updates run only in that case, so with none left
            // the builder keeps its old icon and text until refresh cancels the notification.
            if (numberOfTickets >= 1) {
                hasRemaining = true;
                builder.setSmallIcon(getSignalIcon(totalEta));
                // This is the same string onTick rebuilds each second, here from the full
                // remaining time.
                remainingTitle = service.getString(R.string.remaining_title, StringUtil.formatDuration(service, remaining, true));
                // The timer restarts on every refresh, so the countdown always runs from the
                // freshly computed remaining time.
                startTimer(remaining, ticketValue);
                showDetails(totalEta, totalValue);
            }
            return hasRemaining;
        }

        /**
         * Returns the current title and marks the ticker as delivered.
         */
        private String takeTitle() {
            titleNeedsUpdate = false;
            return remainingTitle;
        }

        /**
         * Any running timer is cancelled first so only one ticks. Each one-second tick updates
         * just the content title and reposts. onFinish refreshes through the outer countdown
         * field, which recomputes and, if tickets are still live, starts a new timer.
         */
        private void startTimer(long remaining, long ticketValue) {
            cancelTimer();
            timer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    final String title = String.format(service.getString(R.string.remaining_title), StringUtil.formatDuration(service, millisUntilFinished, true));
                    setTitle(title);
                    getNotificationManager().notify(notificationId, builder.build());
                }
                @Override
                public void onFinish() {
                    if (countdown != null) {
                        countdown.refresh();
                    }
                }
            };
            timer.start();
        }

        /**
         * Leaves the stopped timer object in place; calling this again, or before any timer
         * exists, does nothing more.
         */
        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * The format arguments go in order, totalEta then totalValue. The text is posted here, and
         * refresh posts the same content again right after.
         */
        private void showDetails(int totalEta, int totalValue) {
            final String text = String.format(service.getString(R.string.remaining_details), totalEta, totalValue);
            setText(text);
            getNotificationManager().notify(notificationId, builder.build());
        }

        /**
         * A missing account counts as battery OK, so no battery warning appears without an
         * account.
         */
        private boolean isBatteryOk() {
            final StateController account = briroto.getAccount();
            return (account == null) || !((CardSource) account).isLowPowerMode();
        }

        /**
         * If the battery is fine, or foreground has not started yet, this falls back to refresh to
         * rebuild the normal content. Otherwise it swaps in icon 13 and the warning text and
         * reposts without touching the timer. The next onTick then changes only the title, and the
         * warning text stays until a later refresh.
         */
        public void checkBattery() {
            if (isBatteryOk() || (iconShown == false)) {
                refresh();
            } else {
                builder.setSmallIcon(signalIcons.getSmallIcon(13));
                setText(service.getString(R.string.low_battey_warning));
                getNotificationManager().notify(notificationId, builder.build());
            }
        }

        /**
         * Unlike the battery check, a missing message status counts as not connected, so a session
         * without one shows the network warning whenever the battery is OK.
         */
        private boolean isNetworkOk() {
            final Status messages = briroto.getMessages();
            return (messages != null) && ((Subscription) messages).isConnected();
        }

        /**
         * Same pattern as checkBattery. A battery warning wins, because refresh checks the battery
         * first.
         */
        public void checkNetwork() {
            if (isNetworkOk() || (iconShown == false)) {
                refresh();
            } else {
                builder.setSmallIcon(signalIcons.getSmallIcon(13));
                setText(service.getString(R.string.no_network_connection));
                getNotificationManager().notify(notificationId, builder.build());
            }
        }
    }

    /**
     * Posts right on construction with auto-cancel, lights and a vibration pattern that Android
     * reads as a delay, then alternating on and off durations in milliseconds. The title doubles
     * as the ticker. Errors are logged and swallowed, which can leave an object whose notification
     * was never shown.
     */
    private class MessageNotification extends BaseNotification {
        private MessageNotification(String title, String subtitle, int requestCode) {
            try {
                builder
                    .setTicker(title)
                    .setSmallIcon(signalIcons.getSmallIcon(12))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                     // "0, 50, 30, 50, ..."
                    .setVibrate(new long[] { 0, 50, 30, 50, 70, 50, 30, 50 })
                    .setContentIntent(createPendingIntent(service, BrirotoService.notificationActionIntent(service), requestCode));

                setTitle(title);
                setText(subtitle);
                getNotificationManager().notify(notificationId, builder.build());
            } catch (Exception e) {
                Logger2.logException(e, false);
            }
        }
    }

    /**
     * Fixed strings. Request code 2 keeps its click intent apart from the countdown's code 0 on
     * the same service intent.
     */
    private class GroupInviteNotification extends MessageNotification {
        private GroupInviteNotification() {
            super(service.getString(R.string.group_invitation_was_received),
                  service.getString(R.string.click_to_view),
                  GROUP_INVITE_TYPE);
        }
    }

    /**
     * Posts at construction with the sender's name as title. There is no try/catch, so anything
     * thrown, such as from a participant without an invite, reaches the onEvent caller.
     */
    private class BrirotoReceivedNotification extends BaseNotification {
        private BrirotoReceivedNotification(Participant participant) {
            Intent intent = BrirotoService.notificationActionIntent(service);
            PendingIntent callingIntent = createPendingIntent(service, intent, BRIROTO_RECEIVED_TYPE);

            builder
                    .setContentTitle(participant.getInvite().getSenderName())
                    .setContentText(service.getString(R.string.briroto_was_received))
                    .setLocalOnly(true)
                    .setAutoCancel(true)
                    .setContentIntent(callingIntent)
                    .setSmallIcon(R.drawable.notification_received);

            // Send the notification
            NotificationManagerCompat.from(service).notify(notificationId, builder.build());
        }
    }

    /**
     * Adds a reply action, shown only on wearables, that starts the service with the response
     * intent for this ticket, plus a background bitmap decoded on each construction.
     * participant.getTicket() must be a RequestTicket or the cast throws.
     */
    private class RequestNotification extends BaseNotification {
        private RequestNotification(Participant participant) {
            RequestTicket ticket = (RequestTicket) participant.getTicket();

            Intent intent = BrirotoService.notificationActionIntent(service);
            PendingIntent callingIntent = createPendingIntent(service, intent, REQUEST_TYPE);

            builder
                    .setContentTitle(participant.getInvite().getSenderName())
                    .setContentText(service.getString(R.string.request_was_received))
                    .setContentIntent(callingIntent)
                    .setSmallIcon(R.drawable.notification_received);

            NotificationCompat.WearableExtender style = new NotificationCompat.WearableExtender();
            Intent replyIntent = BrirotoService.requestResponseIntent(service, ticket);
            // The request code is the counter's current value, which is notificationId + 1 because
            // the field initializer has already advanced it.
            PendingIntent replyPendingIntent = PendingIntent.getService(service, nextNotificationId, replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                    R.drawable.glogo_v2,
                    service.getString(R.string.reply_with_a_briroto),
                    replyPendingIntent).build();
            style.addAction(action);
            Bitmap picture = BitmapFactory.decodeResource(service.getResources(), R.drawable.bg_wru);
            style.setBackground(picture);
            style.extend(builder);

            // Send the notification
            NotificationManagerCompat.from(service).notify(notificationId, builder.build());
        }
    }

    /**
     * Returns a service PendingIntent, replacing any existing one with the same code and a
     * matching intent (action, data and component are compared; extras are not). Above SDK 18 the
     * first result is cancelled and fetched again, so that path returns a newly created object.
     * Earlier notifications holding a replaced intent no longer fire it.
     */
    public static PendingIntent createPendingIntent(Context context,
                                                   Intent intent,
                                                   int requestCode) {
        PendingIntent callingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT > 18) {
            callingIntent.cancel();
            callingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return callingIntent;
    }

    /**
     * No field in the controller refers to it; the ticket's listener list holds it until its own
     * onEvent cancels it. A ticket with an empty id posts nothing and registers no listener.
     */
    private class ArrivalNotification extends BaseNotification implements EventListener {
        private ArrivalNotification(Ticket ticket, long now) {
            try {
                final String tid = ticket.getId();
                final boolean isCanceled = StringUtil.isEmpty(tid);
                if (!isCanceled) {
                    ticket.addListener(this);
                    final String title = (String) service.getText(R.string.arrived_at_destination);
                    builder
                            .setTicker(title)
                            .setSmallIcon(signalIcons.getSmallIcon(10))
                            .setWhen(now)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                     // "0, 50, 30, 50, ..."
                            .setVibrate(new long[] { 0, 50, 30, 50, 70, 50, 30, 50 });

                    // Create the pending intent when user click the notification
                    Intent intent = new Intent(service, BrirotoService.class);
                    // Both actions embed the ticket id and notificationId in a JSON object, so
                    // intents for different tickets or notifications differ in action. They all
                    // share request code ARRIVAL_TYPE, yet createPendingIntent does not cancel
                    // another arrival's expire or clear intent, and one arrival's expire and clear
                    // intents stay apart.
                    String expireStr = "{" + "\"GLYMPSE_ACTION\":\"expire\"," + "\"tid\":\"" + tid + "\"," + "\"nid\":"
                            + notificationId + "}";
                    intent.setAction(expireStr);
                    PendingIntent callingIntent = createPendingIntent(service, intent, ARRIVAL_TYPE);
                    builder.setContentIntent(callingIntent);

                    // Create the pending intent when the notification is delete
                    intent = new Intent(service, BrirotoService.class);
                    String clearStr = "{" + "\"GLYMPSE_ACTION\":\"clear\"," + "\"tid\":\"" + tid + "\"," + "\"nid\":"
                            + notificationId + "}";
                    intent.setAction(clearStr);
                    callingIntent = createPendingIntent(service, intent, ARRIVAL_TYPE);
                    builder.setDeleteIntent(callingIntent);

                    setTitle(title);
                    setText(service.getString(R.string.click_to_expire));


                    getNotificationManager().notify(notificationId, builder.build());
                }
            } catch (Exception e) {
                Logger2.logException(e, false);
            }

        }

        /**
         * When event 4 carries bit 2 it unregisters from the ticket and removes its notification.
         * Anything thrown, such as by a payload that is not a Ticket, is dropped.
         */
        @Override
        public void onEvent(Briroto sender, int eventId, int code, Object data) {
            if (4 == eventId) {
                if (0 != (2 & code)) {
                    try {
                        Ticket ticket = (Ticket) data;
                        ticket.removeListener(this);
                        cancel();
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
    }

    /**
     * Must run before any notification is created. It registers for the session, for each ticket
     * present now, and for messages and account. Tickets added later are registered in onEvent.
     */
    @Override
    public void start(Service service, Briroto briroto) {
        this.service = service;
        this.briroto = briroto;
        // The cast assumes the Briroto instance is a BrirotoSession; any other implementation
        // throws here.
        signalIcons = ((BrirotoSession)briroto).getContext().getSettings();

        // listen to ticket events, in the event the current user has
        // created a new briroto
        briroto.addListener(this);
        Outbox tickets = briroto.getTickets();
        if (tickets != null) {
            for (Ticket ticket : StringUtil.iterate(tickets.getTickets())) {
                ticket.addListener(this);
            }
        }
        Status messages = briroto.getMessages();
        if (messages != null) {
            // listen to network events
            messages.addListener(this);
        }
        StateController account = briroto.getAccount();
        if (account != null) {
            // listen to battery events
            account.addListener(this);
        }
    }

    /**
     * After unregistering it removes every kind. A zero id means absent to the dismiss and toggle
     * helpers. The countdown goes through dismissById, which also ends foreground and needs
     * service, so service is cleared last.
     */
    @Override
    public void stop() {
        // The timer is stopped first so that onFinish cannot call refresh after briroto and
        // service have been cleared below.
        if (countdown != null) {
            countdown.cancelTimer();
        }

        // remove listener
        if (briroto != null) {
            Status messages = briroto.getMessages();
            if (messages != null) {
                messages.removeListener(this);
            }

            StateController account = briroto.getAccount();
            if (account != null) {
                account.removeListener(this);
            }

            Outbox tickets = briroto.getTickets();
            if (tickets != null) {
                for (Ticket ticket : StringUtil.iterate(tickets.getTickets())) {
                    ticket.removeListener(this);
                }
            }

            briroto.removeListener(this);
            briroto = null;
        }

        dismissBrirotoReceived(0);
        toggleGroupInvite(0);
        dismissRequest(0);
        if (countdown != null) {
            dismissById(countdown.notificationId);
        }

        service = null;
    }

    /**
     * Within each event id the flag bits are tested in a fixed order and only the first set bit
     * acts. Under 131074 the show group and the dismiss group are tested separately. Most ticket
     * and outbox changes just call showCountdown, which creates the countdown if needed and
     * recomputes it.
     */
    @Override
    public void onEvent(Briroto sender, int eventId, int code, Object data) {
        if (1 == eventId) {
            if (0 != (0x200000 & code)) {
                Ticket ticket = (Ticket) data;
                showArrival(ticket);
            } else if (0 != (0x20000 & code)) {
                // start listening to the ticket's events so its status
                // in the notification is updated immediately
                Ticket ticket = (Ticket) data;
                ticket.addListener(this);
                Outbox outbox = sender.getTickets();
                // The ticket is registered either way, but the countdown is shown only when the
                // outbox is enabled and the ticket is open.
                if (outbox.isEnabled() && ticket.isOpen()) {
                    showCountdown();
                }
            } else if (0 != (0x40000 & code)) {
                // stop listening to the ticket
                Ticket ticket = (Ticket) data;
                // showCountdown still runs after unregistering, so the removed ticket drops out of
                // the totals.
                ticket.removeListener(this);
                showCountdown();
            } else if (0 != (0x80 & code)) {
                showCountdown();
            } else if (0 != (0x4000000 & code)) {
                showCountdown();
            }
        } else if (4 == eventId) {
            if (0 != (1 & code)) {
                showCountdown();
            } else if (0 != (0x10 & code)) {
                showCountdown();
            } else if (0 != (2 & code)) {
                showCountdown();
            } else if (0 != (0x4000 & code)) {
                showCountdown();
            }

        } else if (5 == eventId) {
            // Either of the two lowest bits triggers the check; checkNetwork does nothing while no
            // countdown exists.
            if (0 != (3 & code)) {
                checkNetwork();
            }
        } else if (6 == eventId) {
            checkBattery();
        } else if (131074 == eventId) {
            // codes 0x40 and 0x80 carry a participant, the others a notification id
            if (0 != (0x40 & code)) {
                Participant participant = (Participant) data;
                showRequest(participant);
            } else if (0 != (0x80 & code)) {
                Participant participant = (Participant) data;
                showBrirotoReceived(participant);
            }

            if (0 != (1 & code)) {
                // The Long payload is narrowed to int, keeping its low 32 bits; ids from
                // nextNotificationId fit.
                int id = (int) ((Long) data).longValue();
                dismissBrirotoReceived(id);
            } else if (0 != (2 & code)) {
                int id = (int) ((Long) data).longValue();
                toggleGroupInvite(id);
            } else if (0 != (4 & code)) {
                int id = (int) ((Long) data).longValue();
                dismissRequest(id);
            } else if (0 != (0x20 & code)) {
                int id = (int) ((Long) data).longValue();
                dismissById(id);
            }
        }
    }

    private void checkBattery() {
        if (countdown != null) {
            countdown.checkBattery();
        }
    }

    private void checkNetwork() {
        if (countdown != null) {
            countdown.checkNetwork();
        }
    }

    /**
     * Creating the object only builds it; refresh decides whether it is posted or removed, so the
     * object can exist with nothing shown.
     */
    private void showCountdown() {
        if (countdown == null) {
            countdown = new CountdownNotification();
        }
        countdown.refresh();
    }

    /**
     * Posts only when the service is enabled and the session state is 1; otherwise the arrival is
     * dropped.
     */
    public void showArrival(Ticket ticket) {
        if (briroto != null) {
            Session session = briroto.getSessionInfo();
            if (session != null && BrirotoService.isServiceEnabled() && (1 == session.getState())) {
                // Arrival uses wall-clock time, whereas the countdown uses briroto.getTime().
                long now = System.currentTimeMillis();
                new ArrivalNotification(ticket, now);
            }
        }
    }

    /**
     * The old notification is cancelled before being replaced, so at most one is shown; the new
     * one gets a fresh id.
     */
    private void showBrirotoReceived(Participant participant) {
        if (brirotoReceived != null) {
            brirotoReceived.cancel();
        }
        brirotoReceived = new BrirotoReceivedNotification(participant);
    }

    private void showRequest(Participant participant) {
        // Same replacement rule as showBrirotoReceived: at most one request notification at a
        // time.
        if (requestNotification != null) {
            requestNotification.cancel();
        }
        requestNotification = new RequestNotification(participant);
    }

    /**
     * Only a zero or negative id clears; a positive id leaves the notification in place. stop
     * passes 0, which clears any held one.
     */
    private void dismissBrirotoReceived(int id) {
        boolean present = (id > 0);
        if (!present && (brirotoReceived != null)) {
            brirotoReceived.cancel();
            brirotoReceived = null;
        }
    }

    /**
     * A positive id shows the invite, and repeated positive ids keep the same notification; a zero
     * or negative id removes it. The id value itself is not kept.
     */
    private void toggleGroupInvite(int id) {
        boolean present = (id > 0);
        if (present && (groupInvite == null)) {
            groupInvite = new GroupInviteNotification();
        } else if (!present && (groupInvite != null)) {
            groupInvite.cancel();
            groupInvite = null;
        }
    }

    /**
     * Same rule as dismissBrirotoReceived: only a non-positive id clears.
     */
    private void dismissRequest(int id) {
        boolean present = (id > 0);
        if (!present && (requestNotification != null)) {
            requestNotification.cancel();
            requestNotification = null;
        }
    }

    /**
     * Compares against the held notifications' ids and the first match wins. Unknown ids,
     * including those of arrival notifications, do nothing. Removing the countdown also stops its
     * timer, ends foreground and clears the field, so the next showCountdown builds one with a new
     * id.
     */
    private void dismissById(int id) {
        Logger2.log(Logger2.LEVEL_VERBOSE, "Removing Notification");
        if ((countdown != null) && (id == countdown.notificationId)) {
            countdown.cancelTimer();
            countdown.cancel();
            ReflectionCompat.ServiceForegroundHelper.stopForeground(service, true);
            countdown = null;
        } else if ((groupInvite != null) && (id == groupInvite.notificationId)) {
            groupInvite.cancel();
            groupInvite = null;
        } else if ((brirotoReceived != null) && (id == brirotoReceived.notificationId)) {
            brirotoReceived.cancel();
            brirotoReceived = null;
        } else if ((requestNotification != null) && (id == requestNotification.notificationId)) {
            requestNotification.cancel();
            requestNotification = null;
        }
    }

    /**
     * Cached on first use, which needs service to be set; the cache survives stop.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Clamps eta to icon indexes 0 to 9. For example, eta 12 gives 9, eta 3 gives 3, and zero or
     * negative gives 0.
     */
    protected int getSignalIcon(int eta) {
        int icon;
        if (eta >= 9) {
            icon = signalIcons.getSmallIcon(9);
        } else if (eta >= 8) {
            icon = signalIcons.getSmallIcon(8);
        } else if (eta >= 7) {
            icon = signalIcons.getSmallIcon(7);
        } else if (eta >= 6) {
            icon = signalIcons.getSmallIcon(6);
        } else if (eta >= 5) {
            icon = signalIcons.getSmallIcon(5);
        } else if (eta >= 4) {
            icon = signalIcons.getSmallIcon(4);
        } else if (eta >= 3) {
            icon = signalIcons.getSmallIcon(3);
        } else if (eta >= 2) {
            icon = signalIcons.getSmallIcon(2);
        } else if (eta >= 1) {
            icon = signalIcons.getSmallIcon(1);
        } else {
            icon = signalIcons.getSmallIcon(0);
        }
        return icon;
    }
}
