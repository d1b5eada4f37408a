package com.briroto.android.devtools;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.CodeConverter;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.InternalTicket;
import com.briroto.android.request.LocationMessage;
import com.briroto.android.request.Member;
import com.briroto.android.request.ParticipantSink;

/**
 * A helper class to convert entities to json, used primarily for API
 * level dev tools.
 */
class EntityJsonWriter {
    /**
     * Writes an identity entity.
     * @param identity The Arrival object.
     * @param node A json node to write to.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeEntityIdentity(Arrival identity, Node node, boolean array) {
        // Add id
        String name = identity.getName();
        // Empty values are left out rather than written as empty strings.
        if (!StringUtil.isEmpty(name)) {
            if (array) {
                node.append(StringUtil.staticString("id"));
                node.append(name);
            }
            else {
                node.put(StringUtil.staticString("id"), name);
            }
        }

        // Add name.
        String remove = identity.remove();
        if (!StringUtil.isEmpty(remove)) {
            if (array) {
                node.append(StringUtil.staticString("name"));
                node.append(remove);
            }
            else {
                node.put(StringUtil.staticString("name"), remove);
            }
        }
    }

    /**
     * Writes briroto configuration.
     * @param node The BrirotoSession object.
     * @param child A json node to write to.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeConfig(BrirotoSession node, Node child, boolean array) {
        // Add base url
        String baseURL = node.getServerUrl();
        if (!StringUtil.isEmpty(baseURL)) {
            if (array) {
                child.append(StringUtil.staticString("baseUrl"));
                child.append(baseURL);
            }
            else {
                child.put(StringUtil.staticString("baseUrl"), baseURL);
            }
        }

        // Add api key
        String apiKey = node.getApiKey();
        if (!StringUtil.isEmpty(apiKey)) {
            if (array) {
                child.append(StringUtil.staticString("apiKey"));
                child.append(apiKey);
            }
            else {
                child.put(StringUtil.staticString("apiKey"), apiKey);
            }
        }

        // Add whether account sharing is enabled
        long accountSharingEnabled = node.getSessionStateImpl().isSharingLocation() ? 1 : 0;
        if (array) {
            child.append(StringUtil.staticString("isAccountSharingEnabled"));
            child.append(StringUtil.fromLong(accountSharingEnabled));
        }
        else {
            child.put(StringUtil.staticString("isAccountSharingEnabled"), accountSharingEnabled);
        }
    }

    /**
     * Writes tickets.
     * @param ticket The ticket object.
     * @param node A json node to write to.
     * @param activeTicket Whether or not the ticket is an active ticket.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeTicket(Ticket ticket, Node node, boolean activeTicket, boolean array) {
        // Add duration
        if (array) {
            node.append(StringUtil.staticString("duration"));
            node.append(StringUtil.fromLong(ticket.getDuration()));
        }
        else {
            node.put(StringUtil.staticString("duration"), ticket.getDuration());
        }

        // Add name
        String ticketName = ((InternalTicket)ticket).getName();
        if (!StringUtil.isEmpty(ticketName)) {
            if (array) {
                node.append(StringUtil.staticString("name"));
                node.append(ticketName);
            }
            else {
                node.put(StringUtil.staticString("name"), ticketName);
            }
        }

        // Add message
        String message = ticket.getDestination();
        if (!StringUtil.isEmpty(message)) {
            if (array) {
                node.append(StringUtil.staticString("message"));
                node.append(message);
            }
            else {
                node.put(StringUtil.staticString("message"), message);
            }
        }

        // Add state information
        if (activeTicket && ticket.isActive()) {
            if (array) {
                node.append(StringUtil.staticString("state"));
                node.append(StringUtil.staticString("active"));
                node.append(StringUtil.staticString("id"));
                node.append(ticket.getId());
                node.append(StringUtil.staticString("start_time"));
                node.append(StringUtil.fromLong(ticket.getStartTime()));
                node.append(StringUtil.staticString("end_time"));
                node.append(StringUtil.fromLong(ticket.getExpireTime()));
            }
            else {
                node.put(StringUtil.staticString("state"), StringUtil.staticString("active"));
                node.put(StringUtil.staticString("id"), ticket.getId());
                node.put(StringUtil.staticString("start_time"), ticket.getStartTime());
                node.put(StringUtil.staticString("end_time"), ticket.getExpireTime());
            }
        }
        else {
            if (array) {
                node.append(StringUtil.staticString("state"));
                node.append(StringUtil.staticString("expired"));
            }
            else {
                node.put(StringUtil.staticString("state"), StringUtil.staticString("expired"));
            }
        }
    }

    /**
     * Writes the particpant.
     * @param participant The Invite object.
     * @param node A json node to write to.
     * @param activeParticipant Whether or not the participant is active or not.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeParticipant(Invite participant, Node node, boolean activeParticipant, boolean array) {
        // Add type
        if (array) {
            node.append(StringUtil.staticString("type"));
            // The numeric type is written as its description from CodeConverter.
            node.append(CodeConverter.describeCode(participant.getType()));
        }
        else {
            node.put(StringUtil.staticString("type"), CodeConverter.describeCode(participant.getType()));
        }

        // Add name
        String name = participant.getName();
        if (!StringUtil.isEmpty(name)) {
            if (array) {
                node.append(StringUtil.staticString("name"));
                node.append(name);
            }
            else {
                node.put(StringUtil.staticString("name"), name);
            }
        }

        // Add address
        String data = participant.getAddress();
        if (!StringUtil.isEmpty(data)) {
            if (array) {
                node.append(StringUtil.staticString("address"));
                node.append(data);
            }
            else {
                node.put(StringUtil.staticString("address"), data);
            }
        }

        // Add active participant information
        if (activeParticipant) {
            // Add short code
            String shortCode = participant.getCode();
            if (!StringUtil.isEmpty(shortCode)) {
                if (array) {
                    node.append(StringUtil.staticString("code"));
                    node.append(shortCode);
                }
                else {
                    node.put(StringUtil.staticString("code"), shortCode);
                }
            }

            // Add viewer information
            long viewers = participant.getCount();
            long lastView = ((ParticipantSink) participant).getUpdatedTime();
            if (array) {
                node.append(StringUtil.staticString("viewers"));
                node.append(StringUtil.fromLong(viewers));
                node.append(StringUtil.staticString("last_view"));
                node.append(StringUtil.fromLong(lastView));
            }
            else {
                node.put(StringUtil.staticString("viewers"), viewers);
                node.put(StringUtil.staticString("last_view"), lastView);
            }
        }
    }

    /**
     * Writes a place.
     * @param place The Destination object.
     * @param node A json node to write to.
     * @param array Whether or not the node is an object or array.
     */
    public static void writePlace(Destination place, Node node, boolean array) {
        // Add lat lon
        if (array) {
            node.append(StringUtil.staticString("lat"));
            // Array mode rounds coordinates to 6 decimal places; object mode keeps the full
            // double.
            node.append(StringUtil.toString(place.getLatitude(), 6));
            node.append(StringUtil.staticString("lon"));
            node.append(StringUtil.toString(place.getLongitude(), 6));
        }
        else {
            node.put(StringUtil.staticString("lat"), place.getLatitude());
            node.put(StringUtil.staticString("lon"), place.getLongitude());
        }

        // Add name
        String name = place.getName();
        if (!StringUtil.isEmpty(name)) {
            if (array) {
                node.append(StringUtil.staticString("name"));
                node.append(name);
            }
            else {
                node.put(StringUtil.staticString("name"), name);
            }
        }

        // Add address lines
        String addressLine1 = ((com.briroto.android.request.LocationMessage)place).getTitle();
        if (!StringUtil.isEmpty(addressLine1)) {
            if (array) {
                node.append(StringUtil.staticString("addressLine1"));
                node.append(addressLine1);
            }
            else {
                node.put(StringUtil.staticString("addressLine1"), addressLine1);
            }
        }
        String addressLine2 = ((LocationMessage)place).getSubtitle();
        if (!StringUtil.isEmpty(addressLine2)) {
            if (array) {
                node.append(StringUtil.staticString("addressLine2"));
                node.append(addressLine2);
            }
            else {
                node.put(StringUtil.staticString("addressLine2"), addressLine2);
            }
        }
    }

