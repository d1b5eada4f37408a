package com.pellatec.geometry.filter;

import java.util.ArrayDeque;
import java.util.Deque;

public class SmootherFactory {

    /**
     * Moving average over the last {@code window} samples, channel by channel.
     */
    public static Smoother create(final int window) {
        return new Smoother() {
            private final Deque<float[]> recent = new ArrayDeque<float[]>();

            @Override
            public float[] smooth(float[] sample) {
                recent.addLast(sample.clone());
                if (recent.size() > window) {
                    recent.removeFirst();
                }
                final float[] result = new float[sample.length];
                for (float[] s : recent) {
                    for (int i = 0; i < result.length; ++i) {
                        result[i] += s[i] / recent.size();
                    }
                }
                return result;
            }
        };
    }

}
