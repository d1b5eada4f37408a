/*
 * Background task that finds contacts for a list of invites. On the worker thread, execute takes
 * the invites of type 3 or 2 that have no contact and matches them against the status-code entries
 * of the contacts given through setCallback. Kind-1 entries match type 3 and kind-2 entries match
 * type 2, comparing each entry's value with the invite's address. On the scheduler, deliver
 * resolves card (type 11) and group (type 1) invites, applies the matches, and dispatches the
 * session to the location sink. setCallback must supply the contacts before execute runs.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class ParticipantTask extends BaseLocationTask implements ItemListener {

    //
    //  Public methods
    //

    public ParticipantTask(BrirotoSession session, Collection2<Invite> invites, LocationSink locationSink) {
        _session = session;
        _invites = invites;
        _locationSink = locationSink;
    }
    
    //
    //  Private methods
    //
    
    private void matchParticipants() {
        int size = _invites.length();
        // Only invites that still lack a contact and are of type 3 or 2 need a match.
        _unmatched = new VectorList<>(size);
        for (int i = 0; i < size; ++i) {
            ParticipantSink participant = (ParticipantSink) _invites.at(i);
            int type = participant.getType();
            if ((null == participant.getContact()) && ((3 == type) || (2 == type))) {
                _unmatched.addElement(participant);
            }
        }

        //  If no need to match participants, we're done
        int numUnmatched = _unmatched.size();
        // Returning early leaves _matched null, which deliver checks before applying matches.
        if (0 == numUnmatched) {
            return;
        }

        //  Create arrays to keep track of matches
        _matched = new VectorList<>(numUnmatched);
        _matchedContacts = new VectorList<>(numUnmatched);

        //  Loop through contacts and try to match each one to an unmatched invite
        int numStatusCodes;
        Invite invite = null;
        com.briroto.android.core.ItemList<StatusCodeInfo> statusCodes;
        // The loop also stops once the task is marked done, so a cancelled task stops scanning.
        for (int i = 0; (i < _contacts.size()) && !_done; ++i) {
            Contact contact = _contacts.elementAt(i);
            statusCodes = contact.getEntries();
            numStatusCodes = statusCodes.length();
            for (int k = 0; k < numStatusCodes; ++k) {
                StatusCodeInfo statusCode = statusCodes.at(k);
                int statusCodeKind = statusCode.getKind();
                // Entry kind 1 is paired with invite type 3 and kind 2 with type 2; other kinds
                // are skipped.
                if (1 == statusCodeKind) {
                    invite = findMatch(statusCode, numUnmatched, 3);
                } else if (2 == statusCodeKind) {
                    invite = findMatch(statusCode, numUnmatched, 2);
                } else {
                    continue;
                }
                if (null != invite) {
                    _unmatched.removeElement(invite);
                    _matched.addElement(invite);
                    _matchedContacts.addElement(contact);
                    // Each contact matches at most one invite, and its first matching entry wins.
                    break;
                }
            }
            // The count is refreshed because findMatch scans only the first numUnmatched entries.
            // With 3 unmatched invites and one match, the next contact scans 2.
            numUnmatched = _unmatched.size();
            if (0 == numUnmatched) {
                break;
            }
        }
    }

    //  Find invite matching status code
    private Invite findMatch(StatusCodeInfo statusCode, int numUnmatched, int participantType) {
        Invite match = null;
        Invite participant;
        String code = statusCode.getValue();
        // A linear scan that returns the first invite with the right type and an equal address, or
        // null.
        for (int i = 0; i < numUnmatched; ++i) {
            participant = _unmatched.at(i);
            if ((participant.getType() == participantType) && StringUtil.isEqual(code, participant.getAddress())) {
                match = participant;
                break;
            }
        }
        return match;
    }

    //
    //  RequestItemCallback impl
    //

    public void setCallback(VectorList<Contact> contacts) {
        _contacts = contacts;
    }

    //
    //  Callback2 impl
    //

    public void execute() {
        matchParticipants();
        // The worker sleeps 10 ms after matching.
        Platform.sleep(SLEEP_INTERVAL_MS);
    }

    public void deliver() {
        // Nothing is delivered if the session is not ready or the task has been marked done.
        if (_session.isReady() && !_done) {
            //  Fill in cards and groups
            int size = _invites.length();
            ParticipantSink participant;
            TicketGroup ticketGroup;
            for (int i = 0; i < size; ++i) {
                participant = (ParticipantSink) _invites.at(i);
                int type = participant.getType();
                if (11 == type) {
                    participant.setContact(((CardController) _session.getFormatter()).resolveData(participant));
                } else if (1 == type) {
                    // A group invite gets a person built from the group found by its address, with
                    // true passed to the lookup.
                    ticketGroup = _session.getUserManager().findGroup(participant.getAddress(), true);
                    participant.setContact(new ProfilePerson(ticketGroup));
                }
            }

            //  Set any matches
            if (null != _matched) {
                // _matched and _matchedContacts are parallel lists, and index k pairs each invite
                // with its contact.
                size = _matched.length();
                for (int k = 0; k < size; ++k) {
                    ((ParticipantSink) _matched.at(k)).setContact(_matchedContacts.at(k));
                }
            }

            //  Attach to the session
            if (null != _locationSink) {
                // The sink is optional, so a null sink skips the dispatch.
                _locationSink.dispatch(_session);
            }
        }
    }

    public boolean runsOnScheduler() {
        // Returning true makes the worker post deliver to the scheduler instead of running it on
        // the worker thread.
        return true;
    }

    //
    //  Private properties
    //

    private BrirotoSession _session;
    private Collection2<Invite> _invites;
    private LocationSink _locationSink;
    private VectorList<Invite> _unmatched;
    private VectorList<Invite> _matched;
    private VectorList<Contact> _contacts;
    private VectorList<Contact> _matchedContacts;
    public static final long SLEEP_INTERVAL_MS = 10;
}
