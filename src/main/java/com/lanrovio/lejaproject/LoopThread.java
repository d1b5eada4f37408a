/*
 * Thread base that calls beforeLoop once, repeats loopRun until stopRun sets the quit flag, then
 * calls afterLoop.
 */
package com.lanrovio.lejaproject;

abstract public class LoopThread extends Thread {
    private volatile boolean quitFlag = false;

    public synchronized boolean isQuitFlag() {
        return quitFlag;
    }

    public void stopRun() {
        LPLog.i(this.getClass().getSimpleName(), "stopRun");
        quitFlag = true;
    }

    @Override
    public void run() {
        LPLog.i(this.getClass().getSimpleName(), "... run");
        beforeLoop();
        // The flag is checked only between passes, so the current loopRun call finishes before the
        // thread exits.
        while (!quitFlag) {
            loopRun();
        }
        afterLoop();
        LPLog.i(this.getClass().getSimpleName(), "... exit");
    }

    public void beforeLoop(){}

    public void afterLoop(){}

    abstract public void loopRun();
}
