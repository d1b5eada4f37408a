/*
 * Holder for a region's name, hash, url, bounding box, status and file size, with a factory that
 * fills it from a jsqlite statement row.
 */
package com.renrovel.libs.speedlimits;

import java.util.Locale;

import jsqlite.Stmt;

public class Region  {

    // --- Region properties
    private String name;
    private String hash;
    private String url;
    private String bbox;
    private int status;
    private long fileSize;

    /**
     * Reads result columns 1 to 4 (name, url, bbox, size), skipping column 0; hash and status stay
     * unset. A jsqlite exception is printed and the partly filled Region is still returned.
     */
    public static Region fromStatement(Stmt stmt) {

        Region curRegion = new Region();
        try {

            curRegion.setName(stmt.column_string(1));
            curRegion.setUrl(stmt.column_string(2));
            curRegion.setBbox(stmt.column_string(3));
            curRegion.setFileSize(stmt.column_int(4));

        } catch(jsqlite.Exception e) {
            e.printStackTrace();
        }

        return curRegion;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends .sqlite to the name, so region "north" maps to "north.sqlite".
     */
    public String getDatabaseFileName() {
        return String.format(Locale.US, "%s.sqlite", this.name);
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getBbox() {
        return bbox;
    }
    public void setBbox(String bbox) {
        this.bbox = bbox;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileSize() {
        return fileSize;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // name, status, url, fileSize, bbox
        return String.format(Locale.US, "%s, %d, %s, %d, %s", this.name, status, url, fileSize, bbox);
    }
}
