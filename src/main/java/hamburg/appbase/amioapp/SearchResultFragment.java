/*
 * Shows the cached search results as a list and keeps it in step with data tickets. The screen
 * state comes from the DataCache contacts: null means the search is still running, an empty list
 * shows the no-result frame, and otherwise the list is filled. updateResults runs when the view is
 * created and again on each SEARCH_DONE ticket, while PROFILE_IMAGE_UPDATED only redraws the
 * existing adapter. Tapping an item opens a read-only profile detail through the activity.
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

import java.util.List;

import hamburg.appbase.amioapp.model.Profile;

public class SearchResultFragment extends BaseFragment {

    private static void logDebug(String s){
    }

    /**
     * Exactly one of progress bar, result list and no-result frame ends up visible: null contacts
     * show the progress bar, 0 contacts the frame, and 3 contacts the list.
     */
    private void updateResults(View view){

        List<Profile> contacts = DataCache.getInstance().getContacts();

        // switch progress bar off if data already fetched

        view.findViewById(R.id.progressBar).setVisibility(
                (contacts == null) ? View.VISIBLE:View.GONE );

        AbsListView resultListView = (AbsListView) view.findViewById(R.id.searchResultListView);

        resultListView.setVisibility( ((contacts != null) && (contacts.size() != 0)
           ) ? View.VISIBLE : View.GONE );

        // no result frame

        view.findViewById(R.id.noResultFrame).setVisibility( (
                (contacts != null) && (contacts.size() == 0)
           ) ? View.VISIBLE : View.GONE );

        if ((contacts != null) && (contacts.size() > 0)){
            logDebug("Async suggestion results received " + contacts.size());

            // A new adapter and click listener are set on each call, so the list mirrors whatever
            // contacts list is current.
            PersonListAdapter adapter = new PersonListAdapter(
                    MainActivity.getInstance(),
                    contacts, R.layout.search_result_item_layout);
            resultListView.setAdapter(adapter);
            resultListView.setOnItemClickListener(new ResultItemClickListener( this ));
        }
    }

    /**
     * Redraws rows only if the updated image belongs to a cached contact; the existing adapter
     * re-reads its data instead of being replaced.
     */
    private void refreshImage(String profileId){
        List<Profile> contacts = DataCache.getInstance().getContacts();
        if (contacts != null){
            for (Profile profile : contacts){
                if (profile.profileId.contentEquals(profileId)){
                    PersonListAdapter adapter = getResultAdapter();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public PersonListAdapter getResultAdapter(){
        View view = getView();
        // Returns null when the fragment has no view, which refreshImage checks before notifying.
        return  (view != null) ? ((PersonListAdapter)
                ((AbsListView) view.findViewById(R.id.searchResultListView)
                ).getAdapter()):null;
    }

    public void openProfile(Profile profile){
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setProfile(profile);
        fragment.setWithEdit(false);

        MainActivity activity = ((MainActivity) getActivity());
        activity.showFragment(fragment);
    }

    @Override
    public void onTicket(Ticket ticket) {
        switch (ticket.type) {
            case SEARCH_DONE:
                updateResults(getView());
                break;
            case PROFILE_IMAGE_UPDATED:
                refreshImage((String) ticket.payload);
                break;
            default:

        }
    }
    @Override
    public void onCreate(Bundle savedIstanceState) {
        super.onCreate(savedIstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Relies on the menu's first item having a TextView action view, which serves as the screen
     * title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((TextView) (menu.getItem( 0 ).getActionView() )).setText(
               getString(R.string.searchResultActionBarTitle));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.search_results_layout, container, false);

        // Fills the new view at once, so results cached before this screen opened show without
        // waiting for a ticket.
        updateResults( result );

        return result;
    }
}
