/*
 * Handles taps in the message options list for the message at the chat adapter's selected
 * position. Position 0 shows its details, 1 saves or copies it depending on message type, 2
 * deletes it and 3 resends it, and each then closes the dialog. The adapter comes from the
 * activity, which must implement ServiceAccess. Any exception is caught and logged, which leaves
 * the dialog open.
 */
package app.dialog;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.adapter.ChatCursorAdapter;
import app.ui.widget.ServiceAccess;
import common.utils.AppUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.chatview.SmileyPanel;

import java.io.File;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final MessageOptionsDialog dialog;
	final Buddy buddy;
	MessageItemClickListener(MessageOptionsDialog dialog, Buddy buddy) {
		this.dialog = dialog;
		this.buddy = buddy;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			final ChatCursorAdapter cursor = ((ServiceAccess) dialog.activity).getFileService();
			final int sPos = cursor.getSelectedPosition();
			switch (position) {
			case 3:
				//resend
				long time = cursor.getTimeAt(sPos);
				// Resend and delete both identify the message by its time value.
				IMWrap.getInstance().resend(time, false);
				dialog.dismiss();
				break;
			case 2:
				//delete msg
				time = cursor.getTimeAt(sPos);
				ActivityHelper.deleteRecentMessage(dialog.activity.getContentResolver(), buddy.getId(), time);
				dialog.dismiss();
				break;
			case 1: {
				final String msg = cursor.getMessageAt(sPos);
				final int type = ProtocolParser.getMessageType(msg);
				// Type 3 opens the picture in AppConfig.picDir. Type 15 copies a video, type 12 is
				// added to recent smileys, and any other type copies the message text.
				if (type==3) {	
					
					String fName = AppConfig.picDir + ProtocolParser.parsePicFileName(msg);
					AppUtils.openMediaFile(dialog.activity, new File(fName), false, 
							new MediaFileCallback(this));
					} else if (type==15) {	
						// The file name is the bucket's second part plus "_v", for example
						// "abc_v". If that file is missing from recDir, the link head from the
						// message is used instead.
						String[] names=ProtocolParser.parseBucket(msg);
						String v=names[1]+"_v";
						if (!new File(AppConfig.recDir, v).exists()) {
							v=ProtocolParser.parseLinkHead(msg);
						}
						String dstDirName = AppConfig.picDir;
						String videoFile = AppConfig.recDir + v;
						// The copy keeps the chosen name, adds ".mp4" and is placed in picDir.
						AppUtils.copyFileByPath(videoFile, dstDirName + v + ".mp4");					
						try{
							// Asks the system to rescan storage. If sending the broadcast throws,
							// only the copied file is scanned, with MediaScannerConnection.
							dialog.activity.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://" + Environment.getExternalStorageDirectory())));
								
							}catch(Exception e){
								MediaScannerConnection.scanFile(dialog.activity, 
									new String[] {AppConfig.picDir+v+".mp4"}, null,
									new MediaScannerConnection.OnScanCompletedListener() {
										@Override
										public void onScanCompleted(String path, Uri uri){
										}
									});
							}
							
					AppUtils.showLongMessage(dialog.activity,dialog.activity.getString(R.string.pic_saved));
				} else if (type==12) {
					SmileyPanel.addRecent(dialog.activity, msg);
					// The toast text passes through SmileyParser.addIcons, which turns any smiley
					// texts in it into images.
					final Toast msgToast = Toast.makeText(dialog.activity,
							SmileyParser.getInstance(dialog.activity).addIcons(dialog.activity.getString(R.string.saved)+"\ue505"),
							Toast.LENGTH_LONG);
					msgToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					msgToast.show();
				} else{
					// Other types are copied as the readable text that buildMessageText builds
					// from the raw message.
					ActivityHelper.copyText(dialog.activity, ProtocolParser.buildMessageText(dialog.activity, msg));	
				}
				dialog.dismiss();
				break;
			}
			case 0:
				//setDetails
				time = cursor.getTimeAt(sPos);
				String msg = cursor.getMessageAt(sPos);			
				// setDetails runs before showDialog(1194). The received flag is read at the same
				// selected position as the message.
				MessageDetailsDialog.setDetails(
						buddy, msg, time, cursor.isReceivedAt(cursor.getSelectedPosition())
				);
				dialog.activity.showDialog(1194);
				dialog.dismiss();
				break;
			default:
				break;
			}
		} catch(Exception e) {
			Log.e("MessageItemDialog", "ERROR in copy all");
			e.printStackTrace();
		}		
	}
}
