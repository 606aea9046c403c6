package com.melrabex.chatroulette.request;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Push tokens queued for upload, so one token is sent once.
 */
public final class PendingTokens {

    public static final Set<String> pendingTokens = Collections.synchronizedSet(new HashSet<String>());

    private PendingTokens() {
    }
}
