/*
 * Holds a title and a video URL. Being Serializable lets it travel in an intent extra, which is
 * how VideoActivityDialog receives it.
 */
package com.mibetia.mathfunm.model;

import java.io.Serializable;

/**
 * A video to play: its title and URL.
 */
public class JZVideoBean implements Serializable {
    private String title;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
