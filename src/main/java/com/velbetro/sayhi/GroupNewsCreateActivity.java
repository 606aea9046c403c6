/*
 * Form for posting a group announcement or, when the boolean extra is set, a group activity with a
 * start time and place. onCreate reads the group, an extra text passed on to the server and the
 * mode from the intent. In activity mode it wires the time and location rows to onClick; otherwise
 * it hides them. onClick chains a date picker into a time picker to fill newsTime, or opens a
 * location picker whose result becomes mEvLocation in onActivityResult. The submit menu item
 * checks the input and sends it through groupPublishNews. An announcement sends newsTime 0 and a
 * null location.
 */
package com.velbetro.sayhi;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrabex.chatroulette.plugin.ThemeHelper;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;

import app.util.UrlBuilder;

import common.china.LocateActivityChina;
import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;

import java.util.Calendar;

public class GroupNewsCreateActivity extends SwipeActionBarActivity implements View.OnClickListener {

	private Group group;
	private long newsTime = 0;
	private String extraText = null;
	private boolean isActivity ;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts any request code that returns RESULT_OK, and missing coordinates default to -1.
		// The row text shows the distance from the user's own location, not an address.
		if(resultCode == RESULT_OK) {
			double lat = data.getDoubleExtra("chrl.dt",-1);
			double lon = data.getDoubleExtra("chrl.dt2",-1);
			mEvLocation = new MyLocation(lat, lon, "", "", "");
			MyLocation myLoc = IMWrap.getInstance().getMyLocation();
			final TextView address = (TextView) ((ViewGroup)findViewById(android.R.id.button3)).getChildAt(1);
			address.setText(LocationUtils.formatDistance(lat, lon, myLoc.latitude, myLoc.longitude));

		}

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	final Intent intent = getIntent();
    	this.group = intent.getParcelableExtra("chrl.dt");
    	this.extraText = intent.getStringExtra("chrl.dt2");
    	this.isActivity = intent.getBooleanExtra("chrl.dt3", false);

    	ThemeHelper.applyContentView(this, R.layout.group_news_create);

    	final TextView iconText = (TextView) findViewById(android.R.id.icon);
    	if(isActivity) {
    		findViewById(android.R.id.button2).setOnClickListener(this);
    		findViewById(android.R.id.button3).setOnClickListener(this);
    		

    		getSupportActionBar().setTitle(R.string.group_create_activity);
    		getSupportActionBar().setIcon(R.drawable.group_activity);
			
    		iconText.setText(getString(R.string.group_activity));

    	} else {
    		findViewById(android.R.id.button2).setVisibility(View.GONE);
    		findViewById(android.R.id.button3).setVisibility(View.GONE);
    		((TextView)findViewById(android.R.id.text1)).setHint(getString(R.string.group_hint_create_news));

    		getSupportActionBar().setTitle(R.string.group_create_announcement);
    		getSupportActionBar().setIcon(R.drawable.group_announcement);
			
    		iconText.setText(getString(R.string.group_announcement));
    		

    	}

		ThemeHelper.styleEditText((EditText)findViewById(android.R.id.text1));


    }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_news_create, menu);
		ThemeHelper.styleMenu(menu);

		return true;
    }




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
        case android.R.id.home:	
            Navigator.finishWithTransition(this, false);
            break;
        case R.id.action_group_news_submit:
        	String text = UrlBuilder.getText((EditText)findViewById(android.R.id.text1));
        	// Empty text stops the submission. An activity also needs a time, because newsTime
        	// stays 0 until a chosen time passes the check in onTimeSet.
        	if(text.length()==0) {
        		AppUtils.showToast(this, R.string.group_error_should_not_be_empty);
        		return true;
        	}
        	if(newsTime==0&&isActivity) {
        		AppUtils.showToast(this, R.string.group_error_no_time);
        		return true;
        	}
        	IMWrap.getInstance().groupPublishNews(group.getId(), extraText, text, newsTime, mEvLocation, new ITaskCallback.Stub() {
				
				@Override
				public void notifyTask(final int reqId, final String message) {
					// 0 means the news was posted
					if(reqId==0) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									AppUtils.showToast(GroupNewsCreateActivity.this, R.string.action_succeed);
									setResult(RESULT_OK);
									finish();
								}catch(Exception e) {}
								
							}
						});
						
					}
					else if(message!=null) {
						// Any other code that comes with a message shows that message, and the
						// screen stays open so the user can try again.
						AppUtils.showMessage(GroupNewsCreateActivity.this, message);
					}
					
				}
			});
        	break;
        default:
        	return super.onOptionsItemSelected(item);
        }
    	
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case android.R.id.button2:
			// Both flags are reset on each opening, so the new pickers handle their first callback
			// and ignore any repeats.
			dateSelected = false;
			timeSelected = false;
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					if(dateSelected) return;
					dateSelected = true;
					 final Calendar c = Calendar.getInstance();
								
	                // Zeroes the hour and minute, then sets the chosen date, so date2 holds the
	                // picked day without a time of day.
	                c.set(Calendar.HOUR_OF_DAY, 0);
	                c.set(Calendar.MINUTE, 0);
	                c.set(Calendar.YEAR, year);
	                c.set(Calendar.MONTH, monthOfYear);
	                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                
	                final long date2 = c.getTimeInMillis();
	                
					TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							if(timeSelected) return;
							timeSelected = true;
							// Adds the picked time of day as an offset. For example, 14:30 gives
							// 3600000 × 14 + 60000 × 30 = 52,200,000 ms.
							long time = 3600000*hourOfDay+60000*minute;
							long current = System.currentTimeMillis();
							// A time that has already passed shows an error and leaves newsTime
							// unchanged.
							if((date2+time)<current) {
								AppUtils.showToast(GroupNewsCreateActivity.this, R.string.error_invalid);
								return;
							}
							newsTime = date2+time;
							String dateString = DateUtils.formatDateTime(GroupNewsCreateActivity.this, newsTime, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE);
							((TextView)((ViewGroup)v).getChildAt(1)).setText(dateString);
						}
					};
					// The time picker opens at 9:00 in 24-hour mode.
					TimePickerDialog tpd =  new TimePickerDialog(GroupNewsCreateActivity.this, timeListener, 9, 0, true);
					tpd.show();
				}
			};

			// the date picker starts one day ahead
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis()+86400000L);
			DatePickerDialog dpd2 = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dpd2.show();
			break;
		case android.R.id.button3:

			// The location picker starts from the place picked earlier, or from the group's own
			// location if none was picked. Its result comes back through onActivityResult.
			MyLocation mylocation = mEvLocation!=null?mEvLocation:group.getLocation();
			final String cachedPath = ActivityHelper.cachedPath;
			Intent intent = new Intent(this,LocateActivityChina.class);
			intent.putExtra("chrl.dt8", (Parcelable) mylocation);
			startActivityForResult(intent, 1235);
			break;
		default:
			break;
		}
		
	}

	private MyLocation mEvLocation;


	/**
	 * These flags guard the date and time chain against handling a second callback from the same
	 * opening.
	 */
	private boolean dateSelected = false;
	private boolean timeSelected = false;
}
