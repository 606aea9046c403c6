package app.group.request;

import app.request.JsonRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppConfig;

public class GroupProfileRequest extends JsonRequest {
	private final Group group;

	public GroupProfileRequest(Group group) {
		super(true,true);
		this.group = group;
		client.putString("gt", "ggbi");
		client.putString("gid",group.getGroupId());
		// Only this constructor sends "img".
		client.putInt("img", 0);
	}
	
	public GroupProfileRequest(String groupId){
		super(true,true);
		this.group = null;
		client.putString("gt", "ggbi");
		client.putString("gid",groupId);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

	/**
	 * With a Group, updates it in place from the whole response. With only an id, builds a new
	 * Group from "d" and fills in its members, managers and owner. Null on error.
	 */
	public Group getGroupProfile() {
		try {
			if (group == null)
				return Group.updateFromJson(Group.fromJson(response.getJSONObject("d")), response);
			Group.updateFromJson(group, response);
			return group;
		} catch (Exception e) {
			Logger.logError("IRequest", "ERROR in getMyProfile!!", e);
			return null;
		}
	}

}
