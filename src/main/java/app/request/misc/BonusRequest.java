/*
 * Sends the device id to the "cdbn" path and reads back a long under "ts".
 */
package app.request.misc;

import android.util.Log;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class BonusRequest extends JsonRequest{
	
	public BonusRequest(String deviceId) {
		super(true, true);
		client.putString("d",deviceId);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("cdbn").toString();
	}
	
	/**
	 * Returns 0 when no response is held or the reply lacks a "ts" long.
	 */
	public long getBonus() {
		try{
			return response.getLong("ts");
		} catch (Exception e) {
			Log.e("IRequest", "ERROR in getBonusResult");
			return 0;
		}
	}

}
