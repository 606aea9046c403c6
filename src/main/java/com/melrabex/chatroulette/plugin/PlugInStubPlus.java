/*
 * Receiving end of IPlugInServicePlus in this app. dispatchRequest hands requests to PluginBridge
 * as PlugInStub does. handleAction picks its work from the "com.melrabex.action" string. "getifs"
 * downloads a storage object into a directory on its own thread. "linkContact", "getbdylist" and
 * "setAs" first adopt the caller's session id into BaseRequest.sessionId, then call IMWrap with
 * the callback. "inCtlist" answers at once in the returned Bundle. Other outcomes reach the caller
 * through callback.notifyTask, with 0 and a payload, or -1 and an error message.
 */
package com.melrabex.chatroulette.plugin;

import android.os.Bundle;

import app.ui.widget.BuddyListCallback;
import app.request.BaseRequest;
import app.net.upload.S3Provider;
import app.util.Logger;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlugInStubPlus extends IPlugInServicePlus.Stub {

    private final RouletteService service;

    public PlugInStubPlus(RouletteService rouletteService) {
        this.service = rouletteService;
    }

    public Bundle dispatchRequest(Bundle bundle) {
        return PluginBridge.handleRequest(service, bundle);
    }

    /**
     * Canonicalizes both paths, resolving "." and ".." parts and symlinks, then walks up from
     * file's parent. It returns true only when some ancestor equals base. Example: base /d/x with
     * key "../y/z" resolves to /d/y/z, whose ancestors /d/y, /d and / never match, so the result
     * is false. A file equal to base itself also gives false, since the walk starts at its parent.
     */
    private static boolean isInside(File base, File file) throws IOException {
        final File root = base.getCanonicalFile();
        for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(root)) {
                return true;
            }
        }
        return false;
    }

    public Bundle handleAction(final Bundle bundle, final ITaskCallback callback) {

        try {
            final String action = bundle.getString("com.melrabex.action");
            // The download runs on a new thread so the binder call returns at once; its outcome
            // reaches the caller only through the callback.
            if (action.equals("getifs")) {
                final String bucket = bundle.getString("chrl.dt");//bucket
                final String key = bundle.getString("chrl.dt2"); //key
                final String dir = bundle.getString("chrl.dt3");//file directory
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File f = new File(dir + "/" + key);
                            // A key that would land outside dir is refused before any download;
                            // the IOException goes to the catch below and is reported as -1.
                            if (!isInside(new File(dir + "/"), f)) {
                                throw new IOException("Invalid file path: " + key);
                            }
                            final S3Provider S3P = null;
                            ((AmazonS3Client) S3P.getS3Client()).getObject(new GetObjectRequest(bucket, key), f);
                            // Code 0 with a null message signals a finished download.
                            callback.notifyTask(0, null);
                        } catch (Exception e) {
                            Logger.logError("PlugInStub", "ERROR in get pic", e);
                            // If even the error report fails, that failure is ignored and the
                            // thread ends.
                            try {
                                callback.notifyTask(-1, e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }).start();
            } else if (action.equals("linkContact")) {
                final String sessionId = bundle.getString("chrl.dt");// session id
                if (!IMWrap.getInstance().isLoggedIn()) {
                    // consider that the main app is sending me the sessionId
                    BaseRequest.sessionId = sessionId;
                }
                // Together with the check above, this leaves BaseRequest.sessionId equal to the id
                // sent in chrl.dt; a missing id throws here and is reported as -1 by the outer
                // catch.
                if (!sessionId.equals(BaseRequest.sessionId)) {
                    // session is different somehow so use the one sent from the main app
                    BaseRequest.sessionId = sessionId;
                }
                final String jsonString = bundle.getString("chrl.dt2");// buddy in json
                // The one buddy goes in a list because updateBuddyInteraction takes a list; the
                // callback is passed along, so IMWrap does any reporting.
                final Buddy s = Buddy.fromJson(new JSONObject(jsonString));
                final ArrayList<Buddy> list = new ArrayList<Buddy>();
                list.add(s);
                IMWrap.getInstance().updateBuddyInteraction(service, list, callback);
            } else if (action.equals("getbdylist")) {
                final String sessionId = bundle.getString("chrl.dt");// session id
                if (!IMWrap.getInstance().isLoggedIn()) {
                    // consider that the main app is sending me the sessionId
                    BaseRequest.sessionId = sessionId;
                }
                if (!sessionId.equals(BaseRequest.sessionId)) {
                    // session is different somehow so use the one sent from the main app
                    BaseRequest.sessionId = sessionId;
                }

                final String[] ids = bundle.getStringArray("chrl.dt2");// buddy ids

                // convert to list
                final ArrayList<String> all = new ArrayList<String>();
                // A missing id array throws here and is reported as -1.
                for (String id : ids) {
                    all.add(id);
                }
                IMWrap.getInstance().fetchBuddyList(service, all, new BuddyListCallback() {
                    @Override
                    public void onBuddyListLoaded(int code, List<Buddy> list) {
                        try {
                            // Each loaded buddy becomes one JSON object, and buddies whose toJson
                            // gives null are skipped: 3 buddies with one null send an array of 2.
                            // The array string goes out with code 0.
                            final int count = list.size();
                            final JSONArray array = new JSONArray();
                            for (int i = 0; i < count; ++i) {
                                final Buddy buddy = list.get(i);
                                final JSONObject jo = buddy.toJson();
                                if (jo != null) {
                                    array.put(jo);
                                }
                            }

                            callback.notifyTask(0, array.toString());
                        } catch (Exception e) {
                            // An error here is only printed, and the caller gets no notifyTask.
                            e.printStackTrace();
                        }
                    }
                }, true);
            } else if (action.equals("inCtlist")) {
                // The only action that answers in the returned Bundle: chrl.dt holds whether the
                // buddy in chrl.dt2 is recent-marked, and the callback is not used.
                final String buddyId = bundle.getString("chrl.dt2");// buddy
                final boolean isMarked = ActivityHelper.isRecentMarked(service, buddyId);
                final Bundle bb = new Bundle();
                bb.putBoolean("chrl.dt", isMarked);
                return bb;
            } else if (action.equals("setAs")) {
                final String sessionId = bundle.getString("chrl.dt");// session id
                if (!IMWrap.getInstance().isLoggedIn()) {
                    // consider that the main app is sending me the sessionId
                    BaseRequest.sessionId = sessionId;
                }
                if (!sessionId.equals(BaseRequest.sessionId)) {
                    // session is different somehow so use the one sent from the main app
                    BaseRequest.sessionId = sessionId;
                }

                final String pid = bundle.getString("chrl.dt2");
                final String gid = bundle.getString("chrl.dt3");
                // The pid and gid go to fetchGroupPrivilege along with the callback, which carries
                // any result.
                IMWrap.getInstance().fetchGroupPrivilege(service, pid, gid, true, callback);
            }
        } catch (Exception e) {
            // Any exception thrown before the action hands off, such as a missing action string,
            // reaches the caller as -1 with its message; a failure of that report is ignored.
            e.printStackTrace();
            try {
                callback.notifyTask(-1, e.getMessage());
            } catch (Exception ignored) {
            }
        }

        // Every action except inCtlist, and any unknown action, returns null here, so the Stub
        // writes presence flag 0.
        return null;
    }

}
