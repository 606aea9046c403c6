/*
 * An AlertDialog.Builder that, unless a caller view is requested, inflates a themed body and
 * routes the icon, title and message into it instead of the dialog's own views. show() creates the
 * dialog and sets an optional shake animation and outside-touch cancel. It then shows the dialog,
 * tints the standard buttons and the list selector from ThemeUtils' theme data, and recolours the
 * platform title. Theming runs after dialog.show() because AlertDialog creates its buttons only
 * when shown. The short alias methods either return this or forward to setIcon and setTitle.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.plugin.ThemeData;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

import app.util.Logger;

import common.utils.AppUtils;

/**
 * Unless the caller supplies its own view, this inflates a themed layout and puts the icon, title
 * and message into it. show() shows the dialog and then themes its buttons and title.
 */
public class CustomAlertBuilder extends AlertDialog.Builder {

	/**
	 * True when the caller supplies its own view; customView and messageView then stay null, and
	 * the overridden setters fall back to the superclass.
	 */
	private final boolean hasCustomView;
	private final int animationType;
	private View customView;
	private TextView messageView;
	/**
	 * Set through showCancelable, and read by show() only when hasCustomView is true.
	 */
	private boolean cancelable = true;
	private Context context;

	/** The themed body (not a caller's own view), as the other versions' builders make it. */
	public CustomAlertBuilder(Activity context, int animationType) {
		this(context, animationType, false);
	}

	public CustomAlertBuilder(int animationType, Activity context) {
		this(context, animationType, false);
	}

	public CustomAlertBuilder(int animationType, Activity context, boolean useCustomView) {
		this(context, animationType, useCustomView);
	}

	public CustomAlertBuilder(Activity context, int animationType, boolean useCustomView) {
		super(context);
		this.animationType = animationType;
		hasCustomView = useCustomView;
		
		this.context = context;

		// The layout is inflated without attaching and handed to setView. customView and
		// messageView are kept so the overridden setters can fill this layout.
		if(!useCustomView) {
			LayoutInflater inflater = context.getLayoutInflater();
			View root = inflater.inflate(R.layout.custom_alert_builder, null, false);
			messageView = root.findViewById(R.id.message);
			setView(root);
			ThemeUtils.applyBackgroundColor(root);
			customView = root;
		}

	}

	@Override
	public AlertDialog.Builder setIcon(int resId) {
		// Resolves the resource and reuses setIcon(Drawable), so both overloads put the icon
		// beside the themed title.
		Drawable icon = context.getResources().getDrawable(resId);
		return setIcon(icon);
	}
	@Override
	public AlertDialog.Builder setIcon(Drawable icon) {
		if (customView != null) {
			TextView titleView = customView.findViewById(R.id.title);
			// The icon becomes the title's start compound drawable at its intrinsic size, which is
			// the slot setIconOnTop reads from.
			titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}else {
			super.setIcon(icon);
		}
		return this;
	}


	@Override
	public AlertDialog.Builder setMessage(int message) {
		String msg = context.getString(message);
		setMessage(msg);
		return this;
	}
	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		// Without the inflated layout messageView is null and the superclass shows the message. The theme colour
		// applies only when non-zero, and a missing theme keeps the layout's colour.
		if (messageView == null) {
			super.setMessage(message);
			return this;
		}
		messageView.setText(message);
		ThemeData ti=ThemeUtils.getThemeInfo();
		if(ti==null)return this;
		try {
			final ThemeData.ThemeColors tc = ti.getColors();
			if(tc==null)return this;
			int color = tc.siblingMsgColor;
			if(color!=0)messageView.setTextColor(color);
		}catch(Exception e){
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * Builds a white-text view on the header background and passes it to setCustomTitle, bypassing
	 * the themed layout's title; padding is 8dp on every side.
	 */
	public AlertDialog.Builder setHeaderTitle(CharSequence title) {
		final TextView tv = new TextView(context);

		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.drawable.alert_dialog_title_header);

		ThemeUtils.applyTextStyle(tv);
		tv.setText(title);


		setCustomTitle(tv);

		int padding = AppUtils.dpToPx(context, 8);
		tv.setPadding(padding, padding, padding, padding);

		return this;
	}

