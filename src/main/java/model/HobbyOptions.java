package model;

import com.velbetro.sayhi.R;

/** The hobbies a profile can list, by index (the index is what the server sends). */
public final class HobbyOptions {

    private static final int[] HOBBIES = {R.string.hobby_music, R.string.hobby_movies, R.string.hobby_sports,
            R.string.hobby_travel, R.string.hobby_reading, R.string.hobby_games};

    private HobbyOptions() {
    }

    public static int[] getHobbyResIds() {
        return HOBBIES;
    }
}
