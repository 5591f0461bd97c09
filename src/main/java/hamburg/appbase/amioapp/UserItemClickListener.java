/*
 * Opens the profile behind a tapped row. The click position indexes the fragment's items, which is
 * the same list the adapter shows, so rows and profiles line up.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.Profile;

class UserItemClickListener implements AdapterView.OnItemClickListener {
    final UserListFragment owner;

    UserItemClickListener(UserListFragment userListFragment) {
        this.owner = userListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Profile profile = (Profile) owner.items.get(position);
        owner.openProfile(profile);
    }
}