	@Override
	public AlertDialog.Builder setTitle(int title) {
		String t = context.getString(title);
		return setTitle(t);
	}
	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		if (customView != null) {
			TextView titleView = customView.findViewById(R.id.title);
			// The layout's title is shown only when setTitle is called.
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			ThemeUtils.applyTextStyle(titleView);
		} else {


			super.setTitle(title);
		}
		return this;
	}


	@Override
	public AlertDialog show() {
		AlertDialog dialog;
		ThemeData themeData;

		try {

		dialog = create();
		// The window animation is set only when Logger reports an SDK above 11, and only for
		// animationType 1.
		if(Logger.getSdkVersion()>11) {

			if (animationType == 1) {
				// The window attributes are changed before show() so the shake style applies when
				// the window first appears.
				dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
			}

		}
		// Outside-touch cancel is set only for caller views; the themed body keeps the dialog's
		// default.
		if (hasCustomView) {
			if (cancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}else{
				dialog.setCanceledOnTouchOutside(false);
			}
		}

		dialog.show();


		themeData = ThemeUtils.getThemeInfo();
		if(themeData==null)return dialog;

		// apply theme for button

		Button b1 = dialog.getButton(-1);
		Button b2 = dialog.getButton(-2);
		Button b3 = dialog.getButton(-3);
		ListView lv = dialog.getListView();

			// The theme's buttonCount serves as the tint colour. A value of 0 means no tint, and
			// each button's text colour changes only when a tint is applied.
			int tintColor = themeData.buttonCount;
			ThemeData.ThemeColors tc = themeData.getColors();

		if (b1 != null) {
			b1.setBackgroundResource(R.drawable.bt_transparent);
			ThemeUtils.applyTintToView(b1);
			final Drawable d = b1.getBackground();
			if(tintColor!=0 && d!=null) {
				// Masking with 0xcfffffff keeps RGB but trims the alpha, so an opaque 0xFF becomes
				// 0xCF, about 81% opaque.
				d.setColorFilter(tintColor&0xcfffffff, PorterDuff.Mode.SRC_ATOP);
				if(tc!=null){
					int bTextColor = tc.siblingNameColor;
					if(bTextColor!=0) b1.setTextColor(bTextColor);
				}
			}

		}

		if (b2 != null) {
			b2.setBackgroundResource(R.drawable.bt_transparent);
			ThemeUtils.applyTintToView(b2);
			final Drawable d = b2.getBackground();
			if(tintColor!=0 && d!=null) {
				d.setColorFilter(tintColor&0xcfffffff, PorterDuff.Mode.SRC_ATOP);
				if(tc!=null){
					int bTextColor = tc.siblingNameColor;
					if(bTextColor!=0) b2.setTextColor(bTextColor);
				}
			}
		}

		if (b3 != null) {
			b3.setBackgroundResource(R.drawable.bt_transparent);
			ThemeUtils.applyTintToView(b3);
			final Drawable d = b3.getBackground();
			if(tintColor!=0 && d!=null) {
				d.setColorFilter(tintColor&0xcfffffff, PorterDuff.Mode.SRC_ATOP);
				if(tc!=null){
					int bTextColor = tc.siblingNameColor;
					if(bTextColor!=0) b3.setTextColor(bTextColor);
				}
			}
		}
		// A dialog without a list returns here, before its title is themed.
		if(lv==null)return dialog;
		ThemeUtils.applySelectorTint(lv);

	}catch(Exception e){
			// Any failure while building or theming returns null, so callers of show() and
			// showCancelable must handle null.
			e.printStackTrace();
			return null;
		}
		// apply theme for title
		try {
			// The platform alertTitle and titleDivider ids are resolved by name at run time. A
			// missing view is skipped, and any exception is ignored so the shown dialog is still
			// returned.
			TextView titleView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));

			if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
				final ThemeData.ThemeColors tc = themeData.getColors();
				if (tc != null && tc.siblingMsgColor != 0) {
					titleView.setTextColor(tc.siblingMsgColor);
				} else {
					// Without a theme message colour, the title falls back to black.
					titleView.setTextColor(Color.BLACK);
				}

				View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
				// The divider takes the theme's list separator colour.
				if(divider!=null) divider.setBackgroundColor(themeData.listSeparatorColor);
			}

		}catch(Exception ignored){

		}


		return dialog;
	}

	/**
	 * The other versions' builders set up their themed body after construction; here the
	 * constructor already did, so these keep the builder as it is.
	 */
	public CustomAlertBuilder applyDefaultStyle() {
		return this;
	}

	/**
	 * init, initStyle, setupStyle, reset and useCustomView all forward to applyDefaultStyle and
	 * change nothing. Calling useCustomView does not switch to a caller view, because that choice
	 * is fixed in the constructor.
	 */
	public CustomAlertBuilder init() {
		return applyDefaultStyle();
	}

	public CustomAlertBuilder initStyle() {
		return applyDefaultStyle();
	}

	public CustomAlertBuilder setupStyle() {
		return applyDefaultStyle();
	}

	public CustomAlertBuilder reset() {
		return applyDefaultStyle();
	}

	public CustomAlertBuilder useCustomView() {
		return applyDefaultStyle();
	}

	/**
	 * These forward to the resource overloads, so they follow the same routing to the themed
	 * layout.
	 */
	public AlertDialog.Builder setIconRes(int resId) {
		return setIcon(resId);
	}

	public AlertDialog.Builder setIconResource(int resId) {
		return setIcon(resId);
	}

	public AlertDialog.Builder setTitleRes(int titleId) {
		return setTitle(titleId);
	}

	/** Puts the icon above the title, centred, in place of its start. */
	public CustomAlertBuilder setIconOnTop() {
		if (customView != null) {
			final TextView titleView = customView.findViewById(R.id.title);
			// Call this after setIcon: index 0 is the start slot setIcon fills, and its drawable
			// moves to the top slot.
			final Drawable icon = titleView.getCompoundDrawables()[0];
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			titleView.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		}
		return this;
	}

	/** The themed body (title, message and the image stub), or null with a caller's own view. */
	public View getContentView() {
		return customView;
	}

	public AlertDialog showCancelable(boolean cancelable){
		// The flag is stored before show() reads it, and affects only dialogs built with a
		// caller's view.
		this.cancelable = cancelable;
		return show();
	}


}
