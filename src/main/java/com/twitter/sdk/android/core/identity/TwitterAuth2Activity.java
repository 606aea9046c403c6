package com.twitter.sdk.android.core.identity;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import e.ViewAction;

import xe.AccessTokenTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TwitterAuth2Activity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so it is added only on a fresh
        // start.
        if(savedInstanceState == null) {
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new AuthorizePageFragment());
            transaction.commit();
        }
    }

    public static class AuthorizePageFragment extends Fragment {
        public AuthorizePageFragment() {
            super(R.layout.fragment_twitter_auth);
        }

        /**
         * Random state of the last page built; the redirect must carry the same value to be
         * accepted.
         */
        private static String oauthState;
        /** The proof key of the last sign-in page; its SHA-256 went out as the challenge, it goes to the token request. */
        private static String codeVerifier;
        public static final int DEFAULT_FLAG;

        static {
            DEFAULT_FLAG = 0;
        }

        /**
         * Lets the static redirect client read the state without a fragment reference.
         */
        static String getOauthState() {
            return oauthState;
        }

        @Override
        public final void onViewCreated(final View v, final Bundle savedInstanceState) {
            final WebView wv = v.findViewById(R.id.web_view);
            wv.getSettings().setJavaScriptEnabled(true);
            this.getViewLifecycleOwner().getLifecycle().addObserver(new ViewAction(wv,  1));

            wv.setWebViewClient(new AuthRedirectClient());
            wv.setWebChromeClient(new SilentConsoleClient());
            final StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.server("https://twitter.com/i/oauth2/authorize?client_id=YOUR_CLIENT_ID"));
            try {
                sb.append("&redirect_uri=").append(URLEncoder.encode("twittersdk://", "UTF-8"));
            }  catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sb.append("&response_type=code");
            final String scope [] = new String[] {"tweet.read","users.read","offline.access"};
            try {
                // Scopes are joined with spaces and then encoded, so each space becomes + in the
                // query: tweet.read+users.read+offline.access.
                sb.append("&scope=").append(URLEncoder.encode(TextUtils.join(" ", scope), "UTF-8"));
            }  catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // unguessable state, checked again when the redirect comes back
            oauthState = Long.toHexString(new SecureRandom().nextLong());
            // The hex form of a random long is 1 to 16 characters and needs no URL encoding.
            sb.append("&state=").append(oauthState);
            // 32 random bytes encode to a 43-character base64url string with no padding or line
            // breaks.
            final byte[] verifier = new byte[32];
            new SecureRandom().nextBytes(verifier);
            codeVerifier = Base64.encodeToString(verifier, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            try {
                // The challenge is the SHA-256 of the verifier's ASCII bytes, base64url-encoded
                // without padding; the 32-byte digest also comes out as 43 characters.
                sb.append("&code_challenge=").append(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(codeVerifier.getBytes("US-ASCII")), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            }  catch(UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            sb.append("&code_challenge_method=S256");

            wv.loadUrl(sb.toString());
        }

        static final class AuthRedirectClient extends WebViewClient {
            public AuthRedirectClient() {
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("twittersdk://")) {
                    final String[] oauthList = url.substring(14).split("&");
                    boolean hasCode = false;
                    String code = null;
                    // Only pairs with exactly one = are read, so a value containing = is skipped.
                    // The check runs after every pair, so the token task starts as soon as both a
                    // non-empty code and a matching state have been seen, in either order.
                    for (String oauth : oauthList) {
                        final String[] kv = oauth.split("=");
                        if (kv.length == 2) {
                            if (TextUtils.equals(kv[0], "code")) {
                                code = kv[1];
                            } else if (TextUtils.equals(kv[0], "state")) {
                                hasCode = TextUtils.equals(TwitterAuth2Activity.AuthorizePageFragment.getOauthState(), kv[1]);
                            }
                        }
                        if (hasCode && !TextUtils.isEmpty(code)) {
                            AppConfig.executor.execute(new AccessTokenTask(code, codeVerifier));
                        }
                    }

                    // Returning true keeps the web view from trying to load the custom-scheme URL,
                    // whether or not a token request started.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        static final class SilentConsoleClient extends WebChromeClient {
            public SilentConsoleClient() {
            }

            /**
             * Reads the message and returns true, which marks it handled so the web view does not
             * log it itself.
             */
            @Override
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                consoleMessage.message();

                return true;
            }
        }
    }
}
