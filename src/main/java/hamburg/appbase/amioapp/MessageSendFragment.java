/*
 * Home tile whose click listener calls handleClick. That shows a new BoxNrDialogFragment on the
 * main activity's fragment manager, not on this fragment's own manager.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tile that opens the dialog for sending a message to a box number when tapped.
 */
public class MessageSendFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_message_send_layout, container, false);
		view.setOnClickListener(new MessageSendFragmentClickListener(this));
		return view;
	}

	void handleClick() {
		// The same dialog and "sFragment" tag as the logged-out drawer item 2.
		new BoxNrDialogFragment().show(MainActivity.getInstance().getFragmentManager(), "sFragment");
	}
}
