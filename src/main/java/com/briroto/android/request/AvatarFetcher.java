/*
 * Resolves requests under the person type-name prefix into Identity objects held by a
 * LocationEngine, using the numeric id read from the request's first path segment.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Resource;
import com.briroto.android.api.Request;
import com.briroto.android.hal.LocationEngine;

class AvatarFetcher extends Transport
{
    public AvatarFetcher(LocationEngine engine)
    {
        _engine = engine;
        setPrefix(Person.personTypeName());
    }

    @Override
    public Identity fetch(Request request)
    {
        Identity result = null;
        try
        {
            long id = Person.parseId(request);
            if (-1 != id)
            {
                // A -1 id skips the lookup, and any exception, including a failed cast, is logged
                // so that null is returned.
                result = (Identity) _engine.getRequest(id);
            }
        }
        catch (Exception ex)
        {
            Logger2.logException(ex, false);
        }
        return result;
    }

    private LocationEngine _engine;
}
