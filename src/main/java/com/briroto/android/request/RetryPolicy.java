/*
 * Produces growing, randomised retry delays and timeouts: each nextDelay returns the current delay
 * with jitter applied, then multiplies the stored delay by the growth factor until it reaches
 * MAX_DELAY.
 */
package com.briroto.android.request;

import com.briroto.android.hal.HalRandom;

class RetryPolicy implements ProgressTracker {
    public static double getGrowthFactor() { return 1.5; }
    public static double getJitterFactor() { return 0.5; }

    public RetryPolicy()
    {
        // Field initialisers run before this, so m_delay starts at the default base of 1000.
        reset();
    }

    public void setBaseDelay(int delay)
    {
        m_baseDelay = delay;
        reset();
    }

    @Override
    public void reset()
    {
        m_delay = m_baseDelay;
    }

    @Override
    public int nextDelay()
    {
        int next_delay = jitter(HalRandom.next(), m_delay);
        growDelay();
        return next_delay;
    }

    @Override
    public void useMaxDelay()
    {
        m_delay = MAX_DELAY;
    }

    @Override
    public void setGrowthFactor(double factor)
    {
        m_multiplier = factor;
    }

    @Override
    public int computeTimeout()
    {
        // With a delay of 1000 this gives min(1000 + 2000, 28000) = 3000; the value is also kept
        // for getMaxTimeoutMillis.
        m_timeout = Math.min(m_delay + DEFAULT_DELAY * 2, 28000);
        return m_timeout;
    }

    @Override
    public int getMaxTimeout()
    {
        return 28000;
    }

    @Override
    public long getMaxTimeoutMillis()
    {
        return (m_timeout + 28000 + DEFAULT_DELAY * 2);
    }

    public static final int DEFAULT_DELAY = 1000;
    public static final int MAX_DELAY = 60000;

    protected int m_baseDelay = DEFAULT_DELAY;
    protected int m_delay;
    protected int m_timeout;
    protected double m_multiplier = getGrowthFactor();

    private static int jitter(double scale, int delay)
    {
        // Modify the delay by a random factor: the result lies within the jitter factor
        // of the delay in either direction.
        double scaled_delay = getJitterFactor() * (double) delay;
        // With delay 1000: scaled 500, min 500, max 1501; a scale of 0.5 gives 500 + 0.5 * 1001 =
        // 1000.5, truncated to 1000.
        double delay_min = delay - scaled_delay;
        double delay_max = delay + scaled_delay + 1;

        // Jitter the delay
        double next_delay = delay_min + (scale * (delay_max - delay_min));
        return (int) next_delay;
    }

    private void growDelay()
    {
        // With factor 1.5, any delay of 40000 or more jumps straight to 60000; otherwise 1000
        // grows to 1500, then 2250, and the compound assignment truncates each product back to
        // int.
        if (m_delay >= (double) MAX_DELAY / m_multiplier) {
            m_delay = MAX_DELAY;
        } else {
            m_delay *= m_multiplier;
        }
    }
}
