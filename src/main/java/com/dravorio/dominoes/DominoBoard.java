package com.dravorio.dominoes;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import bot.DominoAi;
import com.velbetro.sayhi.R;
import f5.ItemClickListener;
import ud.GameCallback;
import ud.Tile;

/**
 * The table of the dominoes screen: hands the server's messages to the DominoGameView (R.id.domino_view), the
 * view's moves to the server, and starts the turn timer while the own player is to move.
 */
public class DominoBoard implements GameActions {
    private final Activity activity;
    private final DominoController controller;
    private final DominoAi ai;
    private final DominoGameView view;
    private JSONArray players;
    private boolean playing;

    public DominoBoard(Activity activity, DominoController controller, DominoAi ai) {
        this.activity = activity;
        this.controller = controller;
        this.ai = ai;
        view = activity.findViewById(R.id.domino_view);
        view.setGameListener(new GameCallback(this));
        view.setCardListener(new ItemClickListener(this));
        controller.setTableListener(this::onTable);
        activity.findViewById(R.id.opp_avatar).setOnClickListener(v -> clickPlayer(1));
    }

    private void onTable(GameState state) {
        view.setState(state);
        playing = !state.done;
        if (state.turnState == 1 && !state.done) {
            ai.start();
        } else {
            ai.reset();
        }
    }

    private void clickPlayer(int index) {
        if (players != null && index < players.length()) {
            onPlayerClicked(players.optJSONObject(index));
        }
    }

    @Override
    public void play(Tile tile, int zone, boolean flag) {
        ai.reset();
        controller.play(tile.code, zone);
    }

    @Override
    public void onCardEvent(DominoGameView.CardEvent event) {
    }

    /** Plays for the player when the turn timer runs out. */
    public void autoPlay() {
        view.autoPlay();
    }

    public void clear() {
        ai.reset();
        playing = false;
        players = null;
    }

    public JSONArray getPlayers() {
        return players;
    }

    public void setPlayers(JSONArray players) {
        this.players = players;
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public View getTalkButton() {
        return activity.findViewById(R.id.bt_talk);
    }

    /** This board leaves muting to the screen. */
    public boolean handlesMute() {
        return false;
    }

    public void toggleMute(String id) {
    }

    /** A voice clip (base64) came from the player whose icon is v. */
    protected void onVoice(ImageView v, String b256) {
    }

    protected void onPlayerClicked(JSONObject player) {
    }
}
