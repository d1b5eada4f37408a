/*
 * Holds one process-wide manager that projects screen content to a HUD over an AOA link and, when
 * enabled at init, a wireless link. Callers run init once and then getInstance. They get capture
 * permission through startScreenCapture and the forwarded onActivityResult, set the HUD size, and
 * call start or stop. start runs AOAHelper.openAsync and the wireless start on a single background
 * executor, guarded by mbStarting and the connected flag. Connection events pass through
 * mInterface, which logs each one and forwards it to every listener added with
 * addNetStatusInterface.
 */
package com.lanrovio.lejaproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用步骤：
 * 1、先 init(context, ...)，之后用 getInstance() 取全局单例
 * 2、startScreenCapture()，取录屏权限。
 * 3、setHudScreen() 设置分辨率
 * 4、start()、stop()同时启动、停止各种连接
 */
public class LejaProjectManager {
    private static final String TAG = LejaProjectManager.class.getSimpleName();

    public static final int LP_SEND_DATA_TYPE_NONE = 0;
    /**
     * Type codes passed through sendDataByType to AOAHelper.sendByType; each is an offset from
     * LP_SEND_DATA_TYPE_NONE, so the values run from 1 to 8.
     */
    public static final int LP_SEND_DATA_TYPE_PROJECT = LP_SEND_DATA_TYPE_NONE +0x01;//发给后台
    public static final int LP_SEND_DATA_TYPE_ROM = LP_SEND_DATA_TYPE_NONE +0x02;//发给硬件
    public static final int LP_SEND_DATA_TYPE_ROM_SET_BRIGHTNESS = LP_SEND_DATA_TYPE_NONE +0x03;
    public static final int LP_SEND_DATA_TYPE_CMD_CLOSE = LP_SEND_DATA_TYPE_NONE +0x04;//关闭
    public static final int LP_SEND_DATA_TYPE_ROM_CFG = LP_SEND_DATA_TYPE_NONE +0x05;//获取版本号
    public static final int LP_SEND_DATA_TYPE_ROM_IMG = LP_SEND_DATA_TYPE_NONE +0x06;//发图片
    public static final int LP_SEND_DATA_TYPE_ROM_LOG = LP_SEND_DATA_TYPE_NONE +0x07;//发送日志
    public static final int LP_SEND_DATA_TYPE_OBD_SERVICE = LP_SEND_DATA_TYPE_NONE +0x08;//OBD服务

    /**
     * Singleton created by init or by the deprecated getInstance(Context); once it exists, later
     * init calls leave it untouched.
     */
    private static LejaProjectManager mlejaProject = null;
    /**
     * Static and set by setInterval; the default of 200 ms equals five frames per second.
     */
    private static int mnInterval = 200;//ms
    /**
     * Package-visible statics written by setHudScreen, with no range check; the default is 480 by
     * 240.
     */
    static int mnWidth = 480, mnHeight = 240;//hud屏幕大小

    /**
     * When false, debugToast batches messages into a toast; when true, it only logs them.
     */
    public static boolean debugToast = false;

    /**
     * Fixed at construction; when false, start never creates wManager, so startWifi and stopWifi
     * do nothing.
     */
    private final boolean isSupportWireless;

    //////////////////////////////////////////////////////////////////////////////////////////////
    private WirelessManager wManager = null;
    private Handler mHandler = null;
    private Context mContext = null;
    private View mV4Send = null;//View ---> 待投屏的bitmap;
    /**
     * mStop stays true until start runs and is set back by stop; mbStarting is true from start
     * until the background task ends, and while it is true a second start is rejected.
     */
    private volatile boolean mPaused = false;//控制
    private volatile boolean mStop = true;//最终状态
    private volatile boolean mbStarting = false;//启动中状态
    private boolean mSend = false;//控制发送动作；
    private boolean mConnected = false;//状态
    /**
     * Durations are in milliseconds, as the getters divide by 1000 and 60 to get minutes; the
     * counters count connections per link.
     */
    private long mTimeByLine = 0;
    private long mTimeByWifi = 0;
    private int mNumberbyLiine = 0;
    private int mNumberbyWif = 0;
    //3D播放器
    private View mView43D = null;
    private boolean mSend43D = false;//控制3D投屏
    private List<INetStatusInterface> mInterfaceList = new ArrayList<>();
    /**
     * Stays -1 until setOriention or onConfigurationChanged stores a portrait or landscape value.
     */
    private int mOriention = -1;//内部维护方向，用于关联录屏

