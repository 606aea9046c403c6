package com.rentarex.bbs;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A comment on a board message ("bbs", gt "cm"): the message "poid", the text "ctt", whom it answers "th". */
public final class CommentReq extends ApiRequest {

	public CommentReq(final String postId, final String content, final String replyToId) {
		super(true, true);
		try {
			request.put("gt", "cm");
			request.put("h", AppInfo.version);
			request.put("poid", postId);
			request.put("ctt", URLEncoder.encode(content, "UTF-8"));
			request.put("th", replyToId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getRequestURL() {
		return ServerConfig.baseUrl + "bbs";
	}
}
