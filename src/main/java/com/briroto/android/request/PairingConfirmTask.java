/*
 * Confirms a pairing code at account/pairing/{code}/confirm using request type 2 and no body, then
 * reports back to the owning GroupControl. On an "ok" result the owner drops the entry named by
 * the code; otherwise it receives an ErrorInfo with code 1, the error, its detail and the code,
 * and onResult returns false.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;

class PairingConfirmTask extends BaseRequest
{
    private GroupControl owner;
    private String pairingCode;
    private PairingConfirmResponse pairingResponse;

    public PairingConfirmTask(GroupControl owner, String pairingCode)
    {
        // Initialize.
        this.owner = owner;
        this.pairingCode = pairingCode;
        pairingResponse = new PairingConfirmResponse();
        response = pairingResponse;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("account/pairing/");
        // The code is URL-encoded only in the path; removeByName and the ErrorInfo get the raw
        // string, so the owner sees the same value it passed in.
        output.append(StringUtil.urlEncode(pairingCode));
        output.append("/confirm");
        return false;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean onResult()
    {
        // Starts true, so only a non-"ok" result reports failure.
        boolean success = true;
        if (pairingResponse.author.equals("ok"))
        {
            // Assuming no errors, remove this entry.
            owner.removeByName(pairingCode);
        }
        else
        {
            owner.addMember(new ErrorInfo(1, pairingResponse.sender, pairingResponse.tag, pairingCode));
            success = false;
        }
        return success;
    }

    @Override
    public void reset()
    {
        // Initialize.
        pairingResponse = new PairingConfirmResponse();
        response = pairingResponse;
    }

    /**
     * Parses the result, time, error and error_detail values, matched by key at any depth, into
     * the inherited author, timestamp, sender and tag fields.
     */
    private static class PairingConfirmResponse extends MessageRecord
    {
        public long serverTime;
        public String accountId;
        public String errorCode;

        public PairingConfirmResponse()
        {
            // Initialize 
            serverTime = 0;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            // Switch on key.
            if (text.equals("result"))
            {
                author = reader.readStringCopy(true);
            }
            else if (text.equals("time"))
            {
                timestamp = reader.getLongValue();
            }
            else if (text.equals("error"))
            {
                sender = reader.readStringCopy(true);
            }
            else if (text.equals("error_detail"))
            {
                tag = reader.readStringCopy(true);
            }

            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            // Switch on depth.
            if (1 == depth)
            {
                // Pop out of the node.
                payload.pop();
            }

            return true;
        }
    }
}
