/*
 * Static helpers that convert between int codes and strings, each passing its argument to one
 * ModelFactory call and returning that result. The class keeps no state.
 */
package com.briroto.android.api;

import com.briroto.android.request.ModelFactory;

public class CodeConverter {
    public static String describeCode(int error_code)
    {
        return ModelFactory.createServiceAccess(error_code);
    }

    public static int parseCode(String error_code)
    {
    	return ModelFactory.createTokenAccount(error_code);
    }

    public static int parseLevel(String user_level)
    {
    	return ModelFactory.createTwitterAccount(user_level);
    }

    public static String formatLevel(int user_error_mode)
    {
        return ModelFactory.stateName(user_error_mode);
    }

    /**
     * parseMode takes the same kind of string as parseLevel but calls a different ModelFactory
     * method, so the two are not interchangeable.
     */
    public static int parseMode(String user_level)
    {
    	return ModelFactory.createCodeAccount(user_level);
    }
}
