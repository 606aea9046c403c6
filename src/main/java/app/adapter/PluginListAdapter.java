/*
 * Lists plugin, emoji or theme items for a list view: the constructor picks the source list by
 * type and drops entries named in the restricted array, and getView shows each item's icon and
 * title, swapping in a remote avatar for three built-in items.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.plugin.MoreDataLoader;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatview.MoreFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PluginListAdapter extends BaseAdapter{
	
	private List<PluginItem> items;
	private final LayoutInflater inflater;
	private final AppCompatActivity activity; 
	
	public PluginListAdapter (AppCompatActivity akt, int type, JSONArray restricted) {
		activity=akt;
		inflater = activity.getLayoutInflater();
		// Type 0 builds the plugin list, 2 the emoji list, and any other value the theme list.
		if(type==0){
			items = PluginItem.buildPluginList(activity, type, false);
		}else if(type==2){
			items= MoreDataLoader.getEmojiList();
		}else{
			items= MoreDataLoader.getThemeList();
		}
		try{
			if(restricted!=null){
				if(restricted.length()>0){
					final int count = restricted.length();
					// Removal works on a copy so the loader's list is left as it was; each entry
					// is matched through PluginItem.equals against a probe whose second argument
					// is the restricted string.
					items = new ArrayList<>(items);
					for(int i=0; i<count; ++i){
						items.remove(new PluginItem("",  restricted.getString(i), 0, 0, true));
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	public PluginItem getPlugin(int position)
	{
		return items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so callers address items by position.
		return 0;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewGroup container;
		if (convertView == null) {
			container = (ViewGroup) inflater.inflate(R.layout.sub_plugin_item, parent, false);
			HashMap<String, Drawable> namedDrawables = ThemeUtils.namedDrawables;
		} else {
			container=(ViewGroup)convertView;
		}
		final PluginItem item = items.get(position);
		final ImageView imageIcon=(ImageView)container.getChildAt(0);
		item.setIcon(activity, imageIcon);
		// For built-in items whose package ends in whocheckmeout, richlist or vip, the icon is
		// replaced by avatar 0, 1 or 2 from MoreFragment.avatarUrls when that array is set; other
		// packages keep their own icon.
		if(MoreFragment.avatarUrls!=null&& item.isBuiltin()){
			final String pkgName = item.getPackageName();
			final int index;
			if(pkgName.endsWith("whocheckmeout")){
				index=0;
			}else if(pkgName.endsWith("richlist")){
				index=1;
			}else if(pkgName.endsWith("vip")){
				index=2;
			}else{
				index=-1;
			}
			if(index != -1){
				MoreFragment.loadAvatar(activity,imageIcon, MoreFragment.avatarUrls[index],true);
			}
		}
		// text1 shows the item's title.
		final TextView textDate=(TextView)container.findViewById(android.R.id.text1);
		textDate.setText(item.getTitle());
		return container;
	}
	
}
