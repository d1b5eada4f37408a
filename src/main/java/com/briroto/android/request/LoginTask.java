/*
 * Logs the user in by sending the API key, user id, password, device id and optional viewer name
 * as query parameters, then parses the reply with LoginResponse. On success it computes the
 * token's expiry, queues a ConfigTask when the server's config label differs from the stored one,
 * hands the token to the listener and applies any logging levels; on failure it reports an
 * ErrorInfo through the listener's onMessage with code 32. reset replaces the parsed response so a
 * retry starts empty.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Node;

class LoginTask extends BaseRequest
{
    private BrirotoSession app;
    private Member account;
    private TicketListener2 authListener;
    private String apiKey;
    private String userId;
    private String password;
    private String deviceId;
    private String viewer;
    private LoginResponse loginResponse;

    public LoginTask(BrirotoSession app, String userId, String password, TicketListener2 listener)
    {
        // Initialize.
        this.app = app;
        account = app.getConfig();
        authListener = listener;
        apiKey = app.getApiKey();
        this.userId = userId;
        this.password = password;
        // The viewer and device id are read from the configuration once, here; changes after
        // construction do not reach the request.
        viewer = account.getViewer();
        deviceId = account.getLabel();
        loginResponse = new LoginResponse();
        response = loginResponse;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("account/login?api_key=");
        output.append(StringUtil.urlEncode(apiKey));

        output.append("&id=");
        output.append(StringUtil.urlEncode(userId));

        // Add the user's password.
        output.append("&password=");
        output.append(StringUtil.urlEncode(password));

        // Add the device ID.
        output.append("&device=");
        output.append(StringUtil.urlEncode(deviceId));

        // If provided, add the viewer name.
        if (!StringUtil.isEmpty(viewer))
        {
            output.append("&viewer=");
            output.append(StringUtil.urlEncode(viewer));
        }

        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean isSecure()
    {
        return true;
    }

    @Override
    public boolean onResult()
    {
        boolean success = false;
        // Success needs both an "ok" result and a non-empty access token; "ok" without a token
        // goes to the error branch. For the expiry, e.g. expires_in 3600 becomes 3,600,000 in the
        // parser, and the time handed to the listener is now plus 3,540,000.
        if (loginResponse.author.equals("ok") &&
            !StringUtil.isEmpty(loginResponse.accessToken))
        {
            // Success case.
            success = true;

            // Expire one minute early so a re-auth can be scheduled in time.
            long expireAt = app.getCurrentTime() + loginResponse.expiresIn - 60000L;

            // Kick off config if necessary.
            if (!StringUtil.isEqual(account.getConfigLabel(), loginResponse.configValue))
            {
                // A ConfigTask is queued only when the labels differ; ConfigTask stores the new
                // label after saving, so a later login returning the same label skips it.
                app.getEventDispatcher().applyOption(new ConfigTask(app), false);
            }

            // Notify the listener that we were successful.
            authListener.onTimestamp(loginResponse.accessToken, expireAt);

            // Update logging settings.
            if (null != loginResponse.loggingFile)
            {
                // Logging levels come from the parsed "logging" object; when none was parsed these
                // fields stay null and the stored levels are kept.
                account.setFileLogLevel(loginResponse.loggingFile);
            }
            if (null != loginResponse.loggingDebug)
            {
                account.setDebugLogLevel(loginResponse.loggingDebug);
            }
        }
        else
        {
            // access_denied maps to ErrorInfo code 3, disabled to 9 and any other error to 1.
            if (loginResponse.sender.equals("access_denied"))
            {
                authListener.onMessage(32, new ErrorInfo(3, loginResponse.sender, loginResponse.tag));
            }
            else if (loginResponse.sender.equals("disabled"))
            {
                authListener.onMessage(32, new ErrorInfo(9, loginResponse.sender, loginResponse.tag));
            }
            else
            {
                authListener.onMessage(32, new ErrorInfo(1, loginResponse.sender, loginResponse.tag));
            }
        }
        return success;
    }

    @Override    
    public void reset()
    {
        // Initialize.
        loginResponse = new LoginResponse();
        response = loginResponse;
    }

    /**
     * Streaming handler for the login reply: onKey tracks the key, onValue stores scalars, and a
     * "logging" object at depth 2 is captured as a tree and read in onStart.
     */
    private static class LoginResponse extends MessageRecord
    {
        public String accessToken;       // Access token.
        public long expiresIn;           // Expire time.
        public String configValue;             // Config string.
        public String loggingFile;              // Logging path to dump log to [optional].
        public String loggingDebug;             // Logging level to dump at [optional].
        private JsonUtil.JsonTreeBuilder loggingParser;         // Logging settings.

        public LoginResponse()
        {
            // Initialize 
            accessToken = StringUtil.empty();
            expiresIn = 0;
            configValue = StringUtil.empty();
        }

        @Override
        public boolean onKey(int depth, String key)
        {
            text = key;

            // Switch on depth.
            if (2 == depth)
            {
                // Look for special nodes.
                if (text.equals("logging"))
                {
                    // The builder is pushed onto the payload's handler stack so the nested logging
                    // content is collected as a tree.
                    loggingParser = new JsonUtil.JsonTreeBuilder(payload, depth);
                    payload.push(loggingParser);
                }
            }

            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            // Switch on key.
            if (text.equals("result"))
            {
                // Values are matched by key alone, at any depth, unlike ConfigTask, which also
                // checks the depth.
                author = reader.readStringCopy(true);
            }
            else if (text.equals("access_token"))
            {
                accessToken = reader.readStringCopy(true);
            }
            else if (text.equals("expires_in"))
            {
                // expires_in arrives in seconds and is stored in milliseconds; e.g. 3600 becomes
                // 3,600,000.
                expiresIn = reader.getLongValue() * 1000;
            }
            else if (text.equals("error"))
            {
                sender = reader.readStringCopy(true);
            }
            else if (text.equals("error_detail"))
            {
                tag = reader.readStringCopy(true);
            }
            else if (text.equals("time"))
            {
                timestamp = reader.getLongValue();
            }
            else if (text.equals("config"))
            {
                configValue = reader.readStringCopy(true);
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
            else if (2 == depth)
            {
                // Handle any other LOGIN-level nodes.
                if (null != loggingParser)
                {
                    // The parser has built out a tree for us.
                    Node root = loggingParser.getRoot();
                    // Only a dictionary root yields file and debug values; any other shape leaves
                    // both null.
                    if (root.isDict())
                    {
                        loggingFile = root.getString(StringUtil.literal("file"));
                        loggingDebug = root.getString(StringUtil.literal("debug"));
                    }
                    // Clearing the builder keeps later depth-2 onStart events from reading the
                    // same tree again.
                    loggingParser = null;
                }
            }

            return true;
        }
    }
}
