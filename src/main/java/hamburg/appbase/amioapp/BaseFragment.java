/*
 * Keeps a change listener registered with the DataCache singleton from onCreate until onDestroy.
 * While the fragment exists, tickets reach subclasses through onTicket; the listener is built from
 * this fragment and the main activity.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BaseFragment extends Fragment{

    private ChangeListener changeListener;

    public abstract void onTicket(Ticket ticket);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeListener = new FragmentTicketListener(this, MainActivity.getInstance());
        DataCache.getInstance().addChangeListener(changeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataCache.getInstance().removeChangeListener(changeListener);
    }
}
