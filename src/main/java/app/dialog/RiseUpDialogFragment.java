/*
 * Dialog fragment that shows the user's rise-up rank and lets them request a rise-up. Each onStart
 * asks IMWrap.getRaiseRank for the rank with a callback. The result is posted to the handler, then
 * the rank text is filled in and the optional listener is notified. The button calls IMWrap.riseUp
 * with this fragment.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ui.widget.ObjectCallback;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

public class RiseUpDialogFragment extends DialogFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TextView rankView;
	private ObjectCallback listener;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the fragment.
	 */
	private final Handler handler = new Handler();
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
		final Dialog dialog = getDialog();
		dialog.setTitle(R.string.increase_popularity_rise_up);
		final View layout = inflater.inflate(R.layout.dialog_rise_up, root, false);
		rankView = (TextView) layout.findViewById(R.id.tv);
		((Button)layout.findViewById(R.id.bt_riseup)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IMWrap.getInstance().riseUp(getActivity(), RiseUpDialogFragment.this, false);
					}
				});
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		final ITaskCallback.Stub callback = new ITaskCallback.Stub() {

			@Override
			public void notifyTask(int taskId, final String msg) {
				if (taskId != 0) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
						// msg is expected to hold at least two comma-separated values: "5,120"
						// gives the parts "5" and "120". With fewer parts the code throws, the
						// exception is swallowed, and the listener is not called.
						String[] parts = msg.split(",");
						rankView.setText(getString(R.string.rise_up_message_rank, parts[0], parts[1]));
						if (listener != null) {
							listener.onItem(0, null);
						}
						} catch (Exception e) {};
					}
				});
			}

		};
		IMWrap.getInstance().getRaiseRank(callback);
	}

	/*
	 * notified with onItem once the rank has been shown.
	 */
	public void setListener(final ObjectCallback listener) {
		this.listener = listener;
	}
}
