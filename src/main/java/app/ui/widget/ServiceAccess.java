/*
 * Gives access to three shared objects: a SoundPlayer, a ChatCursorAdapter and a VoiceManager.
 */
package app.ui.widget;

import app.adapter.ChatCursorAdapter;
import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;

public interface ServiceAccess {
    SoundPlayer getMediaService();

    ChatCursorAdapter getFileService();

    VoiceManager getContactService();
}
