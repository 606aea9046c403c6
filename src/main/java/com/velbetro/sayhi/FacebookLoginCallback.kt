/*
 * Turns a Facebook sign-in on the login screen into a server login and acts on the answer.
 * FacebookLoginListener waits for an opened session, fetches the current user with a me-request
 * and sends a type 2 third-party login. Its callback is a FacebookLoginCallback holding the user's
 * id, the MD5 of the access token, the raw token and the user's JSON. The callback dismisses the
 * wait dialog; result 0 then records the registration and finishes the screen, result 160 parks
 * the token and id and opens the new-user screen under request 722 prefilled from the JSON, and
 * any other result shows its code.
 */
package com.velbetro.sayhi

import android.app.Activity
import android.content.Intent

import common.utils.AppUtils

import org.json.JSONObject

internal class FacebookLoginCallback(
    private val p: FirstTimeLoginActivity,
    hostActivity: FirstTimeLoginActivity,
    private val facebookUserId: String?,
    private val token: String?,
    private val userAccessToken: String?,
    private val userInfo: JSONObject
) : ITaskCallback.Stub() {

    private val host: Activity = hostActivity

    /**
     * Only the dismissal is posted to the UI thread; the rest of each branch runs on the thread
     * that delivers the answer.
     */
    override fun notifyTask(i: Int, s: String?) {
        val o = userInfo
        val activity = host
        p.runOnUiThread { ActivityHelper.dismissProgress(activity) }
        if (i == 0) {
            ActivityHelper.onLoginSucceeded(activity, s)
            IMWrap.getInstance()
            AppPrefs.saveFbRegistration(
                host,
                2,
                facebookUserId,
                token,
                ServiceStub.gender,
                s
            )
            p.newUserFlag = false
            p.notifyLoginDone()
        } else if (i == 160) {
            // Result 160 keeps the raw token and id in the companion fields and in tmzp (keys at
            // and fid), where loginWithLocation reads them back when the fields are empty.
            val at = userAccessToken
            FirstTimeLoginActivity.accessToken = at
            val fid = facebookUserId
            FirstTimeLoginActivity.facebookId = fid
            p.saveAccessToken(activity, at)

            activity.getSharedPreferences(
                "tmzp", Activity.MODE_PRIVATE
            ).edit().putString("fid", fid).apply()

            val intentSignupConfirm = Intent(activity, FirstTimeNewUserActivity::class.java)
            intentSignupConfirm.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            intentSignupConfirm.putExtra("chrl.dt", true)
            // A JSON error, for example a missing name, is printed; the extras added so far stay,
            // and the new-user screen still opens.
            try {
                val fname = o.getString("name")
                var fpicUrl: String? = null
                // Set to null when the JSON has no email, so an address from an earlier attempt is
                // not sent with the later login.
                FirstTimeLoginActivity.email = if (o.has("email")) o.getString("email") else null
                if (o.has("picture")) {
                    val data = o.getJSONObject("picture").getJSONObject("data")
                    if (!data.getBoolean("is_silhouette")) {
                        fpicUrl = data.getString("url")
                    }
                }

                if (fname != null) {
                    intentSignupConfirm.putExtra("chrl.dt8", fname)
                }

                if (fpicUrl != null && fpicUrl.isNotEmpty()) {
                    intentSignupConfirm.putExtra(
                        "chrl.dt10",
                        fpicUrl
                    )
                }
                // Any value but "male" gives 1: "female" gives 1 and "male" gives 0.
                if (o.has("gender")) {
                    intentSignupConfirm.putExtra(
                        "chrl.dt11",
                        if (o.getString("gender") != "male") 1 else 0
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            p.startActivityForResult(
                intentSignupConfirm,
                722
            )
        } else {
            AppUtils.showMessage(
                p,
                "facebook login failed:$i"
            )
        }
    }
}

/**
 * The Facebook session's outcome for the login screen: an opened session fetches the user and
 * logs in as type 2; a closed one is a cancelled sign-in and only drops the wait dialog.
 */
internal class FacebookLoginListener(private val activity: FirstTimeLoginActivity) :
    com.facebook.Session.StatusCallback {

    override fun call(session: com.facebook.Session?, state: com.facebook.SessionState?, exception: Exception?) {
        // A null or not-opened session, such as a cancelled sign-in, only drops the wait dialog;
        // the exception argument is never looked at.
        if (session == null || !session.isOpened) {
            ActivityHelper.dismissProgress(activity)
            return
        }
        com.facebook.Request.newMeRequest(session) { user, _ ->
            if (user != null) {
                val at = session.accessToken
                val token = AppUtils.md5(at)
                ActivityHelper.showProgress(R.string.please_wait, activity)
                IMWrap.getInstance().loginThirdParty(
                    2, token, user.id, common.utils.ViewUtils.getDeviceId(activity), at,
                    FacebookLoginCallback(activity, activity, user.id, token, at, user.innerJSONObject),
                    null, 0, TrackingInstant.location, "", user.id, user.name, null, 0L
                )
            }
        }.executeAsync()
    }
}
