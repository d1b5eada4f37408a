/*
 * Declares numeric constants and string keys: int codes for states, modes, levels and several
 * small groups, long flags built on one base value, and static getters that each pass one fixed
 * short literal through StringUtil.staticString. Most int groups are defined from KIND_ZERO
 * through KIND_FOUR rather than literals, so their values follow those five constants. Nothing
 * here holds state.
 */
package com.briroto.android.request;

import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.hal.StringUtil;

public class CacheKeys extends ExtendedShareKeys
{
    /**
     * STATE_ values start at 1, so 0 matches no STATE_ constant.
     */
    public static final int STATE_PENDING = 1;
    public static final int STATE_ACTIVE  = 2;
    public static final int STATE_DONE    = 3;
    public static final int STATE_FAILED  = 4;
    //===========================================================================================

    public static final int MODE_NONE   = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI  = 2;
    //===========================================================================================

    public static final int LEVEL_LOW    = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HIGH   = 2;
    public static final int LEVEL_MAX    = 3;

    /**
     * 281474976710656 is 2 to the 48th power, so FLAG_ONE through FLAG_SEVEN run from
     * 281474976710657 to 281474976710663, all beyond the int range.
     */
    public static final long FLAG_BASE                  = 281474976710656L;
    public static final long FLAG_ONE                   = FLAG_BASE + 1;
    /**
     * FLAG_DEFAULT equals FLAG_ONE, so a switch cannot list both as case labels.
     */
    public static final long FLAG_DEFAULT               = FLAG_ONE;
    public static final long FLAG_TWO                   = FLAG_BASE + 2;
    public static final long FLAG_THREE                 = FLAG_BASE + 3;
    public static final long FLAG_FOUR                  = FLAG_BASE + 4;
    public static final long FLAG_FIVE                  = FLAG_BASE + 5;
    public static final long FLAG_SIX                   = FLAG_BASE + 6;
    public static final long FLAG_SEVEN                 = FLAG_BASE + 7;
    //===========================================================================================

    public static final int KIND_ZERO                = 0;    
    public static final int KIND_ONE                 = 1;    
    public static final int KIND_TWO                 = 2;    
    public static final int KIND_THREE               = 3;    
    public static final int KIND_FOUR                = 4;    

    public static final int NONE                     = 0;
    public static final int MAX_ITEMS                = 8;
    /**
     * Negating KIND_ONE gives -1; every constant defined from a KIND_ value moves if that KIND_
     * value is changed.
     */
    public static final int INVALID_ID               = -KIND_ONE;
    public static final int ORDER_FIRST              = KIND_ZERO;
    public static final int ORDER_SECOND             = KIND_ONE;
    /**
     * PRIORITY_ONE to PRIORITY_FOUR follow KIND_ONE to KIND_FOUR while FIVE and SIX are literals,
     * so the run 1 to 6 holds only while the KIND_ values stay 1 to 4.
     */
    public static final int PRIORITY_ONE                = KIND_ONE;
    public static final int PRIORITY_TWO                = KIND_TWO;
    public static final int PRIORITY_THREE              = KIND_THREE;
    public static final int PRIORITY_FOUR               = KIND_FOUR;
    public static final int PRIORITY_FIVE               = 5;
    public static final int PRIORITY_SIX                = 6;
    
    public static final int CODE_OK                  = KIND_ZERO;
    public static final int CODE_WARN                = KIND_ONE;
    public static final int CODE_ERROR               = KIND_TWO;
    public static final int TYPE_ZERO                   = KIND_ZERO;
    /**
     * TYPE_ONE to TYPE_EIGHT are the single bits 1, 2, 4 and 8, so they can be combined with |
     * without overlapping.
     */
    public static final int TYPE_ONE                    = KIND_ONE;
    public static final int TYPE_TWO                    = KIND_TWO;
    public static final int TYPE_FOUR                   = KIND_FOUR;
    public static final int TYPE_EIGHT                  = 8;
    public static final int SCOPE_ZERO                  = KIND_ZERO;
    public static final int SCOPE_ONE                   = KIND_ONE;
    public static final int SCOPE_TWO                   = KIND_TWO;

    public static final int ACCESS_ONE               = KIND_ONE;
    public static final int ACCESS_TWO               = KIND_TWO;
    public static final int ACCESS_FOUR              = KIND_FOUR;
    public static final int ACCESS_EIGHT             = 8;
    /**
     * 1 + 2 + 8 = 11, binary 1011; as the parts are distinct bits this equals ACCESS_ONE |
     * ACCESS_TWO | ACCESS_EIGHT, and it leaves out ACCESS_FOUR, so x & ACCESS_COMBINED drops the 4
     * bit.
     */
    public static final int ACCESS_COMBINED          = ACCESS_ONE + ACCESS_TWO + ACCESS_EIGHT;    
    public static final int SIZE_FOUR                   = KIND_FOUR;
    public static final int ROLE_ONE                    = KIND_ONE;
    public static final int ROLE_TWO                    = KIND_TWO;
    public static final int ROLE_FOUR                   = KIND_FOUR;
    /**
     * ROLE_THREE is 3, the sum of ROLE_ONE and ROLE_TWO, so it is the only ROLE_ value with two
     * bits set.
     */
    public static final int ROLE_THREE                  = KIND_THREE;
    public static final int LINK_ONE                    = KIND_ONE;
    public static final int LINK_TWO                    = KIND_TWO;
    public static final int LINK_THREE                  = KIND_THREE;
    public static final int LINK_FOUR                   = KIND_FOUR;
    //===========================================================================================


    // String Keys
    public static String getNewKey()                   { return StringUtil.staticString( "new"         );                  }
    /**
     * Like the getter above, each getter passes its own literal to StringUtil.staticString and
     * returns the result; editing a literal changes the key for every caller of that getter.
     */
    public static String getFavoriteKey()              { return StringUtil.staticString( "fav"         );                  }
    public static String getHistoryKey()               { return StringUtil.staticString( "hst"         );                  }
    public static String getMapKey()                   { return StringUtil.staticString( "map"         );                  }
    public static String getUrlKey()                   { return StringUtil.staticString( "url"         );                  }
    public static String getRequestKey()               { return StringUtil.staticString( "req"         );                  }
    public static String getReplyKey()                 { return StringUtil.staticString( "re"          );                  }
    public static String getInterestKey()              { return StringUtil.staticString( "int"         );                  }
    public static String getNfcKey()                   { return StringUtil.staticString( "nfc"         );                  }
    public static String getCalendarKey()              { return StringUtil.staticString( "cal"         );                  }
    public static String getCreateEndKey()             { return StringUtil.staticString( "cte"         );                  }
    public static String getCreateStartKey()           { return StringUtil.staticString( "cts"         );                  }
    public static String getCreateAnchorKey()          { return StringUtil.staticString( "cta"         );                  }
    public static String getApiKey()                   { return StringUtil.staticString( "api"         );                  }
    public static String getShortcutKey()              { return StringUtil.staticString( "shortcut"    );                  }
    /**
     * The version keys repeat the base keys fav, new and hst with _vr appended as separate
     * literals, so changing a base key here does not change its version key.
     */
    public static String getFavoriteVersionKey()       { return StringUtil.staticString( "fav_vr"      );                  }
    public static String getNewVersionKey()            { return StringUtil.staticString( "new_vr"      );                  }
    public static String getHistoryVersionKey()            { return StringUtil.staticString( "hst_vr"      );                  }
    public static String getWruSmsKey()                { return StringUtil.staticString( "wru_sms"     );                  }
    public static String getAppleVoipKey()             { return StringUtil.staticString( "apple_voip"  );                  }
}
