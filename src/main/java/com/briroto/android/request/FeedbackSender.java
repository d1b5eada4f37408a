package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

/**
 * Sends a user's feedback: the sender's email and text with a report of the session state, written
 * as a log file and uploaded with the logs.
 */
class FeedbackSender
{
    public void send(BrirotoSession session, String userEmail, String body)
    {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(StringUtil.literal("Feedback from: ")).append(StringUtil.nonNull(userEmail));
        sb.append(StringUtil.literal("\n\n")).append(StringUtil.nonNull(body));
        sb.append(StringUtil.literal("\n\n")).append(DebugReport.buildReport(session));

        Logger2.writeFile(sb.toString(), StringUtil.literal("txt"), true);
    }
}
