/*
 * Formats a comma-separated header from the current time, the device model, the app key, two
 * constant SDK strings and three tokens, each token cut to at most 20 characters. The constructor
 * keeps only its second, fifth, sixth and seventh arguments.
 */
package app.upload;

import android.os.Build;

import androidx.core.app.DownloadHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class SecurityHeader{
	private String appKey;
	private String deviceToken;
	private String userToken;
	private String sessionToken;

	public SecurityHeader(String str, String str2, String str3, String str4, String str5, String str6, String str7){
		appKey = str2;
        deviceToken = str5;
        userToken = str6;
        sessionToken = str7;
	}

	@Override
	public final String toString(){
		// The timestamp runs down to milliseconds, giving 17 digits.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Calendar calendar = Calendar.getInstance();
		StringBuffer stringbuffer = (new StringBuffer(simpledateformat.format(calendar.getTime()))).append(","+Build.MODEL);
		stringbuffer.append(","+appKey);
		stringbuffer.append(","+"security-sdk-token");
		stringbuffer.append(","+"3.0.2"+".20150727");
		// A token of 20 or more characters is cut to its first 20; a shorter or empty token is
		// appended unchanged, and a null one appears as "null".
		stringbuffer.append( !DownloadHelper.isEmpty(deviceToken) && deviceToken.length() >= 20 ? 
								","+deviceToken.substring(0, 20) : 
								","+deviceToken);
		stringbuffer.append( !DownloadHelper.isEmpty(userToken) && userToken.length() >= 20 ? 
								","+userToken.substring(0, 20) : 
								","+userToken );
		stringbuffer.append( !DownloadHelper.isEmpty(sessionToken) && sessionToken.length() >= 20 ? 
								","+sessionToken.substring(0, 20) : 
								","+sessionToken );
		return stringbuffer.toString();
	}
}
