/*
 * Fetches gifts for a hiNo from "gl" and, instead of using the per-item parsing hook, overrides
 * iterator to walk the "d" array as strings, building a Gift from each one.
 */
package app.request;

import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.AppConfig;

import app.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListRequest extends ListRequest {

	public GiftListRequest(final String hiNo) {
		super(true);
		client.putString("d", hiNo);
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "gl";
	}


	@Override
	public Iterator<Gift> iterator() {
		try {
			final JSONArray array = response.getJSONArray("d");
			if (array == null) {
				return null;
			}
			// lastIndex and currentIndex are shared fields, so each call to iterator restarts the
			// walk; for a 3-element array hasNext holds while currentIndex is -1, 0 or 1.
			lastIndex = array.length() - 1;
			currentIndex = -1;

			return new Iterator<Gift>() {
				@Override
				public void remove() {
					// not in use
				}

				@Override
				public Gift next() {
					try {
						final String o = array.getString(++currentIndex);
						return new Gift(o);
					} catch (final Exception e) {
						Logger.error(getClass(), "ERROR in Event.next!!!()", e);
					}
					return null;

				}

				@Override
				public boolean hasNext() {
					return currentIndex < lastIndex;
				}
			};
		} catch (final Exception e) {
			Logger.error(GiftListRequest.class, "ERROR in iterator()", e);
		}
		return null;
	}

	/**
	 * Not used by this request's iterator, so it returns null.
	 */
	@Override
	protected Object parseItem(JSONObject object) {
		return null;
	}

}
