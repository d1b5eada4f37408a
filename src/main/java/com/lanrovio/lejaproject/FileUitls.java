/*
 * Writes image bytes to timestamped files and deletes folder contents recursively. writeBmpLog
 * creates the target folder if needed and always closes its stream, logging rather than throwing
 * on failure. delAllFile and delFolder call each other to empty a folder tree.
 */
package com.lanrovio.lejaproject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileUitls {
    private final static String TAG = FileUitls.class.getSimpleName();

    // 把bmp数据写成图片
    static void writeBmpLog(String sdPath, byte[] data) {
        if (data == null) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(sdPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // sdPath is joined to the name with no separator, so it must end with one, as BmpLog's
            // path does. Names use the current milliseconds, so two writes in the same millisecond
            // go to the same file, and the later one overwrites it.
            fileOutputStream = new FileOutputStream(sdPath + System.currentTimeMillis() + ".jpg");
            fileOutputStream.write(data);
        } catch (Exception e) {
            LPLog.e(TAG, "writeBmpLog", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LPLog.e(TAG, "writeBmpLog close", e);
                }
            }
        }
    }

    /**
     * The contents are cleared first because File.delete does not remove a non-empty folder.
     */
    static void delFolder(String folderPath) throws Exception {
        delAllFile(folderPath);
        String filePath = folderPath.toString();
        File myFilePath = new File(filePath);
        myFilePath.delete();
    }

    /**
     * Deletes the files in a folder and, recursively, its subfolders. Returns false for a missing
     * path or a plain file, and true only when at least one subfolder was found.
     */
    static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] files = file.list();
        File temp;
        for (String fileName : files) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + fileName);
            } else {
                temp = new File(path + File.separator + fileName);
            }
            if (temp.isFile()) {
                // noinspection ResultOfMethodCallIgnored
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + fileName);
                try {
                    delFolder(path + "/" + fileName);
                } catch (Exception e) {
                    LPLog.e(TAG, "delAllFile 2", e);
                }
                flag = true;
            }
        }
        return flag;
    }
}
