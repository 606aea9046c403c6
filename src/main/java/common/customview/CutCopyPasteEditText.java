/*
 * An AppCompatEditText that reports cut, copy and paste context-menu actions to an optional
 * ClipboardListener after the base EditText has handled them.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CutCopyPasteEditText extends AppCompatEditText {
    /**
     * Callbacks fired after the matching context-menu action has already been carried out.
     */
    public interface ClipboardListener {
        void onCopy();
        void onCut();
        void onPaste();
    }
    private ClipboardListener listener;

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only notifies the listener and does no clipboard work itself. It does nothing when no
     * listener is set.
     */
    public void copySelection() {
        if (listener != null) {
            listener.onCopy();
        }
    }

    public void cutSelection() {
        if (listener != null) {
            listener.onCut();
        }
    }

    public void pasteClipboard() {
        if (listener != null) {
            listener.onPaste();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first, so the text and clipboard already reflect the action when the listener
        // is called. The listener is notified even when super did not consume the id, and super's
        // result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut -> cutSelection();
            case android.R.id.copy -> copySelection();
            case android.R.id.paste -> pasteClipboard();
        }
        return consumed;
    }
}
