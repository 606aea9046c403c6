/*
 * Fetches a group's events as EventData, from a start time to an optional end time. execute does
 * its own fetch: it checks the session, posts, and reads the code "r". On zero, it copies the
 * non-null events into the inherited items list.
 */
package app.group.request;

import android.util.Log;

import app.request.BaseRequest;
import app.request.ListRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.EventData;
import com.velbetro.sayhi.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GroupEventsRequest extends ListRequest {

	public GroupEventsRequest(String handle, String gid, long start, long end) {
		super(true);
		client.putString("gt","gtm");
		client.putString("h",handle);
		client.putString("gid", gid);
		// An end of -1 means no upper bound, so "t" is left out.
		if (end != -1) {
			client.putLong("t", end);
		}
		client.putLong("f", start);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

	@Override
	protected Object parseItem(JSONObject json) {
		return EventData.wrap(json);
	}
	
	@Override
	public int execute() {
		try{
			// a session is required but none is open
			if (BaseRequest.sessionId == null && sessionRequired) {
				return 103;
			}
			response = client.fetchJson(getUrl(), true);
			int result = response.getInt("r");
			if (result == 0) {
				final ArrayList<EventData> ldmdata = items;
				Iterator<EventData> itr = iterator();
				// A success reply with no iterator turns the result into 888. That is the same
				// code returned when any exception is thrown.
				if (itr != null) {
					EventData led;
					while(itr.hasNext()){
						led = itr.next();
						if (led != null) {
							ldmdata.add(led);
						}
					}
				} else {
					result = 888;
					Log.e("GrpEventsReq","server should return more than 1 result here but 0 is returned!!!!");
				}
			}
			return result;
		} catch (Exception e) {
			Logger.logErrorForClass(GroupEventsRequest.class, "ERROR in getJSONResult()", e);
			return 888;
		}
	}
}
