package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;

import app.adapter.ChatCursorAdapter;
import app.util.Logger;
import app.ui.widget.ListItemHolder;
import app.ui.widget.ServiceAccess;

import common.utils.AppUtils;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Prompt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ProtocolParser {
	/**
	 * Splits the text after the 4-char prefix at ';' into two comma-separated lists.
	 * @param msg
	 * @param holder
	 */
	public static void parseTwoLists(String msg, ListItemHolder holder) {
		final String STR_MSG1_MSG2 = msg.substring(4);
		final String STR_IDS=STR_MSG1_MSG2.split(";")[0];
		holder.values = STR_IDS.split(",");
		final String STR_NAMES=STR_MSG1_MSG2.split(";")[1];
		holder.names = STR_NAMES.split(",");
	}
	
	public static String parseRecorderDuration(String msg) {
		final String secondsString;
		String durationString="00:00";
		int s;
		try {
			s = msg.indexOf(" ");
			if (s > -1) {
				secondsString = msg.substring(s+1);
				int seconds = Integer.parseInt(secondsString);
				durationString = AppUtils.formatSecondsClock(seconds);
			}
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseRecorderDuration",e);
		}
		return durationString;
	}
	public static String parseRecorderLink(String msg) {
		String fileName=msg;
		int s;
		try {
			s = msg.indexOf(" ");
			if (s > 4) {
				fileName = msg.substring(4, s);
			}
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseRecorderLink",e);

		}
		return fileName;
	}

	/*
	 * Prefixes the message body with the shout header.
	 */
	public static CharSequence parseShoutMsg(Context context, String msg) {
		try {
			StringBuilder sb = new StringBuilder(context.getString(R.string.shout_msg_header));
			sb.append(msg.substring(4));
			return sb;
		} catch (Exception e) {
			return msg;
		}
	}
	/**
	 * Parses only the first character: "3abc" gives 3, while an empty string or a non-digit first
	 * character gives -1.
	 */
	public static int parseLeadingDigit(String strMsg) {
		try {
			return Integer.valueOf(strMsg.substring(0, 1));
		} catch (Exception e) {
			return -1;
		}
	}
	/**
	 * Returns what follows the third comma: "a,b,c,rest" gives "rest" and "a,b,c," gives an empty
	 * string. With fewer than three commas the body comes back whole.
	 */
	public static String skipFirstThreeFields(String body) {
		try {
			int s = body.indexOf(',');
			if (s == -1) return body;
			s+=1;
			s = body.indexOf(',', s);
			if (s == -1) return body;
			s+=1;
			s = body.indexOf(',', s);
			if (s == -1) return body;
			s+=1;
			return body.substring(s);
		} catch (Exception e) {
			
		}
		return body;
	}
	/**
	 * Drops the 4-char prefix and underlines from the "<u>" tag onward; the tag indices are
	 * searched in the full message, so the start is moved back by 4 to match the cut text. The
	 * tags stay in the text. If the span cannot be set, or the message is too short, the whole
	 * message is returned without a span.
	 */
	public static SpannableString parseSystemMsg(String msg) {
		try {
			SpannableString spannableString = new SpannableString(msg.substring(4));
			int a=msg.indexOf("<u>");
			if (a>-1) {
				int b=msg.indexOf("</u>");
				if (b>-1) {
					spannableString.setSpan(new UnderlineSpan(), a-4, b, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			return spannableString;
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseSystemMsg",e);

		}
		return new SpannableString(msg);
	}
	/**
	 * Cuts off the 4-char prefix; a message too short for that is returned as is.
	 */
	public static String parseTextMsg(String msg) {
		try {
			return msg.substring(4);
		} catch (Exception e) {}
		return msg;
	}
	public static String[] parseBucket(String link) {
		if (link.startsWith("V://")) {
			link = link.substring(4);
		}
		link = link.substring(0,link.indexOf(' '));
		return splitBucketName(link);
	}
	public static int parseLastNumber(String link) {
		int index = link.lastIndexOf(' ');
		if (index > -1) {
			index+=1;
			return Integer.parseInt(link.substring(index));
		} else {
			return 0;
		}
	}

	public static String parseLinkHead(String link) {
		if (link.startsWith("V://")) {
			link = link.substring(4);
		}
		final int SPACE_INDEX = link.indexOf(' ');
		return SPACE_INDEX !=-1?link.substring(0, SPACE_INDEX):link;
	}
	/**
	 * A message shorter than 4 chars is logged and returned unchanged; buildMessageText splits
	 * this result on '_'.
	 */
	public static String parseWinkMsg(String msg) {
		String result = msg;
		try {
			result = msg.substring(4);
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseWinkMsg",e);
		}
		return result;
	}
	/**
	 * Writes a reduced JPEG copy of picDir+fileName under the name from makeSmallPicName. The
	 * first decode with inJustDecodeBounds only fills in the image size, which
	 * calculateInSampleSize uses with the 96x96 target. The file is then opened again because the
	 * first stream has been read through. Any failure, including a null bitmap from a failed
	 * decode, is logged and the method returns before recycle.
	 */
	public static void saveSmallPic(String fileName) {
		Bitmap bitmap=null;
		try {
			String smallName = makeSmallPicName(fileName);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(AppConfig.picDir+fileName)));
			BitmapFactory.decodeStream(bis, null, opt);
			bis.close();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = AppUtils.calculateInSampleSize(opt, 96, 96);
			
			File smallFile = new File(AppConfig.picDir+smallName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(smallFile));
			try {
				BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(new File(AppConfig.picDir+fileName)));
				try {
					bitmap = BitmapFactory.decodeStream(bis2,null,opt);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				} finally {
					try { bis2.close(); } catch (Exception e){}
				}
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in save small pic",e);
			return;
		}
		// The bitmap is freed only after the compressed copy has been written; errors here are
		// ignored.
		try {bitmap.recycle();} catch (Exception e){}
	}
	
	/**
	 * Takes the value from IMWrap's getServerTimeOffset when it is nonzero; zero or any exception
	 * falls back to the device clock. The file-name builders below all draw their time from here.
	 */
	public static long getTimestamp () {

		long serverTime;
		try {
			serverTime = IMWrap.getInstance().getServerTimeOffset();
			if (serverTime == 0L) {
				serverTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			serverTime=System.currentTimeMillis();
		}
		return serverTime;
	}
	/**
	 * Uses the device clock directly, not getTimestamp.
	 */
	public static String makeHiIconName(String serverId) {
		return "hi-icon_"+serverId+"_"+System.currentTimeMillis();
	}
	/**
	 * Builds "<monthTag>_<hiNo>_<timestamp>-jpg" from a single getTimestamp value, so the month
	 * tag and the timestamp agree. The underscores are what makeSmallPicName and
	 * getPicSmallFilePath split on, and the suffix is "-jpg", not ".jpg".
	 */
	public static String buildJpgFileName(Activity activity) {
		final long timestamp = getTimestamp();
		return new StringBuilder(AppUtils.getMonthTag(timestamp))
				.append('_')
				.append(AppPrefs.getHiNo(activity))
				.append('_')
				.append(timestamp)
				.append("-jpg")
				.toString();
	}
	public static String makePicLink(String name) {
		return "p://"+name;
	}
	/**
	 * Inserts "_s" before the first underscore: "tag_42_1000-jpg" becomes "tag_s_42_1000-jpg". A
	 * name without an underscore makes substring throw, and nothing here catches it.
	 */
	public static String makeSmallPicName(final String name) {
		final int UNDER_LINE = name.indexOf('_');
		return (new StringBuilder(name.substring(0,UNDER_LINE))
		.append("_s"))
		.append(name.substring(UNDER_LINE))
		.toString();
	}
	/**
	 * Same layout as buildJpgFileName with ".ilbc" appended; buildRecorderLink takes this result
	 * as its file.
	 */
	public static String buildIlbcFileName(Activity activity) {
		final long timestamp = getTimestamp();
		return new StringBuilder(AppUtils.getMonthTag(timestamp))
				.append('_')
				.append(AppPrefs.getHiNo(activity))
				.append('_')
				.append(timestamp)
				.append(".ilbc")
				.toString();
	}
	public static String buildRecorderLink(final String ilbcFile, final int duration) {
		return "r://"+ilbcFile+" "+duration;
	}
	/**
	 * Reads a "gender,minAge,maxAge,status" title: "1,20,30,hi" yields the female label, the
	 * from-to text for 20 and 30, and "hi", all filled into status_template. Equal ages use
	 * with_age. 18 to 80 gives empty age text. 18 to any other maximum, or another minimum to any
	 * maximum but 80, uses with_from_to, and another minimum with 80 uses with_older. Gender 0 and
	 * 1 pick male and female, and any other number the either label. A missing comma after the
	 * ages, or a non-number, returns the title unchanged.
	 */
	public static String describeProfile(Context context, String title) {
		try {
			if (title == null || title.length() == 0) {
				return context.getString(R.string.status_free_to_chat);
			}
			int commaPos = title.indexOf(',');
			if (commaPos  == -1) {
				return title;
			}
			int gender = Integer.valueOf(title.substring(0,commaPos));
			final String sex ;
			switch (gender) {
			case 0:
				sex = context.getString(R.string.gender_male_text);
				break;
			case 1:
				sex = context.getString(R.string.gender_female_text);
				break;
			default:
				sex = context.getString(R.string.gender_either_text);
			}
			
			int lastComma = commaPos;
			commaPos = title.indexOf(',', ++commaPos);
			
			int minAge = Integer.parseInt(title.substring(lastComma+1, commaPos));;
			lastComma = commaPos;
			commaPos = title.indexOf(',', ++commaPos);
			int maxAge = Integer.parseInt(title.substring(lastComma+1, commaPos));

			String age=null;;
			if (maxAge == minAge) {
				age = context.getString(R.string.with_age, minAge);
			} else if (minAge == 18) {
				if (maxAge != 80) {
					age = context.getString(R.string.with_from_to, minAge, maxAge);
				} else {
					age = "";
				}
			} else {
				if (maxAge != 80) {
					age = context.getString(R.string.with_from_to, minAge, maxAge);
				} else {
					age = context.getString(R.string.with_older, minAge);
				}
			} 
			
			return context.getString(R.string.status_template, title.substring(commaPos+1) , sex, age);
		} catch (Exception e){
			return title;
		}
	}
	/**
	 * Returns only the status after the third comma, as skipFirstThreeFields does, but gives the
	 * free-to-chat text for null or empty input: "1,20,30,hi" gives "hi".
	 */
	public static String getStatusText(Context context, String title) {
		try {
			if (title == null || title.length() == 0) {
				return context.getString(R.string.status_free_to_chat);
			}
			int commaPos = title.indexOf(',');
			if (commaPos  == -1) {
				return title;
			}
			commaPos = title.indexOf(',', ++commaPos);
			if (commaPos  == -1) {
				return title;
			}
			commaPos = title.indexOf(',', ++commaPos);
			if (commaPos  == -1) {
				return title;
			}
			return title.substring(commaPos+1);
		} catch (Exception e){}
		return title;
	}
	public static String makeSystemLink(String msg) {
		return "s://"+msg;
	}
	/**
	 * Same "<monthTag>_<hiNo>_<timestamp>" layout as the file-name builders, with no suffix.
	 */
	public static String buildFileKey(Activity activity){
		final long timestamp = getTimestamp();
		return new StringBuilder(AppUtils.getMonthTag(timestamp))
				.append('_')
				.append(AppPrefs.getHiNo(activity))
				.append('_')
				.append(timestamp)
				.toString();
	}
	public static String makeVoiceLink(final String f, final int len) {
		return "V://"+f+" "+len;
	}
	/**
	 * The file name of a new avatar picture of the member. Before sign-up the number is not known
	 * and "__" stands where it goes, which ServiceStub fills in once registered.
	 */
	public static String avatarFileName(String hiNo) {
		return "avt_" + (hiNo == null ? "" : hiNo) + "_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Keeps only the part before the first space: "a.jpg 30" gives "thumb_a.jpg", and with no
	 * space the whole name is used.
	 */
	public static String thumbFileName(String fileName) {
		final int SPACE_INDEX = fileName.indexOf(' ');
		return SPACE_INDEX == -1 ? "thumb_"+fileName : new StringBuilder("thumb_")
		.append(fileName.substring(0, SPACE_INDEX)).toString();
	}
	public static CharSequence buildMessageText(Context context, String msg) {
		switch (getMessageType(msg)) {
		case 0:
			if (msg.startsWith("REM") ||
					msg.startsWith("LFT") ||
					msg.startsWith("ADM")) {
				return "";
			}
			return AppUtils.translateText(context, msg);
		case 6:
			return parseTextMsg(msg);
		case 3:
			return context.getString(R.string.new_picture);
		case 2:
			return parseRecorderDuration(msg);
		case 21:
			final String[] s = parseWinkMsg(msg).split("_");
			if (s[0].equals("rl")) {
				Buddy b = IMWrap.getInstance().getBuddyByHiNo(context, s[1]);
				String dur = b != null ? b.getAccountName() : "";
				return context.getString(R.string.system_msg_vip_status_changed, dur, context.getString(R.string.vip));

			} else if (s[0].equals("ru")) {
				return formatVipRank(context, s);
			}
			return "";
		case 13:
			return Prompt.obtainFromRawText(msg).getLabel();
		case 1:
			ChatCursorAdapter adapter = ((ServiceAccess) context).getFileService();
			if (adapter.isReceivedAt(adapter.getSelectedPosition())) {
				return context.getString(R.string.you_send_gift);
			}
			return context.getString(R.string.you_receive_gift, IMWrap.getInstance().myBuddy.getAccountName());
		default:
			return "";
		}
	}
	/*
	 * Maps the link prefix of a message to its type code.
	 */
	public static int getMessageType(String msg) {
		if (msg.length() > 5 && msg.charAt(1) == ':') {
			if (msg.startsWith("r://")) return 2;
			if (msg.startsWith("g://")) return 1;
			if (msg.startsWith("p://")) return 3;
			if (msg.startsWith("h://")) return 0;
			if (msg.startsWith("s://")) return 6;
			if (msg.startsWith("b://")) return 8;
			if (msg.startsWith("z://")) return 10;
			if (msg.startsWith("d://")) return 0;
			if (msg.startsWith("W://STAMP")){
				return 12;
			}
			if (msg.startsWith("o://")) return 13;
			if (msg.startsWith("V://")) return 15;
			if (msg.startsWith("J://")) return 16;
			if (msg.startsWith("A://")) return 17;
			if (msg.startsWith("I://")) return 18;
			if (msg.startsWith("v://")) return 21;
			if (msg.startsWith("Q://")) return 22;
			if (msg.startsWith("Z://")) return 23;
			if (msg.charAt(2) == '/'
					&& msg.charAt(3) == '/') return 11;
		}
		return 0;
	}
	/**
	 * 
	 * @param link p://fileName-jpg
	 */
	public static String getPicSmallFilePath(String link) {
		if (link.startsWith("p://")) {
			link = link.substring(4);
		}
		final int UNDERLINE = link.indexOf('_');
		if (UNDERLINE != -1) {
			return new StringBuilder(AppConfig.picDir)
			.append(link.substring(0,UNDERLINE)).append("_s").append(link.substring(UNDERLINE)).toString();
		} else {
			Log.e("protocol","ERROR in getPicSmallFilePath!!");
			return "";
		}
	}
	public static String makeTempFileName(String msg) {
		return new StringBuilder("t").append(msg).toString();
	}
	/**
	 * Reads s[1] as the rank, s[2] as the name and s[3] as the total, from a "ru_rank_name_total"
	 * body. Rank 1 always gives "100%". Otherwise the integer result of 100 - rank*100/total is
	 * used, so rank 5 of 50 gives "90%". A missing field, a non-number or a zero total is logged
	 * and gives an empty string.
	 */
	public static String formatVipRank(final Context context, final String[] s) {
		try {
			final String rankText = s[1];
			final String name = s[2];
			final String expireDate = s[3];
			int rankNumber = Integer.valueOf(rankText);
			int totalTop = Integer.valueOf(expireDate);
			
			String rankPercent;
			if (rankNumber == 1) {
				rankPercent = "100%";
			} else {
				rankPercent = "" + (100 - (rankNumber * 100 ) / totalTop) + "%" ;
			}
			return context.getString(R.string.system_msg_vip_rank,name, rankText,rankPercent );
		} catch (Exception e) {
			Logger.logException("protocol", e);
			return "";
		}
	}

	/**
	 * Reports whether any row has a value of 2 or less in column 2, scanning from the last row to
	 * the first and stopping at the first match. A null or empty cursor gives false and a closed
	 * one gives true. The scan moves the cursor, so it is left wherever the loop stopped.
	 */
	public static boolean hasUnread(Cursor c) {
		if (c == null || c.getCount() == 0) {
			return false;
		}
		if (c.isClosed()) {
			return true;
		}
		for (int i = c.getCount() - 1; i > -1; --i) {
			c.moveToPosition(i);
			if (c.getShort(2) <= 2) return true;
		}

		return false;
	}
	public static String parseStampId(String msg) {
		if (msg.startsWith("W://STAMP_")) {
			String s = msg.substring(10);
			int x= s.indexOf('_');
			if (x > -1){
				return s.substring(0, x);
			}
		}
		return null;
	}

	/**
	 * No guard here: a body shorter than 4 chars makes substring throw.
	 */
	public static String stripPrefix(String body) {
		return body.substring(4);
	}

	/**
	 * Splits at the first underscore only: "a_b_c" gives ["a","b_c"]. Without an underscore it
	 * logs and returns null, which parseBucket passes on.
	 */
	public static String[] splitBucketName(String body) {
		final int UNDERLINE = body.indexOf("_");
		if (UNDERLINE != -1) {
			return new String [] {body.substring(0, UNDERLINE), body.substring(UNDERLINE + 1)};
		} else {
			Log.e("protocol","ERRROR in parseBucketName");
			return null;
		}
	}

	public static CharSequence describeGameInvite(
			Context context,
			String body,
			boolean ismine,
			long mOryTime) {
        if (body.startsWith("z://PetFight")) {

            String gamename = context.getString(R.string.game_pet_fight);
            if (body.endsWith("1")) {
                if (ismine) {
                    return context.getString(R.string.text_invite_sent,
                            gamename);
                } else {
                    return context.getString(R.string.text_invite_others,
                            gamename);
                }
            } else if (body.endsWith("2")) {
                if (System.currentTimeMillis() - mOryTime > 60000L) {
                    return context.getString(R.string.text_invitation_timeout,
                            gamename);
                }
                if (ismine) {
                    return context.getString(R.string.text_invite_accepted_me,
                            gamename);
                } else {
                    return context.getString(
                            R.string.text_invite_accepted_others, gamename);
                }
            } else if (body.endsWith("3")) {
                if (System.currentTimeMillis() - mOryTime > 30000L) {
                    return context.getString(R.string.text_invitation_timeout,
                            gamename);
                }
                return context.getString(R.string.text_click_to_launch_game,
                        gamename);
            }
        }
		
		return context.getString(R.string.please_update_to_latest_version);
	}

	/**
	 * Cuts the 4-char prefix and splits at the first two commas: "xxxxnick,hi,5" gives
	 * ["nick","hi","5"], and any further commas stay in the third part. Fewer than two commas, or
	 * a short message, are logged and give null.
	 */
	public static String[] splitThreeParts(String strMsg) {
		try {
			String mid = strMsg.substring(4);
			
			int comma = mid.indexOf(',');
			final String nickname = mid.substring(0, comma);
			mid = mid.substring(++comma);
			
			comma = mid.indexOf(',');
			final String msg = mid.substring(0, comma);
			final String offset = mid.substring(++comma);
			return new String[] {nickname, msg , offset};
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR", e);
			return null;
		}
	}
	/**
	 * If the message is too short to strip, the error is logged and the message comes back
	 * unchanged.
	 */
	public static String parsePicFileName(String msg) {
		try {
			return msg.substring(4);
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parsePicFileName",e);
		}
		return msg;
	}
	/**
	 * Takes the four bits at positions 41 to 44 of id: an id of 3L<<41 gives 3, and every other
	 * bit is ignored.
	 */
	public static int extractField41(long id) {
		return (int) ((id >> 41) & 0xF);
	}
	public static String toVideoContent(final String f, final int len) {
		// a video body is "V://" (type 15) as makeVoiceLink builds it; "v://" is the VIP-list notice
		return "V://"+f+" "+len;
	}
	/**
	 * A missing path or a directory fails the isFile test and gives null without logging; read
	 * errors are logged and also give null.
	 */
	public static byte[] readFile(final String path) {
		// null when the file is missing or unreadable, which the senders report as code 888
		final File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return java.nio.file.Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in readFile", e);
			return null;
		}
	}
	public static String getFileKey(final String path) {
		// The key is the file name without its folder, as the upload stored it.
		return new File(path).getName();
	}
}
