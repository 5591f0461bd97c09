/*
 * Checks the logged-out drawer's box-number dialog: an unknown box number keeps the dialog open
 * and shows the error text, and the box number of a freshly added server member closes the dialog
 * and opens that member's profile read-only.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-out drawer's box-number dialog. */
@RunWith(RobolectricTestRunner.class)
public class BoxNumberDialogTest {

	@Test
	public void boxNumberOpensTheMembersProfileReadOnly() throws Exception {
		long n = System.nanoTime();
		String id = AppHost.server().addMember("d" + n + "@x.de", "pw", "1", "Dial" + n, "3", "01.01.1990", "97712", "1", "Town");
		MainActivity a = SearchTest.launchLoggedOut();
		// Drawer position 2 opens the dialog fragment that is found by the tag "sFragment".
		a.setNavigationSelection(2);
		AppHost.idleFor(100);
		AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("sFragment")).getDialog();
		View send = d.getButton(DialogInterface.BUTTON_POSITIVE);

		((EditText) d.findViewById(R.id.boxNrEditText)).setText("9999999");
		send.performClick();
		// The wait ends when the send button is visible again, which is taken as the end of the
		// lookup.
		AppHost.idleUntil(() -> send.getVisibility() == View.VISIBLE);
		assertTrue(AppHost.screen(a).contains(a.getString(R.string.send_dialog_error)));

		((EditText) d.findViewById(R.id.boxNrEditText)).setText(AppHost.server().member(id).box);
		send.performClick();
		SearchTest.assertProfileReadOnly(a, "Dial" + n);
		// A successful lookup closes the dialog, unlike the failed one above.
		assertFalse(d.isShowing());
	}
}
