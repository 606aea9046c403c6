package com.melrabex.chatroulette.request.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.request.BaseRequest;
import app.request.GetUserHistoryRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;

import org.junit.Test;

/** The crystal balance: the signed-in account's points as the server keeps them; no session, no answer. */
public class ShowGetCrystalReqTest extends ServerTestCase {

    @Test
    public void balanceOfTheSignedInAccount() throws Exception {
        BaseRequest.sessionId = null;
        assertNotEquals(0, new ShowGetCrystalReq().getJSONResult());
        TestAccounts.Account cyd = TestAccounts.signUp("Cyd", 35.68, 139.69);
        ShowGetCrystalReq req = new ShowGetCrystalReq();
        assertEquals(0, req.getJSONResult());
        GetUserHistoryRequest me = new GetUserHistoryRequest(Collections.singleton(cyd.hi));
        assertEquals(0, me.execute());
        assertEquals(((Buddy) me.getItems().get(0)).points, req.response.getInt("d"));
        BaseRequest.sessionId = null;
    }
}
