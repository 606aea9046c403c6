/*
 * Runs the flow around the camera check: an instruction dialog first, then the camera activity,
 * then a result dialog. onCreate passes the launch intent to a background task.
 * handleVerificationResult, given a flag and an intent, shows a no-face message, an upload
 * question, or the instruction dialog. The instruction dialog starts VerificationPhotoActivityNew
 * with request code 101, and onActivityResult turns that request's outcome into a result dialog or
 * a return to the previous screen.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import common.customview.CustomAlertBuilder;

public class VerificationPhotoInfoActivity extends AppCompatActivity {

    public static final int NO_RESULT = 0;
    public VerificationPhotoInfoActivity() {
        super();
    }
    /**
     * skipBack is stored under "chrl.dt", and clearTop is applied as intent flags only when
     * skipBack is true.
     */
    public static void launch(int clearTop, final Activity activity,boolean skipBack) {
        final Intent intent = new Intent(activity, VerificationPhotoInfoActivity.class);
        intent.putExtra("chrl.dt",skipBack);
        if(skipBack){
            intent.addFlags(clearTop);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The anonymous DialogInterface goes to the dialog's listeners. cancel returns to the previous
     * screen, and dismiss starts the camera activity under request code 101, which
     * onActivityResult handles.
     */
    private void startPhotoVerification(){
          VerificationPhotoActivityNew.showVerificationDialog(this,
                  getString(R.string.verify_avatar),
                  getString(R.string.verify_put_face_in_camera)+"\n"+
                          getString( R.string.verify_avatar_hint_new),
                  new  DialogInterface(){
                    @Override
                    public void cancel() {
                        common.utils.NavigationUtils.goBack(VerificationPhotoInfoActivity.this);
                    }
                    @Override
                    public void dismiss() {
                        startActivityForResult(new Intent(VerificationPhotoInfoActivity.this,
                                VerificationPhotoActivityNew.class),101);
                    }
                },true);
    }

  /**
   * No layout is set here. The launch intent is handed to the executor together with this
   * activity.
   */
  @Override
    protected final void onCreate(Bundle sis) {
        super.onCreate( sis);
        final Intent intent = getIntent();
         AppConfig.executor.execute(
                new RegisterTask(9,this,intent));
    }

    /**
     * Only request 101 is handled here. RESULT_OK shows a dialog whose text comes from the
     * "chrl.dt" string extra, or the OK text when it is absent. Both of that dialog's actions
     * return to the previous screen, as do cancellation and any other result code.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==101){

            if (resultCode == Activity.RESULT_CANCELED) {
                common.utils.NavigationUtils.goBack(VerificationPhotoInfoActivity.this);
                return;
            }
            if (resultCode==Activity.RESULT_OK) {
                String hint = data.hasExtra("chrl.dt") ?
                        (data.getStringExtra("chrl.dt")) : getString(R.string.ok);
                VerificationPhotoActivityNew.showVerificationDialog(this,
                        getString( R.string.verify_avatar),hint,
                        new  DialogInterface() {
                            @Override
                            public void cancel() {
                                common.utils.NavigationUtils.goBack(VerificationPhotoInfoActivity.this);
                            }
                            @Override
                            public void dismiss() {
                                common.utils.NavigationUtils.goBack(VerificationPhotoInfoActivity.this);
                            }
                        },false);
            } else {
                common.utils.NavigationUtils.goBack(VerificationPhotoInfoActivity.this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A false dt shows the no-face message and returns. Otherwise a true "chrl.dt" boolean in i
     * shows the question with OK and later buttons, and a missing or false extra goes straight to
     * the instruction dialog.
     */
    public static void  handleVerificationResult(VerificationPhotoInfoActivity a,
                                   boolean dt,Intent i){
        if(dt){
            if(i.hasExtra("chrl.dt")&&i.getBooleanExtra("chrl.dt",false)){
                final CustomAlertBuilder adb=new CustomAlertBuilder(0,a);
                adb.reset();
                adb.setIcon(R.drawable.img_edit_big);
                adb.setOnCancelListener(new  CancelListener(a, 1));

                adb.setTitle(R.string.verify_avatar_uploaded_ask);
                adb.setMessage(R.string.hint_upload_real_avatar);
                final androidx.appcompat.app.AlertDialog b=adb.create();
                // the buttons go on the created dialog, whose listeners need it
                b.setButton(android.content.DialogInterface.BUTTON_POSITIVE, a.getString(R.string.ok), new PluginClickListener(5,a,b));
                b.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, a.getString(R.string.later), new DialogClickListener(7,a,b));
                b.show();
            } else {
                a.startPhotoVerification();
            }
        } else {
            common.utils.AppUtils.showMessage(R.string.verify_no_face, a);
            common.utils.NavigationUtils.goBack(a);
        }

    }
    /**
     * The given dialog is dismissed before the instruction dialog is shown, so the two never
     * stack.
     */
    public static void dismissAndStartVerification(final VerificationPhotoInfoActivity a,
                                                   androidx.appcompat.app.AlertDialog dialog){
        dialog.dismiss();
        a.startPhotoVerification();
    }
}
