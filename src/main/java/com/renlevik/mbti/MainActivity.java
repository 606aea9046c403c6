/*
 * Hosts the quiz. Creation starts a LoadStringsTask with the URL of a .gz strings file for the
 * device language, then adds InitFragment into the content area and passes any EXTRA_TEXT on as
 * its "r" argument. QuizViewModel, obtained through ViewModelProvider on this activity, is the
 * state that the activity, the fragment and LoadStringsTask share: the chosen language, the type
 * from the intent, and LiveData for an item list and a string map. Fragment results "show",
 * "start", "result" and "retry" all go to one ResultListener. XmlParser reads a gzipped XML file
 * with SAX into a list and a map, and createProgressDrawable builds a rounded two-layer progress
 * drawable.
 */
package com.renlevik.mbti;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import locale.LanguageHelper;

import quiz.LoadStringsTask;
import quiz.LocaleLists;
import quiz.ResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MainActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_MODE = 0;
    /**
     * ViewModelProvider keeps one instance per activity and retains it across configuration
     * changes. items and itemMap are LiveData that observers such as InitFragment's ItemsObserver
     * watch.
     */
    public static final class QuizViewModel extends ViewModel {

        public final String language;
        public final MutableLiveData<ArrayList<String>> items = new MutableLiveData<>();
        public final MutableLiveData<HashMap<String, String>> itemMap = new MutableLiveData<>();
        /**
         * Plain mutable state, set in onCreate from the "chrl.dt2" extra.
         */
        public int type;

        public QuizViewModel() {
            final Locale locale1;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale1 = Locale.getDefault();
            } else {
                // From API level N, the first entry of the default LocaleList is used; earlier
                // releases only offer Locale.getDefault().
                locale1 = LocaleLists.first(LocaleList.getDefault());
            }
            // Only the first two characters are compared, so the country part never changes the
            // result: "pt-BR" gives "pt", and "de-DE" falls back to "en".
            final String lan = locale1.getLanguage() + "-" + locale1.getCountry();
            language = Arrays.asList("en", "ar", "pt", "ja", "zh").contains(lan.substring(0, 2))
                    ? lan.substring(0, 2) : "en";
        }

        /**
         * Each call with the same activity returns the same instance, which is how the activity
         * and its fragments share state.
         */
        public static MainActivity.QuizViewModel getInstance(final FragmentActivity activity) {

            return new ViewModelProvider(activity).get(QuizViewModel.class);
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // super runs first so the base context is attached before this activity is passed to
        // LanguageHelper.applyLocale.
        super.attachBaseContext(newBase);
        LanguageHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLightStatusBar(this, false);
        // Clearing FLAG_TRANSLUCENT_STATUS stops the window from drawing its content under a
        // see-through status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final Intent intent = getIntent();
        String arg = null;
        // arg stays null when there is no intent or no EXTRA_TEXT, and an empty or null arg means
        // InitFragment gets no arguments.
        if (intent != null) {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                arg = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }

        QuizViewModel mViewModel = QuizViewModel.getInstance(this);

        // Read on every create, re-creation included, so type follows the current intent.
        mViewModel.type = intent.getIntExtra("chrl.dt2", DEFAULT_MODE);

        // Skipped while getSupportFragmentManager().findFragmentById(android.R.id.content) is non-null, so a create that finds a
        // fragment already there neither repeats the download nor adds another.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {

            // The provider returns the same instance as mViewModel.
            MainActivity.QuizViewModel vm = MainActivity.QuizViewModel.getInstance(this);
            // With language "ja" this is AppConfig.siteUrl + "mbti/language/strings_ja.gz".
            final String url = AppConfig.siteUrl + "mbti/language/strings_" + vm.language + ".gz";
            // The task is handed to AppConfig.executor together with the shared view model, so its
            // results land where InitFragment observes.
            AppConfig.executor.execute(new LoadStringsTask(vm, this, url));
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            final Fragment fragment = new InitFragment();

            if (!TextUtils.isEmpty(arg)) {
                final Bundle bundle = new Bundle();
                bundle.putString("r", arg);
                fragment.setArguments(bundle);
            }
            // Tagged "init" in android.R.id.content, the same container the null check above
            // inspects.
            transaction.add(android.R.id.content, fragment, "init");
            transaction.commit();
        }

        // Listeners are registered on every create, outside the null check, because registration
        // tied to this lifecycle owner ends when the activity is destroyed. One ResultListener
        // handles all four request keys.
        final ResultListener listener = new ResultListener(this, intent, arg);
        getSupportFragmentManager().setFragmentResultListener("show", this, listener);
        getSupportFragmentManager().setFragmentResultListener("start", this, listener);
        getSupportFragmentManager().setFragmentResultListener("result", this, listener);
        getSupportFragmentManager().setFragmentResultListener("retry", this, listener);
    }

    public static final class XmlParser {

        /**
         * Wraps a FileInputStream in a GZIPInputStream and feeds the SAX events to a
         * StringsHandler built with itemList and mapStringMap. Try-with-resources closes both
         * streams, and every checked failure (parser setup, malformed XML, missing file, read
         * error) is rethrown as RuntimeException, so callers see only unchecked exceptions.
         */
        public static void parseStrings(File file, ArrayList<String> itemList, HashMap<String, String> mapStringMap) {
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            try {
                final SAXParser parser = parserFactory.newSAXParser();
                try (InputStream fis = new FileInputStream(file);
                     InputStream is = new GZIPInputStream(fis)) {
                    parser.parse(is, new StringsHandler(itemList, mapStringMap));
                }
            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds a rounded bar for a ProgressBar: layer 0 is the background and layer 1 is the fill
     * wrapped in a ClipDrawable. The ids android.R.id.background and android.R.id.progress let
     * ProgressBar find the layer whose level it sets.
     */
    public static LayerDrawable createProgressDrawable(final Context context, final int progressColorRes, final int backColorRes) {
        // Converts 15 dp to pixels; at a display density of 3.0 that is 45 px, used as the corner
        // radius of both layers.
        final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        final int progressColor = ContextCompat.getColor(context, progressColorRes);
        final int backColor = ContextCompat.getColor(context, backColorRes);
        final GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setCornerRadius(radius);
        backDrawable.setColor(backColor);

        final GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(radius);
        progressDrawable.setColor(progressColor);
        // A left-gravity horizontal clip shows the fill in proportion to its level, which runs 0
        // to 10000, so a level of 5000 shows the left half.
        final ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backDrawable, progress});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }
}
