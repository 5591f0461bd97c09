/*
 * Plain fragment that inflates the contact tile and hands taps to a ContactClickListener, which
 * receives this fragment as both constructor arguments.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tile that opens the information screen when tapped.
 */
public class ContactFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_contact_layout, container, false);
		view.setOnClickListener(new ContactClickListener(this, this));
		return view;
	}
}
