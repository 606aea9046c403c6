package sg;

import android.app.Activity;

import org.json.JSONObject;

import vg.MatchInfo;

/** The brain-battle partner from the status the server or an invite gave (a buddy item's JSON); null when there is none. */
public final class MatchInfoRepository {

    private MatchInfoRepository() {
    }

    public static MatchInfo getMatchInfo(Activity activity, String status) {
        if (status == null || status.length() == 0) {
            return null;
        }
        try {
            return MatchInfo.fromJson(new JSONObject(status));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
