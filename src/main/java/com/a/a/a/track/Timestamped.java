/*
 * Anything with a long timestamp; BY_TIME sorts ascending and treats equal timestamps as equal,
 * which Track2 uses as its set order.
 */
package com.a.a.a.track;

import java.util.Comparator;

public interface Timestamped {
    long getTimestamp();

    public static final Comparator<Timestamped> BY_TIME = new Comparator<Timestamped>() {

        @Override
        public int compare(Timestamped p1, Timestamped p2) {
            return p1.getTimestamp() < p2.getTimestamp() ? -1
                    :
                    p1.getTimestamp() == p2.getTimestamp() ? 0 : 1;
        }
    };
}
