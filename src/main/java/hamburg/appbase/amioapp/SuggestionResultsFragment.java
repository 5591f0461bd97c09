/*
 * Shows the partner suggestions held in DataCache as a list, with a progress bar while none are
 * loaded and a no-result frame when the list is empty. updateViews rebuilds the adapter and
 * reattaches the two swipe-refresh listeners; it runs on creation and on each SUGGESTIONS_CHANGED
 * ticket. A tap marks the suggestion as handled and opens its profile in a ProfileDetailFragment,
 * and PROFILE_IMAGE_UPDATED redraws the rows. The action bar title shows whether the first swipe
 * layout is refreshing.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultsFragment extends BaseFragment {

	private static void log(String string) {
	}

	/**
	 * Notifies the adapter once for each suggestion whose profile id matches, so duplicate entries
	 * cause repeated redraws; a null list or no match does nothing.
	 */
	private void refreshItemsForProfile(String profileId) {
		List<PartnerSuggestion> results = DataCache.getInstance().getSuggestions();
		if(results != null) {
			for(PartnerSuggestion entry : results) {
				if(entry.getProfile().profileId.contentEquals(profileId)) {
					PersonListAdapter searchAdapter = getSearchAdapter();
					if(searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the fragment has no view; otherwise returns the list's adapter, which
	 * updateViews sets only when suggestions exist.
	 */
	public PersonListAdapter getSearchAdapter() {
		View rootView = getView();
		PersonListAdapter adapter = null;
		if(rootView != null) {
			AbsListView view = (AbsListView) rootView.findViewById(R.id.searchResultListView);
			adapter = (PersonListAdapter) view.getAdapter();
		}
		return adapter;
	}

	public void showProfileDialog(Profile profile) {
		// Marks the suggestion as handled with the fetcher before navigating, but only if
		// DataCache still holds a suggestion for the profile.
		PartnerSuggestion suggestion = DataCache.getInstance().findSuggestion(profile.profileId);
		if(suggestion != null) {
			DataCache.getFetcher().setSuggestionHandled(suggestion.id);
		}
		ProfileDetailFragment fragment = new ProfileDetailFragment();
		fragment.setProfile(profile);
		fragment.setWithEdit(false);

		((MainActivity) getActivity()).showFragment(fragment);
	}

	public SuggestionResultsFragment() {
	}

	@Override
	public void onTicket(Ticket ticket) {
		switch (ticket.type) {
			case SUGGESTIONS_CHANGED:
				// Also stops both swipe spinners and invalidates the menu, so the title drops the
				// refreshing text.
				updateViews(getView());
				((android.support.v4.widget.SwipeRefreshLayout) getView().findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(false);
				((android.support.v4.widget.SwipeRefreshLayout) getView().findViewById(R.id.activity_main_swipe_refresh_layout_list)).setRefreshing(false);
				MainActivity.getInstance().invalidateOptionsMenu();
				break;
			case PROFILE_IMAGE_UPDATED:
				refreshItemsForProfile((String) ticket.payload);
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reads the fragment's view, so the menu has to be created after onCreateView, and the
		// action view of menu item 0 has to be a TextView.
		if(((android.support.v4.widget.SwipeRefreshLayout) getView().findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing()) {
			((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.actionbar_text_refresh_suggestion));
		} else {
			((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.suggestionActionBarTitle));
		}
	}

	private void updateViews(View view) {
		List<PartnerSuggestion> results = DataCache.getInstance().getSuggestions();
		
		// Null results mean the suggestions are still loading, so only the progress bar shows. An
		// empty list shows only the no-result frame, and a non-empty list shows the list.
		view.findViewById(R.id.progressBar).setVisibility(results == null ? View.VISIBLE: View.GONE);
		AbsListView list = (AbsListView) view.findViewById(R.id.searchResultListView);
		list.setVisibility( results == null || results.size() == 0 ?  View.GONE : View.VISIBLE);
		if(list.getVisibility() == View.VISIBLE) {
			((android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(false);
		} else {
			((android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(false);
		}

		view.findViewById(R.id.noResultFrame).setVisibility(results != null && results.size() == 0 ? View.VISIBLE: View.GONE);
		
		// refresh searches
		android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
		// The listeners are attached again on every update, and the null checks let either layout
		// be absent.
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SuggestionRefreshListener(this));
		}
		android.support.v4.widget.SwipeRefreshLayout listSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout_list);
		if(listSwipeRefreshLayout != null) {
			listSwipeRefreshLayout.setOnRefreshListener(new SuggestionRefreshListenerAlt(this));
		}

		// The adapter is replaced only when there are results; with an empty list the previous
		// adapter stays, but the list is hidden.
		if(results != null && results.size() > 0) {
			List<Profile> toDisplay = new ArrayList<Profile>();
			for(PartnerSuggestion match : results) {
				toDisplay.add(match.getProfile());
			}
			log("Async suggestion results received " + toDisplay.size());

			list.setAdapter(new PersonListAdapter(MainActivity.getInstance(), toDisplay, R.layout.search_result_item_layout));
			list.setOnItemClickListener(new SuggestionItemClickListener(this));
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.suggestion_results_layout, container, false);
		updateViews(view);
		log("Created");
		return view;
	}
}
