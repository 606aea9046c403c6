package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;

import java.util.ArrayList;

/**
 * The signed-in user's own info posts and replies as last loaded; null until the first load.
 */
public final class AppData {

    public static ArrayList<InfoPost> myPosts;
    public static ArrayList<InfoReply> myReplies;

    private AppData() {
    }
}
