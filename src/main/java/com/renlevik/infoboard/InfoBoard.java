package com.renlevik.infoboard;

import com.melrabex.chatroulette.structs.InfoPost;

import java.util.ArrayList;

/**
 * The info board's posts as last listed; null until a board list is loaded.
 */
public final class InfoBoard {

    public static ArrayList<InfoPost> posts;

    private InfoBoard() {
    }
}
