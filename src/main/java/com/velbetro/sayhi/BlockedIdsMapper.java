package com.velbetro.sayhi;

import androidx.arch.core.util.Function;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Turns the blocked ids of BlockListActivity into the buddies to list, each loaded from the local
 * store; an id with no stored buddy is skipped.
 */
class BlockedIdsMapper implements Function<Set<String>, List<Buddy>> {
    private final BlockListActivity.BlockListViewModel viewModel;

    BlockedIdsMapper(BlockListActivity.BlockListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public List<Buddy> apply(Set<String> ids) {
        final List<Buddy> buddies = new ArrayList<>();
        if (ids == null) return buddies;
        for (String id : ids) {
            final Buddy b = IMWrap.loadBuddy(viewModel.getApplication(), id);
            if (b != null) buddies.add(b);
        }
        return buddies;
    }
}
