/*
 * Keeps user and match data in per-user tables, and rewrites the server address when the app
 * starts. switchUserDatabase points the shared static table names at a user's tables and resets
 * the chat database only when those names change.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.text.TextUtils;

import chatdb.ChatDatabaseHelper;
import config.ServerConfig;
import live.aha.n.Tracking;
import match.MatchStore;
import users.UserStore;

public class TrackingMoxi extends Tracking {

	public static final int DEFAULT_MODE = 0;

	/**
	 * 切换 user_id 对应的表名
	 *
	 * @param context  Context
	 * @param userId   用户的 user_id
	 */
	public static void switchUserDatabase(Context context, String userId) {
		if (TextUtils.isEmpty(userId)) return;

		String newUsersTable = "users" + userId;
		String newMatchTable = "match" + userId;

		// A repeated call with the same id, for example "42" giving users42 and match42, leaves
		// the names and the database alone. The reset happens only after both static names are
		// updated.
		if (!TextUtils.equals(UserStore.usersTable, newUsersTable) ||
				!TextUtils.equals(MatchStore.matchTable, newMatchTable)) {
			UserStore.usersTable = newUsersTable;
			MatchStore.matchTable = newMatchTable;

			ChatDatabaseHelper.resetDatabase(ChatDatabaseHelper.getHelper(context).getReadableDatabase());
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// 地址前加上 http://, then pointed at the server setting
		ServerConfig.baseUrl = com.velbetro.sayhi.AppConfig.server("http://" + ServerConfig.baseUrl);
	}

}
