package com.twitter.sdk.android.core.identity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import e.ViewAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class TwitterAuth2Activity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new a_2());
            transaction.commit();
        }
    }

    public static class a_2 extends Fragment {
        public a_2() {
            super(R.layout.fragment_twitter_auth);
        }

        private static String oauthState;
        public static final int DEFAULT_FLAG;

        static {
            DEFAULT_FLAG = 0;
        }

        static String getOauthState() {
            return oauthState;
        }

        @Override
        public final void onViewCreated(final View v, final Bundle savedInstanceState) {
            final WebView wv = v.findViewById(R.id.web_view);
            wv.getSettings().setJavaScriptEnabled(true);
            this.getViewLifecycleOwner().getLifecycle().addObserver(new ViewAction(wv,  1));

            wv.setWebViewClient(new TwitterAuth2Activity$a_2$a());
            wv.setWebChromeClient(new TwitterAuth2Activity$a_2$b());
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
                sb.append("&scope=").append(URLEncoder.encode(TextUtils.join(" ", scope), "UTF-8"));
            }  catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // unguessable state, checked again when the redirect comes back
            oauthState = Long.toHexString(new SecureRandom().nextLong());
            sb.append("&state=").append(oauthState);
            sb.append("&code_challenge=challenge&code_challenge_method=plain");

            wv.loadUrl(sb.toString());
        }
    }
}
