/*
 * Shows a user's avatar full screen, taking its key from ViewHelper.emptyText, whose part after
 * the first underscore names the large version. The lookup first tries the large avatar cached
 * under an md5 of its server link. It then tries the small cached avatar, showing it while IMWrap
 * fetches the large one into AvatarLoadCallback, and finally a copy in the picture directory. The
 * activity closes when none exists or on any exception. The decoded bitmap is kept in avatarBitmap
 * and recycled in onDestroy.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class LargeAvatarActivity extends AppCompatActivity {
	/**
	 * Set by whichever lookup branch succeeds; recycled in onDestroy.
	 */
	Bitmap avatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.large_avatar);

		BufferedInputStream bis = null;
		try {
			final View layout = findViewById(R.id.layout);
			// The touch listener is attached before the null check, so it is present even when
			// nothing is shown.
			layout.setOnTouchListener(new AvatarTouchListener(this));
			// With no key, nothing is shown and the activity stays open.
			if (ViewHelper.emptyText == null) {
				return;
			}
			final ImageView iv = (ImageView) findViewById(R.id.icon);
			// For "u_abc" this gives "abc"; with no underscore, indexOf returns -1 and the whole
			// string is kept.
			final String str = ViewHelper.emptyText.substring(ViewHelper.emptyText.indexOf('_') + 1);
			{
				// The large avatar's cache file is named by the md5 of its full link.
				final File f = new File(AppConfig.cacheDir, AppUtils.md5(AppConfig.server("http://cdn.example/avatars/") + str));
				if (f.exists()) {
					bis = new BufferedInputStream(new FileInputStream(f));
					avatarBitmap = BitmapFactory.decodeStream(bis);
					final BitmapDrawable avatarDrawable = new BitmapDrawable(getResources(), avatarBitmap);
					iv.setImageDrawable(avatarDrawable);
				} else {
					File f1 = new File(AppConfig.cacheDir, ViewHelper.emptyText);
					if (f1.exists()) {
						// show the cached small avatar while the large one is fetched
						bis = new BufferedInputStream(new FileInputStream(f1));
						avatarBitmap = BitmapFactory.decodeStream(bis);
						final BitmapDrawable avatarDrawable = new BitmapDrawable(getResources(), avatarBitmap);
						iv.setImageDrawable(avatarDrawable);
						try {
							bis.close();
						} catch (final Exception e) {
						}

						// The callback receives iv so it can show the large avatar once it is
						// fetched.
						IMWrap.getInstance().fetchImageByLink(this, AppConfig.server("http://cdn.example/avatars/") + str, new AvatarLoadCallback(this, iv));
					} else {
						f1 = new File(AppConfig.picDir, ViewHelper.emptyText);
						if (f1.exists()) {
							bis = new BufferedInputStream(new FileInputStream(f1));
							avatarBitmap = BitmapFactory.decodeStream(bis);
							final BitmapDrawable avatarDrawable = new BitmapDrawable(getResources(), avatarBitmap);
							iv.setImageDrawable(avatarDrawable);
						} else {
							// No copy exists anywhere, so there is nothing to show.
							this.finish();
						}
					}
				}
			}
		} catch (final Exception e1) {
			// Any failure while reading or decoding closes the activity.
			try {
				this.finish();
			} catch (final Exception e) {
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (final Exception e) {
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.avatar_zoom_enter, R.anim.avatar_zoom_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled after super.onDestroy, once the screen no longer shows it.
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}

}
