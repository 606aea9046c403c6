/*
 * Loads one page of a leaderboard category from the "g_r" path, starting at an offset. getItems
 * pairs the i-th buddy in "d" with the i-th value in "gt" to build ItemBoard rows. It also caches
 * each buddy in ServiceStub.buddyCache by id, while parseItem returns null.
 */
package app.request.misc;

import android.util.Log;

import app.request.ListRequest;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.chensj.richleaderboard.ItemBoard;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderBoardRequest extends ListRequest {
	public LeaderBoardRequest(final String category, final int offset, final String userId) {
		super(false);
		try{
			client.putString("gt", "rgl");
			client.putString("c", category);
			client.putInt("of", offset);
			// A null or empty user id is replaced by "test".
			if(userId != null && !userId.equals("")){			
				client
				.putString("s", userId);
			}else{
				client
				.putString("s", "test");
			}
		}catch (Exception e) {
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("g_r").toString();
	}

	@Override
	public ArrayList<ItemBoard> getItems() {
		final ArrayList<ItemBoard> values = new ArrayList<ItemBoard>();
		try {			
			final JSONArray ja = response.getJSONArray("d");
			final JSONArray tts = response.getJSONArray("gt");
			final int len = ja.length();
			for (int i = 0; i < len; ++i) {
				final Buddy b = Buddy.fromJson(ja.getJSONObject(i));
				ServiceStub.buddyCache.put(b.getId(), b);
				values.add(new ItemBoard(b, Long.valueOf(Long.parseLong(tts.getString(i)))));
			}
		} catch (Exception e) {
			Log.e("RequestGetLeaderBoard", new StringBuilder("Error in getBoardItemList of RequestGetLeaderBoard ")
			.append(e.getMessage()).toString());
		}
		return values;
	}

	/** The points left that the reply carries under "pts"; -1 when it carries none. */
	public int getPoints() {
		return response == null ? -1 : response.optInt("pts", -1);
	}

	@Override
	protected Object parseItem(JSONObject json) {
		return null;
	}

}
