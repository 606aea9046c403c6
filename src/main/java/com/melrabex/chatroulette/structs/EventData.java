/*
 * Wraps one JSON event object and reads its fields. Every field reader except getEventType
 * swallows a missing or mistyped field and returns a fallback ("", -1, 1 or the current time)
 * instead of throwing. The hash of the JSON text is taken once at construction and serves both
 * hashCode and the quick reject in equals, so wrappers whose objects print the same text compare
 * equal. fromBundle turns push extras into the same wrapper, and the short-named readers then
 * delegate to the numbered ones.
 */
package com.melrabex.chatroulette.structs;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class EventData {
	private final JSONObject json;
	private final int hash;

	private EventData(JSONObject json) {
		this.json = json;
		hash = json.toString().hashCode();
	}

	public static EventData wrap(JSONObject json) {
		return new EventData(json);
	}

	/**
	 * The only field reader that lets JSONException escape, so the caller must handle a missing
	 * "e".
	 */
	public String getEventType() throws JSONException {
		return json.getString("e");
	}

	public String getFrom2() {
		try {
			return json.getString("f");
		} catch(Exception e) {
			Log.e("Event", "ERROR in getFrom() no from field found");
		}
		return "";
	}

	/**
	 * A missing or non-integer "g" yields 1, which cannot be told apart from a stored 1.
	 */
	public int getGender2() {
		try {
			return json.getInt("g");
		} catch(Exception e) {
			Log.e("Event", "ERROR in getGender() no from field found");
		}
		return 1;
	}

	/**
	 * -1 doubles as the failure value, so a stored -1 is indistinguishable from a missing field.
	 */
	public int getInt2(String field) {
		try {
			return json.getInt(field);
		} catch(Exception e) {
			Logger.logError("Event", "ERROR in getInt() no field found:"+field, e);
		}
		return -1;
	}
	
	/**
	 * Checks the same text hash as hashCode, then the text itself, so the two stay consistent in
	 * hash-based collections.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EventData)) return false;
		return ((EventData)o).hash == this.hash && ((EventData)o).json.toString().equals(json.toString());
	}

	public JSONObject getJson() {
		return json;
	}
	
	public long getLong(String field) {
		try {
			return json.getLong(field);
		} catch(Exception e) {
			Logger.logError("Event", "ERROR in getInt() no field found:"+field, e);
		}
		return -1;
	}

	public String getName2() {
		try {
			return json.getString("n");
		} catch(Exception e) {
			Log.e("Event", "ERROR in getName() no from field found");
		}
		return "";
	}
	
	@Override
	public int hashCode() {
		return hash;
	}

	public String getData() {
		try {
			return json.getString("d");
		} catch(Exception e) {
		}
		return "";
	}

	/**
	 * A missing or non-numeric "ts" yields the current time, so two calls on the same event can
	 * return different values.
	 */
	public long getTimestamp() {
		try {
			return json.getLong("ts");
		} catch (Exception e) {
		}
		return System.currentTimeMillis();
	}

	public String getString2(String field) {
		try {
			return json.getString(field);
		} catch(Exception e) {
			Logger.logError("Event", "ERROR in getString() no field found:"+field, e);
		}
		return "";
	}

	public long getTimestampOrNow() {
		try {
			if(json.has("ts")) return json.getLong("ts"); 
		} catch (Exception e) {
		}
		return System.currentTimeMillis();
	}

	public boolean hasField(String field) {
		return json.has(field);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	// ---- The names the push receiver of another version uses. ----

	/** Wraps a push's extras: each key becomes a JSON field holding the extra as text. */
	public static EventData fromBundle(android.os.Bundle extras) {
		final JSONObject json = new JSONObject();
		for (String key : extras.keySet()) {
			final Object value = extras.get(key);
			if (value != null) {
				try {
					// Each non-null extra is stored as its String.valueOf text, e.g. an int extra
					// 5 becomes "5"; null extras are left out entirely.
					json.put(key, String.valueOf(value));
				} catch (JSONException ignored) {
				}
			}
		}
		return wrap(json);
	}

	public boolean has(String field) {
		return hasField(field);
	}

	public String getString(String field) {
		return getString2(field);
	}

	public int getInt(String field) {
		return getInt2(field);
	}

	/** The message text ("m"), else the data. */
	public String getMessage() {
		// getData() runs even when "m" is present, because it is the argument; with neither key
		// the result is "".
		return json.optString("m", getData());
	}

	/** The extra payload ("ex"), "" when none. */
	public String getExtra() {
		return json.optString("ex", "");
	}
}
