package com.velbetro.sayhi.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.File;

/**
 * My profile: hosts the ProfileViewController that builds the screen, takes back the results of
 * the screens it opens (avatar, photos, background, voice, privacy, phone binding) and saves the
 * pending field edits when the user leaves.
 */
public class MyProfileActivity extends AppCompatActivity {

    ProfileViewController controller;
    IWXAPI wxApi;
    final PhotoManager photoManager = new PhotoManager();

    /** Shows an image the background upload (UploadImageTask) stored on the server. */
    final class PhotoManager {
        void addPhoto(String url) {
            getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("bklP", url).apply();
            controller.loadBackground(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = ThemeUtils.setThemedContentView(this, R.layout.my_profile);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        controller = new ProfileViewController(this, view);
        controller.reloadPhotos();
    }

    /** Rebinds the screen from the profile in memory after a load or an edit elsewhere. */
    public void refreshProfile() {
        if (controller != null) {
            controller.reloadProfile();
            controller.reloadPhotos();
            controller.refreshStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pending edits go to the server first; the screen closes once they are saved.
        controller.saveChanges(this, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(final int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            AppUtils.showToast(MyProfileActivity.this, R.string.profile_saved);
                            Navigator.finishWithTransition(MyProfileActivity.this, false);
                        } else {
                            AppUtils.showToast(MyProfileActivity.this, R.string.error_try_later);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 991 || requestCode == 992) {
            if (resultCode == RESULT_OK) {
                ActivityHelper.uploadAndCrop(this, data);
            }
        } else if (requestCode == 993) {
            // The cropped avatar: saved under my icon name and uploaded (UploadAvatarRequest).
            if (resultCode == RESULT_OK) {
                final String iconPath = ProtocolParser.makeHiIconName(ServiceStub.hiNo);
                final File[] files = AppUtils.saveAvatarFromIntent(this, data, iconPath);
                if (files != null) {
                    IMWrap.getInstance().uploadPhotoAndSave(this, iconPath, files[0], files[1], new ObjectCallback() {
                        @Override
                        public void onItem(int code, Object obj) {
                            if (code == 0) {
                                AppPrefs.clearCache();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshProfile();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (resultCode == 19522) {
                ActivityHelper.uploadAndCrop(this, data);
            }
        } else if (requestCode == 1231) {
            // A photo added to my list.
            if (resultCode == RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = AppUtils.saveSelectedImage(MyProfileActivity.this, data, false);
                        if (path == null) {
                            return;
                        }
                        IMWrap.getInstance().uploadPhoto(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showLongMessage(MyProfileActivity.this, getString(R.string.please_wait));
                            }
                        });
                    }
                }).start();
            }
        } else if (requestCode == 555) {
            // A template comes back as its URL; result 1 (custom, VIP only) picks a picture.
            if (resultCode == RESULT_OK && data != null) {
                photoManager.addPhoto(data.getStringExtra("chrl.dt"));
            } else if (resultCode == 1) {
                final Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, getString(R.string.profile_set_background)), 558);
            }
        } else if (requestCode == 558) {
            // The custom background is uploaded by UploadImageTask, which shows it when stored.
            if (resultCode == RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = AppUtils.saveSelectedImage(MyProfileActivity.this, data, false);
                        if (path != null) {
                            new UploadImageTask(MyProfileActivity.this, false, new File(path), path).run();
                        }
                    }
                }).start();
            }
        } else {
            // Voice, gifts, privacy, phone binding and the rest change what the rows show; a
            // rebind would drop pending edits, so it waits while there are any.
            if (!controller.hasChanges()) {
                refreshProfile();
            }
            controller.refreshPoints();
            controller.refreshEmailBinding();
        }
    }
}
