package com.velbetro.sayhi.profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * Hands each value of one candle state source on to another.
 */
final class ForwardingObserver implements Observer<String> {

    private final MutableLiveData<String> target;

    ForwardingObserver(MutableLiveData<String> target, int unused) {
        this.target = target;
    }

    @Override
    public void onChanged(String value) {
        target.setValue(value);
    }
}
