package com.renlevik.plugin.sticker;

/** One sticker of a pack: its image file in the pack folder and the emojis it stands for. */
public class Sticker {

    public final String fileName;
    public final String[] emojis;

    public Sticker(String fileName, String[] emojis) {
        this.fileName = fileName;
        this.emojis = emojis;
    }
}
