/*
 * Creates a ticket invite on the server, then has it delivered by the server or from the device.
 * The constructor sets only the response; session, request state, listener and result codes must
 * be in place and loadState called before the URL is built, since loadState copies type, address
 * and the other values and decides whether the server sends. appendUrlParams turns those values
 * into query parameters, and getBody builds and caches a JSON payload from the ticket. After the
 * reply is parsed by ResponseData, processResponse stores id, url and status and reports through
 * the listener, or hands delivery to SendStateMachine, whose SMS path finishes later through
 * CallbackAdapter.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.api.Container;
import com.briroto.android.api.Contacts;
import com.briroto.android.api.Destination;
import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.RequestCallback;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;

/*package*/ class TicketSendRequest extends BaseRequest
{
    //  Constructor.
    public TicketSendRequest()
    {
        // Field initializers run before this body, so _response already exists and the base
        // response points at the same object.
        response = _response;
    }

    //  Public methods.
    public void appendParams(StringBuilder url)
    {
    }

    /**
     * Called last in appendUrlParams; anything a subclass appends here follows the built query, so
     * it must begin with '&'.
     */
    public void appendTail(StringBuilder url)
    {
    }

    /**
     * Called only after a successful reply has been stored and reported.
     */
    public void onPrepared()
    {
    }

    /**
     * Status 1 is set before anything is read; _send starts from isSupportedType, and the switch
     * overrides it for types 3, 4, 5 and 10.
     */
    public void loadState()
    {
        _requestState.setStatus(1);

        // Copy state from request.
        _type = _requestState.getType();
        _send = Invitation.isSupportedType(_type);
        switch (_type)
        {
            case 3:
                // For type 3 the session alone decides, ignoring isSupportedType.
                _send = Invitation.isAllowedFor(_session);
                break;

            case 4:
                {
                    PointListSink contacts = _session.getSessionManagerImpl();
                    if (contacts.getAccounts().size() > 0)
                    {
                        Node facebookProvider = contacts.getEntry(ExtendedShareKeys.facebook(), ExtendedShareKeys.inviteClientSend());
                        // With a linked account whose provider node reads true, the server does
                        // not send and the client does; no accounts leaves the default from
                        // isSupportedType.
                        _send = !((facebookProvider != null) && (facebookProvider.getBool()));
                    }
                }
                break;

            case 5:
                {
                    PointListSink contacts = _session.getSessionManagerImpl();
                    if (contacts.getAccounts().size() > 0)
                    {
                        // Same rule as type 4, using the twitter entry.
                        Node twitterProvider = contacts.getEntry(ExtendedShareKeys.twitter(), ExtendedShareKeys.inviteClientSend());
                        _send = !((twitterProvider != null) && (twitterProvider.getBool()));
                    }
                }
                break;

            case 10:
                {
                    PointListSink contacts = _session.getSessionManagerImpl();
                    if (contacts.getAccounts().size() > 0)
                    {
                        // Same rule again, using the entry under ExtendedShareKeys.evernote().
                        Node foursquareProvider = contacts.getEntry(ExtendedShareKeys.evernote(), ExtendedShareKeys.inviteClientSend());
                        _send = !((foursquareProvider != null) && (foursquareProvider.getBool()));
                    }
                }
                break;

            default:
                break;
        }

        // Copied for every type.
        _subtype = _requestState.getSubtype();
        _name = _requestState.getName();
        _address = _requestState.getAddress();
        _bot = _requestState.getCode();
        _brand = _requestState.getHint();
        _visible = _requestState.isVisible();
        _finished = _requestState.isLocked();
        _reference = _requestState.getReference();

        // Runs after the switch, so it overrides every per-type decision.
        if (_finished)
        {
            // Finished tickets are never sent by the server.
            _send = false;
        }
    }

    /**
     * Returns true because the '?' before locale is always written; anything appendParams writes
     * lands ahead of it, in the path. With _send false the query reads
     * "?locale=<l>&region=<r>&type=<t>&send=client", then any non-empty optional values.
     */
    @Override
    public boolean appendUrlParams(StringBuilder url)
    {
        appendParams(url);
        url.append("?locale=");
        url.append(DeviceInfo.getLocale());
        url.append("&region=");
        url.append(DeviceInfo.getRegion());
        url.append("&type=");
        url.append(Invitation.getTypeName(_type));
        // Data is added only when the server sends; otherwise only send=client is appended.
        if (_send)
        {
            switch (_type)
            {
                case 10:
                    if (_dataForType10 != null)
                    {
                        url.append("&data=");
                        url.append(StringUtil.urlEncode(_dataForType10));
                    }
                    break;

                case 5:
                    if (_dataForType5 != null)
                    {
                        url.append("&data=");
                        url.append(StringUtil.urlEncode(_dataForType5));
                    }
                    break;

                case 4:
                    if (_oauthToken != null)
                    {
                        // The four values are joined into one form string and encoded as a whole,
                        // so their own '&' and '=' stay inside the single data parameter instead
                        // of splitting the outer query.
                        StringBuilder auth = new StringBuilder(1024);
                        auth.append("consumer_key=");
                        auth.append(_consumerKey);
                        auth.append("&consumer_secret=");
                        auth.append(_consumerSecret);
                        auth.append("&oauth_token=");
                        auth.append(_oauthToken);
                        auth.append("&oauth_token_secret=");
                        auth.append(_oauthTokenSecret);
                        String encoded = StringUtil.urlEncode(auth.toString());
                        url.append("&data=");
                        url.append(encoded);
                    }
                    break;

                default:
                    break;
            }
            url.append("&send=server");
        }
        else
        {
            url.append("&send=client");
        }
        // Each optional value is url-encoded and added only when StringUtil.isEmpty reports it
        // non-empty; visible is added only when true.
        if (!StringUtil.isEmpty(_subtype))
        {
            url.append("&subtype=");
            url.append(StringUtil.urlEncode(_subtype));
        }
        if (!StringUtil.isEmpty(_address))
        {
            url.append("&address=");
            url.append(StringUtil.urlEncode(_address));
        }
        if (!StringUtil.isEmpty(_bot))
        {
            url.append("&bot=");
            url.append(StringUtil.urlEncode(_bot));
        }
        if (!StringUtil.isEmpty(_name))
        {
            url.append("&name=");
            url.append(StringUtil.urlEncode(_name));
        }
        if (_visible)
        {
            url.append("&visible=all");
        }
        if (!StringUtil.isEmpty(_text))
        {
            url.append("&text=");
            url.append(StringUtil.urlEncode(_text));
        }
        if (!StringUtil.isEmpty(_brand))
        {
            url.append("&brand=");
            url.append(StringUtil.urlEncode(_brand));
        }
        if (!StringUtil.isEmpty(_reference))
        {
            url.append("&reference=");
            url.append(StringUtil.urlEncode(_reference));
        }


        appendTail(url);
        return true;
    }

    @Override
    public int getMethod()
    {
        // Overrides the getMethod chain directly, so priority is never consulted.
        return BaseRequest.KIND_TWO;
    }

    /**
     * Returning null when the request state has no ticket also makes getContentType null. Once
     * built, the cached string is returned on later calls even if the ticket has changed.
     */
    @Override
    public String getBody()
    {
        Ticket ticket = (Ticket)_requestState.getTicket();
        if (ticket == null)
        {
            return null;
        }

        // Got a cached version? return that.
        if (!StringUtil.isEmpty(_payload))
        {
            return _payload;
        }

        // Create a new payload.
        Node payload = new Variant(2);
        // duration and no_reply are always present; end_time is left out when 0, message when
        // empty, destination unless valid, invites when none exist.
        payload.put(StringUtil.literal("duration"), ticket.getStoredDuration());

        long eta = ticket.getEndTime();
        if (0 != eta)
        {
            payload.put(StringUtil.literal("end_time"), eta);
        }

        String message = ticket.getMessage();
        if (!StringUtil.isEmpty(message))
        {
            payload.put(StringUtil.literal("message"), message);
        }

        Destination destination = ticket.getDestinationLocation();
        if (destination != null)
        {
            if (destination.isValid())
            {
                Node node = new Variant(2);
                node.put(StringUtil.literal("lat"), destination.getLatitude());
                node.put(StringUtil.literal("lng"), destination.getLongitude());
                String address = destination.getName();
                if (!StringUtil.isEmpty(address))
                {
                    node.put(StringUtil.literal("name"), address);
                }
                payload.put(StringUtil.literal("destination"), node);
            }
        }

        Collection2<Invite> recipients = ticket.getInvites();
        // Invites are written in list order; each must also be a ParticipantSink for the subtype
        // cast.
        int count = recipients.size();
        if (count > 0)
        {
            Node node = new Variant(1);
            for (int ii = 0; ii < count; ++ii)
            {
                Node subnode = new Variant(2);
                Invite invite = recipients.at(ii);
                subnode.put(StringUtil.literal("type"), Invitation.getTypeName(invite.getType()));
                subnode.put(StringUtil.literal("address"), invite.getAddress());
                String name = invite.getName();
                if (!StringUtil.isEmpty(name))
                {
                    subnode.put(StringUtil.literal("name"), name);
                }
                String subtype = ((ParticipantSink) invite).getSubtype();
                if (!StringUtil.isEmpty(subtype))
                {
                    subnode.put(StringUtil.literal("subtype"), subtype);
                }
                node.add(subnode);
            }
            payload.put(StringUtil.literal("invites"), node);
        }

        payload.put(StringUtil.literal("no_reply"), ticket.isNoReply());

        String test_scenario = ticket.getScenario();
        // Only null is tested, so an empty scenario string is still sent.
        if (test_scenario != null)
        {
            payload.put(StringUtil.literal("scenario"), test_scenario);
        }

        // Convert it and cache it.
        int expectedSize = payload.size() * 128;
        _payload = JsonUtil.toJsonWithCapacity(payload, expectedSize);
        return _payload;
    }

    @Override
    public boolean processResponse()
    {
        // Successfully added ticket?
        boolean valid = false;
        // Success needs result "ok" plus both id and url; code 1 remains the error code unless a
        // linked-account error replaces it.
        ResponseData response = _response;
        int code = 1;
        if ((response.author.equals("ok")) && (response.id != null) && (response.url != null))
        {
            // Successful creation!
            _requestState.setCode(response.id);
            _requestState.setUrl(response.url);
            _requestState.setText(response.responseText);
            _requestState.setCreatedTime(response.created);
            valid = true;

            // Three outcomes: the server already sent it, the ticket was finished so nothing is
            // sent, or the device must send it.
            if (_send)
            {
                // Sending the ticket through the server
                // was the only operation we had.
                _requestState.setStatus(response.status);
                if (_listener != null)
                {
                    _listener.onEvent(_session, _okResultCode, _sentResultCode, _listener);
                }
            }
            else if (_finished)
            {
                // Notify that the operation was a success.
                _requestState.setStatus(3);
                if (_listener != null)
                {
                    _listener.onEvent(_session, _okResultCode, _pendingResultCode, _listener);
                }
            }
            else
            {
                // Send locally; the state machine notifies the listener.
                SendStateMachine stateMachine = new SendStateMachine(_session, _ticket, _requestState, _listener, _okResultCode, _pendingResultCode, _sentResultCode, _failResultCode);
                stateMachine.run();
            }

            // Reached only on success, after the listener or state machine has run.
            onPrepared();
        }
        else
        {
            // Unsuccessful. Did we get a linked account error?
            if (response.sender.equals("invalid_linked_account_token"))
            {
                code = 8;
                PointListSink brirotoContacts = _session.getSessionManagerImpl();
                brirotoContacts.reset();
            }
            else if (response.sender.equals("not_linked"))
            {
                PointListSink brirotoContacts = _session.getSessionManagerImpl();
                brirotoContacts.reset();
                code = 7;
            }

            // Every failure ends at status 7 with the error and detail from the reply.
            _requestState.setStatus(7);
            _requestState.setOwner(new ErrorInfo(code, response.sender, response.tag));
            if (_listener != null)
            {
                _listener.onEvent(_session, _okResultCode, _failResultCode, _listener);
            }
        }
        return valid;
    }

    @Override
    public void resetResponse()
    {
        // Get a clean slate for the response.
        _response = new ResponseData();
        response = _response;
    }

    //  Private classes.
    public static class SendStateMachine implements Identity
    {
        /**
         * Holds the values needed to finish delivery and reports through the listener with the
         * given codes.
         */
        public SendStateMachine(BrirotoSession session, Ticket ticket, ParticipantSink requestState, Container listener,
                                int okResultCode, int pendingResultCode, int sentResultCode, int failResultCode)
        {
            // Save off data.
            _session = session;
            _ticket = ticket;
            _requestState = requestState;
            _listener = listener;
            _okResultCode = okResultCode;
            _pendingResultCode = pendingResultCode;
            _sentResultCode = sentResultCode;
            _failResultCode = failResultCode;
        }

        public void run()
        {
            // Status 3 is set before dispatch; type 3 may finish later, while types 9 and 11
            // complete here.
            _requestState.setStatus(3);

            int type = _requestState.getType();
            switch (type)
            {
                case 3:
                    {
                        // Send status 1 starts an SMS, 2 only reports pending, and any other value
                        // reports nothing.
                        int state = _session.getRequester().getSendStatus();
                        if (1 == state)
                        {
                            // tryStart precedes sendSms; onResult later acts only while the status
                            // is 2.
                            _requestState.tryStart();
                            boolean started = _session.getRequester().sendSms(_requestState.getAddress(), _requestState.getUrl(), new CallbackAdapter(StringUtil.wrap(this)));
                            // A send that fails to start completes as failed at once and reports
                            // the fail code.
                            if (!started)
                            {
                                // Could not start, go straight to failure.
                                _requestState.complete(false);
                                if (_listener != null)
                                {
                                    _listener.onEvent(_session, _okResultCode, _failResultCode, _listener);
                                }
                            }
                        }
                        else if (2 == state)
                        {
                            if (_listener != null)
                            {
                                _listener.onEvent(_session, _okResultCode, _pendingResultCode, _listener);
                            }
                        }
                    }
                    break;

                // These types only report pending; the request is not completed here.
                case 4:
                case 5:
                case 6:
                case 8:
                case 10:
                    if (_listener != null)
                    {
                        _listener.onEvent(_session, _okResultCode, _pendingResultCode, _listener);
                    }
                    break;

                case 9:
                    {
                        // Type 9 writes the reply text through the platform text handler and
                        // counts as sent at once.
                        HalFactory.getTextHandler(_session.getContextHolder().getContext()).write(_requestState.getText());
                        _requestState.complete(true);
                        if (_listener != null)
                        {
                            _listener.onEvent(_session, _okResultCode, _sentResultCode, _listener);
                        }
                    }
                    break;

                case 11:
                    {
                        CardController cardController = (CardController)_session.getFormatter();
                        boolean started = cardController.processInvite(_ticket, _requestState);
                        // processInvite's result picks both the completion flag and the reported
                        // code.
                        int callbackCode = started ? _sentResultCode : _failResultCode;
                        _requestState.complete(started);
                        if (_listener != null)
                        {
                            _listener.onEvent(_session, _okResultCode, callbackCode, _listener);
                        }
                    }
                    break;

                // Other types keep status 3 and report nothing.
                default:
                    break;
            }
        }

        /**
         * Results arriving once the session is not started or the status is no longer 2 are
         * ignored, so only an outstanding send is completed and reported.
         */
        public void onResult(boolean success)
        {
            // Mark our result.
            if (_session.isStarted() && (2 == _requestState.getStatus()))
            {
                _requestState.complete(success);
                if (_listener != null)
                {
                    int finalResult = success ? _sentResultCode : _failResultCode;
                    _listener.onEvent(_session, _okResultCode, finalResult, _listener);
                }
            }
        }

        private BrirotoSession _session;
        private Ticket _ticket;
        private ParticipantSink _requestState;
        private Container _listener;
        private int _okResultCode;
        private int _pendingResultCode;
        private int _sentResultCode;
        private int _failResultCode;
    }

    /**
     * Adapts RequestCallback to the state machine: completion forwards its status, cancel counts
     * as failure, and code, result and ref are ignored.
     */
    private static class CallbackAdapter implements RequestCallback
    {
        public CallbackAdapter(SendStateMachine stateMachine)
        {
            _stateMachine = stateMachine;
        }

        @Override
        public void onStart()
        {
            // The state machine waits for the result; the start needs no step.
        }

        @Override
        public void onComplete(boolean status, int code, String result, Common ref)
        {
            _stateMachine.onResult(status);
        }

        @Override
        public void onCancel()
        {
            _stateMachine.onResult(false);
        }

        private SendStateMachine _stateMachine;
    }

    /**
     * Parser for the send reply; created starts at 0 and status at 4, and a reply lacking them
     * leaves those defaults.
     */
    private static class ResponseData extends MessageRecord
    {
        public ResponseData()
        {
            created = 0;
            status = 4;
        }

        @Override
        public boolean onStart(int type)
        {
            // At level 1 it pops the stack that createHandler stored in payload.
            if (1 == type)
            {
                payload.pop();
            }
            return true;
        }

        @Override
        public boolean onValue(int type, JsonStringReader reader)
        {
            switch (type)
            {
                case 1:
                    // Level 1 "result" fills author, which processResponse and isSucceeded compare
                    // with "ok".
                    if (text.equals("result"))
                    {
                        author = reader.readStringCopy(true);
                    }
                    break;

                case 2:
                    if (text.equals("id"))
                    {
                        String id = reader.readStringCopy(true);
                        // The raw id goes through CodeParser.parseId before being stored.
                        id = CodeParser.parseId(id);
                        this.id = id;
                    }
                    else if (text.equals("status"))
                    {
                        // The status name is converted at once with Invitation.statusFromName.
                        String status = reader.readString(true);
                        this.status = Invitation.statusFromName(status);
                    }
                    else if (text.equals("url"))
                    {
                        url = reader.readStringCopy(true);
                    }
                    else if (text.equals("text"))
                    {
                        responseText = reader.readStringCopy(false);
                    }
                    else if (text.equals("created"))
                    {
                        created = reader.getLongValue();
                    }
                    else if (text.equals("time"))
                    {
                        // The record's timestamp, read by getTime, not the request's own.
                        timestamp = reader.getLongValue();
                    }
                    else if (text.equals("error"))
                    {
                        // error and error_detail fill sender and tag, which become the ErrorInfo
                        // text and detail on failure.
                        sender = reader.readStringCopy(true);
                    }
                    else if (text.equals("error_detail"))
                    {
                        tag = reader.readStringCopy(true);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        public long created;
        public String id;
        public String url;
        public int status;
        public String responseText;
    }

    //  Members.
    protected BrirotoSession _session;
    protected ParticipantSink _requestState;
    protected Container _listener;
    protected int _okResultCode;
    protected int _pendingResultCode;
    protected int _sentResultCode;
    protected int _failResultCode;
    protected Ticket _ticket;
    protected int _type;
    /**
     * True when the server sends the invite, false when the device does; set in loadState.
     */
    private boolean _send;
    protected String _reference;
    protected String _subtype;
    private String _name;
    protected String _address;
    protected String _bot;
    private String _brand;
    protected String _text;
    private boolean _visible;
    private boolean _finished;
    private String _oauthToken;
    private String _oauthTokenSecret;
    private String _consumerKey;
    private String _consumerSecret;
    private String _dataForType5;
    private String _dataForType10;
    /**
     * Cached JSON body built by getBody.
     */
    private String _payload;
    private ResponseData _response = new ResponseData();
}
