package com.renlevik.plugin.voicemate;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.ListEntry;

/** Reads the voice mate's stored history off the main thread: into VoiceMateState and the given data. */
public final class LoadTask implements Runnable {

    private final int kind;
    private final Context context;
    private final MutableLiveData<ListEntry> target;

    public LoadTask(int kind, Context context, LiveData target) {
        this.kind = kind;
        this.context = context.getApplicationContext();
        // the screen hands its MutableLiveData in as LiveData
        this.target = (MutableLiveData<ListEntry>) target;
    }

    @Override
    public void run() {
        final ListEntry<VoiceMateState.HistoryEntry, VoiceMateState.ClearAction> entry = VoiceMateState.load(context);
        VoiceMateState.stateData.postValue(entry.first.lines);
        target.postValue(entry);
    }
}
