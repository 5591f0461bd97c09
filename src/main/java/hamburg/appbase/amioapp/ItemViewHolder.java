/*
 * Caches a row's child views so PersonListAdapter looks them up once per inflated row. favButton,
 * newMarker and cityView may be null and are checked before use.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	final PersonListAdapter adapter;
	
	 public ItemViewHolder(PersonListAdapter adapter) {
		this.adapter = adapter;
	}
	 public TextView nameView;
	 public TextView cityView;
	 public ImageView photo;
	 public TextView ageView;
	 public AMIOLoader progressBar;
	 public AnimatedButton favButton;
	 public View newMarker;
}
