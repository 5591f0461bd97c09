/*
 * Maps a row click to the profile at the same position in the list it captured, casting the raw
 * List element to Profile, and lets FavoritesFragment open it.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.Profile;

import java.util.List;

class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
    final FavoritesFragment fragment;
    final List results;

    FavoritesItemClickListener(FavoritesFragment fragment, List results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the list captured when the adapter was set, so both must keep the
        // same order.
        fragment.openResult((Profile) results.get(position));
    }
}
