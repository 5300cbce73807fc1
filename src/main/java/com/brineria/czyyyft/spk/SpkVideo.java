package com.brineria.czyyyft.spk;

/**
 * A lesson video of the older screens: its title and the address of its file.
 */
public class SpkVideo {
    public String title;
    public String mp4;

    public String getTitle() {
        return title;
    }

    public String getMp4() {
        return mp4;
    }
}
