package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Point;
import com.briroto.android.api.PointList;
import com.briroto.android.hal.VectorList;

/**
 * A PointList whose points are changed with a source point given alongside. A route is set from
 * start and end points.
 */
public interface PointListSink extends PointList
{
    void setSession(BrirotoSession session);

    void setPoints(VectorList<Point> locations);

    void movePoint(PointSink point, PointSink source);

    void removePoint(PointSink point, PointSink from);

    void setContext(BrirotoContext context);

    void clear();

    void updatePoint(PointSink point, PointSink source);

    void replacePoint(PointSink point, PointSink source);

    void addPoint(PointSink point, PointSink source);

    void setRoute(PointSink start, PointSink end);
}
