/*
 * Search tile that hands taps to SearchFragmentClickListener. When its layout has the text, image
 * and text container, it aligns them bottom-left while logged in and bottom-right otherwise.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_search_layout, container, false);
		view.setOnClickListener(new SearchFragmentClickListener(this));

		TextView text = (TextView) view.findViewById(R.id.text);
		View textContainer = view.findViewById(R.id.textContainer);
		View image = view.findViewById(R.id.image);
		if (text != null && image != null && textContainer != null) {
			// The casts assume the image sits in a LinearLayout and the text container in a
			// RelativeLayout. The params are changed in place before the view is attached, so no
			// new params need to be set.
			LinearLayout.LayoutParams linLayParams = (LinearLayout.LayoutParams) image.getLayoutParams();
			RelativeLayout.LayoutParams relLayParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
			if (DataCache.getInstance().isLoggedIn()) {
				text.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				linLayParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				relLayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				text.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				linLayParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				relLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

		}
		return view;
	}
}
