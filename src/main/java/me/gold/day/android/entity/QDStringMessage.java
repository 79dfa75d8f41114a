/*
 * Holds the URL the server gives an uploaded photo.
 */
package me.gold.day.android.entity;

/**
 * The Qingdao account server's answer to a photo upload.
 */
public class QDStringMessage {

    private String pic_url;

    public String getPic_url() {
        return pic_url;
    }
}
