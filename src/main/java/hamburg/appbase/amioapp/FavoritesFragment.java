/*
 * Lists the favourite profiles that DataCache.resolveContacts returns. populateResults builds the
 * visible state from that list when the view is created, and again on each FAVORITES_LOADED
 * ticket. PROFILE_IMAGE_UPDATED only redraws the rows through the existing adapter. A row click
 * goes to FavoritesItemClickListener, which calls openResult to push a read-only
 * ProfileDetailFragment.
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

import hamburg.appbase.amioapp.model.Profile;

import java.util.List;

/**
 * Zeigt die Favoriten an
 */
public class FavoritesFragment extends BaseFragment {

    /**
     * Setzt den Contact Adapter mit den aktuellen Ergebnissen aus dem Cache
     */
    private void populateResults(View parent) {
        final List<Profile> profiles = DataCache.getInstance().resolveContacts();
        // A null list means still loading: the loader shows, and the list and no-result frame
        // hide. An empty list shows only the no-result frame.
        parent.findViewById(R.id.progressBar).setVisibility(profiles == null ? View.VISIBLE : View.GONE);
        final AbsListView list = (AbsListView) parent.findViewById(R.id.searchResultListView);
        list.setVisibility(profiles == null || profiles.size() == 0 ? View.GONE : View.VISIBLE);
        parent.findViewById(R.id.noResultFrame).setVisibility(
                profiles == null || profiles.size() != 0 ? View.GONE : View.VISIBLE);

        // The adapter and click listener are set only when there are results. The listener holds
        // this same list, so positions map to profiles.
        if (profiles != null && profiles.size() > 0) {
            // A fresh adapter is built on every call, with the main activity as context and the
            // search result row layout.
            final PersonListAdapter resultsAdapter =
                    new PersonListAdapter(MainActivity.getInstance(), profiles, R.layout.search_result_item_layout);
            list.setAdapter(resultsAdapter);
            list.setOnItemClickListener(new FavoritesItemClickListener(this, profiles));
        }

    }

    private static void log(String info) {
        // Debug-Ausgabe deaktiviert
    }

    /**
     * Refresh das Profil Bild des contactsProfile.
     */
    private void refreshProfileImage(String contactId) {
        // Redraws once for every cached id equal to contactId.
        final List<String> contactIds = DataCache.getInstance().getContactIds();
        // Null while the contact ids are not loaded, in which case nothing is redrawn.
        if (contactIds != null) {
            for (String id : contactIds) {
                // contentEquals compares the text, and contactId must be non-null since it comes
                // straight from the ticket payload.
                if (id.contentEquals(contactId)) {
                    // The adapter is looked up again for each match. It is null while the fragment
                    // has no view.
                    final PersonListAdapter resultsAdapter = getResultsAdapter();
                    if (resultsAdapter != null) {
                        resultsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Get the contact adapter of this fragment
     */
    public PersonListAdapter getResultsAdapter() {
        final View v = getView();
        if (v != null) {
            // The cast expects populateResults to have set a PersonListAdapter. Before any results
            // arrive, getAdapter returns null.
            return (PersonListAdapter) ((AbsListView) v.findViewById(R.id.searchResultListView)).getAdapter();
        } else {
            return null;
        }
    }

    /**
     * Open the contact profile in a fragment
     */
    public void openResult(Profile profile) {
        // The profile is set before showFragment, because ProfileDetailFragment.onCreateView reads
        // it.
        final ProfileDetailFragment profileFragment = new ProfileDetailFragment();
        profileFragment.setProfile(profile);
        // With withEdit false, ProfileDetailFragment inflates no edit menu, so favourites open
        // read-only.
        profileFragment.setWithEdit(false);
        ((MainActivity) getActivity()).showFragment(profileFragment);
    }

    @Override
    public void onTicket(Ticket ticket) {
        switch (ticket.type) {
            // Results are refilled only on FAVORITES_LOADED, which needs the view to exist.
            case FAVORITES_LOADED:
                populateResults(getView());
                break;
            case PROFILE_IMAGE_UPDATED:
                // The payload is cast to String and compared with the cached ids in
                // refreshProfileImage.
                refreshProfileImage((String) ticket.payload);
                break;
            // Other tickets, such as PROFILE_UPDATED, leave the list as it is.
            default:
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
        // Assumes the menu already holds an item whose action view is a TextView.
        ((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.favActionBarTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The new view is passed to populateResults directly, since getView() returns null until
        // onCreateView returns.
        final View result = inflater.inflate(R.layout.fav_results_layout, container, false);

        // Setup favorite list cache
        populateResults(result);

        log("Created");
        // Once returned, this view is what getView gives back, and both ticket handlers depend on
        // it.
        return result;
    }
}
