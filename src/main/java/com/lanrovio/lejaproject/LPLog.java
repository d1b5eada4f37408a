/*
 * Static logging front end over the Logger library. init must run first: it adds a logcat adapter
 * tagged LPSDK with no method or thread details, and when asked, a disk adapter writing CSV
 * through LPDiskLogStrategy. The level methods forward to Logger.log with Android's numeric
 * priorities, 2 VERBOSE through 6 ERROR.
 */
package com.lanrovio.lejaproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LPLog {
    private static final boolean detail = false;

    private LPLog() {

    }

    /**
     * Each call adds more adapters, so calling it twice sends every line through both sets.
     */
    public static void init(boolean tofile) {
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder()
                .tag("LPSDK")
                .methodCount(0)
                .methodOffset(0)
                .showThreadInfo(false)
                .build()));

        if (tofile) {
            Logger.addLogAdapter(new DiskLogAdapter(CsvFormatStrategy.newBuilder()
                    .tag("LPSDK")
                    .logStrategy(new LPDiskLogStrategy())
                    .build()) {
                // only INFO and above go to the file
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    // 4 is Android's INFO level, so verbose and debug lines reach logcat only.
                    return priority >= 4;
                }
            });
        }
    }

    public static void v(String tag, String msg) {
        // 2 is Android's VERBOSE priority.
        Logger.log(2, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Logger.log(2, tag, msg, tr);
    }

    /**
     * Logs each extra of the intent at debug level, so with file output on, these lines still
     * reach logcat only; an intent with no extras logs nothing.
     */
    public static void printIntent(String tag, String target, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                LPLog.d(tag, target + " ---> [" + key + "] : " + bundle.get(key));
            }
        }
    }

    public static void printBundle(String tag, String target, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                LPLog.d(tag, target + " ---> [" + key + "] : " + bundle.get(key));
            }
        }
    }

    public static void d(String tag, String msg) {
        // 3 is Android's DEBUG priority.
        Logger.log(3, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Logger.log(3, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        // 4 is Android's INFO priority, the lowest level the disk adapter keeps.
        Logger.log(4, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        // 5 is Android's WARN priority.
        Logger.log(5, tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        // Logs only the throwable, with an empty message.
        Logger.log(5, tag, "", tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // 6 is Android's ERROR priority.
        Logger.log(6, tag, msg, tr);
    }

}
