/*
 * Builds the path and query for a request that reads one card's activity. The time bounds, ids,
 * limit and sort are all optional. A number is skipped when it is -1 and a string is skipped when
 * it is null. The first value that is present opens the query with '?', and each later one is
 * joined with '&'.
 */
package com.briroto.android.request;

class ActivityRequest extends PoiRequest
{
    public ActivityRequest(
            PoiRequestListener listener,
            AccountSink card,
            long fromTs,
            long toTs,
            String fromId,
            String toId,
            long limit,
            String sort)
    {
        _listener = listener;
        card_ = card;
        fromTs_ = fromTs;
        toTs_ = toTs;
        fromId_ = fromId;
        toId_ = toId;
        limit_ = limit;
        sort_ = sort;
    }

    @Override
    public boolean appendQuery(StringBuilder sb)
    {
        // Set once any parameter is written. It chooses the separator and is the return value.
        boolean hasParams = false;
        // card_ must be non-null, because getId() is called whether or not any parameter follows.
        sb.append("cards/").append(card_.getId()).append("/").append("activity");

        // Example: fromTs -1, toTs 500, ids and sort null, limit 20 gives
        // "cards/<id>/activity?to_ts=500&limit=20" and returns true.
        if (-1L != fromTs_)
        {
            sb.append('?').append("from_ts=").append(fromTs_);
            hasParams = true;
        }
        if (-1L != toTs_)
        {
            sb.append(hasParams ? '&' : '?').append("to_ts=").append(toTs_);
            hasParams = true;
        }
        if (null != fromId_)
        {
            sb.append(hasParams ? '&' : '?').append("from_id=").append(fromId_);
            hasParams = true;
        }
        if (null != toId_)
        {
            sb.append(hasParams ? '&' : '?').append("to_id=").append(toId_);
            hasParams = true;
        }
        if (-1L != limit_)
        {
            sb.append(hasParams ? '&' : '?').append("limit=").append(limit_);
            hasParams = true;
        }
        if (null != sort_)
        {
            sb.append(hasParams ? '&' : '?').append("sort=").append(sort_);
            hasParams = true;
        }

        return hasParams;
    }

    @Override
    public int getMethod()
    {
        return 1;
    }

    private AccountSink card_;
    private long fromTs_;
    private long toTs_;
    private String fromId_;
    private String toId_;
    private long limit_;
    private String sort_;
}
