/*
 * History for a Briroto. query asks for the range from start to end and reports to a
 * RangeListener, and clear is also provided.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.History;
import com.briroto.android.api.RangeListener;

public interface HistorySink extends History
{
    void query(long start, long end, RangeListener listener);

    void setBriroto(Briroto briroto);

    void clear();
}
