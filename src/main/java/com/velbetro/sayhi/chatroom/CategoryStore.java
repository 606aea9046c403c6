package com.velbetro.sayhi.chatroom;

import com.parse.ParseFile;

import java.util.HashMap;

/**
 * The info-post screens' shared state: the uploaded picture pairs {info, key} of each reply or
 * post picture, by reply id (entries) and by local image path (uploadedImages).
 */
public final class CategoryStore {

    public static final HashMap<String, ParseFile[]> entries = new HashMap<>();

    public static final HashMap<String, ParseFile[]> uploadedImages = new HashMap<>();

    private CategoryStore() {
    }
}
