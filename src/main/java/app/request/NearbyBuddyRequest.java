/*
 * Pages through nearby buddies on the "ft" endpoint, keeping paging state in static fields shared
 * by every instance. Each constructor reads that state to choose a cursor: initial load, a
 * timestamp token, a server offset or the oldest seen timestamp. iterator parses results through
 * parseBuddy, which updates the timestamp state from the final item, and execute stores any offset
 * the response returns. clear resets all of it to zero or false.
 */
package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import app.util.Logger;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyBuddyRequest extends ListRequest {

	/**
	 * Set when a parsed buddy with a non-zero last-seen time has no "pt"; only clear turns it back
	 * off.
	 */
	private static boolean noPageToken;

	private static long newestTimestamp;
	private static long oldestTimestamp;
	private static long newestOffset;

	public static void clear() {
		noPageToken = false;
		newestTimestamp = 0L;
		oldestTimestamp = 0L;
		newestOffset = 0L;
	}

	public NearbyBuddyRequest(final boolean initialLoad, final int gender, final MyLocation currentLocation)
			throws Exception {
		super(true);
		client.putBoolean("gt", initialLoad);
		client.putInt("ii", gender);

		MyLocation lastLoc = currentLocation;
		if (lastLoc == null || lastLoc.title == null || lastLoc.title.length() == 0) {
			final String cc = Locale.getDefault().getCountry();
			if (cc == null || cc.length() == 0) {
				throw new Exception();
			}
			lastLoc = new MyLocation(-1.0, -1.0, cc, "", "");
		}

		client.putString("c", lastLoc.title);
		if (lastLoc.address != null && lastLoc.address.length() > 0) {
			client.putString("a", URLEncoder.encode(lastLoc.address, "UTF-8"));
		}

		if (lastLoc.info != null && lastLoc.info.length() > 0) {
			client.putString("i", URLEncoder.encode(lastLoc.info, "UTF-8"));
		}

		// Initial load sends ts and of as zero plus coordinates, ignoring any state from earlier
		// pages.
		if (initialLoad) {
			client.putInt("ts", 0);
			client.putInt("of", 0);

			client.putString("lc", lastLoc.toCoordinateString());
		} else if (!noPageToken) {
			// A positive stored timestamp is sent relative to lastRequestTime; e.g. 1500 with
			// lastRequestTime 1000 sends ts=500, and zero is sent as zero.
			long timestamp = newestTimestamp;
			if (timestamp > 0) {
				timestamp -= lastRequestTime;
			}
			client.putLong("ts", timestamp);
			client.putInt("of", 0);
			client.putString("lc", lastLoc.toCoordinateString());
		} else {
			// Without a page token, a positive offset from an earlier response wins; otherwise the
			// oldest timestamp is sent, relative to lastRequestTime, with no coordinates.
			if (newestOffset > 0) {
				client.putLong("of", newestOffset);
				client.putInt("ts", 0);
				client.putString("lc", lastLoc.toCoordinateString());
			} else {
				long timestamp = oldestTimestamp;
				if (timestamp > 0) {
					timestamp -= lastRequestTime;
				}

				client.putLong("ts", timestamp);
			}
		}
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "ft";
	}

	@Override
	protected Object parseItem(JSONObject o) throws JSONException {
		return null;
	}

	/**
	 * index and length are both array positions, so index equal to length marks the final element.
	 * A buddy whose last-seen time is zero changes no paging state.
	 */
	protected Buddy parseBuddy(final JSONObject o, final int index, final int length) throws JSONException {
		final Buddy b = Buddy.fromJson(o);
		final long ts = b.getLastSeen();
		if (ts == 0) {
			return b;
		}
		if (!o.has("pt")) {
			noPageToken = true;
			// not return page token
			if (index == length) {
				// this is the last one
				// so keep a record on oldest
				oldestTimestamp = ts;
			}
		} else {
			if (index == length) {
				// this is the last one
				newestTimestamp = lastRequestTime + o.getLong("pt");
			}
		}

		return b;

	}

	@Override
	public Iterator<Buddy> iterator() {
		try {
			final JSONArray array = response.getJSONArray("d");
			if (array == null) {
				return null;
			}
			lastIndex = array.length() - 1;
			currentIndex = -1;

			return new Iterator<Buddy>() {

				@Override
				public void remove() {
					// not in use
				}

				@Override
				public Buddy next() {
					try {
						// currentIndex is incremented before it is passed, so parseBuddy sees the
						// index of the object just read; any parse error yields null without
						// logging.
						return parseBuddy(array.getJSONObject(++currentIndex), currentIndex, lastIndex);
					} catch (Exception e) {
					}
					return null;
				}

				@Override
				public boolean hasNext() {
					return currentIndex < lastIndex;
				}
			};
		} catch (final Exception e) {
			Logger.error(NearbyBuddyRequest.class, "ERROR in iterator()", e);
		}
		return null;

	}

	@Override
	public int execute() {
		// The offset is read after the base request fills response; a reply without "of" keeps the
		// previous value.
		final int res = super.execute();
		try {
			if (response.has("of")) {
				newestOffset = response.getLong("of");
			}
		} catch (final Exception e) {
			Logger.warn("FindNewest", e);
		}
		return res;
	}
}
