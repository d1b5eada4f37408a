package com.briroto.android.api;

/**
 * Copy of the Android SDK R class containing all of the references
 * found in the core library accessible from a mirrored package structure.
 * The structure of the class replicates that of a traditional Android
 * SDK R class with:
 * <code>
 *	<pre>
R
    string
    drawable
	</pre>
 * (etc.)
 * </code>
 */
public final class R
{
	/** String resource references */
	public final static class string 
	{
        public final static int click_to_reply = 2131624043;
        public final static int click_to_expire = 2131624042;
        public final static int click_to_view = 2131624044;
		
        public final static int briroto_was_received = 2131624223;
        public final static int group_invitation_was_received = 2131624229;
        public final static int request_was_received = 2131624427;

        public final static int arrived_at_destination = 2131623994;
        
        public final static int remaining_details = 2131624422;
        public final static int remaining_title = 2131624423;
        public final static int remaining_title_briroto = 2131624424;

        public final static int reply_with_a_briroto = 2131624426;
        public final static int rate_limited = 2131624418;
        public final static int no_network_connection = 2131624389;
        public final static int low_battey_warning = 2131624304;
        public final static int no_active_glympses = 2131624385;
	}

	/** Plurals resource references */
	public final static class plurals
	{
		public final static int common_days_1d = 2131558400;
	}

	/** Drawable resource references */
	public final static class drawable 
	{
        public final static int notification_00 = 2131231220;
        public final static int notification_01 = 2131231221;
        public final static int notification_02 = 2131231222;
        public final static int notification_03 = 2131231223;
        public final static int notification_04 = 2131231224;
        public final static int notification_05 = 2131231225;
        public final static int notification_06 = 2131231226;
        public final static int notification_07 = 2131231227;
        public final static int notification_08 = 2131231228;
        public final static int notification_09 = 2131231229;
        public final static int notification_arrived = 2131231231;
        public final static int notification_received = 2131231240;
        public final static int notification_low_battery = 2131231239;
        public final static int notification_warning = 2131231245;
        public final static int bg_wru = 2131230821;
        public final static int glogo_v2 = 2131231030;
	}

    /** Style resource references */
    public final static class style
    {
        public final static int NotificationText = 2131689656;
        public final static int NotificationTitle = 2131689658;
    }
}
