/*
 * Toggles the search form's box mode by passing the negation of boxSearchActive, with the
 * fragment's root view, to setBoxMode.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class SearchBoxToggleListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    SearchBoxToggleListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setBoxMode(fragment.getView(), !fragment.boxSearchActive);
    }
}
