/*
 * Posts a category and a points value to the "g_r" path, then reads back leaderboard rows and a
 * points figure. getItems pairs the i-th buddy in "d" with the i-th number in "gt". Unlike the
 * leaderboard page, it does not put buddies into the shared cache.
 */
package app.request.misc;

import android.util.Log;

import app.request.ListRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.chensj.richleaderboard.ItemBoard;
import com.velbetro.sayhi.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplaceAndRefreshRequest extends ListRequest {
	public ReplaceAndRefreshRequest(String category, int points, String userId) {
		super(false);
		try{
			client.putString("gt", "rmb");
			client.putString("c", category);
			client.putInt("pts", points);
			// A null or empty user id is sent as "test".
			if(userId != null && !userId.equals("")){			
				client
				.putString("s", userId);
			}else{
				client
				.putString("s", "test");
			}
		}catch (Exception e) {
			Logger.logException("RequestRAR", e);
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
				values.add(new ItemBoard(b, Long.valueOf(Long.parseLong(tts.getString(i)))));
			}
		} catch (Exception e) {
			Log.e("RequestRAR", new StringBuilder("Error in getBoardItemList of RequestReplaceAndRefresh ").append(e.getMessage()).toString());
		}
		return values;

	}
	
	/**
	 * Returns -1 when no response is held or the reply has no integer "pts".
	 */
	public int getPoints(){
		try{
			return this.response.getInt("pts");
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	protected Object parseItem(JSONObject json) {
		return null;
	}

}
