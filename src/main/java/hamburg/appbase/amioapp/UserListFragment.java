/*
 * Shows one of three profile lists, chosen by listType, with data read from DataCache. The list is
 * rebuilt when a matching change ticket arrives. While the data is null, a progress bar takes the
 * list's place. Tapping a row opens a read-only profile detail fragment. The list type outlives
 * recreation through the saved instance state.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseFragment {

    /**
     * Null before the view exists or after it is gone; otherwise it returns the adapter set by
     * populateList.
     */
    public PersonListAdapter getUserAdapter() {
        View view = getView();
        if (view != null) {
            AbsListView listView = (AbsListView) view.findViewById(R.id.listView);
            return (PersonListAdapter)listView.getAdapter();
        }
        else return null;
    }

    private static void logEvent(String s) {
    }

    private UserListType listType;

    /**
     * Profiles in adapter order. UserItemClickListener indexes it by click position, so it must
     * stay the list handed to the adapter.
     */
    List items = null;

    /**
     * listType must be set before this runs, either by setListType or from restored state.
     */
    private void populateList(View view) {
        List<PartnerSuggestion> dataList = null;

        switch(listType){
            case SUGGESTIONS:
                dataList = DataCache.getInstance().getSuggestions();
                // When suggestions are null, items keeps its previous value.
                if (dataList != null){
                    items = new ArrayList<>();
                    for (PartnerSuggestion entry : dataList){
                        items.add(entry.getProfile());
                    }
                }
                break;
            case NEW_MEMBERS:
                // A null result starts a load in DataCache; a later change ticket fills the list.
                items = DataCache.getInstance().getNewMembers();
                break;
            case MEMBERS_OF_THE_DAY:
                items = DataCache.getInstance().getMembersOfTheDay();
                break;
        }

        View progressBar = view.findViewById(R.id.progressBar);
        // Null items means still loading: the spinner is shown and the list is hidden.
        progressBar.setVisibility((items != null)?View.GONE:View.VISIBLE);

        AbsListView list = (AbsListView) view.findViewById(R.id.listView);
        list.setVisibility((items != null)?View.VISIBLE:View.GONE);

        if (items != null){
            list.setAdapter(new PersonListAdapter(MainActivity.getInstance(), items, R.layout.simple_user_list_item_layout));
            list.setOnItemClickListener(new UserItemClickListener(this));
        }
    }

    /**
     * Opens the profile without edit mode; the hosting activity must be a MainActivity.
     */
    public void openProfile(Profile who){
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setProfile(who);
        fragment.setWithEdit(false);
        ((MainActivity) getActivity()).showFragment(fragment);
    }

    public void setListType(UserListType type) {
        this.listType = type;
    }

    @Override
    public void onTicket(Ticket ticket) {
        // Any of the three list tickets repopulates the list, whatever type it shows; other
        // tickets are ignored.
        switch (ticket.type){
            case SUGGESTIONS_CHANGED:
            case MEMBERS_OF_THE_DAY_CHANGED:
            case NEW_MEMBERS_CHANGED:
                populateList(getView());
                break;
            case PROFILE_IMAGE_UPDATED:
                // The payload must be a String profile id.
                refreshRow((String) ticket.payload);
                break;
        }
    }

    /**
     * Redraws the whole adapter if the id belongs to a shown profile, once for each matching
     * entry.
     */
    private void refreshRow(String id) {
        if (items != null) {
            for (Object o : items){
                Profile profile = (Profile) o;
                if (profile.profileId.contentEquals(id)){
                    PersonListAdapter adapter = getUserAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_user_list_layout, container, false);

        // A saved type overrides one set through setListType; if the entry is missing, the current
        // type stays.
        if (savedInstanceState != null) {
            UserListType restored = (UserListType) savedInstanceState.getSerializable("type");
            if (restored != null) this.listType = restored;
        }
        populateList(view);
        logEvent("Created");
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the key that onCreateView reads back.
        savedInstanceState.putSerializable("type", listType);
    }
}
