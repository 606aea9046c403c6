/*
 * Lets the user pick a profile background: a vertical list shows a "choose custom" button followed
 * by ten template image rows, and the pick is returned to the calling activity. The adapter fills
 * each image row from an in-memory bitmap cache, then from a disk file named by the md5 of the
 * URL, and otherwise asks IMWrap to fetch the image. The download callback rebinds the whole list
 * on the UI thread. Clicks from every row go to the activity's onClick, which maps the view back
 * to its adapter position to decide the result.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;
import common.customview.PressStateDrawable;
import common.customview.TaggedViewHolder;
import common.utils.Navigator;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Every row view, button or image, uses the activity as its click listener, so all selection logic
 * lives in onClick.
 */
public class ProfileBkgTemplateActivity extends SwipeActionBarActivity implements View.OnClickListener {

	private RecyclerView mRecyclerView;
	
	private BkgTemplateAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.inflateThemedLayout(this, R.layout.profile_bkg_template);

		mRecyclerView = (RecyclerView) findViewById(R.id.list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The adapter is kept in a field because onClick reads its urls list by position.
		mRecyclerView.setAdapter(mAdapter = new BkgTemplateAdapter(this));
	}

	class BkgTemplateAdapter extends RecyclerView.Adapter {

		private final ProfileBkgTemplateActivity activity;
		/**
		 * Pixel height of an image row, from 160dp; the button row uses half of it.
		 */
		private int tileSize;

		private final ArrayList<String> urls = new ArrayList<>();
		public BkgTemplateAdapter(ProfileBkgTemplateActivity activity) {
			this.activity = activity;
            tileSize = AppUtils.dpToPx(activity,160);
			// first entry is the "choose custom" button, the rest are template images
			urls.add("");
			// i runs 0 to 9, so with the leading blank entry the list holds 11 items and positions
			// 1 to 10 are images.
			for(int i =0; i!=10; i++) {
				urls.add(AppConfig.server("http://s3.cn-north-1.amazonaws.com.cn/urpo/0a0"+i));
			}
		}

		@Override
		public int getItemCount() {
			return urls.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final TaggedViewHolder viewHolder = (TaggedViewHolder) holder;
			// Position 0 is the button row, which needs no binding.
			if(position>0) {
				String url = urls.get(position);
				final String filename = AppUtils.md5(url);
			    Bitmap b = ServiceStub.getCachedBitmap(filename);
				if(b==null) {
					// Second lookup level: the disk copy sits under the cache dir with the md5
					// hash of the URL as its file name.
					File f = new File(AppConfig.cacheDir + filename);
					if (f.exists()) {
					    ByteArrayOutputStream baos = new ByteArrayOutputStream();
					    try {
                            final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
                            // Any exception while opening or decoding is swallowed, leaving b null
                            // so the tile is cleared below.
                            b = BitmapFactory.decodeStream(bis);
                            try {
                                bis.close();
                            } catch (Exception ee) {
                            }
                            ServiceStub.cacheBitmap(filename, b);
                        } catch (Exception ee) {
                        } finally {
                            try {
                                baos.close();
                            } catch (Exception ee) {
                            }
                        }
                    }else {
					    // The fetch is asynchronous, so this bind leaves b null and clears the
					    // tile; downloadCallback later rebinds the list.
					    IMWrap.getInstance().fetchImageByLink(activity,url,downloadCallback);
					}
				}
				 // Holders are recycled, so the null branch must clear the background or a reused
				 // ImageView would keep an older template's image.
				 if (b != null) {
					 PressStateDrawable d =   new PressStateDrawable(new BitmapDrawable(activity.getResources(), b));

					((ImageView)viewHolder.itemView).setBackgroundDrawable(d);
				} else {
					((ImageView)viewHolder.itemView).setBackgroundDrawable(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			final TaggedViewHolder h;
			if(type==0) {
				Button button = new Button(activity);
				// tileSize>>1 halves the height: a 160dp tile gives an 80dp button.
				button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize>>1));
				button.setTextSize(20);
				int tint = ThemeUtils.getTintColor();
				// A tint of 0 is treated as no theme tint, and a fixed color is used instead.
				if(tint==0) {
					tint = 0xff34b6e4;
				}
				// The first matching state wins, so pressed is listed first and shows white text;
				// enabled and disabled both use the tint.
				button.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}},
						new int[]{0xffffffff, tint, tint}
				));
				button.setText(R.string.choose_custom);
				button.setBackgroundResource(R.drawable.bkg_add_photo_square);
				h = new TaggedViewHolder(button);
				button.setOnClickListener(activity);

			}else {
                ImageView iv = new ImageView(activity);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(activity);
				h = new TaggedViewHolder(iv);
			}
			return h;
		}
		
		@Override
		public int getItemViewType(int position)  {
			// Type 0 selects the button branch in onCreateViewHolder; every other position gets an
			// ImageView.
			return position ==0 ?0:1;
		}
		private final ITaskCallback.Stub downloadCallback = new ITaskCallback.Stub() {

			@Override
			public void notifyTask(int taskId, String progress) {
				// Only task id 0 triggers a refresh; notifyDataSetChanged must run on the UI
				// thread, so it is posted through the activity.
				if (taskId == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								notifyDataSetChanged();
							} catch (Exception came) {
								// ignore
							}
						}
					});
				}
			}
		};

	}


	@Override
	public void onClick(View v) {

		int pos = mRecyclerView.getChildAdapterPosition(v);
		if(pos == 0) {
		    // A custom background is VIP-only: non-VIP users get a dialog whose OK opens the VIP
		    // screen, and this activity stays open.
		    if (!IMWrap.getInstance().isVip()) {
				androidx.appcompat.app.AlertDialog.Builder db
						= new CustomAlertBuilder(this, 1, false).setTitle(R.string.vip);
				db.setMessage(R.string.vip_only);

				db.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					    ActivityHelper.openVip(ProfileBkgTemplateActivity.this);
					}
				});
				db.show();
				return;
			}
			// Result code 1 with no data tells the caller to let the user choose a custom image.
			setResult(1);
			finish();
		}else {
			String url = mAdapter.urls.get(pos);
			Intent result = new Intent();
			// The caller reads the chosen template URL from the "chrl.dt" extra.
			result.putExtra("chrl.dt",url);
			setResult(RESULT_OK,result);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The Up button closes the screen through Navigator's transition rather than the
			// default handling.
			Navigator.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
