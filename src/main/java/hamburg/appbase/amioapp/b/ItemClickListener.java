/*
 * Forwards a drawer list click to the fragment with the row position, so the host callback
 * receives the same index as the items list.
 */
package hamburg.appbase.amioapp.b;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
   final NavigationDrawerFragment navigationFragment;

  ItemClickListener(NavigationDrawerFragment nav) {
         navigationFragment = nav;
      }

     public void onItemClick(AdapterView parent, View view, int position, long id) {
         navigationFragment.onDrawerItemSelected(position);
     }
}
