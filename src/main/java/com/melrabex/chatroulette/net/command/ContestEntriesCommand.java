package com.melrabex.chatroulette.net.command;

import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.structs.ContestEntry;
import com.velbetro.sayhi.AppConfig;

import java.util.List;

import org.json.JSONObject;

/**
 * One page of a contest's entries ("sop", gt "gcte", contest "c", offset "of").
 */
public class ContestEntriesCommand extends JsonRequest<ContestEntry> {

    public ContestEntriesCommand(String contestId, int offset) {
        super(true, false);
        request.put("gt", "gcte");
        request.put("c", contestId);
        request.put("of", offset);
    }

    @Override
    protected ContestEntry parse(JSONObject entry) {
        return new ContestEntry(entry);
    }

    public List<ContestEntry> getResult() throws Exception {
        return getList();
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
