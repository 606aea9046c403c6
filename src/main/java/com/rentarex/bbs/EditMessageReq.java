/*
 * Builds the request parameters for editing a board post, sent to the bbs endpoint under the
 * server base address.
 */
package com.rentarex.bbs;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditMessageReq extends ApiRequest {

	/**
	 * Title and content are URL-encoded as UTF-8; ph is added only when non-empty, so an edit
	 * without it leaves that parameter out of the request.
	 */
	public EditMessageReq(final String postId , final String title ,final String content,String ph) {

		super(true, true);
		try {
			request.put("gt", "ep");
			request.put("poid", postId);
			request.put("h", AppInfo.version);
			request.put("ttl", URLEncoder.encode(title,"UTF-8"));
			request.put("ctt", URLEncoder.encode(content,"UTF-8"));
            if(ph!=null&&ph.length()>0)request.put("ph", ph);
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
		}
	}



    @Override
	protected final String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
