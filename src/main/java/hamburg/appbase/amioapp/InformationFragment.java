/*
 * Fragment for the information screen. It inflates its layout, wires the support-mail, call and
 * creator buttons to their listeners, and loads three bundled HTML pages from the app assets into
 * web views. It also claims an options menu so it can set its title text there.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class InformationFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The first menu item must carry a TextView action view, and the title is written into it
		// rather than adding entries. An empty menu makes getItem(0) throw.
		TextView textView = (TextView) menu.getItem(0).getActionView();
		textView.setText(getString(R.string.informationenActionBarTitle));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.information_layout, container, false);
		
		// Each listener keeps this fragment so it can reach its view or activity later.
		// SupportMailListener reads the mail field through getView(), which exists only after this
		// method has returned the view.
		v.findViewById(R.id.buttonBackoffice).setOnClickListener(new SupportMailListener(this));
		v.findViewById(R.id.buttonCallcenter).setOnClickListener(new CallClickListener(this));
		((WebView)v.findViewById(R.id.agbWebView)).loadUrl("file:///android_asset/html/agb.html");
		((WebView)v.findViewById(R.id.dsWebView)).loadUrl("file:///android_asset/html/datenschutz.html");
		((WebView)v.findViewById(R.id.impressumWebView)).loadUrl("file:///android_asset/html/impressum.html");
		
		v.findViewById(R.id.creator).setOnClickListener(new CreatorClickListener(this));
		return v;
	}
}
