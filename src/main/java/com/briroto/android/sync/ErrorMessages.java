package com.briroto.android.sync;

import com.briroto.android.core.Builder;

/**
 * Error codes returned by commands. Each getter hands back the interned form through
 * Builder.staticString.
 */
public class ErrorMessages
{

    /**
     * Error codes
     *
     */
    private static final String TICKET_ID_NOT_FOUND = "TICKET_ID_NOT_FOUND";
    private static final String INVITE_CODE_NOT_FOUND = "INVITE_CODE_NOT_FOUND";
    private static final String USER_ID_NOT_FOUND = "USER_ID_NOT_FOUND";
    private static final String CODE_OR_ID_REQUIRED = "CODE_OR_ID_REQUIRED";
    private static final String INVALID_SNAPSHOT = "INVALID_SNAPSHOT";
    private static final String INVALID_BODY = "INVALID_BODY";
    private static final String INVALID_CODE = "INVALID_CODE";
    private static final String INVALID_DESTINATION = "INVALID_DESTINATION";
    private static final String INVALID_SOURCE = "INVALID_SOURCE";
    private static final String INVALID_DURATION = "INVALID_DURATION";
    private static final String INVALID_MESSAGE = "INVALID_MESSAGE";
    private static final String INVALID_INVITES = "INVALID_INVITES";
    private static final String INVALID_INVITE = "INVALID_INVITE";
    private static final String INVALID_ACTION = "INVALID_ACTION";
    private static final String INVALID_EXTEND_FOR = "INVALID_EXTEND_FOR";
    private static final String NO_AVATAR_FOUND = "NO_AVATAR_FOUND";
    private static final String PAIRING_CODE_NOT_FOUND = "PAIRING_CODE_NOT_FOUND";

    /**
     * Get ticket ID not found error message
     */
    public static String getTicketIdNotFound()
    {
        return Builder.staticString(TICKET_ID_NOT_FOUND);
    }

    /**
     * Get invite code not found error message
     */
    public static String getInviteCodeNotFound()
    {
        return Builder.staticString(INVITE_CODE_NOT_FOUND);
    }

    /**
     * Get user ID not found error message
     */
    public static String getUserIdNotFound()
    {
        return Builder.staticString(USER_ID_NOT_FOUND);
    }

    /**
     * Get code or ID required error message
     */
    public static String getCodeOrIdRequired()
    {
        return Builder.staticString(CODE_OR_ID_REQUIRED);
    }

    /**
     * Get invalid snapshot error message
     */
    public static String getInvalidSnapshot()
    {
        return Builder.staticString(INVALID_SNAPSHOT);
    }

    /**
     * Get invalid body argument error message
     */
    public static String getInvalidBody()
    {
        return Builder.staticString(INVALID_BODY);
    }

    /**
     * Get invalid invite code argument error message
     */
    public static String getInvalidCode()
    {
        return Builder.staticString(INVALID_CODE);
    }

    /**
     * Get invalid destination argument error message
     */
    public static String getInvalidDestination()
    {
        return Builder.staticString(INVALID_DESTINATION);
    }

    /**
     * Get invalid source argument error message
     */
    public static String getInvalidSource()
    {
        return Builder.staticString(INVALID_SOURCE);
    }

    /**
     * Get invalid duration argument error message
     */
    public static String getInvalidDuration()
    {
        return Builder.staticString(INVALID_DURATION);
    }

    /**
     * Get invalid message argument error message
     */
    public static String getInvalidMessage()
    {
        return Builder.staticString(INVALID_MESSAGE);
    }

    /**
     * Get invalid invites argument error message
     */
    public static String getInvalidInvites()
    {
        return Builder.staticString(INVALID_INVITES);
    }

    /**
     * Get invalid invite argument error message
     */
    public static String getInvalidInvite()
    {
        return Builder.staticString(INVALID_INVITE);
    }

    /**
     * Get invalid extend for argument error message
     */
    public static String getInvalidExtendFor()
    {
        return Builder.staticString(INVALID_EXTEND_FOR);
    }

    /**
     * Get invalid action argument error message
     */
    public static String getInvalidAction()
    {
        return Builder.staticString(INVALID_ACTION);
    }

    /**
     * Get no avatar found error message
     */
    public static String getNoAvatarFound()
    {
        return Builder.staticString(NO_AVATAR_FOUND);
    }

    /**
     * Get no pairing code found error message
     */
    public static String getPairingCodeNotFound()
    {
       return Builder.staticString(PAIRING_CODE_NOT_FOUND);
    }
}