    ///////////////////////////////////////////////////////
    ScreenRecorder mSRecoder = new ScreenRecorder();

    /**
     * Started the first time startScreenCapture gets an activity, then handed to
     * ScreenRecorder.init.
     */
    private HandlerThread screenCaptureThread = new HandlerThread("ScreenCaptureThread");

    //////////////////////////////////////////////////////////////////////////////////////////////
    private AOAHelper mAOAHelper = null;
    private AoaChannelManager mAoaManager = new AoaChannelManager();
    String mstrInfo = null;
    IBitmap4Project mIBitmap4Out = null;
    /**
     * A single thread, so connection starts submitted by start run one after another and never
     * overlap.
     */
    private ExecutorService startThread = Executors.newSingleThreadExecutor();

    //////////////////////////////////////////////////////////////////////////////////////////////
    public interface SendCB{
        /**
         * Callback that sendDataByType passes unchanged to AOAHelper.sendByType.
         */
        void onRespose(int type, byte[] orignal_buf, int ndata);
        void onError();
        void onFinish();
    }

    public interface IBitmap4Project {
        void onGetBitmap(Bitmap bmp);
    }

    public interface IView4Project {
        Bitmap getBitmap();
    }

    public interface INetStatusInterface{
        /**
         * Error IDs passed as nID to onErrorofWireless.
         */
        int WIRELESS_ERROR_OPEN_AP = 1;
        int WIRELESS_ERROR_UDP_SEND = 2;

        void onStartofProject();
        void onStopofProject();
        void onConnectedByWireless();
        void onStopofWireless();
        void onErrorofWireless(int nID, String strError);
        void onConnectedByAOA();
        void onStopofAOA();
        void onErrorofAOA();
        void onStopCapture();
    }

///////////////////////////////////////////////////////////////////////////////////////////////////

    protected INetStatusInterface mInterface = new INetStatusInterface() {
        // Each callback in this dispatcher logs and then calls the same method on every listener
        // in mInterfaceList, in the order the listeners were added.
        @Override
        public void onStartofProject() {
            LPLog.i(TAG, "onStartofProject");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onStartofProject();
            }
        }

