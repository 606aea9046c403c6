/*
 * Loads a theme from another installed package by reading its "config" asset as JSON. It pushes
 * several values into static fields of TabColors, ArcMenuFlat and SlidingTabLayout and keeps the
 * rest on the returned ThemeData. Passing no package resets those statics to built-in defaults and
 * returns null. A load or parse failure also returns null after logging, leaving any statics
 * already assigned before the failure as they are. Instance getters read colors from the stored
 * config on demand, while ThemeColors parses a second set of colors once and caches it for the
 * getters and apply methods.
 */
package com.melrabex.chatroulette.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.widget.ChatItemHolder;
import app.util.Logger;

import com.renlevik.view.arcmenu.ArcMenuFlat;
import com.velbetro.sayhi.R;

import common.customview.SlidingTabLayout;
import common.customview.TabColors;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeData {
	public int buttonCount;
	public int actionCount;
	public int iconCount;
	public int listSeparatorColor;
	/**
	 * Parsed lazily from config by the first method that needs it, then reused by all later calls.
	 */
	private ThemeColors colors;
	
	/**
	 * Set by loadTheme to the whole parsed JSON; the getters look keys up here each time they are
	 * called.
	 */
	public org.json.JSONObject config;
	
	public static ThemeData loadTheme(Context ctx, String pkg){
        
        // A null or empty package restores the default tab, arc menu and tab text colors so a
        // previous theme does not linger.
        if(pkg == null||pkg.length()==0){
        	TabColors.selectedColor= 0x5fffffff;
        	TabColors.bottomBarColor= 0;
        	TabColors.backgroundColor= 0;
        	TabColors.dividerColor= 0x7fffffff;
        	ArcMenuFlat.sLayoutSize=0;
        	
        	SlidingTabLayout.tabTextColor=Color.WHITE;
        	SlidingTabLayout.tabTintColor=0x0;
        	return null;
        }
        
        try{
        	final ThemeData data = new ThemeData();
        	
        	// The theme package ships its settings as JSON in the "config" asset
        	InputStream is = ctx.getPackageManager().getResourcesForApplication(pkg).getAssets().open("config");
        	InputStreamReader reader = new InputStreamReader(is);
        	StringBuilder sb = new StringBuilder();
        	BufferedReader br = new BufferedReader(reader);
            String line;
            // Newlines are dropped when joining lines, which the JSON parser does not need.
            while((line=br.readLine())!=null){
            	sb.append(line);
            }
            
            String json = sb.toString();
        	
            // Close failures are ignored because the content has already been read into json.
            try {
				is.close();
				reader.close();
				
			} catch (Exception e) {
				
			}
        	
        	org.json.JSONObject jo = new org.json.JSONObject(json);
        	
        	data.config = jo;
        	
        	
        	// Every key is optional; an absent key leaves the field or static at its previous
        	// value, so statics may keep values set by an earlier theme.
        	if(jo.has("mbc")){
        		data.buttonCount = jo.getInt("mbc");
        	}
        	
        	if(jo.has("mptsc")){
        		TabColors.selectedColor= jo.getInt("mptsc");
        	}
        	
        	if(jo.has("mptbbc")){
        		TabColors.bottomBarColor= jo.getInt("mptbbc");
        	}
        	
        	if(jo.has("mpttbc")){
        		jo.getInt("mpttbc");
        	}
        	
        	if(jo.has("mptbc")){
        		TabColors.backgroundColor= jo.getInt("mptbc");
        	}
        	
        	if(jo.has("mptdc")){
        		TabColors.dividerColor= jo.getInt("mptdc");
        	}
        	
        	if(jo.has("mmhc")){
        		ArcMenuFlat.sLayoutSize=jo.getInt("mmhc")&0x2fffffff;
        	}
        	
        	if(jo.has("mpttc")){
        		SlidingTabLayout.tabTextColor=jo.getInt("mpttc");
        	}
        	
        	
        	if(jo.has("lsc")){
        		SlidingTabLayout.tabTintColor=jo.getInt("lsc");
        		// listSeparatorColor is derived from lsc alone and stays 0 when lsc is absent.
        		data.listSeparatorColor=SlidingTabLayout.tabTintColor&0x5fffffff;
        		
        	}
        	
        	// actionCount is reset to 0 explicitly when mac is absent, while buttonCount and
        	// iconCount simply keep the 0 of a fresh instance.
        	if(jo.has("mac")){
        		data.actionCount=jo.getInt("mac");
        	}else{
        		data.actionCount=0;
        	}
        	
        	ThemeUtils.getDrawableFromPackage(ctx, "bkg_tab", R.drawable.bkg_tab, false);
        	
        	if(jo.has("as")){
        		int arcshadow = jo.getInt("as");
        		
        	}
        	
        	
        	if(jo.has("icd")){
        		data.iconCount = jo.getInt("icd");
        	}
        	
        	
        	
        	
        	return data;

        }
        
        catch(Exception e){
        	// A missing package, a missing asset and malformed JSON all end here and yield null.
        	Logger.logException("ThemeData", e);
        	return null;
        }
       
		
	}
	
	/**
	 * Getters of this form return the key's value as an int, or 0 when the key is absent or cannot
	 * be read as an int, so 0 also means that no color is set.
	 */
	public int getBubbleColor(){
		try{
			if(this.config.has("cbbc")){
				return this.config.getInt("cbbc");
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	public int getLabelTextColor() {
		try{
			if(this.config.has("lgtc")){
				return this.config.getInt("lgtc");
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 0;
		
	}
	
	/**
	 * Returns cardBubbleColor from the cached ThemeColors, read from cbic; 0 on any failure,
	 * including a null config.
	 */
	public int getCheckedBoxColor() {
		try{
			if(colors == null)
				colors = ThemeColors.fromJson(this.config);			
			return colors.cardBubbleColor;
		}catch(Exception e){
			return 0;
		}
	}
	
	public int getGroupHeaderBgColor() {
		try{
			if(this.config.has("ghbc")){
				return this.config.getInt("ghbc");
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 0;
		
	}
	
	//getGroupHeaderTextColor
	public int getGroupHeaderTextColor(){
		try{
			if(this.config.has("ghtc")){
				return this.config.getInt("ghtc");
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 0;
	}
	
	//getErrorBadgeColor
	public int getErrorBadgeColor(){
		try{
			if(this.config.has("ebc")){
				return this.config.getInt("ebc");
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 0;
	}
	
	/**
	 * Parses config on first use and caches the result; returns null if parsing throws, and
	 * parsing is retried on the next call.
	 */
	public ThemeColors getColors(){
		try{
			if(colors == null) {
				colors = ThemeColors.fromJson(this.config);
			}
			return colors;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * A JSON error here reaches the caller instead of being caught; when aic is absent the value
	 * is white, as set in fromJson.
	 */
	public int getActiveItemColor() throws JSONException {
		if(colors == null) {
			colors = ThemeColors.fromJson(this.config);
		}
		return colors.activeIconColor;
	}

	/**
	 * A zero color means unset, so that view keeps its current color. The progress tint needs
	 * leftBubble to be a ProgressBar, otherwise the cast fails and the exception is printed.
	 */
	public void applyColors(ChatItemHolder holder){
		try{
			if(colors == null) {
				colors = ThemeColors.fromJson(this.config);
			}
			
			if(colors.siblingCardColor != 0)
				holder.rightName.setTextColor(colors.siblingCardColor);
			if(colors.siblingMsgBgColor != 0)
				holder.unreadView.setTextColor(colors.siblingMsgBgColor);
			if(colors.siblingMsgColor != 0)
				holder.timeView.setTextColor(colors.siblingMsgColor);
			if(colors.siblingNameColor != 0)
				holder.leftName.setTextColor(colors.siblingNameColor);

			if(colors.progressColor != 0) {
				ProgressBar progressBar= (ProgressBar) holder.leftBubble;
				progressBar.getIndeterminateDrawable().setColorFilter(colors.progressColor, PorterDuff.Mode.SRC_ATOP);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Children are addressed by position: index 3 takes the message color, 1 the name color and 2
	 * the label color. The group needs TextViews at those indices, since a missing or non-TextView
	 * child stops the remaining updates in that order.
	 */
	public void applyTextColors(ViewGroup view) {
		TextView textView = null;
		try {
			if (colors == null) {
				colors = ThemeColors.fromJson(this.config);
			}
			if (colors.siblingMsgColor != 0) {
				textView = (TextView) view.getChildAt(3);
				textView.setTextColor(colors.siblingMsgColor);
			}
			if (colors.siblingNameColor != 0) {
				textView = (TextView) view.getChildAt(1);
				textView.setTextColor(colors.siblingNameColor);
			}
			int labelTextColor = getLabelTextColor();
			if (labelTextColor != 0) {
				textView = (TextView) view.getChildAt(2);
				textView.setTextColor(labelTextColor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Every field defaults to 0, meaning unset and skipped by the apply methods, except
	 * activeIconColor, which defaults to white.
	 */
	public static class ThemeColors {
		
		private int siblingCardColor = 0;
		private int siblingMsgBgColor = 0;
		public int siblingMsgColor = 0;
		public int siblingNameColor = 0;
		private int activeIconColor = 0;
		private int cardBubbleColor = 0;
		private int progressColor = 0;
		

		/**
		 * Throws JSONException when a present key cannot be read as an int; every caller catches
		 * it except getActiveItemColor.
		 */
		static ThemeColors fromJson(JSONObject theme) throws JSONException {
			ThemeColors info = new ThemeColors();
			
			if(theme.has("sibcd")){
				info.siblingCardColor = theme.getInt("sibcd");
			}
			
			if(theme.has("sibcms")){
				info.siblingMsgBgColor = theme.getInt("sibcms");
			}
			
			if(theme.has("sibcn")){
				info.siblingNameColor = theme.getInt("sibcn");
			}
			if(theme.has("sibcm")){
				info.siblingMsgColor = theme.getInt("sibcm");
			}
			
			
			if(theme.has("aic")){
				info.activeIconColor = theme.getInt("aic");
			}else{
				info.activeIconColor = Color.WHITE;
			}
			
			if(theme.has("cbic")){
				info.cardBubbleColor = theme.getInt("cbic");
			}

			if(theme.has("pc")){
				info.progressColor = theme.getInt("pc");
			}
			return info;
		}
	}

}
