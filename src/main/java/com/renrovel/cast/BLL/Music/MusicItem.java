/*
 * Plain data holder for one song, album, artist or playlist row. Each constructor fills title,
 * artist, one image source (a Bitmap or an image URL) and one media source (a File or a uri
 * string), and leaves the other pair null. The four-argument constructors start the item inactive.
 */
package com.renrovel.cast.BLL.Music;

import android.graphics.Bitmap;

import java.io.File;

/**
 * An entity for storing song/playlist data
 * */
public class MusicItem {
    public String artist;
    public String title;
    public String uri;
    public Bitmap image;
    public String imageUrl;
    public File file;
    /**
     * Selection flag for the row; false unless one of the five-argument constructors is given
     * true.
     */
    public boolean active;

    public MusicItem (String title, String artist, Bitmap image, File file) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.file = file;
        this.active = false;
    }

    public MusicItem (String title, String artist, Bitmap image, String uri) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.uri = uri;
        this.active = false;
    }

    /**
     * Argument order is title, artist, imageUrl, uri, so the third and fourth strings are easy to
     * swap at call sites.
     */
    public MusicItem (String title, String artist, String imageUrl, String uri) {
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.uri = uri;
        this.active = false;
    }

    public MusicItem (String title, String artist, Bitmap image, File file, boolean active) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.file = file;
        this.active = active;
    }

    public MusicItem (String title, String artist, Bitmap image, String uri, boolean active) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.uri = uri;
        this.active = active;
    }

    public MusicItem (String title, String artist, String imageUrl, String uri, boolean active) {
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.uri = uri;
        this.active = active;
    }
}
