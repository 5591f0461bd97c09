/*
 * Toggles the profile's favorite state in DataCache and animates the row's favButton to match. The
 * current state is read from DataCache at click time, not from the button.
 */
package hamburg.appbase.amioapp;

import android.view.View;

import hamburg.appbase.amioapp.model.Profile;

class FavoriteClickListener implements View.OnClickListener {
	final PersonListAdapter adapter;
	final Profile item;
	final ItemViewHolder holder;
	
	FavoriteClickListener(PersonListAdapter adapter, Profile item, ItemViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		if (DataCache.getInstance().isFavorite(item.profileId)) {
			DataCache.getInstance().removeFavorite(item.profileId);
			holder.favButton.setCheckedAnimated(false);
		} else {
			DataCache.getInstance().addFavorite(item.profileId);
			holder.favButton.setCheckedAnimated(true);
		}
	}

}
