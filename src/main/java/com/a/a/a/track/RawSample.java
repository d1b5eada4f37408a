/*
 * Time-stamped raw reading made of a source kind, an array of float values and a count, which
 * Track2 can hold alongside other Timestamped points.
 */
package com.a.a.a.track;

import java.util.Arrays;

public class RawSample implements Timestamped {
    /**
     * Possible values for kind; nothing in this class checks that kind is one of them.
     */
    public static class SourceKind {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
    }

    private int kind;

    private long timestamp;

    private float[] values;

    /**
     * Stored independently of values.length; nothing here ties the two together.
     */
    private int count;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float[] getValues() {
        return values;
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public RawSample() {

    }

    public RawSample(int kind, long timestamp, float[] values, int count) {
        this.kind = kind;
        this.timestamp = timestamp;
        // The constructor copies the array, but setValues and getValues share the caller's
        // reference; a null array throws NullPointerException here.
        this.values = Arrays.copyOf(values, values.length);
        this.count = count;
    }
}
