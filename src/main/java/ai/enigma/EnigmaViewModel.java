package ai.enigma;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.request.BaseRequest;
import app.request.SendMessageRequest;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The riddle game's state, shared by its pages: the riddles (the bundled asset), the one played
 * with its wrong guesses (the pair), the game's state, the title bar (titles, subtitle, icons),
 * the background picture, the picture opened full size (image data and state) and its drag.
 */
public final class EnigmaViewModel extends AndroidViewModel {

    /** States: the list, the riddle's title, its story, playing, solved. */
    public static final int STATE_LIST = 0, STATE_LAUNCHER = 1, STATE_INTRO = 2, STATE_PLAY = 3, STATE_SOLVED = 4;
    /** Title bar icons: back, report. */
    public static final int ICON_BACK = 1, ICON_REPORT = 2;
    /** Image states: closed, open. Drag states: released, dragging. */
    public static final int IMAGE_CLOSED = 0, IMAGE_OPEN = 1, DRAG_RELEASED = 0, DRAG_MOVING = 1;

    private final MutableLiveData<ArrayList<Riddle>> riddles = new MutableLiveData<>();
    private final MutableLiveData<String[]> titleData = new MutableLiveData<>();
    private final MutableLiveData<Integer> iconData = new MutableLiveData<>(ICON_BACK);
    private final MutableLiveData<String> backgroundData = new MutableLiveData<>();
    private final MutableLiveData<String> imageData = new MutableLiveData<>();
    private final MutableLiveData<Integer> imageState = new MutableLiveData<>(IMAGE_CLOSED);
    private final MutableLiveData<Float> dragData = new MutableLiveData<>();
    private final MutableLiveData<Integer> dragState = new MutableLiveData<>(DRAG_RELEASED);
    private Pair<Object, Object> pair = new Pair<>(null, null);
    private int state = STATE_LIST;
    private String subtitle = "";
    private String text;

    public EnigmaViewModel(@NonNull Application application) {
        super(application);
    }

    public static EnigmaViewModel of(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(EnigmaViewModel.class);
    }

    /** The riddles, read from the asset on first asking. */
    public MutableLiveData<ArrayList<Riddle>> getRiddles() {
        if (riddles.getValue() == null) {
            AppConfig.executor.execute(() -> {
                final ArrayList<Riddle> list = new ArrayList<>();
                try (InputStream in = getApplication().getAssets().open("enigma/riddles.json")) {
                    final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    final byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    final JSONArray a = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    for (int i = 0; i < a.length(); i++) list.add(new Riddle(a.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                riddles.postValue(list);
            });
        }
        return riddles;
    }

    /** A text handed to the game (a shared text): the first guess, waiting in the play page's box. */
    public void setText(String text) {
        this.text = text;
    }

    /** The text handed to the game, once. */
    public String takeText() {
        final String t = text;
        text = null;
        return t;
    }

    public MutableLiveData<String[]> getTitleData() {
        return titleData;
    }

    public void setTitles(String[] titles) {
        titleData.setValue(titles);
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** The line under the title; the title bar shows it at once. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        titleData.setValue(titleData.getValue());
    }

    public MutableLiveData<Integer> getIconData() {
        return iconData;
    }

    public MutableLiveData<String> getBackgroundData() {
        return backgroundData;
    }

    public MutableLiveData<String> getImageData() {
        return imageData;
    }

    public MutableLiveData<Integer> getImageState() {
        return imageState;
    }

    public MutableLiveData<Float> getDragData() {
        return dragData;
    }

    public MutableLiveData<Integer> getDragState() {
        return dragState;
    }

    /** The riddle played (first) and its wrong guesses so far (second). */
    public Pair<Object, Object> getPair() {
        return pair;
    }

    public void setPair(Pair<Object, Object> pair) {
        this.pair = pair;
    }

    public Riddle getRiddle() {
        return (Riddle) pair.first;
    }

    public int getWrongGuesses() {
        return pair.second == null ? 0 : (Integer) pair.second;
    }

    public int getState() {
        return state;
    }

    /**
     * A new state of the game with its riddle (null on the list): the background shows the
     * riddle's picture, and the report icon is there while one is played.
     */
    public void setState(int state, Object riddle) {
        this.state = state;
        final Riddle r = (Riddle) riddle;
        if (r != pair.first) pair = new Pair<>(r, 0);
        backgroundData.setValue(r == null ? null : r.image);
        iconData.setValue(state == STATE_PLAY ? ICON_BACK | ICON_REPORT : ICON_BACK);
    }

    /** A wrong guess: counted, and the count shown under the title. */
    public int addWrongGuess() {
        final int n = getWrongGuesses() + 1;
        pair = new Pair<>(pair.first, n);
        setSubtitle(getApplication().getString(R.string.enigma_wrong_guesses, n));
        return n;
    }

    /** Opens the riddle's picture full size. */
    public void openImage() {
        final Riddle r = getRiddle();
        if (r == null || r.image == null) return;
        imageData.setValue(r.image);
        imageState.setValue(IMAGE_OPEN);
    }

    /** Reports the riddle played to the support desk; the subtitle tells when it was sent. */
    public void report() {
        final Riddle r = getRiddle();
        final String session = BaseRequest.sessionId;
        if (r == null || session == null) return;
        AppConfig.executor.execute(() -> {
            final int code = new SendMessageRequest(session, "Riddle reported: " + r.id,
                    AppUtils.getMyUserId(), 0).execute();
            if (code == 0) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(
                        () -> setSubtitle(getApplication().getString(R.string.enigma_reported)));
            }
        });
    }
}
