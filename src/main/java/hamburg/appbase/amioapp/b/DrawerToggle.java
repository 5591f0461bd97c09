/*
 * Extends the support-library drawer toggle so that opening or closing the drawer rebuilds the
 * host activity's options menu. Each slide step raises the drawer above its siblings in the
 * fragment's DrawerLayout.
 */
package hamburg.appbase.amioapp.b;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle
{
  DrawerToggle (NavigationDrawerFragment frag, Activity activity, DrawerLayout drawer, int open, int close) {
      super(activity, drawer, open, close);
     
       fragment = frag;
  }
  final NavigationDrawerFragment fragment;

   public void onDrawerOpened(View drawerView){
      super.onDrawerOpened(drawerView);
      // isAdded skips the menu rebuild for a detached fragment, where getActivity can return null.
      if (fragment.isAdded())
        fragment.getActivity().invalidateOptionsMenu();
   };
   
   public void onDrawerSlide(View drawerView, float slideOffset) {
      super.onDrawerSlide(drawerView, slideOffset);
      fragment.drawerLayout.bringChildToFront(drawerView);
      fragment.drawerLayout.requestLayout();
   }
   public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
      if(fragment.isAdded())
      fragment.getActivity().invalidateOptionsMenu();
  }
}
