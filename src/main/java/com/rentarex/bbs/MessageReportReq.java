/*
 * Builds the request parameters for reporting a board post or one of its comments, sent to the
 * same bbs endpoint as EditMessageReq.
 */
package com.rentarex.bbs;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class MessageReportReq extends ApiRequest {

	public MessageReportReq(final String postId, final String commentId,
			final String commentContent, final String auditData, final String reportReason) {

		super(true, true);
		try {
			request.put("gt", "rp");
			request.put("h", AppInfo.version);
			request.put("poid", postId);
			// A non-null comment id makes this a comment report and adds that comment's id and
			// URL-encoded text; with null, only the post is reported.
			if (commentId != null) {
				request.put("coid", commentId);
				request.put("ctt", URLEncoder.encode(commentContent, "UTF-8"));
			}
			request.put("rh", auditData);
			// The reason is URL-encoded as UTF-8, while the audit data goes in as given.
			request.put("rsn", URLEncoder.encode(reportReason, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
	}


	@Override
	protected final String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
