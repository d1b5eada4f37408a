/*
 * Mutable Point and Location2 for one linked account, with message and error slots. applyUpdate
 * takes the same kind of update PointSink that PointListSink's onAccount callbacks pass.
 */
package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Location2;
import com.briroto.android.api.Message2;
import com.briroto.android.api.Point;

public interface PointSink extends Point, Location2
{
    void setType(int type);

    void setContext(BrirotoContext context);

    void setPoint(PointSink point);

    void setCode(String code);

    void setIndex(int index);

    void setUrl(String url);

    void setFlags(int flags);

    void setName(String name);

    void setTitle(String title);

    int getState();

    void setState(int state);

    int getFlags();

    void applyUpdate(PointSink update);

    void setMessage(Message2 message);

    void setError(Message2 error);
}
