/*
 * Opens a read-only profile detail for a tapped search result.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultFragment fragment;

    ResultItemClickListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the cached contacts directly, which matches because the adapter was
        // built on that same list.
        fragment.openProfile(DataCache.getInstance().getContacts().get(position));
    }
}
