/*
 * Shows a dialog with the rise-up title, inflates dialog_rise_up and wires its button to a
 * RiseUpClickListener. Each time the fragment starts, it hands a RiseUpLoadTask to SayHiManager's
 * background runner. The listener and the task both receive this fragment. The textView field is
 * set in onCreateView, which the fragment lifecycle runs before onStart.
 */
package com.melrabex.chatroulette.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SayHiManager;

public class DialogFragmentRiseUp extends DialogFragment{

	TextView textView;
	final Handler handler = new Handler();
	
    public static DialogFragmentRiseUp newInstance() {
    	DialogFragmentRiseUp frag = new DialogFragmentRiseUp();
        return frag;
    }

    @Override
    public void onCreate(Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.increase_popularity_rise_up);
		View v = inflater.inflate(R.layout.dialog_rise_up, container, false);
		textView = (TextView) v.findViewById(R.id.tv);
		Button button = (Button) v.findViewById(R.id.bt_riseup);
		button.setOnClickListener(new RiseUpClickListener(this));
		return v;
	}
	    	    	    
	    @Override
	    public void onStart(){
	    	super.onStart();
	    	
	    	SayHiManager.getInstance().runInBackground(new RiseUpLoadTask(this));
	    }

}
