/*
 * Package-name constants used by NotificationParser, plus the list of packages whose notifications
 * it accepts even without a reply or content intent.
 */
package com.renrovel.cast.BLL.Notifications;

import java.util.ArrayList;

public class MessengerPackages {
    /**
     * NotificationParser matches these two through string literals of the same value rather than
     * through these constants, so changing them here does not change that branch.
     */
    public static final String TELEGRAM_PACKAGE = "org.telegram.messenger";
    public static final String CHALLEGRAM_PACKAGE = "org.thunderdog.challegram";

    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String GOOGLE_TALK_PACKAGE = "com.google.android.talk";
    public static final String GMAIL_PACKAGE = "com.google.android.gm";
    public static final String INBOX_PACKAGE = "com.google.android.apps.inbox";

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String SKYPE_PACKAGE = "com.skype.raider";
    public static final String GOOGLE_CHAT_PACKAGE = "com.google.android.apps.fireball";
    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    public static final String VIBER_PACKAGE = "com.viber.voip";
    public static final String HIKE_PACKAGE = "com.bsb.hike";
    public static final String TEXTRA_PACKAGE = "com.textra";
    public static final String EMAIL_PACKAGE = "com.android.email";
    public static final String SLACK_PACKAGE = "com.Slack";

    public static final String BBM_PACKAGE = "com.bbm";

    public static final String SIGNAL_PACKAGE = "org.thoughtcrime.securesms";
    public static final String ICQ_PACKAGE = "com.icq.mobile.client";

    /**
     * Checked by exact string equality in NotificationParser, so case matters, as in
     * SLACK_PACKAGE. Seventeen of the twenty-one constants are listed. TELEGRAM_PACKAGE,
     * GMAIL_PACKAGE, INBOX_PACKAGE and EMAIL_PACKAGE are not listed, so their notifications are
     * kept only when they carry an intent. Adding a package here lets its notifications through
     * with only non-empty text. The list is public, static and mutable.
     */
    public static ArrayList<String> MESSAGING_PACKAGES = new ArrayList<String>() {{
        add(MESSENGER_PACKAGE);
        add(GOOGLE_TALK_PACKAGE);
        add(CHALLEGRAM_PACKAGE);
        add(WECHAT_PACKAGE);
        add(WHATSAPP_PACKAGE);
        add(LINE_PACKAGE);
        add(SKYPE_PACKAGE);
        add(GOOGLE_CHAT_PACKAGE);
        add(TWITTER_PACKAGE);
        add(KAKAOTALK_PACKAGE);
        add(VIBER_PACKAGE);
        add(HIKE_PACKAGE);
        add(TEXTRA_PACKAGE);
        add(SLACK_PACKAGE);
        add(BBM_PACKAGE);
        add(SIGNAL_PACKAGE);
        add(ICQ_PACKAGE);
    }};
}
