/*
 * Shows a help screen as a list whose rows expand and collapse. HelpAdapter pairs entries of the
 * help_title and help_detail string arrays by index and replaces smileys with icons. The click
 * listener toggles each row's detail child. Rows take one of two translucent backgrounds by
 * position parity; an expanded title gets the opaque color of the same parity and an up arrow, and
 * goes back to transparent with a down arrow when collapsed.
 */
package com.velbetro.sayhi;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.SmileyParser;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import common.utils.Navigator;

public class HelpActivity extends SwipeActionBarActivity{

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		if (mi.getItemId() == android.R.id.home) {
			Navigator.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(mi);
	}

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeUtils.inflateThemedLayout(this, R.layout.zhelp);
        HelpAdapter s = new HelpAdapter(this);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(s);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {
                ViewGroup root = (ViewGroup)v;
                // The detail child's visibility is the toggle state; child 0 is the title and
                // child 1 the detail, as they are read in getView.
                if(root.getChildAt(1).getVisibility()==View.GONE){
                    root.getChildAt(1).setVisibility(View.VISIBLE);
                    ((TextView)root.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.zarrow_up, 0);

                    // Parity check: position 4 gives 4 & 1 == 0 and takes the first color,
                    // position 5 takes the second, the same split getView uses for row
                    // backgrounds.
                    if((pos & 0x01)==0){
                        root.getChildAt(0).setBackgroundColor(0xffdbedbf);
                    }else{
                        root.getChildAt(0).setBackgroundColor(0xfff1f4b9);
                    }

                }else{
                    root.getChildAt(1).setVisibility(View.GONE);
                    ((TextView)root.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.zarrow_down, 0);
                    root.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
                }
            }

        });
    }

    class HelpAdapter extends BaseAdapter {
        private final CharSequence[] titles;
        private final CharSequence[] details;
        public HelpAdapter(AppCompatActivity c){
            Resources rs = c.getResources();
            String[] s0 = rs.getStringArray(R.array.help_title);
            String[] s1 = rs.getStringArray(R.array.help_detail);
            // The two arrays are indexed together and len comes from the titles, so help_detail
            // needs at least as many entries as help_title.
            final int len = s0.length;
            titles = new CharSequence[len];
            details = new CharSequence[len];
            // Icon conversion runs once here, so getView only binds ready-made CharSequences.
            SmileyParser sp = SmileyParser.getInstance(c);
            for(int i=0;i<len; ++i){
                titles[i] = sp.addIcons(s0[i]);
                details[i] = sp.addIcons(s1[i]);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }
        @Override
        public Object getItem(final int position) {
            // The list only uses getCount and getView, and the click listener works on the row
            // view rather than on the item, so null and 0 are never looked up.
            return null;
        }
        @Override
        public long getItemId(final int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup arg2) {
            HelpItemHolder hih;
            // The two TextViews are looked up once per inflated row and kept in its tag; recycled
            // rows read them back from there.
            if(convertView==null){

                convertView = (ViewGroup)getLayoutInflater().inflate(
                        R.layout.zsub_help_item, null);
                hih = new HelpItemHolder();
                hih.firstText = (TextView) ((ViewGroup)convertView).getChildAt(0);
                hih.secondText = (TextView) ((ViewGroup)convertView).getChildAt(1);
                convertView.setTag(hih);
            }else{
                hih = (HelpItemHolder) convertView.getTag();
            }

            hih.firstText.setText(titles[position]);
            hih.secondText.setText(details[position]);

            // Same RGB values as the click handler's colors, with 0x5F alpha in place of 0xFF, so
            // a collapsed row is tinted more faintly than an expanded title.
            if((position & 0x01)==0){
                convertView.setBackgroundColor(0x5FDBEDBF);
            }else{
                convertView.setBackgroundColor(0x5FF1F4B9);
            }

            return convertView;
        }


    }

}
