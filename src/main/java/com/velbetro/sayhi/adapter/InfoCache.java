package com.velbetro.sayhi.adapter;

import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;

import java.util.HashMap;

/**
 * The info posts and replies loaded so far, by object id, shared by the rows that show them.
 */
public final class InfoCache {

    public static final HashMap<String, InfoPost> posts = new HashMap<>();

    public static final HashMap<String, InfoReply> replies = new HashMap<>();

    private InfoCache() {
    }
}
