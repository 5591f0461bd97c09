/*
 * Suggestions tile. It inflates home_suggestion_layout, embeds a suggestions UserListFragment when
 * the layout has a frame for it, and shows a count badge refreshed by SUGGESTIONS_CHANGED events.
 * Taps go to SuggestionsFragmentClickListener.
 */
package hamburg.appbase.amioapp;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SuggestionsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_suggestion_layout, container, false);
		addSuggestionsFragment(view);
		view.setOnClickListener(new SuggestionsFragmentClickListener(this));
		updateSuggestionCount(view);
		return view;
	}
	
	private void addSuggestionsFragment(View rootView) {
		View frame = rootView.findViewById(R.id.suggestionFragment);
		if (frame != null) {
			UserListFragment fragment = new UserListFragment();
			fragment.setListType(UserListType.SUGGESTIONS);
			FragmentManager manager = getChildFragmentManager();
			// Unlike HomeFragment, this makes no existing-fragment check, so each new view
			// replaces whatever list the child manager held in the frame.
			manager.beginTransaction().replace(R.id.suggestionFragment, fragment).commit();
		}		
	}
	
	private void updateSuggestionCount(View root) {
		TextView count = (TextView) root.findViewById(R.id.newSuggestions);
		if (count == null)
			return;
		// The badge shows only when logged in with a positive count, e.g. 5 gives the text 5.
		// Otherwise it is INVISIBLE, which keeps its layout space.
		if (DataCache.getInstance().isLoggedIn()) {
			int suggestionCount = DataCache.getInstance().getSuggestionCount();
			if (suggestionCount > 0) {
				count.setText(String.valueOf(suggestionCount));
				count.setVisibility(View.VISIBLE);
			}
			else
				count.setVisibility(View.INVISIBLE);
		} 
		else
			count.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTicket(Ticket ticket) {
		switch (ticket.type) {
		case SUGGESTIONS_CHANGED : {
			updateSuggestionCount(getView());
			break;
		}
		}
	}	
	
}
