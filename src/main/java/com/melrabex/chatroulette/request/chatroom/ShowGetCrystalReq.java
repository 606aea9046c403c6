/*
 * An ApiRequest whose constructor adds one fixed "gt" parameter and whose URL is AppConfig.siteUrl
 * with "sop" appended.
 */
package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

public class ShowGetCrystalReq extends ApiRequest {

	public ShowGetCrystalReq() {
		super(true, true);
		request.put("gt","gmbp");
	}

	@Override
	protected String getRequestURL() {
		return AppConfig.siteUrl+"sop";
	}

}
