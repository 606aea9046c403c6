package ug;

import java.util.ArrayList;
import java.util.List;

import vg.MatchInfo;

/** The ranking as last loaded, best first (replaced whole by each load, on the UI thread). */
public final class RankData {

    public static List<MatchInfo> users = new ArrayList<>();

    private RankData() {
    }
}
