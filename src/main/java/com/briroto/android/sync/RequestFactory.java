package com.briroto.android.sync;

import com.briroto.android.api.Account;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Identity;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.ParticipantSink;
import com.briroto.android.request.TicketImpl;

/**
 * Static helpers that turn a caller's intent into a named command on a CommandChannel. Each
 * argument list is positional, so its order must match what the receiving command reads by index.
 */
public class RequestFactory {
    public static void sendTicketInvite(CommandChannel context, Message2 responseCallback, Briroto ticket, Participant participant) {
        // Uses sendRequestWithArgs so the reply reaches responseCallback; the ticket goes first
        // and the participant second.
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("ticket_invite"),
                CommandArgs.listOf(ticket, participant));
    }

    public static void sendRequestInvite(CommandChannel context, Message2 responseCallback, Briroto ticket, Participant participant) {
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("request_invite"),
                CommandArgs.listOf(ticket, participant));
    }

    /**
     * dispatchCommand is called with no null check, unlike sendNamedRequest, so a null context
     * throws here.
     */
    public static void dismissNotification(CommandChannel context, Briroto ticket, int notifyId, String sessionId) {
        // notifyId is widened to a long node, and sessionId is passed as a plain String.
        Collection2<Object> args = CommandArgs.listOf(ticket, Builder.ofLong(notifyId), sessionId);
        context.dispatchCommand(StringUtil.literal("dismiss_notification"), args);
    }

    public static void requestFavoritesList(CommandChannel context, Briroto ticket, Message2 responseCallback) {
        Collection2<Object> args = CommandArgs.listOf(ticket);
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("favorites_list"), args);
    }

    /**
     * The caller builds args, and they are forwarded unchanged.
     */
    public static void sendSocialTokensList(CommandChannel context, Message2 responseCallback, Collection2<Object> args) {
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("social_tokens_list"), args);
    }

    public static void sendInviteAvatar(CommandChannel context, Briroto ticket, Message2 responseCallback, Invite invite) {
        Collection2<Object> args = CommandArgs.listOf(ticket, invite);
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("invite_avatar"), args);
    }

    public static void sendErrorResponse(CommandChannel context, Message2 responseCallback, Collection2<Object> args) {
        context.sendRequestWithArgs(responseCallback, StringUtil.literal("error_response"), args);
    }

    public static void getFavorites(CommandChannel context) {
        // A null args list means the command takes no arguments.
        sendNamedRequest(context, StringUtil.literal("get_favorites"), null);
    }

    public static void getDestinations(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_destinations"), null);
    }

    public static void sendRequestMessage(CommandChannel context, Ticket ticket) {
        Collection2<Object> args = CommandArgs.listOf(ticket);
        sendNamedRequest(context, StringUtil.literal("send_request"), args);
    }

    public static void sendTicket(CommandChannel context, Ticket ticket) {
        Collection2<Object> args = CommandArgs.listOf(ticket);
        sendNamedRequest(context, StringUtil.literal("send_ticket"), args);
    }

    public static void expireTicket(CommandChannel context, Ticket ticket) {
        // A null ticket still sends expire_ticket, but with null args and not with a list holding
        // a null key.
        Collection2<Object> args = (ticket == null) ? null : CommandArgs.listOf((Object) ticket.getKey());
        sendNamedRequest(context, StringUtil.literal("expire_ticket"), args);
    }

    public static void modifyTicket(CommandChannel context, Ticket ticket, long expiration) {
        Collection2<Object> args = CommandArgs.listOf(ticket, Builder.ofLong(expiration));
        sendNamedRequest(context, StringUtil.literal("modify_ticket"), args);
    }

    public static void getSharingState(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_sharing_state"), null);
    }

    public static void getSystemHealth(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_system_health"), null);
    }

    public static void getPendingNotifications(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_pending_notifications"), null);
    }

    public static void getCalendarEvents(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_calendar_events"), null);
    }

    public static void getCallLog(CommandChannel context, long timeFrom) {
        sendNamedRequest(context, StringUtil.literal("get_call_log"),
                CommandArgs.listOf(Builder.ofLong(timeFrom)));
    }

    public static void getPhoneFavorites(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_phone_favorites"), null);
    }

    public static void getSocialTokens(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_social_tokens"), null);
    }

    public static void getUsers(CommandChannel context) {
        // The second boolean argument is always false here.
        sendNamedRequest(context, StringUtil.literal("get_users"),
                CommandArgs.listOf(Builder.ofString(StringUtil.literal("standalone")), Builder.ofBoolean(false)));
    }

    public static void getUserAvatar(CommandChannel context, Arrival user) {
        // A null user throws before anything is sent.
        sendNamedRequest(context, StringUtil.literal("get_user_avatar"),
                CommandArgs.listOf((Object) user.getName()));
    }

    public static void stopWatchingUser(CommandChannel context, Arrival user) {
        sendNamedRequest(context, StringUtil.literal("stop_watching_user"),
                CommandArgs.listOf((Object) user.getName()));
    }

    /**
     * width and height are widened from int to long nodes. For example, 320 and 240 become two
     * long nodes followed by the follow string.
     */
    public static void getUserSnapshot(CommandChannel context, Arrival user, int width, int height, String follow) {
        Collection2<Object> args = CommandArgs.listOf(user.getName(),
                Builder.ofLong(width), Builder.ofLong(height),
                Builder.ofString(follow));
        sendNamedRequest(context, StringUtil.literal("get_user_snapshot"), args);
    }

    public static void sendTicketInviteResponse(CommandChannel context, Participant participant, boolean accept) {
        // Only the participant's ticket id is sent, not the ticket itself; a participant with no
        // ticket throws here.
        Collection2<Object> args = CommandArgs.listOf(participant.getTicket().getId(),
                Builder.ofBoolean(accept));
        sendNamedRequest(context, StringUtil.literal("ticket_invite_response"), args);
    }

    public static void sendRequestInviteResponse(CommandChannel context, Participant participant, boolean accept) {
        // The cast assumes the participant's ticket is a TicketImpl, and throws ClassCastException
        // otherwise.
        TicketImpl request = (TicketImpl) participant.getTicket();
        Collection2<Object> args = CommandArgs.listOf(request.getId(),
                Builder.ofBoolean(accept));
        sendNamedRequest(context, StringUtil.literal("request_invite_response"), args);
    }

    public static void getRecentTickets(CommandChannel context, boolean include_expired, boolean stats) {
        sendNamedRequest(context, StringUtil.literal("get_recent_tickets"),
                CommandArgs.listOf(Builder.ofBoolean(include_expired), Builder.ofBoolean(stats)));
    }

    public static void getSelfUser(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_self_user"), null);
    }

    public static void setBatteryForce(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("set_battery_force"), null);
    }

    public static void getInviteAvatar(CommandChannel context, Invite invite) {
        // Returning early on a null context means nothing is sent and no event is raised.
        if (context == null) {
            return;
        }
        // A cached sender for this invite URI skips the round trip.
        Sender avatar = (Sender) context.getResult(null).get(InviteAvatarMessage.buildInviteUri(invite));

        if (avatar != null) {
            ((ParticipantSink) invite).setSender(avatar);
            // This reports the cached avatar right away, in place of the reply a request would
            // bring.
            context.onEvent(null, 2, 32, invite);
        } else {
            Collection2<Object> args = CommandArgs.listOf(invite);
            sendNamedRequest(context, StringUtil.literal("get_invite_avatar"), args);
        }
    }

    public static void getLocationUpdates(CommandChannel context, String fromTimeIso, String userId, String endTimeIso) {
        sendNamedRequest(context, StringUtil.literal("get_location_updates"),
                CommandArgs.listOf(Builder.ofString(fromTimeIso), Builder.ofString(userId), Builder.ofString(endTimeIso)));
    }

    public static void sendConsumerLocationData(CommandChannel context, Ticket ticket) {
        sendNamedRequest(context, StringUtil.literal("consumer_location_data"), CommandArgs.listOf(ticket));
    }

    public static void getCards(CommandChannel context) {
        sendNamedRequest(context, StringUtil.literal("get_cards"), null);
    }

    public static void getCardDetails(CommandChannel context, Account account, boolean addIfNotFound, boolean createIfMissing) {
        sendNamedRequest(context, StringUtil.literal("get_card_details"),
                CommandArgs.listOf(account, Builder.ofBoolean(addIfNotFound), Builder.ofBoolean(createIfMissing)));
    }

    public static void shareToCard(CommandChannel context, Account account, Ticket ticket) {
        sendNamedRequest(context, StringUtil.literal("share_to_card"),
                CommandArgs.listOf(account, ticket));
    }

    public static void stopSharingToCard(CommandChannel context, Account account) {
        sendNamedRequest(context, StringUtil.literal("stop_sharing_to_card"),
                CommandArgs.listOf(account));
    }

    public static void requestToCard(CommandChannel context, Account account, Ticket ticket, Collection2<Identity> recipient) {
        sendNamedRequest(context, StringUtil.literal("request_to_card"),
                CommandArgs.listOf(account, ticket, recipient));
    }

    /**
     * This is the shared send path; a null context makes every caller a silent no-op.
     */
    public static void sendNamedRequest(CommandChannel context, String commandName, Collection2<Object> args) {
        if (context != null) {
            context.dispatchCommand(commandName, args);
        }
    }
}
