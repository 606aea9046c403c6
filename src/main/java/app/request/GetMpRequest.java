/*
 * Plain JSON request to "gmp" that adds no parameters of its own.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

public class GetMpRequest extends JsonRequest {
	public GetMpRequest() {
		super(true, true);
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "gmp";
	}

}