        @Override
        public void onConnectedByWireless() {
            LPLog.i(TAG, "onConnectedByWireless");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onConnectedByWireless();
            }
        }

        @Override
        public void onConnectedByAOA() {
            LPLog.i(TAG, "onConnectedByAOA");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onConnectedByAOA();
            }
        }

        @Override
        public void onStopofAOA() {
            LPLog.i(TAG, "onStopofAOA");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onStopofAOA();
            }
        }

        @Override
        public void onErrorofAOA() {
            LPLog.i(TAG, "onErrorofAOA");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onErrorofAOA();
            }
        }

        @Override
        public void onStopofWireless() {
            LPLog.i(TAG, "onStopofWireless");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onStopofWireless();
            }
        }

        @Override
        public void onStopofProject() {
            LPLog.i(TAG, "onStopofProject");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onStopofProject();
            }
        }

        @Override
        public void onErrorofWireless(int err, String msg) {
            LPLog.i(TAG, "onErrorofWireless with: err = " + err + ", msg = " + msg);
            for(INetStatusInterface insi : mInterfaceList){
                insi.onErrorofWireless(err, msg);
            }
        }

        @Override
        public void onStopCapture() {
            LPLog.i(TAG, "onStopCapture");
            for(INetStatusInterface insi : mInterfaceList){
                insi.onStopCapture();
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////
    private Integer nInfoID = 0;

    public boolean isSupportWireless() {
        return isSupportWireless;
    }

    public void setHudScreen(int w, int h) {//hud屏幕大小
        mnWidth = w;
        mnHeight = h;
    }

    protected int getHudWidth() {
        return mnWidth;
    }

    protected int getHudHeight() {
        return mnHeight;
    }

    public void setBitmap(IBitmap4Project iBitmap){
        mIBitmap4Out = iBitmap;
    }

    public IBitmap4Project getmIBitmap4Out() {
        return mIBitmap4Out;
    }

    public AoaChannelManager getAOAChannel(){
        LPLog.d(TAG, "getAOAChannel: ");
        return mAoaManager;
    }

    /**
     * 设置投屏频率，换算为间隔毫秒
     * @param interval 每秒次数
     */
    public void setInterval(int interval) {
        // Rounds the rate up when it doesn't divide 1000 evenly. For example, 30 leaves a
        // remainder of 10, so 31 is used and the interval is 1000/31 = 32 ms; 25 divides evenly
        // and gives 40 ms. Zero or a negative rate keeps the old interval.
        if (interval > 0) {
            if ((1000 % interval) != 0) {
                interval += 1;
            }
            mnInterval = 1000 / interval;
        }
    }

    public void setScreenRec4Capture(int x1, int y1, int x2, int y2){
        LPLog.d(TAG, "setScreenRec4Capture: " + x1 + ", " + y1 + ", " + x2 + " , " + y2);
        // Any negative coordinate resets all four ScreenRecorder fields to -1; otherwise x2 is
        // stored as mnW and y2 as mnH, while x1 and y1 become the top-left corner.
        if(x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0 ){
            ScreenRecorder.mnH = ScreenRecorder.mnW = ScreenRecorder.mnTopX = ScreenRecorder.mnTopY = -1;
        }else{
            ScreenRecorder.mnH = y2;
            ScreenRecorder.mnW = x2;
            ScreenRecorder.mnTopX = x1;
            ScreenRecorder.mnTopY = y1;
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(final Handler handler) {
        mHandler = handler;
    }

    public int getInterval() {
        return mnInterval;
    }

    protected ScreenRecorder getSRecoder() {
        // If the manager is connected but has no recorder, it replays the connected event for
        // whichever link is up so listeners can react; the recorder field is returned either way.
        if(isConnected() && mSRecoder == null){//取屏幕权限不在start()里面，这里重新获取
            if(wManager.isConnected()){
                mInterface.onConnectedByWireless();
            }else if(mAOAHelper.mbConnected){
                mInterface.onConnectedByAOA();
            }
        }
        return mSRecoder;
    }

    /**
     * 返回LP保存的屏幕方向。
     * @return
     */
    public int getOriention() {
        return mOriention;
    }

    public boolean sendDataByType(int type, byte[] buf, int offset, int ndata, SendCB cb){
        LPLog.d(TAG, "sendDataByType: ");
        // Sends only while connected and after start has created mAOAHelper; it returns false when
        // not connected, when buf is null or when sendByType refuses.
        if(isConnected() && mAOAHelper != null) {
            if (buf == null) {
                LPLog.e(TAG, "send: buf == null");
                return false;
            }
            if (mAOAHelper.sendByType(buf, offset, ndata, type, cb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 增加对屏幕方向变化的动态处理支持。
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // The recorder is updated first; mOriention then keeps only portrait or landscape values,
        // so any other orientation leaves it unchanged.
        if(mSRecoder != null){
            mSRecoder.onConfigurationChanged(newConfig);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            mOriention = newConfig.orientation;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {//注意，这个录屏要求api at least 21
        mSRecoder.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {//注意，这个录屏要求api at least 21
        mSRecoder.onSaveInstanceState(outState);
    }

    public void debugToast(String str) {
        LPLog.d(TAG, "debugToast: " + nInfoID + " : " + str);
        if(!debugToast){
            View view = getView4Send();
            boolean bfirst = false;
            synchronized (nInfoID){
                if (mstrInfo != null) {
                    mstrInfo = mstrInfo + "\n" + nInfoID + ":" + str;
                } else {
                    bfirst = true;
                    mstrInfo = nInfoID + ":" + str;
                }
                nInfoID++;
            }
            // With no context or no view, the text stays in mstrInfo, and later calls keep
            // appending to it without posting.
            if(mContext != null && bfirst && view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext != null) {
                            Toast.makeText(mContext.getApplicationContext(), mstrInfo, Toast.LENGTH_LONG).show();
                            synchronized (nInfoID) {
                                mstrInfo = null;
                            }
                        }
                    }
                });
            }
        }
    }

    public void addNetStatusInterface(INetStatusInterface iface){
        mInterfaceList.add(iface);
    }

    public Context getContext(){
        return mContext;
    }

    public void setSend43D(boolean send43D) {
        mSend43D = send43D;
    }

    public boolean isSend43D() {
        return mSend43D;
    }

    public void setView43D(View v) {
        mView43D = v;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void statisticReset(){
        mTimeByLine = 0;
        mTimeByWifi = 0;
        mNumberbyLiine = 0;
        mNumberbyWif = 0;
    }

    public int statisticGetContbyLine(){
        return mNumberbyLiine;
    }

    public int statisticGetCountbyWifi(){
        return mNumberbyWif;
    }

    public int statisticGetTotalTimebyLine(){
        // Converts milliseconds to whole minutes by truncating, so 150000 ms gives 2.
        return (int)(mTimeByLine/1000/60);
    }

    public int statisticGetTotalTimebyWifi(){
        return (int)(mTimeByWifi/1000/60);
    }

    public void statisticConnectedByLine(){
        mNumberbyLiine+=1;
    }

    public void statisticConnectedByWifi(){
        mNumberbyWif+=1;
    }

    public void statisticTotalTimeByLine(long time){
        mTimeByLine+=time;
    }

    public void statisticTotalTimeByWifi(long time){
        mTimeByWifi+=time;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void setSend(boolean send) {
        mSend = send;
    }

    public boolean isSend() {
        return mSend;
    }

    public void setPaused(boolean paused){
        // Any change of paused state drops the consumer set by setBitmap, so it must be set again
        // afterwards; setting the same value keeps it.
        if(paused!=mPaused){
            if(mIBitmap4Out != null) {
                synchronized (mIBitmap4Out) {
                    mIBitmap4Out = null;
                }
            }
        }
        mPaused = paused;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setConnectedtected(boolean connected) {
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public View getView43D() {
        return mView43D;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public View getView4Send() {
        // The 3D view is used only when 3D sending is on and a 3D view has been set; otherwise
        // this returns the view from setView2Project, which may be null.
        return mSend43D && mView43D!=null? mView43D : mV4Send;
    }

    /**
     * 设置待投屏的View
     */
    public void setView2Project(View v) {
        // Null always passes, so the view can be cleared; a view equal to the current one is
        // ignored.
        if(v == null || !v.equals(mV4Send)){
            LPLog.d(TAG, "setView2Project with: v = " + v);
            if(mV4Send != null){
                synchronized (mV4Send) {
                    mV4Send = v;
                }
            }else{
                mV4Send = v;
            }
        }
    }

    public boolean isStop(){
        return mStop;
    }

    /////////////////////////////////////////////将当前页面录屏////////////////////////////////////////
    /**
     * 取录屏权限。
     *
     * @param activity 为空时不做处理
     */
    public void startScreenCapture(Bundle savedInstanceState, Activity activity){
        LPLog.i(TAG, "startScreenCapture");
        // With a null activity nothing happens, and no permission is requested; the isAlive check
        // keeps the HandlerThread from being started twice.
        if(activity != null) {
            if(!screenCaptureThread.isAlive()){
                screenCaptureThread.start();
            }
            if(mSRecoder == null) {
                mSRecoder = new ScreenRecorder();
            }
            mSRecoder.init(mContext, savedInstanceState, activity, screenCaptureThread);
        }
    }

    /**
     * 停止录屏并通知监听者。
     */
    public void stopScreenCapture(){
        LPLog.i(TAG, "stopScreenCapture");
        if(mSRecoder != null){
            mSRecoder.stopCapture();
            mInterface.onStopCapture();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void start(){
        start(false);
    }

    /**
     * 启动AOA及无线连接，此时mStop == false
     * @param force 为 true 时即使已连接也重新启动
     */
    public void start(final boolean force) {
        LPLog.i(TAG, "start with: force = " + force);
        // Returns early when already connected and not forced, or while an earlier start is still
        // running on startThread.
        if((!force && isConnected())||mbStarting){//已连接（非强制）或正在启动时，不做处理
            return;
        }
        debugToast("启动投屏功能");
        LPLog.i(TAG, "start: S");

        // Listeners get onStartofProject before the state flags change and before any connection
        // is tried.
        mInterface.onStartofProject();//通知监听者开始投屏

        mStop = false;
        mbStarting = true;
        // wManager is created on the calling thread, only once, and only if wireless support was
        // enabled at init.
        if(isSupportWireless && wManager == null){
            wManager = new WirelessManager();
            wManager.init(mContext);
        }
        startThread.submit(new Runnable() { // 在线程中启动连接
            @Override
            public void run() {
                // AOAHelper is created on the executor thread the first time and reused by later
                // starts, because release closes it but keeps the reference.
                if(mAOAHelper == null){
                    mAOAHelper = new AOAHelper(mContext);
                }
                mAOAHelper.openAsync();

                if(wManager != null) {
                    wManager.start(force);
                }
                // Cleared once both starts have been requested, whether or not they connect, so
                // the next start is accepted.
                mbStarting = false;
            }
        });
    }

    private void release() {
        if(mAOAHelper != null){
            // AOA is stopped and closed before the wireless manager is released.
            mAOAHelper.stop();
            mAOAHelper.close();
        }
       if(wManager != null){
           wManager.release();
       }
    }

    /**
     * 停止所有连接
     */
    public void stop() {
        LPLog.d(TAG, "stop:");
        // The stop flag is set first, then connections are released and listeners notified; the
        // connected flag is cleared last, so listeners still see the state from before the stop.
        mStop = true;
        release();
        mInterface.onStopofProject();
        setConnectedtected(false);
        LPLog.d(TAG, "stop ... end");
    }

    public void startWifi(){
        LPLog.i(TAG, "startWifi");
        if(wManager != null) wManager.start(false);
    }

    public void stopWifi(){
        LPLog.d(TAG, "stopWifi");
        if(wManager != null) wManager.stop();
    }

    public void setContext(Context context) {
        // Only the application context is stored, so the comparison uses it. A different context,
        // or null, stops a running projection before the swap, and null clears mContext.
        if(mContext == null
                || context == null
                || !(mContext.equals(context.getApplicationContext()))){//context 不一样
            if(mContext != null) {
                stop();
            }
            if (context != null) {
                mContext = context.getApplicationContext();
            } else {
                mContext = null;
            }
        }
    }

    public void setOriention(int oriten) {
        // Values other than portrait or landscape are ignored and never reach the recorder.
        if(oriten == Configuration.ORIENTATION_PORTRAIT || oriten == Configuration.ORIENTATION_LANDSCAPE){
            if(mSRecoder != null){
                mSRecoder.setOriention(oriten);
            }
            mOriention = oriten;
        }
    }

    @Deprecated
    public static LejaProjectManager getInstance(Context context){
        // If init was not called first, this creates the singleton with wireless and logging off;
        // once an instance exists, the context argument is ignored.
        if(mlejaProject == null){
            LPLog.i(TAG, "............. getInstance");
            mlejaProject = new LejaProjectManager(context, false, false);
        }
        return mlejaProject;
    }

    public static void init(Context context, boolean supportWireless){
        init(context, supportWireless, false);
    }

    public static void init(Context context, boolean supportWireless, boolean enableLog) {
        // The first init wins; later calls with other flags or another context change nothing.
        if (mlejaProject == null) {
            mlejaProject = new LejaProjectManager(context, supportWireless, enableLog);
        }
    }

    public static LejaProjectManager getInstance() {
        if (mlejaProject == null) {
            // Throws until init or the deprecated getInstance(Context) has created the singleton.
            throw new IllegalStateException("Do you forget to initialize LejaProjectManager?");
        }
        return mlejaProject;
    }

    private LejaProjectManager(Context context, boolean supportWireless, boolean enableLog) {
        isSupportWireless = supportWireless;
        // Logging is set up before setContext, so the manager's own log calls follow the chosen
        // setting from the start.
        LPLog.init(enableLog);
        setContext(context);
    }
}
