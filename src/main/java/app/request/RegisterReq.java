/*
 * Builds the two registration requests. The first sends a pin, the country code, the phone number
 * and a timestamp. The second sends a full profile with the password hash, location, birthday and
 * device identifiers. Both encrypt their query string through LoginReq.encryptParams with the same
 * fixed wrapped key, store the result under "ed", and post to the "reg_phone" path.
 */
package app.request;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.UrlBuilder;
import com.velbetro.sayhi.AppConfig;
import common.utils.AppUtils;

public class RegisterReq extends JsonRequest {

	public RegisterReq(String pin_key, String phone) {	
		super(false, false);
		
		String cnty = AppUtils.getCountryCode();
		// A null country code falls back to "EN".
		if(cnty == null) cnty = "EN";
		StringBuilder v = new StringBuilder();
		v.append("d").append("=").append(pin_key)
		.append("&").append("lan");
		// Read in argument order, these pieces give "d=<pin>&lan=<country>&c=<phone>&ts=<millis>".
		UrlBuilder.appendPair(v, "=", cnty, "&", "c");
		UrlBuilder.appendPair(v, "=", phone, "&", "ts");
		v.append("=").append(System.currentTimeMillis());
		// f and link are added only when non-empty. An encoding failure stops the appending, but
		// the request is still sent.
		try {
			if (AppConfig.blankValueA != null
					&& AppConfig.blankValueA.length() > 0) {
				v.append("&").append("f").append("=")
						.append(URLEncoder.encode(AppConfig.blankValueA, "UTF-8"));
			}
			if (AppConfig.blankValueB != null
					&& AppConfig.blankValueB.length() > 0) {
				v.append("&").append("link").append("=")
						.append(URLEncoder.encode(AppConfig.blankValueB, "UTF-8"));
			}
		} catch (Exception ignore) {
			
		}
		String e = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
		String s = LoginReq.encryptParams(e, v.toString());
		client.put("ed", s);
	}
	@Override
	protected String getUrl() {
		return UrlBuilder.build(new StringBuilder(), AppConfig.siteUrl, "reg_phone");
	}

	/**
	 * loc must be non-null, because toCoordinateString and the field reads dereference it. An
	 * encoding failure of name, title, address or info escapes as the declared exception.
	 */
	public RegisterReq(Context c, 
			String phone, String pin_key, String name, String pass, int mygender, int intrestInGender,
			MyLocation loc, long birthdy) throws UnsupportedEncodingException {
		super(false, false);
				
		final StringBuilder v = UrlBuilder.create("n", "=");
		v.append(URLEncoder.encode(name, "UTF-8"))
				.append("&").append("type")
						.append("=0").append("&");
		// The pieces read "d=<phone>&" in order.
		UrlBuilder.appendPair(v, "d", "=", phone, "&");
		v.append("g").append("=").append(mygender)
						.append("&")
				.append("ii").append("=").append(intrestInGender)						
				.append("&").append("response=");
		// The pieces read "response=<pin>&pwd=" in order, and the MD5 of pass follows.
		UrlBuilder.appendPair(v, pin_key, "&", "pwd", "=");
		v.append(AppUtils.md5(pass))
						.append("&")
				.append("lc").append("=").append(loc.toCoordinateString());
		UrlBuilder.appendLiteral(v, "&", "c", "=");
		// String.valueOf sends the text "null" when title is null.
		v.append(URLEncoder.encode(String.valueOf(loc.title), "UTF-8"))
						.append("&")
				.append("ts").append("=").append(System.currentTimeMillis());
		if (loc.address != null && loc.address.length() > 0) {
			UrlBuilder.appendLiteral(v, "&", "a", "=");
			v.append(URLEncoder.encode(loc.address, "UTF-8"));
		}
		if(loc.info != null && loc.info.length() > 0) {	
			UrlBuilder.appendLiteral(v, "&", "i", "=");
			v.append(URLEncoder.encode(loc.info, "UTF-8"));
		}
		
		UrlBuilder.appendLiteral(v, "&", "bir", "=");
		v.append(birthdy);
		
		// An encoding failure of the device id or MAC also drops f and link, because they share
		// this try.
		try {
			v.append("&di=");
			v.append(URLEncoder.encode(AppUtils.getDeviceUid(c), "UTF-8"));
			v.append("&mac=");
			v.append(URLEncoder.encode(AppUtils.getMacAddress2(c), "UTF-8"));

			if (AppConfig.blankValueA != null
					&& AppConfig.blankValueA.length() > 0) {
				v.append("&").append("f").append("=")
						.append(URLEncoder.encode(AppConfig.blankValueA, "UTF-8"));
			}
			if (AppConfig.blankValueB != null
					&& AppConfig.blankValueB.length() > 0) {
				v.append("&").append("link").append("=")
						.append(URLEncoder.encode(AppConfig.blankValueB, "UTF-8"));
			}
		} catch (Exception ignore) {
		
		}
		final String e = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
		final String s = LoginReq.encryptParams(e, v.toString());
		client.put("ed", s);
	}
}
