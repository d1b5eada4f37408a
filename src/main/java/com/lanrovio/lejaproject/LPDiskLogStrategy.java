/*
 * Writes log lines from the Logger library to CSV files under lpsdklog on external storage without
 * blocking the caller. log posts each message to a Handler on its own HandlerThread, so writes run
 * one at a time in order. WriteHandler appends each message to the newest logs_N.csv and moves to
 * the next number once that file reaches the size limit.
 */
package com.lanrovio.lejaproject;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LPDiskLogStrategy implements LogStrategy {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes per file before a new one is started.
     */
    private static final int MAX_BYTES = 1024 * 1024 * 10; // 10M

    private final Handler handler;

    public LPDiskLogStrategy() {
        String diskPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separatorChar + "lpsdklog";

        HandlerThread ht = new HandlerThread("AndroidFileLogger." + diskPath);
        ht.start();
        handler = new WriteHandler(ht.getLooper(), diskPath, MAX_BYTES);
    }

    @NonNull
    static <T> T checkNotNull(@Nullable T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    @Override
    public void log(int level, @Nullable String tag, @NonNull String message) {
        checkNotNull(message);

        // do nothing on the calling thread, simply pass the tag/msg to the background thread
        handler.sendMessage(handler.obtainMessage(level, message));
    }

    static class WriteHandler extends Handler {

        private final String folder;
        private final int maxFileSize;

        WriteHandler(Looper looper, String folder, int maxFileSize) {
            super(looper);

            this.folder = folder;
            this.maxFileSize = maxFileSize;
        }

        @SuppressWarnings("checkstyle:emptyblock")
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;

            FileWriter fileWriter = null;
            File logFile = getLogFile();

            try {
                fileWriter = new FileWriter(logFile, true);

                writeLog(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        private void writeLog(@NonNull FileWriter fileWriter, @NonNull String content) throws IOException {
            checkNotNull(fileWriter);
            checkNotNull(content);

            fileWriter.append(content);
        }

        /**
         * Scans logs_0.csv, logs_1.csv and on up to the first missing number. With logs_0 and
         * logs_1 present, it returns logs_1 if that file is under 10 MB, or else the new logs_2.
         * With no files it returns logs_0.
         */
        private File getLogFile() {
            File dir = new File(folder);
            if (!dir.exists()) {
                // noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            int i = 0;
            File file = new File(dir, String.format("%s_%s.csv", "logs", i));
            File last = null;
            while (file.exists()) {
                last = file;
                i++;
                file = new File(dir, String.format("%s_%s.csv", "logs", i));
            }

            // The size is checked before writing, so a file can pass the limit by one message.
            if (last == null || last.length() >= maxFileSize) {
                // create a new file
                return file;
            }

            // use the most recent file
            return last;
        }
    }
}
