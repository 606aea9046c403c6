package quiz;

import android.app.Activity;

import com.renlevik.mbti.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the quiz's strings file (a gzip XML) into the cache, parses it and posts the question
 * list and the string map to the view model; a failed download posts an empty list.
 */
public final class LoadStringsTask implements Runnable {

    private final MainActivity.QuizViewModel vm;
    private final Activity activity;
    private final String url;

    public LoadStringsTask(MainActivity.QuizViewModel vm, Activity activity, String url) {
        this.vm = vm;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        final ArrayList<String> items = new ArrayList<>();
        final HashMap<String, String> map = new HashMap<>();
        final File file = new File(activity.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                c.disconnect();
            }
            MainActivity.XmlParser.parseStrings(file, items, map);
        } catch (Exception e) {
            items.clear();
        }
        vm.itemMap.postValue(map);
        vm.items.postValue(items);
    }
}
