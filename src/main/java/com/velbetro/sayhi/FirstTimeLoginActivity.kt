/*
 * Runs the first login screen: password login by email or phone, Facebook, Google, Twitter and
 * TikTok sign-in, and a phone password reset. Third-party paths send IMWrap.loginThirdParty with
 * an MD5 of the provider token. A result of 160 opens FirstTimeNewUserActivity, whose answer in
 * onActivityResult fills the pending fields and resends the login through loginWithLocation once a
 * location is known. Provider ids and tokens travel through companion fields and the tmzp
 * preferences. A broadcast receiver and an EventBus subscriber, live from onStart to onStop, bring
 * server errors and TikTok results. Success ends in finishWithResult.
 */
package com.velbetro.sayhi

import app.adapter.CountryListAdapter as CountryAdapter
import common.customview.CustomAlertBuilder
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.melrabex.chatroulette.structs.MyLocation
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.CancellationTokenSource
import androidx.credentials.CredentialManager
import com.google.firebase.auth.FirebaseAuth
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import com.ui.AuthEvent as AppEvent
import com.velbetro.sayhi.chatroom.ShowWrap
import com.velbetro.sayhi.profile.SafetyTipsActivity

import common.utils.AppUtils
import common.utils.DensityUtils
import common.utils.ViewUtils as DeviceIdUtils
import common.utils.LocationHelper
import common.utils.LocationUpdater
import common.utils.MediaUtils
import common.utils.PermissionHelper
import common.utils.PhoneVerifier
import common.utils.svg.IntroView

import app.util.UrlBuilder
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import ui.DeviceInfo
import ui.ViewHelper

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The activity is its own click listener, so every button wired in onCreate ends in onClick and is
 * told apart there by view id.
 */
class FirstTimeLoginActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Set by the Google button from the credential it receives; the type 4 branch of
         * loginWithLocation reads it and falls back to the gid preference when it is null.
         */
        internal var googleIdInfo: GoogleIdInfo? = null
        /**
         * Raw provider token for the login in progress, kept static so FacebookLoginCallback and
         * TwitterLoginListener can set it. It is cleared when the new-user screen is cancelled for
         * requests 722, 723 or 726, and reloaded from the at preference when null.
         */
        internal var accessToken: String? = null
        /**
         * Holds the provider user id for types 2 and 8 alike; when empty, loginWithLocation fills
         * it from the Facebook profile (type 2 only) or from the fid preference.
         */
        internal var facebookId: String? = null
        /**
         * Email taken from the Facebook user JSON and sent with the type 2 login; null when the
         * JSON had none.
         */
        internal var email: String? = null
        const val SUCCESS_CODE = 0
    }

    /**
     * Cleared in onPause and set again in onResumeFragments; the receiver shows login-error toasts
     * only while it is true, but dismisses the wait dialog either way.
     */
    internal var resumed: Boolean = true

    /**
     * The three pending fields hold the new-user screen's answer (extras chrl.dt, chrl.dt2 and
     * chrl.dt4) and are passed to every loginThirdParty call in loginWithLocation; before that
     * answer they are an empty name, 0 and 0L.
     */
    private var pendingUsername: String? = ""

    private var pendingType: Int = 0

    private var pendingTimestamp: Long = 0L

    /**
     * Decides whether finishWithResult adds the chrl.dt2 extra; the callbacks in loginWithLocation
     * set it after a sign-up, and FacebookLoginCallback clears it for an existing account.
     */
    internal var newUserFlag: Boolean = false

    /**
     * Created in onCreate before the permission request; requestLocationPermission dereferences it
     * with !!.
     */
    private var permissionHelper: PermissionHelper? = null

    /**
     * Set in onCreate before the decor view post that starts the saved-password lookup, so the
     * lookup always finds it initialised.
     */
    private lateinit var credentialHelper: CredentialHelper

    /**
     * Created at the end of onCreate and released in onDestroy; the Facebook button starts its
     * session through it.
     */
    private var dialogs: ActivityHelper.FacebookLoginHelper? = null

    private val cancellationSource = CancellationTokenSource()

    /**
     * Becomes true once a location has been saved; the password login button schedules
     * useLastLocation only while it is false.
     */
    private var locationFetched: Boolean = false

    /**
     * Built lazily the first time a numeric id is typed or submitted; the phone login reads the
     * dialling prefix from it and treats a null adapter as a request to build it first.
     */
    private var countryAdapter: CountryAdapter? = null

    // set once the saved credential lookup has been started
    private var googleInProgress: Boolean = false

    /**
     * Receives fused location updates while they are registered; each non-null fix is saved off
     * the main thread through onLocationReceived. It is registered from onResume and the
     * permission callback and removed in onPause.
     */
    private val locationCallback =
        object : com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation
                if (location != null) {
                    AppConfig.executor.execute { onLocationReceived(MyLocation(location.latitude, location.longitude, "", "", "")) }
                }
            }
        }

    /**
     * chrl.aem carries a login error code in the chrl.dt extra, chrl.acsm a message to show in the
     * same extra, and ac.l.s a finished login; anything else is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val a: String
            val isLoginError: Boolean
            try {
                // An intent without an action throws on !!, is printed and is dropped before any
                // handling.
                a = intent.action!!
                isLoginError = a == "chrl.aem"
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            val activity: FirstTimeLoginActivity = this@FirstTimeLoginActivity
            try {
                if (isLoginError) {
                    if (activity.resumed) {
                        val result = intent.getIntExtra("chrl.dt", -1)
                        // 404 shows the update toast, opens the store and closes the screen; 160
                        // and 119 map to fixed toasts; any other code (or -1 when the extra is
                        // missing) is shown from the intent itself.
                        if (result == 404) {
                            AppUtils.showToast(
                                R.string.please_update_to_latest_version,
                                activity
                            )
                            ActivityHelper.openMarket(activity)
                            activity.finish()
                        } else if (result == 160) {
                            AppUtils.showToast(R.string.error_no_user_found, activity)
                        } else if (result == 119) {
                            AppUtils.showToast(
                                R.string.invalid_username_password,
                                activity
                            )
                        } else {
                            com.velbetro.sayhi.chatview.ViewHelper.showErrorFromIntent(activity, intent)
                        }
                    }
                    // Reached for every login error whether or not the screen is resumed, so the
                    // wait dialog goes away even when no toast is shown.
                    ActivityHelper.dismissProgress(activity)
                    return
                }
                if (a == "chrl.acsm") {
                    AppUtils.showMessage(
                        activity,
                        intent.getStringExtra("chrl.dt")
                    )
                    return
                }
                // A finished login closes the screen through notifyLoginDone, with newUserFlag
                // left as it is.
                if (a == "ac.l.s") {
                    ActivityHelper.dismissProgress(activity)
                    activity.notifyLoginDone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exactly the three actions the receiver tells apart; onStart registers it as not exported, so
     * broadcasts from other apps are not delivered.
     */
    private val intentFilter: IntentFilter = IntentFilter().apply {
        addAction("chrl.aem")
        addAction("chrl.acsm")
        addAction("ac.l.s")
    }

    /**
     * Writes the raw token under at in tmzp; loginWithLocation reads it back and removes it
     * whenever the static accessToken is null.
     */
    internal fun saveAccessToken(context: Activity, s: String?) {
        context.getSharedPreferences("tmzp", MODE_PRIVATE).edit().putString("at", s).apply()
    }

    /**
     * Safe to call from any thread here because the finish is posted to the UI thread; the service
     * callbacks rely on that.
     */
    internal fun notifyLoginDone() {
        runOnUiThread { finishWithResult() }
    }

    /**
     * The flag makes the saved-password lookup start at most once per screen instance, although it
     * is called after the first layout and again from the permission callback. The Google button
     * sets the same flag, which keeps the lookup from starting afterwards.
     */
    internal fun requestCredentialIfNeeded() {
        if (!googleInProgress) {
            googleInProgress = true
            // A saved password comes back as an array of user name and password and is logged in
            // by handleCredentialResult.
            credentialHelper.requestCredential { result, extra -> handleCredentialResult(result, extra) }
        }
    }

    /**
     * Resends a third-party login with a location and the pending sign-up fields. The type picks
     * the id: 2 and 8 use facebookId (type 2 first tries the Facebook profile), 4 uses
     * googleIdInfo or the gid preference, and any other type the active Twitter session. Each
     * branch shows the wait dialog, saves the location and, on result 0, records the registration
     * as a new user; any other result gives a retry toast.
     */
    private fun loginWithLocation(location: MyLocation, accountType: Int) {
        // The stored token is consumed: the at key is removed right after reading, so it serves
        // this one attempt only.
        if (accessToken == null) {
            val sharedPreferences = getSharedPreferences("tmzp", MODE_PRIVATE)
            val tmpaccessToken = sharedPreferences.getString("at", "")
            sharedPreferences.edit().remove("at").apply()
            accessToken = tmpaccessToken
        }
        // As on the first attempt, the server gets the MD5 of the raw token as the login token and
        // the raw token itself further along.
        val token = AppUtils.md5(accessToken)

        if (accountType == 2) {
            // Facebook
            ActivityHelper.showProgress(
                R.string.please_wait,
                this
            )
            AppPrefs.saveLocation(this, location)
            // A missing id is filled from the current Facebook profile before the fid preference
            // is tried.
            val profile: Profile? = Profile.getCurrentProfile()
            if (facebookId.isNullOrEmpty() && profile != null) {
                facebookId = profile.id
            }

            // With neither a profile id nor a stored fid the method returns without sending any
            // login.
            if (facebookId.isNullOrEmpty()) {
                val sharedPreferences = getSharedPreferences("tmzp", MODE_PRIVATE)
                val tmpfacebookId = sharedPreferences.getString("fid", "")
                sharedPreferences.edit().remove("fid").apply()
                facebookId = tmpfacebookId
                if (tmpfacebookId.isNullOrEmpty()) {
                    return
                }
            }

            // Without a profile the picture, id and name go out as empty strings; with one, the
            // picture URI is requested at 200 by 200.
            val fpicUrl: String
            val fid: String
            val fname: String
            if (profile == null) {
                fpicUrl = ""
                fid = ""
                fname = ""
            } else {
                fpicUrl = profile.getProfilePictureUri(200, 200).toString()
                fname = profile.name
                fid = profile.id
            }

            // facebookId is a static field read again inside the callback, so the registration
            // records whatever it holds when the server answers.
            IMWrap.getInstance().loginThirdParty(
                accountType,
                token,
                facebookId,
                DeviceIdUtils.getDeviceId(this),
                accessToken,
                object : ITaskCallback.Stub() {
                    override fun notifyTask(result: Int, msg: String?) {
                        val activity: Activity = this@FirstTimeLoginActivity
                        try {
                            if (result == 0) {
                                ActivityHelper.onLoginSucceeded(activity, msg)
                                IMWrap.getInstance()
                                AppPrefs.saveFbRegistration(
                                    activity,
                                    accountType,
                                    facebookId,
                                    token,
                                    ServiceStub.gender,
                                    msg
                                )
                                // A login sent from this method follows the new-user screen, so
                                // the result carries the new-user extra.
                                newUserFlag = true
                                notifyLoginDone()
                            } else {
                                // Every non-zero code, 160 included, ends with the dialog
                                // dismissed and a retry toast.
                                runOnUiThread {
                                    ActivityHelper.dismissProgress(activity)
                                    AppUtils.showToast(R.string.error_try_later, activity)
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                            e.printStackTrace()
                        }
                    }
                },
                pendingUsername,
                pendingType,
                location,
                fpicUrl,
                fid,
                fname,
                email,
                pendingTimestamp
            )
        } else if (accountType == 4) {
            // Google
            val googleId: String?
            val info = googleIdInfo
            // Without googleIdInfo the id comes from the gid preference, which is read once and
            // removed; an empty value shows a retry toast and stops before the wait dialog
            // appears.
            if (info == null) {
                val sharedPreferences = getSharedPreferences("tmzp", MODE_PRIVATE)
                googleId = sharedPreferences.getString("gid", "")
                sharedPreferences.edit().remove("gid").apply()
                if (googleId.isNullOrEmpty()) {
                    AppUtils.showToast(R.string.error_try_later, this)
                    return
                }
            } else {
                // The id is the subject claim parsed from the Google ID token.
                googleId = info.userId
            }

            ActivityHelper.showProgress(
                R.string.please_wait,
                this
            )
            AppPrefs.saveLocation(this, location)

            val callback = object : ITaskCallback.Stub() {
                override fun notifyTask(r: Int, msg: String?) {
                    val activity: Activity = this@FirstTimeLoginActivity
                    try {
                        if (r == 0) {
                            ActivityHelper.onLoginSucceeded(activity, msg)
                            IMWrap.getInstance()
                            AppPrefs.saveFbRegistration(
                                activity,
                                accountType,
                                googleId,
                                token,
                                ServiceStub.gender,
                                msg
                            )
                            newUserFlag = true
                            notifyLoginDone()
                        } else {
                            runOnUiThread {
                                ActivityHelper.dismissProgress(activity)
                                AppUtils.showToast(R.string.error_try_later, activity)
                            }
                        }
                    } catch (e: Exception) {
                        e.message
                        e.printStackTrace()
                    }
                }
            }
            // The display name fills both name fields and the credential's email goes along; with
            // no info they are sent as empty strings and null.
            val latestInfo = googleIdInfo
            IMWrap.getInstance().loginThirdParty(
                accountType,
                token,
                googleId,
                DeviceIdUtils.getDeviceId(this),
                accessToken,
                callback,
                pendingUsername,
                pendingType,
                location,
                "",
                latestInfo?.displayName ?: "",
                latestInfo?.displayName ?: "",
                latestInfo?.email,
                pendingTimestamp
            )
        } else if (accountType == 8) {
            // TikTok
            if (facebookId.isNullOrEmpty()) {
                // Type 8 has no profile to fall back on: the id must already be in facebookId or
                // in the fid preference, which onMessageEvent writes on result 160.
                val sharedPreferences = getSharedPreferences("tmzp", MODE_PRIVATE)
                val tmpfacebookId = sharedPreferences.getString("fid", "")
                sharedPreferences.edit().remove("fid").apply()
                facebookId = tmpfacebookId
                if (tmpfacebookId.isNullOrEmpty()) {
                    return
                }
            }
            // ff pins the id, so the registration in the callback stores the value that was sent
            // even if facebookId changes meanwhile.
            val ff = facebookId
            ActivityHelper.showProgress(
                R.string.please_wait,
                this
            )
            AppPrefs.saveLocation(this, location)

            IMWrap.getInstance().loginThirdParty(
                accountType,
                token,
                ff,
                DeviceIdUtils.getDeviceId(this),
                accessToken,
                object : ITaskCallback.Stub() {
                    override fun notifyTask(r: Int, msg: String?) {
                        val activity: Activity = this@FirstTimeLoginActivity
                        try {
                            if (r == 0) {
                                ActivityHelper.onLoginSucceeded(activity, msg)
                                IMWrap.getInstance()
                                AppPrefs.saveFbRegistration(
                                    activity,
                                    accountType,
                                    ff,
                                    token,
                                    ServiceStub.gender,
                                    msg
                                )
                                newUserFlag = true
                                notifyLoginDone()
                            } else {
                                runOnUiThread {
                                    ActivityHelper.dismissProgress(activity)
                                    AppUtils.showToast(R.string.error_try_later, activity)
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                            e.printStackTrace()
                        }
                    }
                },
                pendingUsername,
                pendingType,
                location,
                "",
                "",
                "",
                null,
                pendingTimestamp
            )
        } else {
            // Twitter
            val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession? ?: return
            // Reached only with an active Twitter session; its numeric user id becomes the login
            // id, and its user name fills both name fields.
            ActivityHelper.showProgress(
                R.string.please_wait,
                this
            )
            AppPrefs.saveLocation(this, location)
            val userId = session.userId.toString()

            IMWrap.getInstance().loginThirdParty(
                accountType,
                token,
                userId,
                DeviceIdUtils.getDeviceId(this),
                accessToken,
                object : ITaskCallback.Stub() {
                    override fun notifyTask(r: Int, msg: String?) {
                        val activity: Activity = this@FirstTimeLoginActivity
                        try {
                            if (r == 0) {
                                ActivityHelper.onLoginSucceeded(activity, msg)
                                IMWrap.getInstance()
                                AppPrefs.saveFbRegistration(
                                    activity,
                                    accountType,
                                    userId,
                                    token,
                                    ServiceStub.gender,
                                    msg
                                )
                                newUserFlag = true
                                notifyLoginDone()
                            } else {
                                runOnUiThread {
                                    ActivityHelper.dismissProgress(activity)
                                    AppUtils.showToast(R.string.error_try_later, activity)
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                            e.printStackTrace()
                        }
                    }
                },
                pendingUsername,
                pendingType,
                location,
                "https://api.twitter.com/1.1/account/verify_credentials.json",
                session.userName, session.userName,
                null,
                pendingTimestamp
            )
        }
    }

    /**
     * The whole sign-in runs inside PhoneVerifier.runSignIn, and the flag is passed through as is;
     * the outcome goes to onEmailSignInResult.
     */
    internal fun startAccountLogin(loginAfterVerification: Boolean) {
        PhoneVerifier.runSignIn {
            PhoneVerifier.loginWithCurrentUser(this, loginAfterVerification) { result, extra ->
                onEmailSignInResult(result, extra)
            }
        }
    }

    /**
     * Used from location and executor callbacks: any exception from loginWithLocation is printed
     * there instead of reaching the caller's thread.
     */
    private fun loginAfterLocation(location: MyLocation, accountType: Int) {
        try {
            loginWithLocation(location, accountType)
        } catch (e: Exception) {
            e.message
            e.printStackTrace()
        }
    }

    /**
     * 0 shows an invalid toast. 1451 compares msg with PhoneVerifier's stored sign-in email: a
     * match starts the login again with verification, and anything else sends a sign-in link to
     * msg. An IllegalStateException from that step also falls back to sending the link; other
     * codes show a retry toast.
     */
    private fun onEmailSignInResult(r: Int, msg: Any?) {
        if (r == 0) {
            AppUtils.showLongToast(R.string.error_invalid, this)
        } else if (r == 1451) {
            try {
                if (msg == PhoneVerifier.getSignInEmail()) {
                    startAccountLogin(true)
                } else {
                    PhoneVerifier.sendSignInLink(
                        this,
                        msg as String,
                        ""
                    )
                }
            } catch (ex: IllegalStateException) {
                PhoneVerifier.sendSignInLink(
                    this,
                    msg as String,
                    ""
                )
            }
        } else {
            AppUtils.showLongToast(R.string.error_try_later, this)
        }
    }

    /**
     * Only result 0 with an array is used; element 0 is the user name and element 1 the password,
     * the shape CredentialCallback builds for a password credential. LoginCallback then picks an
     * email or phone login by whether the name contains @.
     */
    private fun handleCredentialResult(
        p1: Int,
        extra: Any?
    ) {
        if (p1 == 0 && extra is Array<*>) {
            val username = extra[0] as String
            val password = extra[1] as String
            try {
                LoginCallback(
                    username,
                    password
                ).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * chrl.dt is always true and chrl.dt2 is added only for a new user; setResult must come before
     * finish for the caller to receive the intent.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("chrl.dt", true)
        if (newUserFlag) {
            intent.putExtra("chrl.dt2", true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Acts only when focus leaves the field (hasFocus false) and the text is not blank. An email
     * hides the country spinner, a numeric id shows it and builds its adapter once, and any other
     * text hides it and puts an error icon on the field.
     */
    private fun validateUsernameInput(
        et: EditText, hasFocus: Boolean
    ) {
        // Trims every char up to and including space, so tabs and line breaks count as blank too.
        val trimmed: String = et.text.toString().trim { it <= ' ' }
        if (trimmed.isEmpty() || hasFocus) return

        when {
            AppUtils.isValidEmail(trimmed) -> {
                findViewById<View>(R.id.sp_country_list)!!.visibility = View.GONE
            }
            AppUtils.isValidNumericId(trimmed) -> {
                val sp = findViewById<Spinner>(R.id.sp_country_list)!!
                sp.visibility = View.VISIBLE
                if (countryAdapter == null) {
                    countryAdapter = CountryAdapter(this)
                    sp.adapter = countryAdapter
                    countryAdapter!!.selectLocationCountry(sp)
                }
            }
            else -> {
                findViewById<View>(R.id.sp_country_list)!!.visibility = View.GONE
                // setError with an icon needs the drawable's bounds set first, here to its
                // intrinsic size, or the icon is not drawn at a usable size.
                val drawable = resources.getDrawable(R.drawable.warning)
                drawable.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                et.setError(getString(R.string.error_invalid_username), drawable)
            }
        }
    }

    /**
     * Runs on the TrackingInstant executor after a login tap. A known tracked location is saved at
     * once; otherwise LocationHelper is asked, and its answer goes through onLocationReceived.
     */
    private fun useLastLocation() {
        try {
            val i = TrackingInstant.location
            if (i != null && !i.isUnknown()) {
                AppPrefs.saveLocation(this, i)
                locationFetched = true
            } else {
                LocationHelper.requestLocation(this) { _, value -> onLocationReceived(value) }
            }
        } catch (ex: Exception) {
            ex.message
            ex.printStackTrace()
        }
    }

    /**
     * Result of handling an email sign-in link from the launch intent: 0 continues into the login
     * with verification, 159 reports an invalid link, and any other code shows a retry toast.
     */
    private fun handleVerifyError(p1: Int) {
        if (p1 == 0) {
            startAccountLogin(true)
        } else if (p1 == 159) {
            AppUtils.showToast(
                R.string.error_email_verification_invalid_link,
                this
            )
        } else {
            AppUtils.showToast(R.string.error_try_later, this)
        }
    }

    /**
     * 107 is the request code the permission callback in onCreate checks for; the helper must
     * already exist when this runs.
     */
    private fun requestLocationPermission(callback: PermissionHelper.Callback) {
        permissionHelper!!.request("android.permission.ACCESS_COARSE_LOCATION", 107, callback)
    }

    /**
     * Anything but a MyLocation, null included, is ignored and leaves locationFetched unchanged.
     */
    private fun onLocationReceived(value: Any?) {
        if (value != null && value is MyLocation) {
            AppPrefs.saveLocation(this, value)
            locationFetched = true
        }
    }

    /**
     * Slides a view up by 240 dp over 600 ms after delay ms; a null view is skipped, so optional
     * buttons that failed to inflate need no check at the call site.
     */
    fun animateViewIn(delay: Long, v: View?) {
        if (v == null) {
            return
        }
        val animator =
            ObjectAnimator.ofFloat(
                v, "translationY", 0.0f, -DensityUtils.dpToPx(240, this).toFloat()
            )
        animator.duration = 600

        animator.startDelay = delay
        animator.start()
    }

    /**
     * Set before the fragments resume, so login-error broadcasts arriving from now on show their
     * toasts again.
     */
    override fun onResumeFragments() {
        resumed = true
        super.onResumeFragments()
    }

    /**
     * Routes every returned request. The Twitter button first sees each result; 101 is the
     * Firebase verification; 722, 723, 731 and 726 are the new-user screen for types 2, 4, 8 and
     * 5; 721, 724, 725 and 732 return a manually picked location; any other code goes to the
     * permission helper.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // Pass the activity result to the login button.
        try {
            // A null view, when the Twitter stub has not been inflated yet, is skipped; other
            // failures are printed.
            val twitterButton = findViewById<View>(R.id.bt_login_twitter)
            if (twitterButton != null) {
                (twitterButton as TwitterLoginButton).onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This local hides the companion accessToken; it only holds the Firebase uid for request
        // 101, which is why the companion field is written by its full name below.
        var accessToken: String? = null
        if (resultCode == RESULT_CANCELED &&
            (requestCode == 722
                    || requestCode == 723
                    || requestCode == 726)
        ) {
            // Cancelling the new-user screen drops the static token, so a later loginWithLocation
            // reads it again from tmzp.
            FirstTimeLoginActivity.accessToken = null
        }

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Reports 2 for success and 1 otherwise to PhoneVerifier; the account login starts
                // only when Firebase has a signed-in user with a non-empty uid.
                PhoneVerifier.reportResult(2, this)
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    accessToken = user.uid
                }
            } else {
                PhoneVerifier.reportResult(1, this)
            }

            if (!TextUtils.isEmpty(accessToken)) {
                startAccountLogin(false)
            }
        } else if (requestCode != 721 &&
            requestCode != 724 &&
            requestCode != 725 &&
            requestCode != 732
        ) {
            // results of the new user screen: 722 Facebook, 723 Google, 731 TikTok, 726 Twitter
            if (requestCode == 722) {
                // RESULT_OK means the new-user screen completed the account itself; result 1
                // carries the chosen name, type and timestamp, and the login is resent once a
                // location is known.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK)
                    runOnUiThread { finishWithResult() }
                } else if (resultCode == 1) {
                    pendingUsername = data!!.getStringExtra("chrl.dt")
                    pendingType = data.getIntExtra("chrl.dt2", 0)
                    pendingTimestamp = data.getLongExtra("chrl.dt4", 0L)
                    val location = TrackingInstant.location
                    // Without a known location the login waits for LocationHelper; an answer that
                    // is not a MyLocation drops the attempt with the screen left open.
                    if ((location == null) || location.isUnknown()) {
                        LocationHelper.requestLocation(this) { _, value ->
                            if (value is MyLocation) loginAfterLocation(value, 2)
                        }
                        return
                    }
                    ActivityHelper.showProgress(
                        R.string.please_wait,
                        this
                    )
                    loginWithLocation(location, 2)
                }
            } else if (requestCode == 723) {
                if (resultCode == RESULT_OK) {
                    runOnUiThread { finishWithResult() }
                } else if (resultCode == 1) {
                    // Same handling as request 722, resending as type 4.
                    pendingUsername = data!!.getStringExtra("chrl.dt")
                    pendingType = data.getIntExtra("chrl.dt2", 0)
                    pendingTimestamp = data.getLongExtra("chrl.dt4", 0L)
                    val location = TrackingInstant.location
                    if (location == null || location.isUnknown()) {
                        LocationHelper.requestLocation(this) { _, value ->
                            if (value is MyLocation) loginAfterLocation(value, 4)
                        }
                        return
                    }
                    ActivityHelper.showProgress(
                        R.string.please_wait,
                        this
                    )
                    loginWithLocation(location, 4)
                }
            } else if (requestCode == 731) {
                if (resultCode == RESULT_OK) {
                    runOnUiThread { finishWithResult() }
                } else if (resultCode == 1) {
                    // Same handling as request 722, resending as type 8, the TikTok type.
                    pendingUsername = data!!.getStringExtra("chrl.dt")
                    pendingType = data.getIntExtra("chrl.dt2", 0)
                    pendingTimestamp = data.getLongExtra("chrl.dt4", 0L)

                    val location = TrackingInstant.location
                    if (location == null || location.isUnknown()) {
                        LocationHelper.requestLocation(this) { _, value ->
                            if (value is MyLocation) loginAfterLocation(value, 8)
                        }
                        return
                    }
                    ActivityHelper.showProgress(R.string.please_wait, this)
                    loginWithLocation(location, 8)
                }
            } else if (requestCode == 726) {
                if (resultCode == RESULT_OK) {
                    runOnUiThread { finishWithResult() }
                } else if (resultCode == 1) {
                    // Same handling as request 722, resending as type 5, the Twitter type.
                    pendingUsername = data!!.getStringExtra("chrl.dt")
                    pendingType = data.getIntExtra("chrl.dt2", 0)
                    pendingTimestamp = data.getLongExtra("chrl.dt4", 0L)

                    val location = TrackingInstant.location
                    if ((location == null) || location.isUnknown()) {
                        LocationHelper.requestLocation(this) { _, value ->
                            if (value is MyLocation) loginAfterLocation(value, 5)
                        }
                        return
                    }
                    ActivityHelper.showProgress(
                        R.string.please_wait,
                        this
                    )
                    loginWithLocation(location, 5)
                }
            } else {
                permissionHelper?.handleActivityResult(requestCode)
            }
        } else {
            // location picked manually for a third party login
            val type: Int = when (requestCode) {
                721 -> 2
                724 -> 4
                732 -> 8
                else -> 5
            }

            // A missing latitude or longitude defaults to -1.0. The login runs on the shared
            // executor while the wait dialog shows; a cancelled or empty result closes the screen.
            if (resultCode == RESULT_OK && data != null) {
                val latitude = data.getDoubleExtra("chrl.dt", -1.0)
                val longitude = data.getDoubleExtra("chrl.dt2", -1.0)

                AppConfig.executor.execute {
                    loginAfterLocation(MyLocation(latitude, longitude, "", "", ""), type)
                }
                ActivityHelper.showProgress(
                    R.string.please_wait,
                    this
                )
            } else {
                finish()
            }
        }
    }

    /**
     * Each login button checks the network first, so an offline tap only shows a toast and starts
     * nothing.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.bt_forget_password) {
            val builder = CustomAlertBuilder(1, this)
            builder.applyDefaultStyle()
            builder.setIcon(R.drawable.img_edit_big)
            builder.setMessage(R.string.title_account_type)
            // The dialog offers two reset routes: the positive button opens ForgetPasswordDialog
            // for a phone number, and the negative one starts email verification through
            // PhoneVerifier.
            builder.setTitle(R.string.forget_password)
            // The buttons are attached before show(): this builder's dialog takes no buttons
            // added later. Their handlers dismiss the dialog they are given.
            builder.setPositiveButton(R.string.mobile_number_hint) { alertDialog, _ ->
                alertDialog.dismiss()
                ForgetPasswordDialog(
                    this
                ).show()
            }//phone
            builder.setNegativeButton(R.string.email) { alertDialog, _ ->
                alertDialog.dismiss()
                PhoneVerifier.startVerification(this, null)
            }//email
            builder.show()
        } else if (id == R.id.bt_login_facebook) {
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(R.string.error_network_not_available, this)
                return
            }
            // dialogs is created at the end of onCreate, and clicks are only handled after
            // onCreate returns; the session outcome goes to FacebookLoginListener.
            dialogs!!.login(FacebookLoginListener(this))
        } else if (id == R.id.bt_login) {
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(R.string.error_network_not_available, this)
                return
            }
            val username =
                UrlBuilder.textOf(findViewById<EditText>(R.id.et_username)!!)
                    .lowercase(Locale.ENGLISH)
            val password = findViewById<EditText>(R.id.et_password)!!.text.toString()
            if (username.isNotEmpty() && password.isNotEmpty()) {
                // An email logs in directly with no callback passed here, unlike the phone path,
                // which hands its answer to LoginCallback.
                if (AppUtils.isValidEmail(username)) {
                    ActivityHelper.showProgress(
                        R.string.please_wait,
                        this
                    )
                    IMWrap.getInstance()
                        .login(
                            this, true,
                            password,
                            username, true,
                            DeviceIdUtils.getDeviceId(
                                applicationContext
                            )
                        )
                } else if (AppUtils.isValidNumericId(username)) {
                    // A numeric id needs the country prefix: when no adapter exists yet, the tap
                    // only builds and fills the spinner and returns, and the next tap logs in.
                    val adapter = countryAdapter
                    if (adapter == null) {
                        val sp = findViewById<Spinner>(R.id.sp_country_list)!!
                        if (countryAdapter != null) {
                            return
                        }
                        countryAdapter = CountryAdapter(this)
                        sp.adapter = countryAdapter
                        countryAdapter!!.selectLocationCountry(sp)
                        return
                    }
                    ActivityHelper.showProgress(
                        R.string.please_wait,
                        this
                    )
                    // The full number is the adapter's value for the selected row followed by the
                    // typed id; LoginCallback gets the same string, so it picks type 3 since it
                    // has no @.
                    val phone = adapter.getCountryName(
                        findViewById<Spinner>(R.id.sp_country_list)!!.selectedItemPosition
                    ) + username
                    IMWrap.getInstance().loginPhone(
                        password,
                        phone,
                        DeviceIdUtils.getDeviceId(
                            applicationContext
                        ),
                        LoginCallback(phone, password)
                    )
                } else {
                    // Input that is neither an email nor a numeric id shakes the button instead of
                    // showing a message.
                    val an = AnimationUtils.loadAnimation(this, R.anim.shake)
                    v.startAnimation(an)
                }
            } else {
                val an = AnimationUtils.loadAnimation(this, R.anim.shake)
                v.startAnimation(an)
            }
            // Runs after every tap, valid or not, to fetch a location for later logins while none
            // has been saved.
            if (!locationFetched) {
                TrackingInstant.executor.execute { useLastLocation() }
            }
        } else if (id == R.id.bt_login_google) {
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(R.string.error_network_not_available, this)
                return
            }

            // Set before the Play services check, so requestCredentialIfNeeded no longer starts
            // the saved-password lookup on this instance, even if the check below fails.
            googleInProgress = true

            val googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
            // For any code but SUCCESS, either the resolution dialog is shown with request code
            // 777 or the error text is displayed.
            if (resultCode != ConnectionResult.SUCCESS) {
                // showErrorDialogFragment returns false when it cannot show a dialog; that case
                // falls through to the error text as well.
                try {
                    // Play services missing, outdated, disabled or invalid can be resolved by the user
                    if (resultCode != ConnectionResult.SERVICE_MISSING &&
                        resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED &&
                        resultCode != ConnectionResult.SERVICE_DISABLED &&
                        resultCode != ConnectionResult.SERVICE_INVALID ||
                        !googleApiAvailability.showErrorDialogFragment(this, resultCode, 777, null)
                    ) {
                        AppUtils.showMessage(
                            this,
                            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(
                                resultCode
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            val googleIdOption = com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build()
            val requestBuilder = androidx.credentials.GetCredentialRequest.Builder()
            requestBuilder.addCredentialOption(googleIdOption)
            val request: androidx.credentials.GetCredentialRequest = requestBuilder.build()

            // The answer comes on the main executor; only result 0 with a Google ID token
            // credential is used, and errors, delivered as result 1, are dropped here.
            CredentialManager.create(this).getCredentialAsync(
                this, request, CancellationSignal(), ContextCompat.getMainExecutor(this),
                CredentialCallback { result, extra ->
                    if (result == 0 && extra is GoogleIdTokenCredential) {
                        try {
                            // GoogleIdInfo parses the token and throws on a malformed one; the
                            // catch then abandons the login.
                            googleIdInfo = GoogleIdInfo(extra)
                            val location = TrackingInstant.location
                            if (location == null || location.isUnknown()) {
                                LocationHelper.requestLocation(this) { _, value ->
                                    if (value is MyLocation) loginAfterLocation(value, 4)
                                }
                            } else {
                                loginAfterLocation(location, 4)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            )
        } else if (id == R.id.bt_login_more) {
            // Reveals the full set of login options: the button hides itself, the optional Twitter
            // and TikTok buttons are inflated from their stubs on first use, and the views then
            // slide in one after another.
            v.visibility = View.GONE

            val forget = findViewById<View>(R.id.layout_forget_pwd_new_user)!!
            val anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
            // The forget-password row fades in after a 1000 ms offset and becomes visible only
            // when that animation ends.
            anim.startOffset = 1000
            anim.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    runOnUiThread { forget.visibility = View.VISIBLE }
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            forget.startAnimation(anim)
            findViewById<View>(R.id.bt_login_facebook)!!.visibility = View.VISIBLE

            var twitter: View?
            try {
                twitter = findViewById(R.id.bt_login_twitter)
                // The stub is inflated once; on later taps findViewById finds the button and the
                // setup below is skipped.
                if (twitter == null) {
                    twitter = findViewById<ViewStub>(R.id.stub_bt_twitter)!!.inflate()
                    val bt = twitter as TwitterLoginButton
                    bt.setBackgroundResource(R.drawable.bt_login_twitter)
                    bt.textSize = 16f
                    bt.setText(R.string.tw__sign_in_with_twitter_button)
                    bt.setCallback(TwitterLoginListener(this))
                    twitter.startAnimation(
                        AnimationUtils.loadAnimation(
                            this, android.R.anim.fade_in
                        )
                    )
                    twitter.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure leaves twitter null, which animateViewIn skips.
                twitter = null
            }

            var tiktok: View? = null
            // The TikTok button appears only when Tracking enables it, and its click hands off to
            // Tracking.startTikTokLogin.
            if (Tracking.isTikTokEnabled(this)) {
                try {
                    var button: View? = findViewById(R.id.bt_login_tiktok)
                    if (button == null) {
                        button = findViewById<ViewStub>(R.id.stub_bt_tiktok)!!.inflate()
                        button.setOnClickListener { Tracking.startTikTokLogin(this) }
                        button.startAnimation(
                            AnimationUtils.loadAnimation(
                                this, android.R.anim.fade_in
                            )
                        )
                        button.visibility = View.VISIBLE
                    }
                    tiktok = button
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val inputLayout = findViewById<View>(R.id.layout_input)!!
            inputLayout.startAnimation(
                AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
            )
            inputLayout.visibility = View.VISIBLE

            val userName = findViewById<View>(R.id.et_password)!!
            userName.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in))
            userName.visibility = View.VISIBLE

            val btnLogin = findViewById<View>(R.id.bt_login)!!
            btnLogin.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in))
            btnLogin.visibility = View.VISIBLE

            val logoAnimation = findViewById<View>(R.id.layout_logo_animation)!!
            logoAnimation.visibility = View.INVISIBLE
            logoAnimation.startAnimation(
                AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
            )

            val fb = findViewById<View>(R.id.bt_login_facebook)!!
            // Each view starts 50 ms after the previous one: Google at 0, Facebook at 50 and
            // Twitter at 100; the login button then starts at 300 ms with TikTok or at 250 ms
            // without it.
            var offset: Long = 0
            var height: Float
            animateViewIn(offset, findViewById(R.id.bt_login_google))
            height = 50f
            offset += height.toLong()
            animateViewIn(offset, fb)
            height = 50f
            offset += height.toLong()
            animateViewIn(offset, twitter)

            if (tiktok != null) {
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, tiktok)
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, inputLayout)
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, userName)
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, btnLogin)
            } else {
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, inputLayout)
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, userName)
                height = 50f
                offset += height.toLong()
                animateViewIn(offset, btnLogin)
            }
        } else if (id == R.id.tv_terms) {
            // Opens the terms page in SafetyTipsActivity, with its address in chrl.dt and its
            // title in chrl.dt2.
            val intent = Intent(
                this, SafetyTipsActivity::class.java
            )
            intent.putExtra("chrl.dt", "https://app.chatapp.example/welcome")
            intent.putExtra("chrl.dt2", getString(R.string.sign_up_term_button))
            startActivity(intent)
        }//term
    }

    /**
     * Builds the screen and wires the buttons to onClick, handles a link from the launch intent,
     * asks for coarse location (with an explanation dialog first when not yet granted), starts the
     * logo animation and posts the saved-password lookup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        AppUtils.setLightStatusBar(this, true)

        ViewHelper.setContentLayout(this, R.layout.first_time_login)
        // A themed device drops the animation view and paints the root with the theme background.
        if (DeviceInfo.isThemed()) {
            findViewById<View>(R.id.lottie_view)!!.visibility = View.GONE
            findViewById<View>(R.id.layout_total)!!
                .setBackgroundColor(ViewHelper.getBackgroundColor(this))
        }
        findViewById<View>(R.id.bt_login_more)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_terms)!!.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener(this@FirstTimeLoginActivity)
        }

        // The SDK is initialised once per process, before any Facebook profile or session call
        // from this screen.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(applicationContext)
        }

        credentialHelper = CredentialHelper(this)

        findViewById<View>(R.id.bt_forget_password)!!.setOnClickListener(this)
        findViewById<EditText>(R.id.et_username)!!.let { et ->
            ViewHelper.styleEditText(et)
            // restore the last used account name off the main thread
            AppConfig.executor.execute {
                val saved = AppPrefs.getEmail(this)
                if (!saved.isNullOrEmpty()) {
                    // The saved name is set on the UI thread, since views may not be touched from
                    // the executor.
                    runOnUiThread { et.setText(saved) }
                }
            }
            // Validation is tied to focus changes only, so typing alone shows no error.
            et.setOnFocusChangeListener { _, hasFocus -> validateUsernameInput(et, hasFocus) }
        }
        findViewById<EditText>(R.id.et_password)!!.let { et ->
            ViewHelper.styleEditText(et)
            // Entering the password field validates the user name as if it had just lost focus.
            et.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    validateUsernameInput(findViewById<EditText>(R.id.et_username)!!, false)
                }
            }
        }

        findViewById<View>(R.id.bt_login)!!.setOnClickListener(this)
        val fb = findViewById<Button>(R.id.bt_login_facebook)!!

        fb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_facebook_button_icon, 0, 0, 0)

        // hide the Facebook button on this device model when the Facebook app is missing
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (!DensityUtils.isPackageInstalled(this, "com.facebook.katana")) {
                val model = Build.MODEL
                // Upper-casing makes the model match case-insensitive; INVISIBLE hides the button
                // but keeps its space in the layout.
                if (model != null && model.uppercase().contains("HWSTK-HF")) {
                    fb.visibility = View.INVISIBLE
                }
            }
        }
        fb.setOnClickListener(this)

        findViewById<View>(R.id.bt_login_google)!!.setOnClickListener(this)

        //handle intent
        val launchIntent = intent
        // A chrl.dt string is a link: an email sign-in link goes to PhoneVerifier, and a show link
        // on one of the two app hosts opens the show player.
        if (launchIntent != null && launchIntent.hasExtra("chrl.dt")) {
            val url = launchIntent.getStringExtra("chrl.dt")
            FirebaseAuth.getInstance()
            if (FirebaseAuth.getInstance().isSignInWithEmailLink(url)) {
                PhoneVerifier.handleSignInLink(this, url) { result, _ -> handleVerifyError(result) }
            }
            if (url!!.contains("chatapp.example/show") || url.contains("chat.mobileapp.example/show")) {
                // A show link without any "=" makes onCreate return here, before the result,
                // permission and credential setup below.
                if (url.indexOf("=") == -1) {
                    return
                }

                val uri = Uri.parse(url)
                val showId = uri.getQueryParameter("id")
                val f = uri.getQueryParameter("f")

                if ((f != null) && f.isNotEmpty()) {
                    // f is stored per show under sRef plus the show id: id 42 with f abc stores
                    // sRef42 = abc.
                    getSharedPreferences("tmzp", MODE_PRIVATE).edit().putString("sRef" + showId, f).apply()
                }

                ShowWrap.startShowVideoActivity(this, showId)
            }
        }//intent
        // RESULT_FIRST_USER stays the result unless a login replaces it with RESULT_OK.
        this.setResult(RESULT_FIRST_USER)

        // Permission handler
        permissionHelper = PermissionHelper(this)

        // On result 0 for request 107 it reads the last known fix, starts updates and then the
        // credential lookup; a denial only starts the lookup, and a grant for any other code does
        // nothing.
        val permissionCallback = object : PermissionHelper.Callback {

            @SuppressLint("MissingPermission")
            override fun onResult(requestCode: Int, result: Int) {
                val activity = this@FirstTimeLoginActivity
                if (result == 0) {
                    if (requestCode == 107) {
                        try {
                            LocationServices.getFusedLocationProviderClient(activity).lastLocation.addOnCompleteListener(activity) { task ->
                                if (task.isSuccessful && task.result != null) {
                                    activity.onLocationReceived(MyLocation(task.result.latitude, task.result.longitude, "", "", ""))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Updates continue until onPause removes locationCallback.
                        LocationUpdater(activity).requestUpdates(activity.locationCallback)
                        activity.requestCredentialIfNeeded()
                    }
                } else {
                    activity.requestCredentialIfNeeded()
                }
            }

            override fun getRationale(
                requestCode: Int
            ): String {
                // Only request 107 has explanation text; every other code gets an empty string, as
                // in getSettingsMessage below.
                if (requestCode != 107) {
                    return ""
                }
                return getString(R.string.NSLocationWhenInUseUsageDescription)
            }

            override fun getSettingsMessage(
                requestCode: Int
            ): String {
                if (requestCode != 107) {
                    return ""
                }
                return getString(R.string.permission_prompt_location)
            }
        }

        // Both routes reach the permission request through this listener: directly when already
        // granted, or from the OK button of the explanation dialog.
        val onPromptDismissed = DialogInterface.OnDismissListener {
            requestLocationPermission(permissionCallback)
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            onPromptDismissed.onDismiss(null)
        } else {
            // explain the location permission before asking for it
            try {
                val lottie = com.airbnb.lottie.LottieDrawable()
                // The animation loads asynchronously and is set on the drawable once the
                // composition is ready.
                com.airbnb.lottie.LottieCompositionFactory.fromRawRes(this, R.raw.locate_landmark).addListener { lottie.setComposition(it) }
                val builder = CustomAlertBuilder(0, this)
                builder.applyDefaultStyle()
                builder.setIcon(lottie)
                val header = builder.contentView!!.findViewById<View>(R.id.title)!!
                // The cast requires the title's parent to be a RelativeLayout; otherwise the
                // exception is printed, and neither the dialog nor the permission request follows.
                val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = DensityUtils.dpToPx(25, this)
                header.layoutParams = layoutParams
                builder.setMessage(R.string.NSLocationWhenInUseUsageDescription)
                // Not cancellable, and a touch outside does nothing, so OK is the only way forward
                // to the permission request.
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    onPromptDismissed.onDismiss(dialog)
                }
                val dialog: Dialog = builder.show()
                dialog.setCanceledOnTouchOutside(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            val logoInView: ImageView = findViewById(R.id.iv_intro)!!
            // The logo animation view is added once, as the first child of the logo layout.
            if (findViewById<IntroView?>(R.id.svg_intro) == null) {
                val logoAnimation =
                    this.layoutInflater.inflate(R.layout.include_logo_animation, null, false) as IntroView
                logoAnimation.setSvgResource(R.raw.logo_512)
                findViewById<ViewGroup>(R.id.layout_logo_animation)!!.addView(logoAnimation, 0)
            }

            // Posted on the logo view to run 4000 ms later.
            logoInView.postDelayed(j0.DelayedLoginViewAction(logoInView, 13), 4000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Posted on the decor view, so the lookup starts after the view hierarchy is attached.
        window.decorView.post { requestCredentialIfNeeded() }

        dialogs = ActivityHelper.FacebookLoginHelper(this)
    }//onCreate

    /**
     * Releases the Facebook helper and empties the shared flag cache; the bitmaps are recycled
     * only below API 24.
     */
    override fun onDestroy() {
        super.onDestroy()

        dialogs?.release()
        try {
            val size = CountryAdapter.flagCache.size()
            for (j in 0 until size) {
                val cache = CountryAdapter.flagCache
                val obj = cache.get(cache.keyAt(j))
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    obj.bitmap.recycle()
                }
            }
            CountryAdapter.flagCache.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles AuthEvent type 6 on the main thread, logging in as type 8; data is four strings:
     * user id, raw token, picture URL and name.
     */
    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppEvent) {
        if (event.type != 6) {
            return
        }
        // Removed from EventBus's sticky store so the same event is not handled again.
        EventBus.getDefault().removeStickyEvent(event)
        val values = event.data as Array<String>
        val me = values[0]
        val at = values[1]
        val fpicUrl = values[2]
        val fname = values[3]
        val token = AppUtils.md5(at)

        ActivityHelper.showProgress(
            R.string.please_wait,
            this
        )
        IMWrap.getInstance()
            .loginThirdParty(
                8,
                token,
                me,
                DeviceIdUtils.getDeviceId(this),
                at,
                object : ITaskCallback.Stub() {
                    override fun notifyTask(r: Int, msg: String?) {
                        val activity: FirstTimeLoginActivity = this@FirstTimeLoginActivity
                        // All handling of the answer runs on the UI thread.
                        activity.runOnUiThread {
                        ActivityHelper.dismissProgress(activity)

                        // Sets its own RESULT_OK intent, which finishWithResult then replaces with
                        // one that may carry the new-user extra.
                        if (r == 0) {
                            ActivityHelper.onLoginSucceeded(activity, msg)
                            IMWrap.getInstance()
                            AppPrefs.saveFbRegistration(
                                activity, 8, me, token, ServiceStub.gender, msg
                            )
                            val intent = Intent()
                            intent.putExtra("chrl.dt", true)
                            activity.setResult(RESULT_OK, intent)
                            activity.notifyLoginDone()
                        } else if (r == 160) {
                            facebookId = me
                            accessToken = at
                            activity.saveAccessToken(activity, at)

                            activity.getSharedPreferences("tmzp", MODE_PRIVATE)
                                .edit()
                                .putString("fid", me)
                                .apply()

                            val intentSignupConfirm = Intent(activity, FirstTimeNewUserActivity::class.java)
                            intentSignupConfirm.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                            intentSignupConfirm.putExtra("chrl.dt", true)
                            try {
                                if (fname != null && fname.isNotEmpty()) {
                                    intentSignupConfirm.putExtra("chrl.dt8", fname)
                                }
                                if (fpicUrl != null && fpicUrl.isNotEmpty()) {
                                    intentSignupConfirm.putExtra("chrl.dt10", fpicUrl)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            activity.startActivityForResult(
                                intentSignupConfirm,
                                731
                            )
                        } else {
                            AppUtils.showMessage(
                                activity,
                                "facebook login failed:$r"
                            )
                        }
                        }
                    }
                },
                null,
                0,
                null,
                null,
                null,
                null,
                null,
                0L
            )
    }

    /**
     * Clears resumed, so error broadcasts stop showing toasts, and stops location updates; a
     * failure there is printed and pausing completes.
     */
    override fun onPause() {
        resumed = false
        super.onPause()
        try {
            val callback = locationCallback
            try {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cancellationSource.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }//onPause

    /**
     * The helper gets the result first; only results it does not handle reach the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val helper = this.permissionHelper
        if (helper == null || !helper.handlePermissionsResult(
                requestCode, permissions, grantResults, false
            )
        ) {
            super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    /**
     * Location updates restart only while no known location is being tracked.
     */
    override fun onResume() {
        try {
            super.onResume()
            val location = TrackingInstant.location
            if (location == null || location.isUnknown()) {
                LocationUpdater(this).requestUpdates(locationCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }//onResume

    /**
     * Paired with onStop, so broadcasts and events reach the screen only while it is started.
     */
    override fun onStart() {
        super.onStart()
        ContextCompat.registerReceiver(
            this, receiver, intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        EventBus.getDefault().register(this)
    }

    /**
     * A failure in super.onStop is printed, so the receiver and subscriber are still removed and
     * the wait dialog dismissed.
     */
    override fun onStop() {
        try {
            super.onStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            unregisterReceiver(receiver)
            EventBus.getDefault().unregister(this)
            ActivityHelper.dismissProgress(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps CredentialManager for this screen: fetching a saved password and storing one.
     */
    class CredentialHelper(private val activity: Activity) {

        private val credentialManager: CredentialManager = CredentialManager.create(activity)

        /**
         * Asks for a saved password credential, limited to the ids in idList. A
         * SecurityException is printed and no result is delivered.
         */
        fun requestCredential(listener: (Int, Any?) -> Unit) {
            val idList = emptySet<String>()
            val requestData = Bundle()
            requestData.putStringArrayList(
                "androidx.credentials.BUNDLE_KEY_ALLOWED_USER_IDS",
                ArrayList<String>(idList)
            )
            val candidateQueryData = Bundle()
            candidateQueryData.putStringArrayList(
                "androidx.credentials.BUNDLE_KEY_ALLOWED_USER_IDS",
                ArrayList<String>(idList)
            )
            // The request asks for password credentials only.
            val filter = androidx.credentials.GetPasswordOption(
                idList
            )
            val builder = androidx.credentials.GetCredentialRequest.Builder()
            builder.addCredentialOption(filter)
            val c: androidx.credentials.GetCredentialRequest = builder.build()

            try {
                // The result arrives on AppConfig.executor rather than the main thread, through
                // CredentialCallback.
                credentialManager.getCredentialAsync(
                    activity,
                    c,
                    CancellationSignal(),
                    AppConfig.executor,
                    CredentialCallback(listener)
                )
            } catch (e1: SecurityException) {
                e1.printStackTrace()
            }
        }

        /**
         * Besides the type check, an email name needs @ and both values must be non-empty: type 1
         * "bob" is skipped, and type 3 "12345" with a password is stored.
         */
        fun saveCredential(loginType: Int, username: String, password: String) {
            // only phone (3) and email (1) accounts are stored
            if (loginType != 3 && loginType != 1) {
                return
            }
            if (loginType == 1 && !username.contains("@")) {
                return
            }
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // The outcome is ignored; the callback does nothing.
                credentialManager.createCredentialAsync(
                    activity,
                    androidx.credentials.CreatePasswordRequest(username, password),
                    CancellationSignal(),
                    AppConfig.executor,
                    CredentialCallback { _, _ -> }
                )
            }
        }
    }

    /**
     * Values copied from a Google ID token credential; the constructor throws when the token
     * cannot be parsed.
     */
    internal class GoogleIdInfo(credential: GoogleIdTokenCredential) {
        val idToken: String = credential.idToken
        val userId: String
        val email: String?
        val displayName: String?
        val photoUrl: String?

        init {
            // the subject of the ID token (a JWT) is the Google user id
            val payload = idToken.split(".")[1]
            // JWT segments use the URL-safe alphabet. A token with fewer than two segments, or
            // with no "sub" claim, throws.
            userId = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE))).getString("sub")
            // The credential's id is taken as the email.
            email = credential.id
            val uri = credential.profilePictureUri
            displayName = credential.displayName
            // photoUrl is null when the credential has no picture.
            photoUrl = uri?.toString()
        }
    }

    /**
     * One password login: the type is 1 when the name contains @ and 3 otherwise. execute starts
     * the matching call, and notifyTask moves the answer to the UI thread.
     */
    inner class LoginCallback(
        private val username: String,
        private val password: String
    ) : ITaskCallback.Stub() {

        private val loginType: Int = if (username.contains("@")) 1 else 3

        init {
            ChatrouletteNew.lastLogin = loginType.toString() + username + password
        }

        /**
         * Failure codes return without any message. On success the type picks what is stored:
         * third-party types save a registration and finish with RESULT_OK, 1 saves an email login,
         * 0 a device login, and anything else the name and password as registration info.
         */
        fun handleResult(
            r: Int,
            msg: String?
        ) {
            val activity: FirstTimeLoginActivity = this@FirstTimeLoginActivity
            try {
                if (r != 0) {
                    return
                }
                ActivityHelper.onLoginSucceeded(activity, msg)
                val type = loginType
                if (type == 5 || type == 2 || type == 4 || type == 8) {
                    IMWrap.getInstance()
                    AppPrefs.saveFbRegistration(
                        activity,
                        type,
                        username,
                        password,
                        ServiceStub.gender,
                        msg
                    )
                    val intent = Intent()
                    intent.putExtra("chrl.dt", true)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                    return
                }
                if (type == 1) {
                    IMWrap.getInstance()
                    AppPrefs.saveEmailLogin(
                        type,
                        activity,
                        password,
                        username,
                        msg
                    )
                    return
                }
                if (type == 0) {
                    IMWrap.getInstance()
                    AppPrefs.saveDeviceLogin(
                        type,
                        activity,
                        password,
                        msg
                    )
                    return
                }
                IMWrap.getInstance()
                AppPrefs.saveRegistrationInfo(
                    activity,
                    username,
                    password,
                    ServiceStub.gender,
                    msg
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Email (type 1) uses IMWrap.login without this callback, so its answer never comes
         * through notifyTask; the other branches pass this object.
         */
        fun execute() {
            val activity: FirstTimeLoginActivity = this@FirstTimeLoginActivity
            when (loginType) {
                0 -> IMWrap.getInstance().loginWithEmail(
                    false,
                    password,
                    username,
                    DeviceIdUtils.getDeviceId(activity),
                    this
                )
                1 -> IMWrap.getInstance().login(
                    activity, true,
                    password,
                    username, true,
                    DeviceIdUtils.getDeviceId(activity.applicationContext)
                )
                3 -> IMWrap.getInstance().loginPhone(
                    password,
                    username,
                    DeviceIdUtils.getDeviceId(activity),
                    this
                )
                2, 4, 5, 8 -> IMWrap.getInstance().loginThirdParty(
                    loginType,
                    password,
                    username,
                    DeviceIdUtils.getDeviceId(activity),
                    null, this,
                    null, 0, null, null, null, null, null, 0L
                )
                else -> return
            }
        }

        /**
         * The answer is moved to the UI thread before handleResult runs.
         */
        override fun notifyTask(r: Int, msg: String?) {
            this@FirstTimeLoginActivity.runOnUiThread { handleResult(r, msg) }
        }
    }

    /**
     * Phone password reset: checks the number, limits requests per day in the rxs preferences and
     * shows the server's answer.
     */
    class ForgetPasswordDialog(private val activity: FirstTimeLoginActivity) :
        Dialog(activity, R.style.dialog), View.OnClickListener {

        private var phoneInput: EditText? = null
        private var countrySpinner: Spinner? = null
        private var countryAdapter: CountryAdapter? = null

        init {
            // Dims what lies behind the dialog to 0.75.
            AppUtils.setDialogDim(this, 0.75F)
        }

        /**
         * Runs on the UI thread from postForgetResult. 262 offers phone verification or a login as
         * the current account; any other failure shows the server's text or an invalid toast;
         * success with text shows it in a dialog; success without text counts the request. The
         * dialog then closes unless an exception stops it first.
         */
        fun handleForgetResult(
            r: Int,
            count: Int,
            preferences: SharedPreferences,
            extra: Any?,
            phone: String,
            key: String
        ) {
            try {
                if (r != 0) {
                    if (r == 262) {
                        try {
                            if (TextUtils.isEmpty(PhoneVerifier.getPhoneNumber())) {
                                PhoneVerifier.startVerification(activity, null)
                            } else {
                                // Shows the typed number with OK, which logs in as the current
                                // user, and Cancel, which starts phone verification, through
                                // onConfirmDialog.
                                androidx.appcompat.app.AlertDialog.Builder(
                                    activity).setTitle(
                                    activity.getString(R.string.account)).setMessage(
                                    phone
                                ).setPositiveButton(R.string.ok) { _, which -> onConfirmDialog(which) }.setNegativeButton(R.string.cancel) { _, which -> onConfirmDialog(which) }.show()
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } else if (extra != null && extra is String) {
                        AppUtils.showMessage(activity, extra)
                    } else {
                        AppUtils.showToast(R.string.error_invalid, activity)
                    }
                } else if (extra != null && extra is String) {
                    val b = CustomAlertBuilder(
                        0, activity
                    )
                    b.applyDefaultStyle()
                    b.setIcon(R.drawable.img_edit_big)
                    b.setMessage(
                        activity.getString(R.string.hint_for_forget_password) + "\n" + extra
                    )
                    b.setTitle(R.string.mobile_verification_sent)
                    b.setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }
                    b.show()
                } else {
                    // Only a plain success raises the daily count: count 2 is saved as 3, after
                    // which onClick refuses further requests that day.
                    preferences.edit().putInt(key, count + 1).apply()
                    AppUtils.showToast(
                        R.string.mobile_verification_code_sent,
                        activity
                    )
                }

                dismiss()
            } catch (ignore: Exception) {
            }
        }//handleForgetResult

        fun onConfirmDialog(side: Int) {
            if (side == DialogInterface.BUTTON_POSITIVE) {
                activity.startAccountLogin(false)
            } else if (side == DialogInterface.BUTTON_NEGATIVE) {
                PhoneVerifier.startVerification(activity, null)
            }
        }

        fun postForgetResult(
            count: Int,
            result: Int,
            preferences: SharedPreferences,
            extra: Any?,
            phone: String,
            key: String
        ) {
            activity.runOnUiThread {
                handleForgetResult(result, count, preferences, extra, phone, key)
            }
        }

        override fun onClick(view: View) {
            val btnId = view.id
            if (btnId == R.id.bt_ok) {
                // A number failing isValidNumericId shakes the OK button and keeps the dialog
                // open.
                val phoneText = UrlBuilder.textOf(phoneInput)
                if (!AppUtils.isValidNumericId(phoneText)) {
                    AppUtils.showToast(
                        R.string.mobile_number_invalid,
                        activity
                    )
                    view.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.shake)
                    )
                    return
                }
                AppUtils.hideKeyboard(activity, phoneInput)
                val sharedPreferences = activity.getSharedPreferences(
                    "rxs",
                    Context.MODE_PRIVATE
                )

                // at most three reset requests per day
                val key = "bndPhCnt" + (TrackingInstant.now() / 86400000L)
                // The key is bndPhCnt followed by the clock value divided by 86400000, so it
                // changes every 86400000 ms: now() = 172800000 gives bndPhCnt2.
                val count: Int =
                    sharedPreferences.getInt(key, 0)
                // The count stops at 3 because requests are refused once it gets there; the dialog
                // closes with a toast.
                if (count == 3) {
                    AppUtils.showToast(R.string.error_daily_limit_reached, activity)
                    dismiss()
                    return
                }

                // The number sent is the adapter's value for the selected row followed by the
                // typed digits, while the 262 dialog shows the digits alone.
                val fullPhoneFg =
                    countryAdapter!!.getCountryName(countrySpinner!!.selectedItemPosition) +
                            phoneText
                val countryIsoCode = countryAdapter!!.getCountryCode(countrySpinner!!.selectedItemPosition)

                val accountManager = IMWrap.getInstance()
                val callback = object : ITaskCallback.Stub() {
                    // Relays the answer with the count and key read above, so a success stores one
                    // more than that count.
                    override fun notifyTask(r: Int, msg: String?) = postForgetResult(count, r, sharedPreferences, msg, phoneText, key)
                }
                // forgetPassword runs on the shared executor, off the UI thread.
                AppConfig.executor.execute {
                    accountManager.forgetPassword(activity, fullPhoneFg, false, callback)
                }
            } else if (btnId == R.id.bt_cancel) {
                AppUtils.hideKeyboard(activity, phoneInput)
                dismiss()
            }
        }//onClick

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_forget_password_phone)
            phoneInput = findViewById(R.id.et)
            phoneInput!!.setHint(R.string.mobile_number_hint)
            countrySpinner = findViewById(R.id.sp_country_list)
            DeviceInfo.styleSpinner(countrySpinner)
            countrySpinner!!.visibility = View.VISIBLE
            val sp = countrySpinner!!
            // The adapter is built once per dialog, and selectLocationCountry is applied to the
            // spinner.
            if (countryAdapter == null) {
                countryAdapter = CountryAdapter(this.activity)
                sp.adapter = countryAdapter
                countryAdapter!!.selectLocationCountry(sp)
            }
            findViewById<View>(R.id.bt_ok)!!.setOnClickListener(this)
            findViewById<View>(R.id.bt_cancel)!!.setOnClickListener(this)
        }
    }
}//Act

/**
 * Hands a Credential Manager answer to the screen as (0, credential) or (1, the error); a saved
 * password arrives as its user name and password.
 */
internal class CredentialCallback<R, E>(private val listener: (Int, Any?) -> Unit) :
    androidx.credentials.CredentialManagerCallback<R, E> {

    /**
     * A password becomes an array of id and password for handleCredentialResult; any other
     * credential passes as it is, and a result that is not a GetCredentialResponse, such as the
     * create-password answer, passes as null, still with code 0.
     */
    override fun onResult(result: R) {
        val credential = (result as? androidx.credentials.GetCredentialResponse)?.credential
        if (credential is androidx.credentials.PasswordCredential) {
            listener(0, arrayOf(credential.id, credential.password))
        } else {
            listener(0, credential)
        }
    }

    /**
     * Errors are reported as code 1 with the exception object.
     */
    override fun onError(e: E) {
        listener(1, e)
    }
}

/**
 * The Twitter button's outcome: a signed-in user logs in (type 5), and an unknown one goes to the
 * new-user screen (request 726), after which loginWithLocation sends the login again; a cancelled
 * or failed sign-in only says so.
 */
internal class TwitterLoginListener(private val activity: FirstTimeLoginActivity) :
    TwitterLoginButton.Callback {

    /**
     * The raw token is stored statically and under at before the login, so loginWithLocation can
     * reuse it after the new-user screen; unlike the Facebook path, the 160 branch passes no name
     * or picture extras.
     */
    override fun success(userId: String, token: String, secret: String) {
        FirstTimeLoginActivity.accessToken = token
        activity.saveAccessToken(activity, token)
        val hashed = AppUtils.md5(token)
        ActivityHelper.showProgress(R.string.please_wait, activity)
        IMWrap.getInstance().loginThirdParty(
            5, hashed, userId, common.utils.ViewUtils.getDeviceId(activity), token,
            object : ITaskCallback.Stub() {
                override fun notifyTask(r: Int, msg: String?) {
                    activity.runOnUiThread {
                        ActivityHelper.dismissProgress(activity)
                        if (r == 0) {
                            ActivityHelper.onLoginSucceeded(activity, msg)
                            AppPrefs.saveFbRegistration(activity, 5, userId, hashed, ServiceStub.gender, msg)
                            activity.notifyLoginDone()
                        } else if (r == 160) {
                            val intent = Intent(activity, FirstTimeNewUserActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            intent.putExtra("chrl.dt", true)
                            activity.startActivityForResult(intent, 726)
                        } else {
                            AppUtils.showToast(R.string.error_try_later, activity)
                        }
                    }
                }
            },
            null, 0, null, null, null, null, null, 0L
        )
    }

    override fun failure(e: Exception) {
        // Shows the exception text, or the retry string when it has none.
        AppUtils.showToast(activity, e.message ?: activity.getString(R.string.error_try_later))
    }
}
