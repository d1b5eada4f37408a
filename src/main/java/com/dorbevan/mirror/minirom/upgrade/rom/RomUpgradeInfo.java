/*
 * Holds one offered ROM update parsed from JSON and decides whether its version is newer than the
 * running one. It also tracks a downloaded temporary file, which is deleted when replaced or
 * cleared. parser fills the fields, compareRomVersion and isSameVersion read mVersion, and
 * setDownloadFile and clear share mTmpFile under the info object's lock.
 */
package com.dorbevan.mirror.minirom.upgrade.rom;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RomUpgradeInfo {
    public static final String ROM_UPGRADE_CONFIG = "config.txt";
    public static final String ROM_UPGRADE_IIMG = "update.img";
    protected long mSize = 0;
    protected String mVersion = "";
    protected String mFileName = "";
    protected String mDownloadUrl = "";
    protected String mMD5 = "";
    protected String mTmpFile;
    private static String DEFAULT_STRING = "";

    public long getSize() {
        return this.mSize;
    }

    public String getmVersion() {
        return this.mVersion;
    }

    /**
     * Returns true only when the offered version is newer. The major parts are compared first,
     * and the minor parts only when the major parts are equal. Null info, empty
     * strings or parse failures give false.
     */
    public static boolean compareRomVersion(RomUpgradeInfo info, String mCurVer) {
        boolean isUpdate = true;
        if (info == null || TextUtils.isEmpty(info.mVersion) || TextUtils.isEmpty(mCurVer)) {
            return false;
        }
        try {
            // For example, the current version A_12_5 parses to [12, 5]. Against it, offered
            // A_12_6 gives true, while A_12_5 or A_11_9 gives false.
            int[] mNewRomVerInt = setRomVersion(mCurVer);
            int[] mUpcomingRomVerInt = setRomVersion(info.mVersion);
            if (mUpcomingRomVerInt[0] < mNewRomVerInt[0] || (mUpcomingRomVerInt[0] == mNewRomVerInt[0] && mUpcomingRomVerInt[1] <= mNewRomVerInt[1])) {
                isUpdate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUpdate = false;
        }
        return isUpdate;
    }

    /**
     * Turns a version into [major, minor] from its underscore-separated parts. With three or more
     * parts, minor is the last part and major the one before it. With two parts, minor is 0 and
     * major comes from the first part, so 7_3 gives [7, 0]. Major is the text after the first
     * character with code 86 in that part, or the whole part when there is none, so A_12_5 gives
     * [12, 5]. A single part makes max -1 and indexing throws, as does non-numeric text, and
     * compareRomVersion turns both into false.
     */
    private static int[] setRomVersion(String mCurrentVersion) {
        int[] curVerArray = new int[2];
        String[] split = mCurrentVersion.split("_");
        int max = split.length - 2;
        if (max > 0) {
            curVerArray[1] = Integer.parseInt(split[max + 1]);
        } else {
            curVerArray[1] = 0;
        }
        if (!TextUtils.isEmpty(split[max])) {
            String curOS = split[max];
            curVerArray[0] = Integer.parseInt(curOS.substring(curOS.indexOf(86) + 1, curOS.length()));
        }

        return curVerArray;
    }

    /**
     * Deletes any earlier temporary file through clear before recording the new path.
     */
    public static void setDownloadFile(RomUpgradeInfo info, String pathFile) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.mTmpFile)) {
                clear(info);
            }
            synchronized (info) {
                info.mTmpFile = pathFile;
            }
        }
    }

    /**
     * Deletes the temporary file and forgets its path whether or not the delete succeeded.
     */
    public static void clear(RomUpgradeInfo info) {
        if (info != null) {
            synchronized (info) {
                if (!TextUtils.isEmpty(info.mTmpFile)) {
                    File file = new File(info.mTmpFile);
                    if (file.delete()) {
                        info.mTmpFile = null;
                    } else {
                        info.mTmpFile = null;
                    }
                }
                if (!TextUtils.isEmpty(info.mDownloadUrl) && info.mTmpFile != null) {
                    File file = new File(info.mTmpFile);
                    if (file.delete()) {
                        info.mTmpFile = null;
                    } else {
                        info.mTmpFile = null;
                    }
                }
            }
        }
    }

    public boolean isSameVersion(String mVersion) {
        if (!TextUtils.isEmpty(mVersion) && !TextUtils.isEmpty(this.mVersion)) {
            return this.mVersion.equals(mVersion);
        }
        return false;
    }

    /**
     * Missing keys give empty strings and a size of 0 through optString and optInt. Malformed JSON
     * leaves mVersion empty, so compareRomVersion returns false for the result.
     */
    public static RomUpgradeInfo parser(String data) {
        RomUpgradeInfo info = new RomUpgradeInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.mVersion = json.optString("liteRomVer");
            info.mDownloadUrl = json.optString("url");
            info.mMD5 = json.optString("md5");
            info.mFileName = json.optString("updateZipName");
            info.mSize = json.optInt("size");
        } catch (JSONException e) {
            e.printStackTrace();
            info.mVersion = "";
        }
        return info;
    }
}
