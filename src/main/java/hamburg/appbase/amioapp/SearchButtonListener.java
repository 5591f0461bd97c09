/*
 * Starts a search from the form by handing the fragment's current root view to performSearch on
 * each click.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    SearchButtonListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.performSearch( fragment.getView() );
    }
}
