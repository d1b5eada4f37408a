package com.lanrovio.lejaproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ag;

import com.orhanobut.logger.a_2;
import com.orhanobut.logger.c_2;
import com.orhanobut.logger.d_2;
import com.orhanobut.logger.j;
import com.orhanobut.logger.l;

/**
 * Static wrapper that sends numeric priorities to the logger: 2 verbose, 3 debug, 4 info, 5 warn,
 * 6 error.
 */
public class LPLog {
    private static final boolean detail = false;

    private LPLog() {

    }

    /**
     * Always adds a console adapter under the LPSDK tag; tofile also adds the disk adapter.
     * Calling it twice adds the adapters twice.
     */
    public static void init(boolean tofile) {
        j.a(new a_2(l.a()
                .a("LPSDK")
                .a(0)
                .b(0)
                .a(false)
                .a()));

        if (tofile) {
            j.a(new d_2(c_2.a()
                    .a("LPSDK")
                    .a(new LPDiskLogStrategy())
                    .a()) {
                // only INFO and above go to the file
                @Override
                public boolean isLoggable(int priority, @ag String tag) {
                    // 4 is info, so verbose and debug go only to the console.
                    return priority >= 4;
                }
            });
        }
    }

    public static void v(String tag, String msg) {
        j.a(2, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        j.a(2, tag, msg, tr);
    }

    /**
     * Prints each extra as a debug line; an intent with no extras prints nothing.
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
        j.a(3, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        j.a(3, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        j.a(4, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        j.a(5, tag, msg, tr);
    }

    /**
     * Logs a throwable with an empty message at warn level.
     */
    public static void w(String tag, Throwable tr) {
        j.a(5, tag, "", tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        j.a(6, tag, msg, tr);
    }

}
