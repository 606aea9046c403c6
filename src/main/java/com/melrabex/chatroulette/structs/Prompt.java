package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.ChatCursorAdapter;
import app.ui.widget.ProfileHolder;

import app.util.UrlBuilder;
import app.util.Logger;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Prompt {

    /**
     * Parsed prompts keyed by the hash code of their raw text, so rebinding the same row reuses
     * one instance together with the drawables it has already decoded.
     */
    private static final SparseArray<Prompt> CACHE = new SparseArray<>();

    public final static int TYPE_NONE = 0;
    /**
     * Private SharedPreferences file that maps a market package id to the value stored by
     * rememberExtra.
     */
    private static final String PREF_PROMPT = "CntPrompt";

    private final static String TAG = "PrompEvt";

    private final String summary;
    private String actionUrl;
    private final int type;
    private final String imageUrl;
    private final String title;
    private final String label;
    private final String savedValue;
    private final String iconUrl;
    /**
     * Filled lazily by bindView; while null, bindView looks for a cached file or starts a
     * download.
     */
    BitmapDrawable imageDrawable;
    BitmapDrawable iconDrawable;

    /**
     * Both URL arguments must be non-null because length() is called on them; fromJson passes ""
     * for absent keys.
     */
    private Prompt(final int type,
                   final String title,
                   final String summary,
                   final String imageUrl,
                   final String iconUrl,
                   final String label,
                   final String actionUrl,
                   final String savedValue) {
        this.type = type;
        this.title = title;
        this.summary = summary;

        if(imageUrl.length() > 0 && !imageUrl.startsWith("http")) {
            this.imageUrl = UrlBuilder.concat(AppConfig.server("http://s3-ap-northeast-1.amazonaws.com/prompt-newsl/"), imageUrl);
        }else{
            this.imageUrl = imageUrl;
        }

        if(iconUrl.length() > 0 && !iconUrl.startsWith("http")) {
            this.iconUrl = UrlBuilder.concat(AppConfig.server("http://s3-ap-northeast-1.amazonaws.com/prompt-newsl/"), iconUrl);
        }else{
            this.iconUrl = iconUrl;
        }

        this.label = label;
        this.actionUrl = actionUrl;

        this.savedValue = savedValue;
    }

    public static String readPref(final Context context, final String pkgName) {
        return context.getSharedPreferences(PREF_PROMPT, Context.MODE_PRIVATE).getString(pkgName, null);
    }

    // Returns the package id of a market:// link, or null.
    private String extractMarketId(final String str) {
        try {
            if (str.startsWith("market://")) {
                final int id = str.indexOf("id=");
                if (id > -1) {
                    final String str2 = str.substring(id + 3);
                    final int parma = str2.indexOf("&");
                    if (parma > -1) {
                        return str2.substring(0, parma);
                    } else {
                        return str2;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * fromId, position and adapter are used only by type 3; the annotation covers that case's
     * fall-through into default.
     */
    @SuppressWarnings("fallthrough")
    public void onClick(final Activity activity,
                        final String fromId,
                        final int position,
                        final ChatCursorAdapter adapter) {
        switch (type) {
            case TYPE_NONE:
                break;
            // An action not starting with "http" goes to launchPlugin; otherwise the URL is
            // viewed, and a failure to start an activity is logged.
            case 1:
                if (!actionUrl.startsWith("http")) {
                    ActivityHelper.launchPlugin(activity, actionUrl);
                    break;
                }
                try {
                    final Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(actionUrl));
                    activity.startActivity(it);
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
                break;

            // With no readable package id or a package that is not installed, the prompt is
            // dismissed with the action URL, false and savedValue, and the market link is opened.
            case 2: {
                final String pkgName = extractMarketId(actionUrl);
                if (pkgName == null || pkgName.length() <= 0 ||
                        !ActivityHelper.isPackageInstalled(activity,
                                pkgName)) {
                    IMWrap.getInstance().dismissPrompt(activity,
                            actionUrl,
                            false, savedValue);
                    //if not installed
                    final Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(actionUrl));
                    activity.startActivity(it);

                } else {
                    // For an installed package, the value saved earlier by rememberExtra dismisses
                    // the prompt with true, and the app is launched only if the package manager
                    // returns a launch intent.
                    final String extra = readPref(activity,
                            pkgName);
                    if (extra != null && extra.length() > 0) {
                        IMWrap.getInstance().dismissPrompt(activity,
                                pkgName, true, extra);
                    }
                    final Intent launch = activity.
                            getPackageManager().
                            getLaunchIntentForPackage(pkgName);
                    if (launch != null) {
                        activity.startActivity(launch);
                    }
                }
            }
            break;
            // Rows whose adapter status is 2 or more ignore the click.
            case 3:
                if (adapter.getStatusAt(position) > 1) {
                    break;
                }
                if (actionUrl.startsWith("http")) {
                    // The request runs on a new thread because Android forbids network calls on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final HttpURLConnection huc = (HttpURLConnection)
                                        AppUtils.toUrl(actionUrl).openConnection();

                                // just want to do an HTTP GET here
                                huc.setInstanceFollowRedirects(true);
                                huc.setConnectTimeout(10000);

                                // The status is read before the body; for 4xx and 5xx codes
                                // getInputStream throws, disconnects and ends in the outer log,
                                // and the body is read as one line and discarded.
                                final int responseCode = huc.getResponseCode();
                                huc.getResponseMessage();
                                final BufferedReader br;
                                try {
                                    br = new BufferedReader(
                                            new InputStreamReader(huc.getInputStream()));
                                } catch (Exception e) {
                                    huc.disconnect();
                                    throw e;
                                }
                                try {
                                    br.readLine();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    br.close();
                                }
                                try {
                                    huc.disconnect();
                                } catch (Exception e) {
                                }

                                // Only an exact 200 marks the row; any other code that did not
                                // throw just ends the thread.
                                if (responseCode != HttpURLConnection.HTTP_OK) {
                                    return;
                                }
                                // UI changes go back to the main thread: the recent entry keyed by
                                // fromId's hash code is marked pending and the adapter refreshed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityHelper.markRecentPending(
                                                activity.getContentResolver(),
                                                fromId.hashCode());
                                        adapter.refresh();
                                    }
                                });

                            } catch (Exception e) {
                                Logger.logError(TAG, "ERROR in click bonus points!", e);
                            }
                        }
                    }).start();
                    break;
                }
                // A non-http action launches the plugin and then, with no break, also runs the
                // default branch.
                ActivityHelper.launchPlugin(activity, actionUrl);
            // Unknown types, and the fall-through above, show an update toast and toggle the APK
            // download for a fixed package name.
            default:
                AppUtils.showToast(activity, R.string.please_update_to_latest_version);
                ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");
                break;
        }
    }

    /**
     * By constructor order: "gt" type, "k" title, "sm" summary, "plk" image URL, "img" icon URL,
     * "d" label, "u" action URL, "_id" saved value as a decimal string; "gt" and "d" are required
     * and throw JSONException when missing, the rest default to "".
     */
    public static Prompt fromJson(JSONObject json) throws JSONException {
        return new Prompt(json.getInt("gt"),
                json.has("k") ? json.getString("k") : "",
                json.has("sm") ? json.getString("sm") : "",
                json.has("plk") ? json.getString("plk") : "",
                json.has("img") ? json.getString("img") : "",
                json.getString("d"),
                json.has("u") ? json.getString("u") : "",
                json.has("_id") ? String.valueOf(json.getLong("_id")) : "");
    }

    /**
     * True only for a market link whose package is installed; non-market links and any exception
     * give false.
     */
    public boolean isInstalled(final Context ctx) {
        try {
            final String pkgName = extractMarketId(actionUrl);
            if (pkgName == null) {
                return false;
            }
            return ActivityHelper.isPackageInstalled(ctx, pkgName);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return false;
    }

    public CharSequence getLabel() {
        return label;
    }

    /**
     * Falls back from title to summary to label, skipping null or empty values.
     */
    public String getDisplayText() {
        if (title != null && title.length() > 0) {
            return title;
        }
        if (summary != null && summary.length() > 0) {
            return summary;
        }
        return label;
    }

    /**
     * Stores savedValue under the action's market package id once: empty values, non-market
     * actions and ids already present are skipped, so the first value wins; apply() writes
     * asynchronously.
     */
    public void rememberExtra(final Context ctx) {
        try {
            if (savedValue == null || savedValue.length() <= 0) {
                return;
            }
            final SharedPreferences sp = ctx.getSharedPreferences(PREF_PROMPT, Context.MODE_PRIVATE);
            final String pkgName = extractMarketId(actionUrl);
            if (pkgName == null || sp.contains(pkgName)) {
                return;
            }
            sp.edit().putString(pkgName, savedValue).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** The name the chat rows use for obtainFromRawText. */
    public static Prompt parse(final String raw) {
        return obtainFromRawText(raw);
    }

    public static Prompt obtainFromRawText(final String raw) {
        try {
            final int hc = raw.hashCode();
            Prompt p = CACHE.get(hc);
            if (p == null) {
                // strip the "o://" prefix before parsing
                p = Prompt.fromJson(new JSONObject(raw.startsWith("o://") ? raw.substring(4) : raw));
                CACHE.put(hc, p);
            }
            return p;

        } catch (Exception e) {
            Logger.logError(TAG, "ERROR in obtainFromRawText!", e);
        }
        return null;
    }

    /**
     * Fills the holder in three steps: the avatar from imageUrl, the status view's right-side
     * drawable from iconUrl, then texts and a footer chosen by type and area. Each image comes
     * from the decoded field, else from the file in AppConfig.cacheDir named by urlToFileName,
     * else from fetchImageByLink.
     */
    public void bindView(final AppCompatActivity activity,
                         final ProfileHolder mHoder,
                         final short area) {
        InputStream is = null;
        final String imageUrl = this.imageUrl;
        if (imageUrl == null || imageUrl.length() <= 0) {
            mHoder.avatarView.setVisibility(View.GONE);
        } else {
            if (imageDrawable != null) {
                mHoder.avatarView.setImageDrawable(imageDrawable);
                mHoder.avatarView.setVisibility(View.VISIBLE);
            } else {
                // If decoding fails, the error is logged and the avatar's visibility is left as it
                // was.
                final File img = new File(AppConfig.cacheDir,
                        AppUtils.urlToFileName(imageUrl));
                if (img.exists()) {
                    try {
                        is = new BufferedInputStream(new FileInputStream(img));
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        imageDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                        mHoder.avatarView.setImageDrawable(imageDrawable);
                        mHoder.avatarView.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        Logger.logError(TAG, "!!!!!!!!!!!!!!ERROR here", e1);
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    // The avatar stays hidden while the fetch runs; the callback receives this
                    // prompt, the holder and the row index captured now.
                    final int rowIndex = mHoder.rowIndex;
                    mHoder.avatarView.setVisibility(View.GONE);
                    IMWrap.getInstance().fetchImageByLink(activity,
                            imageUrl,
                            new ImageCallback(this, rowIndex, mHoder, activity));
                }
            }
        }

        // Same order as the avatar, but decode failures are swallowed and nothing is hidden while
        // a fetch runs; an empty iconUrl clears all compound drawables.
        final String iconUrl = this.iconUrl;
        if (iconUrl == null || iconUrl.length() <= 0) {
            mHoder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (iconDrawable != null) {
                mHoder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
            } else {
                final File icon = new File(AppConfig.cacheDir,
                        AppUtils.urlToFileName(this.iconUrl));
                if (icon.exists()) {
                    try {
                        is = new BufferedInputStream(new FileInputStream(icon));
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        iconDrawable = new BitmapDrawable(activity.getResources(), bitmap);

                        mHoder.statusView.setCompoundDrawablesWithIntrinsicBounds(null,
                                null,
                                iconDrawable, null);

                    } catch (Exception e1) {
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    final int rowIndex = mHoder.rowIndex;
                    IMWrap.getInstance().fetchImageByLink(activity,
                            this.iconUrl,
                            new CompoundDrawableCallback(this, rowIndex, mHoder, activity));
                }
            }

        }

        mHoder.statusView.setText(label);
        if (title != null && title.length() > 0) {
            mHoder.ageView.setText(title);
            mHoder.ageView.setVisibility(View.VISIBLE);
        } else {
            mHoder.ageView.setVisibility(View.GONE);
        }
        if (summary != null && summary.length() > 0) {
            mHoder.locationView.setText(summary);
            mHoder.locationView.setVisibility(View.VISIBLE);
        } else {
            mHoder.locationView.setVisibility(View.GONE);
        }

        // Type 0 hides the footer container and time view; types 1 to 3 show a call-to-action
        // string, and unknown types show the update text that matches onClick's default branch.
        switch (type) {
            case 0:
                mHoder.container.setVisibility(View.GONE);
                mHoder.timeView.setVisibility(View.GONE);
                break;
            case 1:
                mHoder.container.setVisibility(View.VISIBLE);
                mHoder.timeView.setText(R.string.prompt_bottom_click_to_view);
                mHoder.timeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mHoder.container.setVisibility(View.VISIBLE);
                mHoder.timeView.setText(R.string.prompt_bottom_click_to_play);
                mHoder.timeView.setVisibility(View.VISIBLE);
                break;
            // An area below 2 shows the "get it" text, and 2 or more shows the "got" text.
            case 3:
                mHoder.container.setVisibility(View.VISIBLE);
                if (area < 2) {
                    mHoder.timeView.setText(R.string.prompt_bottom_click_to_get_it);
                } else {
                    mHoder.timeView.setText(R.string.prompt_bottom_click_to_got);
                }
                mHoder.timeView.setVisibility(View.VISIBLE);
                break;
            default:
                mHoder.container.setVisibility(View.VISIBLE);
                mHoder.timeView.setText(R.string.please_update_to_latest_version);
                mHoder.timeView.setVisibility(View.VISIBLE);
        }
    }

}
