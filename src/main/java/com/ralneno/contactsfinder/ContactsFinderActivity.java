/*
 * Lists the phone contacts tied to a binding number passed in the launching intent and lets the
 * user invite them by SMS. onCreate stores the number, builds the list, then asks for
 * READ_CONTACTS; once granted it formats the number with the country found by resolveCountry and
 * starts the contact load, whose InviteCallback carries DEFAULT_CODE for onInviteDone. A receiver
 * for "sent" broadcasts records each SMS outcome in InviteStatus and refreshes the list. Activity
 * and permission results go to the PermissionHelper before the superclass.
 */
package com.ralneno.contactsfinder;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ListHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;
import common.utils.MediaUtils;
import common.utils.NavigationUtils;
import common.utils.PermissionHelper;

import contacts.ContactGroup;
import contacts.ContactsAdapter;
import contacts.ContactsRepository;
import contacts.InviteCallback;
import contacts.InviteStatus;

import decoration.ListItemDecoration;

import ui.ViewHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import phone.BindingException;
import phone.PhoneNumberFormatter;

public class ContactsFinderActivity extends SwipeActionBarActivity implements View.OnClickListener{

	public static final int DEFAULT_CODE = 0;
		
	private ContactsAdapter contactsAdapter;

	private PermissionHelper permissionHelper;
	/**
	 * Static so a callback can reach the activity it was handed; the progress dialog is always
	 * dismissed, the list is refreshed only for DEFAULT_CODE, and any exception is printed and
	 * swallowed.
	 */
	public static void onInviteDone(final ContactsFinderActivity ca, final int code){
		try{
			ActivityHelper.dismissProgressDialog(ca);
			if(code == DEFAULT_CODE){
				ca.contactsAdapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data){
		// The helper gets first claim on the result; only results it does not handle reach the
		// superclass.
		if(permissionHelper!=null && permissionHelper.handleActivityResult(requestCode)){
			return ;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_invite_all){			
			ArrayList<ContactGroup> cgs = ContactsRepository.getInstance().groups;			
			ArrayList<String> phones = new ArrayList<String>();
            // Every number of every group is flattened into one list, so a group with three
            // numbers adds three recipients and a number found in two groups is sent twice.
            for (ContactGroup ccc : cgs) {
                for (int j = 0, cs = ccc.phoneNumbers.size(); j < cs; ++j) {
                    phones.add(ccc.phoneNumbers.get(j));
                }
            }
			// One call sends the promotion text, with a fixed link appended, to the whole list.
			MediaUtils.sendSms(ContactsFinderActivity.this, getString(R.string.promption_text_sms)+" https://app.invite.example/f", phones);
		}
		
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.setLightStatusBar(this, true);
		final String bn = getIntent().getStringExtra("chrl.dt3");
		// With no binding number the method returns before any layout, adapter, permission helper
		// or receiver is set up, which is why the other callbacks check for null.
		if(bn==null || bn.length()==0){
			return;
		}
		
		// The number is kept in a static field of the repository, where the permission callback
		// reads it back.
		ContactsRepository.bindingNumber = bn;
		
		ViewHelper.setContentLayout(this, R.layout.contacts_main_activity);		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Button button = findViewById(R.id.bt_invite_all);
		button.setOnClickListener(this);
		RecyclerView recyclerView = findViewById(android.R.id.list);
		recyclerView.addItemDecoration(new ListItemDecoration(this));
		recyclerView.setLayoutManager(ListHelper.createLayoutManager(false));
		
		
		permissionHelper = new PermissionHelper(this);		
		recyclerView.setAdapter(contactsAdapter = new ContactsAdapter(this));
		
		// 119 is the request id the helper uses to route the result back to this callback.
		permissionHelper.requestPermission(Manifest.permission.READ_CONTACTS, 119, new PermissionHelper.Callback() {			
			@Override
			public void onResult(int requestId, int resultCode) {
				// Denying contact access closes the screen instead of showing an empty list.
				if(resultCode!=PackageManager.PERMISSION_GRANTED){
					NavigationUtils.finishActivity(ContactsFinderActivity.this);
					return;
				}
				try {
					// The cancel listener is empty, so cancelling the dialog starts no further
					// action here.
					ActivityHelper.showProgressDialog(ContactsFinderActivity.this, R.string.contacts_finder, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}			
					});
					// the dial codes are read before the bound number is formatted with them
					PhoneNumberFormatter.getInstance().load(ContactsFinderActivity.this);
					ContactsRepository.getInstance().loadContacts(ContactsFinderActivity.this, 
							PhoneNumberFormatter.getInstance().format(ContactsFinderActivity.resolveCountry(ContactsFinderActivity.this, ContactsRepository.bindingNumber), ContactsRepository.bindingNumber), 
							new InviteCallback(ContactsFinderActivity.this, DEFAULT_CODE));
				}catch(BindingException e){
					// On a BindingException the progress dialog opened above is dismissed before
					// the toast, so it does not stay on screen.
					e.printStackTrace();
					ActivityHelper.dismissProgressDialog(ContactsFinderActivity.this);
					AppUtils.showToast(ContactsFinderActivity.this, "Your binding number is error!");
					return;
				}
			}
			
			@Override
			public String getRationale(int requestId) {
				return getString(R.string.phone_privacy);
			}
			
			@Override
			public String getSettingsMessage(int requestId) {
				return getString(R.string.permission_contacts_set_in_settings);
			}
		});
		
		
		
		// The field is assigned inside the call so onDestroy can unregister exactly this receiver.
		ContextCompat.registerReceiver(this, smsSentReceiver = new BroadcastReceiver() {
	        @Override
			public void onReceive(Context context, Intent intent)
	        {
	        	// -1 marks a broadcast without a contact id; such broadcasts change no state.
	        	final int phone = intent.getIntExtra("chrl.dt", -1);
	            // Only RESULT_OK counts as sent; every other result code records the invite as
	            // failed.
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                	if(phone!=-1){
		                    InviteStatus.states.put(phone, true);
				            contactsAdapter.notifyDataSetChanged();
	                	}
	                    break;	              
	                default:
	                	
	                	if(phone!=-1){
			                    InviteStatus.states.put(phone, false);
			                    contactsAdapter.notifyDataSetChanged();
		                	}		                
	                	break;
	            }
	        }
	    }, new IntentFilter("sent"), ContextCompat.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// The receiver is null when onCreate returned early, and unregistering a receiver that was
		// never registered throws.
		if (smsSentReceiver != null) {
            unregisterReceiver(smsSentReceiver);
        }
	}
	
