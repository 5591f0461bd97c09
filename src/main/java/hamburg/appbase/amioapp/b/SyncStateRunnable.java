/*
 * Posted by setUpDrawer to sync the toggle's indicator later, so drawerToggle must already be set
 * when it runs.
 */
package hamburg.appbase.amioapp.b;

class SyncStateRunnable implements Runnable
{
	final NavigationDrawerFragment fragment;
	
  SyncStateRunnable(NavigationDrawerFragment frag) {
     fragment = frag;
  }

  
   public void run() {
      fragment.drawerToggle.syncState();
   }
}
