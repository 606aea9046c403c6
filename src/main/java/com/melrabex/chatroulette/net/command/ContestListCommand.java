package com.melrabex.chatroulette.net.command;

import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.structs.Contest;
import com.velbetro.sayhi.AppConfig;

import java.util.List;

import org.json.JSONObject;

/**
 * The running show contests ("sop", gt "gctl"); execute gives the reply's code, getResult the contests.
 */
public class ContestListCommand extends JsonRequest<Contest> {

    public ContestListCommand() {
        super(true, false);
        request.put("gt", "gctl");
    }

    @Override
    protected Contest parse(JSONObject entry) {
        return Contest.parse(entry.toString());
    }

    public List<Contest> getResult() throws Exception {
        return getList();
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
