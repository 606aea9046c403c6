package com.dorraro.voice;

import android.content.Context;

import callback.ResultCallback;

/** Hands a room list page (or its failure) to the repository. */
final class LoadResultCallback implements ResultCallback {
    private final BaseChatRoomListActivity.RoomListRepository repository;
    private final Context context;

    LoadResultCallback(int which, BaseChatRoomListActivity.RoomListRepository repository, Context context) {
        this.repository = repository;
        this.context = context.getApplicationContext();
    }

    @Override
    public void onUpdate(int code, Object data) {
        BaseChatRoomListActivity.RoomListRepository.handleLoadResult(repository, context, code, data);
    }
}
