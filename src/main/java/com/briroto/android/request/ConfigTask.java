/*
 * Fetches the "config" resource and copies its settings into the session's configuration object.
 * ConfigResponse is a streaming JSON handler: onKey records the current key, onValue stores
 * scalars by depth and key, and invite_urls is routed to a tree builder whose result onStart turns
 * into a node. onResult applies the parsed values only when the result is "ok", saves them,
 * records the config label and notifies listeners. reset swaps in a fresh ConfigResponse so a
 * retry does not see values from an earlier attempt; LoginTask queues this task when the stored
 * config label differs from the one returned at login.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Node;

class ConfigTask extends BaseRequest
{
    private BrirotoSession app;
    private Member account;
    private ConfigResponse configResponse;

    public ConfigTask(BrirotoSession app)
    {
        // Initialize.
        this.app = app;
        account = app.getConfig();
        // response and configResponse are set to the same object, so whatever is filled in through
        // the inherited field is what onResult reads.
        configResponse = new ConfigResponse();
        response = configResponse;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("config");
        return false;
    }

    @Override
    public int getPriority(Request other)
    {
        // Returns 4 when compared with another ConfigTask and 0 for any other request.
        return ((other instanceof ConfigTask) ? 4 : 0);
    }

    @Override
    public boolean onResult()
    {
        boolean success = false;
        // Nothing is applied unless the result is "ok"; any other result returns false without
        // touching the account.
        if (configResponse.author.equals("ok"))
        {
            success = true;

            // Update whatever we need to.
            if (0 != configResponse.maxTicketDuration)
            {
                // Zero is the constructor default, so a limit missing from the response keeps the
                // stored value; e.g. max_ticket_duration 3600 is applied as 3600, while an absent
                // key leaves the old setting.
                account.setMaxTicketLength((int)configResponse.maxTicketDuration);
            }

            if (0 != configResponse.postRatePeriod)
            {
                account.setPointRefreshPeriod((int)configResponse.postRatePeriod);
            }

            if (0 != configResponse.maxNameLength)
            {
                account.setMaxNameLength((int)configResponse.maxNameLength);
            }

            // The log URL is replaced only when the response carries a non-empty value that
            // differs from the stored one.
            if (!StringUtil.isEmpty(configResponse.url) &&
                !StringUtil.isEqual(configResponse.url, account.getLogUrl()))
            {
                account.setLogUrl(configResponse.url);
            }

            account.setFileLogLevel(configResponse.file);
            account.setDebugLogLevel(configResponse.debug);
            // Compared as long values; a response without upload_frequency leaves 0 here, which is
            // applied whenever the stored value differs from it.
            if (configResponse.uploadFrequency != account.getLogUploadFrequencyValue())
            {
                account.setLogUploadFrequency(configResponse.uploadFrequency);
            }

            // Update any additional settings necessary.
            Logger2.applyConfig(account);

            // Update invite URLs
            if (null != configResponse.inviteUrls)
            {
                // inviteUrls stays null unless the response contained invite_urls, so existing
                // overrides are kept otherwise.
                account.setUrlOverrides(configResponse.inviteUrls);
            }

            // These five flags fall back to the constructor defaults when absent (true, true,
            // false, false, true), so a response without them sets the account to those values.
            account.setPointPlugged(configResponse.postRatePluggedHigh);
            account.setAccuracyPlugged(configResponse.accuracyPluggedHigh);
            account.setPointStreamLowPower(configResponse.postRateStationaryLow);
            account.setAccStreamLowPower(configResponse.accuracyStationaryLow);
            account.setInvPolPush(configResponse.invitePollPushEnabled);

            // Run update.
            account.saveAll();
            // The label is set after saveAll; LoginTask compares this label with the login
            // response's config value to decide whether to queue another ConfigTask.
            account.setConfigLabel(configResponse.config);
            // Listeners are notified with codes 11 and 1 and no extra data.
            account.notifyListeners(app, 11, 1, null);
        }

        return success;
    }

    @Override    
    public void reset()
    {
        // Initialize.
        configResponse = new ConfigResponse();
        response = configResponse;        
    }

    /**
     * Receives JSON parse events for the config reply; the inherited author, sender, tag and
     * timestamp fields hold result, error, error_detail and time, and the text field carries the
     * most recent key into onValue.
     */
    private static class ConfigResponse extends MessageRecord
    {
        public String config;                        // Config string.
        public String file;                          // Logging file.
        public String debug;                         // Logging debug.
        public Node inviteUrls;                      // List of available invite URLs.
        private JsonUtil.JsonTreeBuilder inviteUrlParser;   // Invite URLs parser.
        public long maxTicketDuration;
        public long postRatePeriod;
        public long maxNameLength;
        public String url;
        public boolean postRatePluggedHigh;
        public boolean accuracyPluggedHigh;
        public boolean postRateStationaryLow;
        public boolean accuracyStationaryLow;
        public boolean invitePollPushEnabled;
        public long uploadFrequency;
        
        /**
         * The defaults chosen here decide what onResult applies for a missing key: zero numbers
         * and an empty url are skipped, while the booleans are applied as given.
         */
        public ConfigResponse()
        {
            // Initialize 
            maxTicketDuration = 0;
            postRatePeriod = 0;
            maxNameLength = 0;
            url = StringUtil.empty();

            postRatePluggedHigh = true;
            accuracyPluggedHigh = true;

            postRateStationaryLow = false;
            accuracyStationaryLow = false;

            invitePollPushEnabled = true;

            uploadFrequency = 0;
        }

        @Override
        public boolean onKey(int depth, String key)
        {
            // Every key is remembered, so onValue interprets each value by the key that preceded
            // it.
            text = key;

            // Switch on depth.
            if (2 == depth)
            {
                // Look for special nodes.
                if (text.equals("invite_urls"))
                {
                    // At depth 2, "invite_urls" pushes a tree builder onto the payload's handler
                    // stack, so the nested content is collected as a tree instead of arriving
                    // through onValue.
                    inviteUrlParser = new JsonUtil.JsonTreeBuilder(payload, depth);
                    payload.push(inviteUrlParser);
                }
            }

            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            // Switch on depth.
            switch (depth)
            {
                // Depth 1 holds only the result code; other top-level keys are ignored.
                case 1:
                {
                    // Switch on key.
                    if (text.equals("result"))
                    {
                        author = reader.readStringCopy(true);
                    }
                }
                break;

                // Depth 2 carries the limits, feature flags, time and error fields; an unknown key
                // at this depth is ignored.
                case 2:
                {
                    // Switch on key.
                    if (text.equals("config"))
                    {
                        config = reader.readStringCopy(true);
                    }
                    else if (text.equals("max_ticket_duration"))
                    {
                        maxTicketDuration = reader.getLongValue();
                    }
                    else if (text.equals("post_rate_period"))
                    {
                        postRatePeriod = reader.getLongValue();
                    }
                    else if (text.equals("max_name_length"))
                    {
                        maxNameLength = reader.getLongValue();
                    }
                    else if (text.equals("post_rate_plugged_high"))
                    {
                        postRatePluggedHigh = reader.getBooleanValue();
                    }
                    else if (text.equals("accuracy_plugged_high"))
                    {
                        accuracyPluggedHigh = reader.getBooleanValue();
                    }
                    else if (text.equals("post_rate_stationary_low"))
                    {
                        postRateStationaryLow = reader.getBooleanValue();
                    }
                    else if (text.equals("accuracy_stationary_low"))
                    {
                        accuracyStationaryLow = reader.getBooleanValue();
                    }
                    else if (text.equals("invite_poll_push_enabled"))
                    {
                        invitePollPushEnabled = reader.getBooleanValue();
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
                }
                break;

                // Depth 3 carries url, file, debug and upload_frequency from an object nested one
                // level below the config fields.
                case 3:
                {
                    // Switch on key.
                    if (text.equals("url"))
                    {
                        url = reader.readStringCopy(true);
                    }
                    else if (text.equals("file"))
                    {
                        file = reader.readStringCopy(true);
                    }
                    else if (text.equals("debug"))
                    {
                        debug = reader.readStringCopy(true);
                    }
                    else if (text.equals("upload_frequency"))
                    {
                        uploadFrequency = reader.getLongValue();
                    }
                }
                break;
            }

            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            // Switch on depth.
            switch (depth)
            {
                // When onStart is reported at depth 1, the payload's handler stack is popped once.
                case 1:
                {
                    // Pop out of the node.
                    payload.pop();
                }
                break;

                // Whenever a tree builder has been created, its root's string entries are copied
                // as keys into a new Variant, each mapped to 0; e.g. a root holding "a" and "b"
                // gives keys "a" and "b" with value 0.
                case 2:
                {
                    // Handle any other CONFIG-level nodes.
                    if (null != inviteUrlParser)
                    {
                        // The parser has built out a tree for us. Pull out each
                        // entry individually and copy into a new node.
                        inviteUrls = new Variant(2);
                        Node root = inviteUrlParser.getRoot();
                        int count = root.size();
                        for (int i = 0; i < count; ++i)
                        {
                            String url = root.getStringAt(i);
                            inviteUrls.put(url, 0L);
                        }
                    }
                }
                break;
            }

            return true;
        }
    }
}
