/*
 * Mutable integer counter shared by reference, starting at zero unless given a value.
 */
package com.renrovel.glass.common.observer;

public class RefCount {
    public int count;

    public RefCount() {
        count = 0;
    }

    public RefCount(int initialCount) {
        count = initialCount;
    }
}
