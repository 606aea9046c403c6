/*
 * Builds the sign-up request on top of LoginReq. It reuses LoginReq's encryptParams and reply
 * getters but bypasses the login constructor's body through the protected constructor. One
 * constructor assembles the query string from login type, credentials, version, optional
 * phone/locale, an optional profile block, an optional birthday and device identifiers. The string
 * is then encrypted with the fixed wrapped key and stored under "ed".
 */
package app.request;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.Logger;
import com.velbetro.sayhi.AppConfig;
import common.utils.AppUtils;

public class SignUpReq extends LoginReq {
	
	public SignUpReq(Context c, int signup_type, String pass, String hino, 
			boolean phoneVerified, String fromPhone, 
			final int versionCode,
			String device, String name, int mygender, MyLocation loc, 
			String countryISO, 
			String reason, String m_signupUId, 
			String m_weiboUId, String timeStamp, long birthday) {
		super(false, false);
		try {		
			final StringBuilder v = new StringBuilder();
		
			v.append("lt=").append(signup_type);
			
			// hino must be non-null. A NullPointerException is not caught below and leaves the
			// constructor.
			v.append("&h=");
			v.append(URLEncoder.encode(hino, "UTF-8"));
			
			if (device != null && device.length() > 0) {
				v.append("&d=");
				v.append(URLEncoder.encode(device, "UTF-8"));
			}
			
			v.append("&pwd=")
			.append(URLEncoder.encode(pass, "UTF-8"));
			
			v.append("&type=0&").append("vn=").append(versionCode)
			.append("&")
			.append("rl=0&").append("ts=").append(System.currentTimeMillis());

			if (fromPhone != null && fromPhone.length() > 0) {
				v.append("&k=");
				fromPhone = URLEncoder.encode(fromPhone, "UTF-8");
				v.append(fromPhone);
				
				String lan = URLEncoder.encode(AppUtils.getLocaleCode(), "UTF-8");
				v.append("&lan=").append(lan);
			}

			// In this constructor, rb=2 is tied to phoneVerified.
			if (phoneVerified) {
				v.append("&rb=2");
			}
			
			// The profile block is sent only when name is non-null. loc and countryISO must then
			// be non-null too.
			if (name != null) {
				v.append("&n=");
				v.append(URLEncoder.encode(name, "UTF-8"));
				
				v.append("&g=").append(mygender);
				
				v.append("&c=");
				v.append(URLEncoder.encode(String.valueOf(loc.title), "UTF-8"));
				// The "ii" value is the opposite of mygender, so 0 gives 1 and 1 gives 0. Other
				// gender values also give 0.
				v.append("&ii").append("=").append(mygender == 0 ? 1 : 0);

				v.append("&lc=").append(loc.toCoordinateString());
				if(loc.address != null && loc.address.length() > 0) {	
					v.append("&a=").append(URLEncoder.encode(loc.address, "UTF-8"));
				}
				v.append("&l=")
				.append(URLEncoder.encode(countryISO, "UTF-8"));
				
				if (reason != null) {
					v.append("&rea=");
					v.append(URLEncoder.encode(reason, "UTF-8"));
				}
				if (m_signupUId != null) {
					v.append("&u=");
					v.append(URLEncoder.encode(m_signupUId, "UTF-8"));

				}
				if (m_weiboUId != null) {
					v.append("&wd=");
					v.append(URLEncoder.encode(m_weiboUId, "UTF-8"));
				}
				if (AppConfig.blankValueA != null && AppConfig.blankValueA.length() > 0) {
					v.append("&f=");
					v.append(URLEncoder.encode(AppConfig.blankValueA, "UTF-8"));
				}
				if (AppConfig.blankValueB != null && AppConfig.blankValueB.length() > 0) {
					v.append("&link=");
					v.append(URLEncoder.encode(AppConfig.blankValueB, "UTF-8"));
				}
			}
			if(timeStamp != null && timeStamp.length() > 0) {
				v.append("&em=");
				v.append(URLEncoder.encode(timeStamp, "UTF-8"));
			}
			// A birthday of 0 means none, and "bir" is left out.
			if(birthday != 0) {
				v.append("&bir=");
				v.append(birthday);
			}
			
			v.append("&di=");
			v.append(URLEncoder.encode(AppUtils.getDeviceUid(c), "UTF-8"));
			v.append("&mac=");
			v.append(URLEncoder.encode(AppUtils.getMacAddress2(c), "UTF-8"));
			
			v.append("&CN=1");
			final String e = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
			final String s = encryptParams(e, v.toString());
			client.put("ed", s);
	
		} catch (UnsupportedEncodingException e) {
			Logger.error(SignUpReq.class, "ERROR", e);
		}
	}

}
