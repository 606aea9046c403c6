package com.velbetro.sayhi;

import androidx.lifecycle.MutableLiveData;

import callback.ResultCallback;

/**
 * Passes the crystals balance {total, earned} the server answers on to the screen's LiveData.
 */
class CrystalsCallback implements ResultCallback {

    final MutableLiveData<long[]> liveData;
    final int action;

    CrystalsCallback(MutableLiveData<long[]> liveData, int action) {
        this.liveData = liveData;
        this.action = action;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0 && data instanceof long[]) {
            liveData.postValue((long[]) data);
        }
    }
}
