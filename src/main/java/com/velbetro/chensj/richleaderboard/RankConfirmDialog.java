/*
 * Asks the user to confirm an amount and, on Yes, hands it to the owning ActivityRichLeaderBoard's
 * purchaseRank. setAmount must be called before the first show, because onCreate builds the
 * message text once from the amount at that time, using 100 when it is negative. The context
 * passed in must be an ActivityRichLeaderBoard, since the constructor casts it.
 */
package com.velbetro.chensj.richleaderboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velbetro.sayhi.R;

public class RankConfirmDialog extends Dialog implements android.view.View.OnClickListener {

    private ActivityRichLeaderBoard board = null;
    private Button yesButton = null;
    private Button noButton = null;
    private TextView messageText = null;

    private int amount = -1;

    public RankConfirmDialog(final Context context, final int resID, final int style) {
        super(context, style);
        this.board = (ActivityRichLeaderBoard) context;
        // onCreate sets zrlb_confirm as the content again and looks up the buttons and text in
        // that layout.
        this.setContentView(resID);
        final Window window = getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    public void setAmount(int c) {
        this.amount = c;
    }

    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.dlg_confirm_btn_yes) {
            // A non-positive amount is sent as 100, matching the 100 shown in the text for
            // negative amounts.
            if (this.amount <= 0) {
                this.amount = 100;
            }
            final int am = this.amount;
            this.board.purchaseRank(am);
            this.dismiss();
        } else if (id == R.id.dlg_confirm_btn_no) {
            this.dismiss();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zrlb_confirm);

        this.yesButton = (Button) this.findViewById(R.id.dlg_confirm_btn_yes);
        this.noButton = (Button) this.findViewById(R.id.dlg_confirm_btn_no);
        this.messageText = (TextView) this.findViewById(R.id.dlg_rlb_confirm_txt2);

        String tempText1 = "";
        tempText1 = this.board.getString(R.string.dlg_rlb_confirm_txt1);
        // The first line of text is hidden when its string resource is empty.
        if (tempText1.length() == 0) {
            this.findViewById(R.id.dlg_rlb_confirm_txt1).setVisibility(View.GONE);
        }
        String tempText;
        if (this.amount >= 0) {
            tempText = this.board.getString(R.string.dlg_rlb_confirm_txt2, this.amount);

        } else {
            tempText = this.board.getString(R.string.dlg_rlb_confirm_txt2, 100);
        }
        this.messageText.setText(tempText);

        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Every key is consumed by returning true; Back dismisses only on its down event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.dismiss();
            }
        }
        return true;
    }
}
