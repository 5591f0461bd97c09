/*
 * Click handler for the drawer's home image that reports position -1 to the fragment, closing the
 * drawer without naming any list item.
 */
package hamburg.appbase.amioapp.b;

import android.view.View;

class HomeClickListener implements android.view.View.OnClickListener
{
	final NavigationDrawerFragment owner;
  final NavigationDrawerFragment fragment;


  HomeClickListener (NavigationDrawerFragment owner, NavigationDrawerFragment fragment) {
    this.owner = owner;
    this.fragment = fragment;
  }
  
   public void onClick(View view) {
    fragment.onDrawerItemSelected(-1);
   }
  
}
