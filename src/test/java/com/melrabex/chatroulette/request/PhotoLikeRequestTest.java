package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetro.sayhi.ServerTestCase;

import app.request.TestAccounts;

import org.junit.Test;

/** Photo likes as PhotoViewActivity sends and loads them: counts, taking a like back, a match. */
public class PhotoLikeRequestTest extends ServerTestCase {

    @Test
    public void likesCountAndAMutualLikeIsAMatch() throws Exception {
        final TestAccounts.Account bea = TestAccounts.signUp("Bea", 48.1, 11.6);
        final TestAccounts.Account ali = TestAccounts.signUp("Ali", 48.1, 11.6);

        ToggleLikeRequest like = new ToggleLikeRequest("hi-icon_" + bea.hi, false);
        assertEquals(0, like.getJSONResult());
        assertEquals(0, like.response.optInt("d", 0));
        LoadLikesRequest load = new LoadLikesRequest(bea.hi, 1);
        assertEquals(0, load.getJSONResult());
        assertEquals(1, load.response.getJSONObject("d").getInt(bea.hi));
        assertEquals(bea.hi, load.response.getJSONArray("z").getString(0));

        bea.use();
        like = new ToggleLikeRequest("hi-icon_" + ali.hi, false);
        assertEquals(0, like.getJSONResult());
        assertEquals(1, like.response.optInt("d", 0));

        ali.use();
        assertEquals(0, new ToggleLikeRequest("hi-icon_" + bea.hi, true).getJSONResult());
        load = new LoadLikesRequest(bea.hi, 1);
        assertEquals(0, load.getJSONResult());
        assertEquals(0, load.response.getJSONObject("d").getInt(bea.hi));
        assertTrue(load.response.getJSONArray("z").length() == 0);
    }

    @Test
    public void aPhotoOfNoOneIsRefused() throws Exception {
        TestAccounts.signUp("Cem", 48.1, 11.6);
        assertEquals(102, new ToggleLikeRequest("hi-icon_nobody", false).getJSONResult());
    }
}
