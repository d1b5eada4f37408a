/*
 * Gives a float weight for a pair of double values; ConstantPairMetric ignores both and returns
 * its stored value, while UNLIMITED returns Float.MAX_VALUE for every pair.
 */
package com.a.a.a.track;

public interface PairMetric {
    float weight(double first, double second);

    static class ConstantPairMetric implements PairMetric {
        private final float value;

        public ConstantPairMetric(float value) {
            this.value = value;
        }

        @Override
        public float weight(double first, double second) {
            return this.value;
        }
    }

    public static final PairMetric UNLIMITED = new PairMetric() {
        @Override
        public float weight(double first, double second) {
            return Float.MAX_VALUE;
        }
    };
}
