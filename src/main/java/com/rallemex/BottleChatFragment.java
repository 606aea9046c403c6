package com.rallemex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.bottle.R;

import common.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.BottleStore;

/**
 * One bottle ("json"; "uid" the one on its other side): its text and answers, and a box to answer
 * it. A bottle picked up and not yet answered ("picked") may instead be thrown back into the sea;
 * any may be reported. Thrown back or reported, the page answers "vchat" ("k" the bottle, "a" 2 or 3).
 */
public final class BottleChatFragment extends Fragment {

    private BottleData.Bottle bottle;
    private BottleActivity.VoicePlayer player;

    /** The page of a bottle. */
    public static BottleChatFragment newInstance(String json, String uid, boolean picked) {
        final Bundle args = new Bundle();
        args.putString("json", json);
        args.putString("uid", uid);
        args.putBoolean("picked", picked);
        final BottleChatFragment f = new BottleChatFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottle_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        bottle = parse(args.getString("json"), args.getString("uid"));
        player = new BottleActivity.VoicePlayer(this);
        final BottleData.Profile p = BottleActivity.loadBean(requireContext(), args.getString("uid"));
        ((TextView) view.findViewById(android.R.id.title)).setText(p == null ? "" : p.name);
        final View back = view.findViewById(R.id.btn_back);
        back.setVisibility(args.getBoolean("picked") && bottle.state != 3 ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> act("back", 2, null));
        view.findViewById(R.id.btn_report).setOnClickListener(v -> BottleActivity.showReportDialog(
                requireActivity(), (code, reason) -> act("report", 3, String.valueOf(reason))));
        final String voice = bottle.json().optString("v");
        final View play = view.findViewById(R.id.btn_play);
        play.setVisibility(TextUtils.isEmpty(voice) ? View.GONE : View.VISIBLE);
        play.setOnClickListener(v -> player.playUrl(voice, voice));
        final EditText text = view.findViewById(R.id.edit_text);
        view.findViewById(R.id.btn_send).setOnClickListener(v -> reply(text));
        BottleStore.getInstance(requireContext()).markRead(bottle.id);
        show();
    }

    private static BottleData.Bottle parse(String json, String uid) {
        final BottleData.Bottle b = new BottleData.Bottle();
        try {
            final JSONObject o = new JSONObject(json);
            b.id = o.optString("k");
            b.content = json;
            b.time = o.optLong("ts");
            b.state = o.optInt("st");
        } catch (Exception e) {
            b.content = "{}";
        }
        return b;
    }

    /** The bottle's text and its answers, the account's own on the right. */
    private void show() {
        final View view = getView();
        if (view == null) return;
        ((TextView) view.findViewById(android.R.id.text1)).setText(bottle.text());
        final LinearLayout list = view.findViewById(R.id.list_messages);
        list.removeAllViews();
        final JSONArray m = bottle.messages();
        final String me = AppUtils.getMyUserId();
        for (int i = 0; i < m.length(); i++) {
            final JSONObject msg = m.optJSONObject(i);
            final TextView t = new TextView(requireContext());
            t.setText(msg.optString("t"));
            t.setGravity(TextUtils.equals(me, msg.optString("f")) ? Gravity.END : Gravity.START);
            list.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Sends an answer; the page then shows the bottle as the server has it. */
    private void reply(final EditText text) {
        final String t = text.getText().toString().trim();
        if (TextUtils.isEmpty(t)) {
            Toast.makeText(requireContext(), R.string.bottle_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final String uid = requireArguments().getString("uid");
        final BottleStore store = BottleStore.getInstance(requireContext());
        AppConfig.executor.execute(() -> {
            final BottleData.BottleRequest req = new BottleData.BottleRequest("reply", "k", bottle.id, "t", t);
            final BottleData.Bottle b = req.getJSONResult() == 0 ? req.getBottle() : null;
            if (b != null) {
                // kept as read: the account's own answer is no news to it
                store.saveBottle(5, b.time, b.id, uid, b.content, false);
            }
            text.post(() -> {
                if (getView() == null) return;
                if (b == null) {
                    Toast.makeText(requireContext(), R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                bottle = b;
                text.setText("");
                getView().findViewById(R.id.btn_back).setVisibility(View.GONE);
                show();
            });
        });
    }

    /** Throws the bottle back or reports it, then answers "vchat". */
    private void act(final String action, final int code, final String reason) {
        final String id = bottle.id;
        AppConfig.executor.execute(() -> {
            final int r = reason == null ? new BottleData.BottleRequest(action, "k", id).getJSONResult()
                    : new BottleData.BottleRequest(action, "k", id, "why", reason).getJSONResult();
            final View view = getView();
            if (view == null) return;
            view.post(() -> {
                if (getView() == null) return;
                if (r != 0) {
                    Toast.makeText(requireContext(), R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                final Bundle result = new Bundle();
                result.putString("k", id);
                result.putInt("a", code);
                getParentFragmentManager().setFragmentResult("vchat", result);
            });
        });
    }
}
