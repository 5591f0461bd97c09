/*
 * Binds Profile items into rows of the layout given to the constructor, using a view holder. A new
 * row is inflated and its views are looked up once; recycled rows reuse the holder kept in the
 * view tag. Each bind sets name, age, city, photo, spinner, favorite toggle and unseen marker from
 * the item and from DataCache.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Profile;

public class PersonListAdapter extends ArrayAdapter<Profile> {
	
	/**
	 * Fixed at 2, so favButton and newMarker are always looked up.
	 */
	private final int displayMode = 2;
	
	private int layoutResId;
	
	public PersonListAdapter(Context context, List<Profile> objects, int layoutID) {
		// The resource id is 0 because getView inflates layoutResId itself.
		super(context, 0, objects);
		this.layoutResId = layoutID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Get the data item for this position
		Profile item = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			
			ItemViewHolder holder = new ItemViewHolder(this);
			
			 holder.nameView = (TextView) convertView.findViewById(R.id.nameTextView);
			 holder.cityView = (TextView) convertView.findViewById(R.id.cityTextView);
			 holder.ageView = (TextView) convertView.findViewById(R.id.ageTextView);
			 holder.photo = (ImageView) convertView.findViewById(R.id.imageView);
			 holder.progressBar = (AMIOLoader) convertView.findViewById(R.id.progressBar);
			 
			 if (displayMode == 2) {
					holder.newMarker = convertView.findViewById(R.id.newMarker);
					holder.favButton = (AnimatedButton) convertView.findViewById(R.id.favButton);
			 }
			 convertView.setTag(holder);
		}
		
		// Lookup view for data population
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		
		// Populate the data into the template view using the data object
		
		holder.nameView.setText(item.displayName);
		Date birthdate = AppUtils.parseDate(item.birthDate);
		if (birthdate != null) {
			// display age in years
			holder.ageView.setText(String.valueOf(AppUtils.yearsSince(birthdate))); 
		} else {
			// Cleared because a recycled row would otherwise keep the previous profile's age.
			holder.ageView.setText("");
		}
		// The layout may lack cityTextView, which leaves this field null.
		if (holder.cityView != null) {
			holder.cityView.setText(item.origin);
		}
		
		item.loadPicture(holder.photo, 2);
		// The spinner stays visible until the profile has an image filename.
		if (item.hasImageFilename()) {
			holder.progressBar.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
		}
		
		
		// favorite button handling
		if (holder.favButton != null) {
			
			Profile ownProfile = DataCache.getInstance().getOwnProfile(); 
			// With no own profile, the toggle is hidden.
			if (ownProfile == null) {
				holder.favButton.setVisibility(View.GONE);
			} else { 
				holder.favButton.setVisibility(View.VISIBLE);
				if (DataCache.getInstance().isFavorite(item.profileId)) {
					holder.favButton.setChecked(true);
				} else {
					holder.favButton.setChecked(false);
				}
			}
			// A new listener on every bind ties the button to the current item; a recycled row's
			// old listener would toggle the previous profile.
			holder.favButton.setOnClickListener(new FavoriteClickListener(this, item, holder));
			
			
		}
		// The marker shows only for a suggestion whose isUnseen is true. Profiles with no
		// suggestion hide it.
		if (holder.newMarker != null) { 
			PartnerSuggestion suggestion = DataCache.getInstance().findSuggestion(item.profileId);
			if (suggestion != null) {
				holder.newMarker.setVisibility(suggestion.isUnseen() ? View.VISIBLE : View.GONE);
			} else {
				holder.newMarker.setVisibility(View.GONE);
			}
		}

		
		// Return the completed view to render on screen
		return convertView;
	}

}
