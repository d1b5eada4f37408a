/*
 * Runs a timed loop that, while the manager reports sending, asks ScreenCapture to render the send
 * view; ScreenCapture hands the encoded bytes back through send, because beforeLoop registers this
 * object as its sender, and send forwards them to the ITimerBitmapSendHandler.
 */
package com.lanrovio.lejaproject;

public class TimerBitmapProducer  extends LoopThread implements ScreenCapture.IBitmapSender {
    private static final String TAG = TimerBitmapProducer.class.getSimpleName();

    public interface ITimerBitmapSendHandler {
        boolean onTimerBitmapProduced(byte[] data);
    }

    private final ITimerBitmapSendHandler sendHandler;
    private ScreenCapture mScreen = new ScreenCapture();
    private final int fps;

    public TimerBitmapProducer(ITimerBitmapSendHandler h, int _fps) {
        sendHandler = h;
        fps = _fps;
    }

    @Override
    public void beforeLoop() {
        mScreen.setBitmapSender(this);
    }

    @Override
    public void loopRun() {
        long start = 0;
        long len = 0;
        if (LejaProjectManager.getInstance().isSend()) {
            start = System.currentTimeMillis();
            boolean ret = mScreen.getBitmapFromView(LejaProjectManager.getInstance().getView4Send());
            LPLog.d(TAG, "getBitmapFromView(): ret = " + ret);

            len = System.currentTimeMillis() - start;
        }

        // fps is used as a period in milliseconds: with fps 40 and a 15 ms render the loop sleeps
        // 25 ms; when not sending it sleeps the full 40; a render of 40 ms or more gives no sleep.
        try {
            if (len < fps)
                Thread.sleep(fps - len);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean send(byte[] buffer, int len) {
        LPLog.d(TAG, "send with: len = " + len);
        if (buffer != null) {
            // Null buffers are dropped, and the handler's result is ignored because send always
            // reports true.
            sendHandler.onTimerBitmapProduced(buffer);
        }
        return true;
    }

    @Override
    public boolean sendByType(byte[] buffer, int len, int dataType, int subdataType, LejaProjectManager.SendCB cb) {
        // Typed sends are not handled by this producer and are always refused.
        return false;
    }
}
