/*
 * Loads the URL passed under "chrl.dt" into a WebView with its own client, and prepares an input
 * field, check box and submit button that all start hidden, keeping them in fields. The client and
 * listeners are each constructed with this activity.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velbetro.sayhi.R;

public class TwitterWebViewActivity extends Activity {

	EditText etc;
	CheckBox cb;
	View button;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ztwitter_webview);
		WebView wv = (WebView) this.findViewById(R.id.web_view);
		WebViewClient client = new WebViewClientImpl(this);
		wv.setWebViewClient(client);
		wv.loadUrl(getIntent().getStringExtra("chrl.dt"));

		EditText et = (EditText) findViewById(R.id.et);
		et.setOnFocusChangeListener(new FocusListener(this));
		// The field starts unfocused and hidden, and the submit listener receives this same
		// EditText.
		et.clearFocus();
		et.setVisibility(View.GONE);
		etc = et;

		cb = (CheckBox) findViewById(R.id.cb);
		cb.setVisibility(View.GONE);
		button = findViewById(R.id.bt);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new SubmitClickListener(this, et));
	}
}