	private BroadcastReceiver smsSentReceiver;
	 
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch( item.getItemId()){
		// The toolbar's up arrow finishes the activity through NavigationUtils.
		case android.R.id.home:		
			NavigationUtils.finishActivity(this);
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	// Finds the country whose dialing prefix starts the given number; falls back to the default locale.
	public static String resolveCountry(ContactsFinderActivity activity, String bindingNumber){
		
		BufferedReader reader = null;
		try {
			AssetManager am = activity.getAssets();
			reader = new BufferedReader(new InputStreamReader(am.open("mobilecode")));
            String line;
            while ( (line=reader.readLine())!=null) {
                String[] mcc = line.split(" ");
                // Each line of the "mobilecode" asset holds a country code, a space and a dialing
                // prefix; the first matching line wins, so with a prefix-1 line above a prefix-12
                // line the number 1234 gets the first line's country.
                if (bindingNumber.startsWith(mcc[1])) {                    
                    return mcc[0];
                }
            }
    		//Pickup Country		
    		return Locale.getDefault().getCountry();
		} catch (Exception e) {
			// A missing asset, a read error or a line without a space lands here, and the method
			// falls through to the default locale's country.
			e.printStackTrace();
		}finally{
			// The reader stays null when opening the asset failed, so only an opened reader is
			// closed; errors from closing are ignored.
			if(reader!=null){
				try {
					reader.close();
				} catch (Exception e) {					
				}
			}
		}		
		
		//Pickup Country
		
		return Locale.getDefault().getCountry();
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The superclass is called only when there is no helper or the helper reports it did not
		// handle this request.
		if(permissionHelper==null || !permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, true))
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}		
	}
}
