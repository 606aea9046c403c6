/*
 * Holds one leaderboard row for a buddy and converts it to and from a JSON object or a flat string
 * of six fields joined by "--". Both read paths build a Buddy from the parsed key, name and
 * number.
 */
package com.velbetro.chensj.richleaderboard;

import com.melrabex.chatroulette.structs.Buddy;

import org.json.JSONException;
import org.json.JSONObject;

public class RankEntry {
	public String buddyKey;
	public String name;
	public int level;
	public String avatar;
	public int points;
	public Buddy buddy;
	public Long lastSeen;
	
	/**
	 * The public fields are copied out of the given Buddy, so level holds whatever getGender
	 * returns.
	 */
	public RankEntry(Buddy buddy, Long lastSeen, int points){
		this.buddy= buddy;
		this.buddyKey = buddy.getId();
		this.name = buddy.getAccountName();
		this.level = buddy.getGender();
		this.avatar = buddy.getAvatar();
		this.lastSeen = lastSeen;
		this.points = points;
	}
	

	
	/**
	 * Every numeric field is read as a string and parsed, so a missing key throws JSONException
	 * and a non-numeric value throws NumberFormatException. Only "img" is optional, and it
	 * defaults to an empty avatar.
	 */
	public static RankEntry fromJson(JSONObject oEntry)
			throws JSONException {
		String buddyKey = oEntry.getString("h");
		String accountName = oEntry.getString("n");
		int gender = Integer.parseInt(oEntry.getString("g"));
		Long lastSeen = Long.parseLong(oEntry.getString("ls"));
		int points = Integer.parseInt(oEntry.getString("pts"));
		Buddy buddy = new Buddy(buddyKey, accountName,gender );
		buddy.setAvatar(oEntry.has("img")?oEntry.getString("img"):"");
		return new RankEntry(buddy, lastSeen, points);

	}
	
	/**
	 * The field order must match the String constructor: key, name, level, avatar, lastSeen,
	 * points. A null avatar is written as a single space rather than the text "null".
	 */
	public String serialize() {
		String value = "";
		value = value + buddyKey + "--";
		value = value + name + "--";
		value = value + level + "--";
		value = (avatar!= null && avatar != "")? value + avatar + "--" : value + " " + "--";
		value = value + lastSeen + "--";
		value = value + points;

		return value;
	}

	/**
	 * Reads the exact layout that serialize writes, with index 0 as the key and index 5 as points.
	 * lastSeen is also copied onto the rebuilt Buddy.
	 */
	public RankEntry(String string) {
		String values[] = string.split("--");
		buddyKey = values[0];
		name = values[1];
		level = Integer.parseInt(values[2]);
		avatar = values[3];
		lastSeen = Long.parseLong(values[4]);
		points = Integer.parseInt(values[5]);
		
		buddy = new Buddy(buddyKey, name,level);
		buddy.setAvatar(avatar);
		buddy.setLastSeen(lastSeen);
	}
	

}