    /**
     * Writes a location object.
     * @param location The location object.
     * @param node A json node to write to.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeLocation(Location location, Node node, boolean array) {
        // Add lat lon
        if (array) {
            node.append(StringUtil.staticString("lat"));
            node.append(StringUtil.toString(location.getLatitude(), 6));
            node.append(StringUtil.staticString("lon"));
            node.append(StringUtil.toString(location.getLongitude(), 6));
        }
        else {
            node.put(StringUtil.staticString("lat"), location.getLatitude());
            node.put(StringUtil.staticString("lon"), location.getLongitude());
        }

        // Add provider
        if (location.hasProvider()) {
            if (array) {
                node.append(StringUtil.staticString("provider"));
                node.append(location.getProvider());
            }
            else {
                node.put(StringUtil.staticString("provider"), location.getProvider());
            }
        }

        // Add altitude
        if (location.hasAltitude()) {
            if (array) {
                node.append(StringUtil.staticString("altitude"));
                // Altitude, bearing, speed and accuracies are rounded to 4 decimals in array mode.
                node.append(StringUtil.toString(location.getAltitude(), 4));
            }
            else {
                node.put(StringUtil.staticString("altitude"), location.getAltitude());
            }
        }

        // Add bearing
        if (location.hasBearing()) {
            if (array) {
                node.append(StringUtil.staticString("bearing"));
                node.append(StringUtil.toString(location.getBearing(), 4));
            }
            else {
                node.put(StringUtil.staticString("bearing"), location.getBearing());
            }
        }

        // Add speed
        if (location.hasSpeed()) {
            if (array) {
                node.append(StringUtil.staticString("speed"));
                node.append(StringUtil.toString(location.getSpeed(), 4));
            }
            else {
                node.put(StringUtil.staticString("speed"), location.getSpeed());
            }
        }

        // Add horizontal accuracy
        if (location.hasHAccuracy()) {
            if (array) {
                node.append(StringUtil.staticString("h_accuracy"));
                node.append(StringUtil.toString(location.getHAccuracy(), 4));
            }
            else {
                node.put(StringUtil.staticString("h_accuracy"), location.getHAccuracy());
            }
        }

        // Add vertical accuracy
        if (location.hasVAccuracy()) {
            if (array) {
                node.append(StringUtil.staticString("v_accuracy"));
                node.append(StringUtil.toString(location.getVAccuracy(), 4));
            }
            else {
                node.put(StringUtil.staticString("v_accuracy"), location.getVAccuracy());
            }
        }

        // Add timestamp
        if (location.hasTime()) {
            if (array) {
                node.append(StringUtil.staticString("time"));
                node.append(StringUtil.fromLong(location.getTime()));
            }
            else {
                node.put(StringUtil.staticString("time"), location.getTime());
            }
        }
    }

    /**
     * Writes a ticket as an invite object.
     * @param ticket The Participant object.
     * @param node A json node to write to.
     * @param activeTicket Whether or not the ticket is an active ticket.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeInvite(Participant ticket, Node node, boolean activeTicket, boolean array) {
        // Add identity information
        Node identity = Builder.create(2);
        EntityJsonWriter.writeEntityIdentity(ticket.getArrival(), identity, array);
        if (array) {
            node.append(StringUtil.staticString("from"));
            node.add(identity);
        }
        else {
            node.put(StringUtil.staticString("from"), identity);
        }

        // Add invite information
        String internalTicket = ticket.getTicket().getId();
        // The invite entry is skipped when the ticket has no id; an empty id is still written.
        if (internalTicket != null) {
            Node invite = Builder.create(2);
            invite.put(StringUtil.staticString("code"), internalTicket);
            if (array) {
                node.append(StringUtil.staticString("invite"));
                node.add(invite);
            }
            else {
                node.put(StringUtil.staticString("invite"), invite);
            }
        }

        // Add ticket information
        Node order = Builder.create(2);
        // In array mode the nested ticket node receives flat key and value appends.
        EntityJsonWriter.writeTicket(ticket.getTicket(), order, activeTicket, array);
        if (array) {
            node.append(StringUtil.staticString("ticket"));
            node.add(order);
        }
        else {
            node.put(StringUtil.staticString("ticket"), order);
        }
    }

    /**
     * Writes a ticket as a request object.
     * @param ticket The Participant object.
     * @param node A json node to write to.
     * @param activeTicket Whether or not the ticket is an active ticket.
     * @param array Whether or not the node is an object or array.
     */
    public static void writeRequest(Participant ticket, Node node, boolean activeTicket, boolean array) {
        // Add identity information
        Node identity = Builder.create(2);
        EntityJsonWriter.writeEntityIdentity(ticket.getArrival(), identity, array);
        if (array) {
            node.append(StringUtil.staticString("from"));
            node.add(identity);
        }
        else {
            node.put(StringUtil.staticString("from"), identity);
        }

        // Add request information
        String internalTicket = ticket.getTicket().getId();
        if (internalTicket != null) {
            Node request = Builder.create(2);
            // Here the nested node uses the same array or object layout as the parent, unlike
            // writeInvite, which always uses put.
            if (array) {
                request.append(StringUtil.staticString("code"));
                request.append(internalTicket);
                node.append(StringUtil.staticString("invite"));
                node.add(request);
            }
            else {
                request.put(StringUtil.staticString("code"), internalTicket);
                node.put(StringUtil.staticString("invite"), request);
            }
        }

        // Add ticket information
        Node order = Builder.create(2);
        EntityJsonWriter.writeTicket(ticket.getTicket(), order, activeTicket, array);
        if (array) {
            // The ticket is written under "request", while its code still goes under "invite".
            node.append(StringUtil.staticString("request"));
            node.add(order);
        }
        else {
            node.put(StringUtil.staticString("request"), order);
        }
    }
}
