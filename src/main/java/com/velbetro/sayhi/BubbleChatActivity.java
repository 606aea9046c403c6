/*
 * Shows a compact chat screen for one chat in a fragment placed in the activity's content view.
 * The activity takes the chat id from the last path segment of the intent's data URI, on launch
 * and on each new intent, and replaces the fragment only when that id differs from the one shown.
 * The fragment loads the Buddy on a background executor and the message cursor through a
 * LoaderManager loader, holding each in a LiveData. The adapter is created when the Buddy first
 * arrives and is handed whichever cursor is current. Typed text, GIF picks and picked text all end
 * in IMWrap.sendText, with a flag computed from the current cursor.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.viewhelper.EmojiInputHelper;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import adapter.BubbleMessageAdapter;
import callback.TextPickListener;
import common.utils.AppUtils;
import loader.BaseLoader;
import loader.ChatCursorLoader;
import com.renlevik.provider.ChatProvider;

public class BubbleChatActivity extends AppCompatActivity implements TextPickListener {

    public static class BubbleChatFragment extends Fragment {

        public static final int initialTab;

        static {
            initialTab = 0;
        }

        /**
         * Read from the "id" argument in onCreate; its hashCode also serves as the loader id and
         * as the last segment of the loader's content URI.
         */
        private String chatId;
        /**
         * Latest cursor from the loader; null until the first load finishes, and both send paths
         * skip sendText while it is null.
         */
        private final androidx.lifecycle.MutableLiveData<Cursor> cursorLiveData;
        private final androidx.lifecycle.MutableLiveData<Buddy> buddyLiveData;
        /**
         * Null until the first Buddy emission; cursors that arrive earlier wait in cursorLiveData.
         */
        private BubbleMessageAdapter cursorAdapter = null;
        private EmojiInputHelper inputHelper = null;
        private EditText inputField;

        public BubbleChatFragment() {
            super(R.layout.fragment_bubble_chat);
            this.cursorLiveData = new androidx.lifecycle.MutableLiveData<>();
            this.buddyLiveData = new androidx.lifecycle.MutableLiveData<>();
        }

        /**
         * Static, so the 500 ms send throttle is shared by every instance of this fragment in the
         * process, across chats.
         */
        private static long lastSendTime;

        @Override
        public void onCreate(Bundle saveInstanceState) {
            super.onCreate(saveInstanceState);
            chatId = requireArguments().getString("id");
            final Context context = requireContext();
            // The Buddy is loaded off the main thread through the shared executor.
            AppConfig.executor.execute(new LoadBuddyTask(5, this, context));

        }

        protected final void sendMessage(final String message) {

            // Text that is only whitespace trims to empty and is ignored, and the field keeps its
            // content.
            final String trimmed = message.trim();

            if (trimmed.length() > 0) {
                // Prefixes of special message types cannot be sent as typed text.
                if (trimmed.startsWith("W://") || trimmed.startsWith("o://")) {
                    // Rejected input is cleared so it is not sent again on the next tap.
                    AppUtils.showToastText(requireActivity(), "Invalid Character");
                    inputField.setText("");
                    return;
                }
                final long now = System.currentTimeMillis();
                // Example: a send at t=1000 ms and another at t=1300 ms gives 300 < 500, so the
                // second is refused; lastSendTime is not updated on refusal, so a try at t=1500 ms
                // passes.
                if (now - lastSendTime < 500) {
                    AppUtils.showToastRes(R.string.error_action_too_fast, requireActivity());
                    return;
                }
                lastSendTime = now;

                Cursor c = cursorLiveData.getValue();
                if (c != null) {
                    // The flag from ProtocolParser.hasUnread on the current cursor is passed as
                    // sendText's fourth argument.
                    boolean nhbr = ProtocolParser.hasUnread(c);

                    IMWrap.getInstance().sendText(
                            chatId, trimmed, false, nhbr, null);
                }
                inputField.setText("");
                // With the hide-keyboard preference on, an open emoji panel is closed; otherwise
                // the soft keyboard is hidden.
                if (AppPrefs.isHideKeyboard()) {
                    if (inputHelper.isPanelShowing()) {
                        inputHelper.closePanel();
                    } else {
                        AppUtils.hideKeyboard(requireActivity(), inputField);
                    }
                }
            }
        }

        /**
         * Used for text picked in the activity; unlike sendMessage, the text is sent untrimmed,
         * without the throttle or the prefix check, and with a result listener.
         */
        public final void sendMessageWithCallback(final Activity activity, final String text) {
            Cursor c = cursorLiveData.getValue();
            if (c == null) {
                return;
            }
            boolean nhbr = ProtocolParser.hasUnread(c);
            IMWrap.getInstance().sendText(chatId, text, false, nhbr, new ServiceListeners.ResultListener() {
                @Override
                public void onResult(int code, String systemMessage) {
                    // Only result code 0 posts SendVideoToBuddyTask; runOnUiThread moves it to the
                    // main thread whatever thread delivers the result.
                    if (code == 0) {
                        activity.runOnUiThread(new SendVideoToBuddyTask(this, activity, text, 0));
                    }
                }
            });
        }

        @Override
        public final void onViewCreated(final View view, final Bundle saveInstanceState) {
            SwipeRefreshLayout srl = view.findViewById(R.id.progressbar);
            // Pull-to-refresh is turned off on this layout.
            srl.setEnabled(false);

            RecyclerView listView = view.findViewById(android.R.id.list);
            Context ctx = requireContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
            // Stacking from the end keeps the newest messages at the bottom and shows them first.
            layoutManager.setStackFromEnd(true);
            listView.setLayoutManager(layoutManager);


            // Both observers are tied to the view lifecycle, so they are removed when the view is
            // destroyed even though the fragment lives on.
            buddyLiveData.observe(getViewLifecycleOwner(), new BindAdapterObserver(this, listView, 1));
            cursorLiveData.observe(getViewLifecycleOwner(), new CursorObserver(1, this));

            // Using chatId.hashCode() as the loader id lets a recreated view reconnect to the
            // existing loader for the same chat instead of starting a new query.
            LoaderManager.getInstance(this).initLoader(chatId.hashCode(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
                }

                @Override
                public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
                    // onLoadFinished runs on the main thread, so setValue is allowed here.
                    cursorLiveData.setValue(data);
                }

                @Override
                public BaseLoader onCreateLoader(int i, Bundle args) {
                    return new ChatCursorLoader(requireContext(),
                            ChatProvider.CONTENT_URI.buildUpon().appendPath("title")
                                    .appendPath(String.valueOf(chatId.hashCode())).build(),
                            ChatActivity.historyProjection);
                }
            });

            ImageView showEmoji = view.findViewById(android.R.id.custom);

            inputField = view.findViewById(R.id.et);
            inputHelper = new EmojiInputHelper(requireActivity(), view.findViewById(R.id.tmp5), inputField, true);
            inputHelper.initialize();

            showEmoji.setOnClickListener(new EmojiToggleListener(this, 1));
            view.findViewById(R.id.bt_video_or_send).setOnClickListener(new SendOrVideoListener(1, this));

            inputField.setOnTouchListener(new InputTouchListener(this));

            // Images committed from the keyboard or pasted into the field go to
            // ContentCommitListener; only image MIME types are accepted.
            ViewCompat.setOnReceiveContentListener(inputField, new String[]{"image/*"}, new ContentCommitListener(this));

            // The shared query is reset before it is observed. The empty check below makes that
            // reset value send nothing.
            // the GIF pages open from the GIF button on initialTab (the search); a picked GIF closes them
            final androidx.viewpager2.widget.ViewPager2 gifPager = view.findViewById(R.id.gif_pager);
            gifPager.setAdapter(new TenorGifHelper.TabPagerAdapter(this));
            // Opens on tab initialTab with no scroll animation.
            gifPager.setCurrentItem(initialTab, false);
            // The GIF button toggles the pager between visible and gone.
            view.findViewById(R.id.bt_gif).setOnClickListener(v -> gifPager.setVisibility(
                    gifPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

            TenorGifHelper.QueryModel.get3(requireActivity()).query.setValue("");
            TenorGifHelper.QueryModel.get3(requireActivity()).query.observe(getViewLifecycleOwner(), query -> {
                if (!TextUtils.isEmpty(query)) {
                    // GIFs from the own CDN are sent by file name, others by full URL.
                    final String ownCdn = AppConfig.server("http://media-cdn-gifs.sample.example/gif/");
                    if (query.startsWith(ownCdn)) {
                        sendMessage("G://" + query.substring(ownCdn.length()));
                    } else {
                        sendMessage("T://" + query);
                    }
                    // The emoji panel and GIF pager are hidden after every non-empty pick,
                    // including one that sendMessage refused by the throttle.
                    inputHelper.setPanelVisible(false);
                    gifPager.setVisibility(View.GONE);
                }
            });
        }

        /**
         * A finger-down on the input field hides an open emoji panel so the keyboard can take its
         * place.
         */
        public static void onInputTouch(BubbleChatFragment fragment, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (fragment.inputHelper.isPanelShowing()) {
                    fragment.inputHelper.hidePanel();
                }
            }
        }

        public static void refreshBuddy(BubbleChatFragment fragment, Context context) {
            // postValue is the LiveData call allowed from a background thread, which suits the
            // Buddy load done on the executor.
            fragment.buddyLiveData.postValue(IMWrap.loadBuddy(context, fragment.chatId));
        }

        public static void swapCursor(BubbleChatFragment fragment, final Cursor c) {
            BubbleMessageAdapter cursorAdapter = fragment.cursorAdapter;
            // Without an adapter the cursor is only kept in cursorLiveData; bindAdapter hands it
            // over later.
            if (cursorAdapter != null) {
                cursorAdapter.swapCursor(c);
            }
        }

        public static void bindAdapter(BubbleChatFragment fragment, final RecyclerView list, final Buddy master) {
            // The first Buddy creates and attaches the adapter and feeds it any cursor already
            // loaded; later Buddy updates only replace the adapter's Buddy.
            if (fragment.cursorAdapter == null) {
                fragment.cursorAdapter = new BubbleMessageAdapter(fragment.requireActivity(), master, list, 0);
                list.setAdapter(fragment.cursorAdapter);
                Cursor c = fragment.cursorLiveData.getValue();
                if (c != null) {
                    fragment.cursorAdapter.swapCursor(c);
                }
            } else {
                fragment.cursorAdapter.setBuddy(master);
            }
        }

        public final String getChatId() {
            return chatId;
        }

        public static void hideEmojiPanel(BubbleChatFragment fragment) {
            fragment.inputHelper.hidePanel();
        }

        static void toggleEmojiPanel(BubbleChatFragment fragment) {
            fragment.inputHelper.setPanelVisible(!fragment.inputHelper.isPanelShowing());
        }

        public static void sendInputText(BubbleChatFragment fragment) {
            final String s = fragment.inputField.getText().toString();
            // An empty field sends nothing; sendMessage trims the text again.
            if (s.length() > 0) {
                fragment.sendMessage(s);
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // Example: data ending in "/123" gives chat id "123".
        String id = intent.getData().getLastPathSegment();
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof BubbleChatActivity.BubbleChatFragment) {
            // When the same chat is already shown, the fragment is kept, so its loader and input
            // state are not reset.
            if (TextUtils.equals(((BubbleChatActivity.BubbleChatFragment) f).getChatId(), id)) {
                return;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new BubbleChatActivity.BubbleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        // The fragment goes into android.R.id.content, so the activity needs no layout of its own.
        ft.replace(android.R.id.content, fragment, "bubbleChat");
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation super.onCreate restores the previous fragment; handleIntent finds the same
        // id and returns, so no second fragment is added.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onTextPicked(String s) {
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Picked text is sent only when the chat fragment is the one shown; otherwise it is
        // dropped.
        if (f instanceof BubbleChatActivity.BubbleChatFragment) {
            ((BubbleChatActivity.BubbleChatFragment) f).sendMessageWithCallback(this, s);

        }
    }
}
