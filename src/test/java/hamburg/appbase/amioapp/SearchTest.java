/*
 * Drives the member search of MainActivity under Robolectric against members added to AppHost's
 * server, and checks which members each search returns and how the result list behaves. Every test
 * fills the form through choose and type, which open a line's dialog, set it and press Ok. It then
 * calls search, which waits until a SearchResultFragment tops the content frame and its progress
 * bar is gone; only then are rows looked up by name. Names carry a System.nanoTime suffix, so
 * members left by other tests on the same server never match the names asserted here.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search by fields and by box number, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Opens a select line's dialog, taps the entry (none when null) and presses Ok. */
	static void choose(MainActivity a, int id, String entry) {
		a.findViewById(id).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = d.getListView().getAdapter();
		// The loop has no upper bound, so a non-null entry must be among the dialog's items; null
		// skips the tap, and Ok then keeps the line's current value.
		for (int i = 0; entry != null; i++) {
			if (items.getItem(i).toString().equals(entry)) {
				shadowOf(d).clickOnItem(i);
				break;
			}
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper applies the choice before the next step reads the form.
		AppHost.idleFor(0);
	}

	/** Opens a text line's dialog, types the text and presses Ok. */
	static void type(MainActivity a, int id, String text) {
		a.findViewById(id).performClick();
		// The dialog's view is a FrameLayout whose first child is the EditText that receives the
		// text.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((FrameLayout) shadowOf(d).getView()).getChildAt(0)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleFor(0);
	}

	static MainActivity launchLoggedOut() throws Exception {
		// Storing the terms as accepted in the app's preferences file before launch keeps the
		// first-start terms dialog away.
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit()
				.putBoolean("agbaccepted", true).commit();
		return AppHost.launch().get();
	}

	/** The shown row of the list whose name is the given one; fails when there is none. */
	static View row(ListView list, String name) {
		// Rows arrive asynchronously, so this polls until the name shows and then returns the same
		// lookup.
		AppHost.idleUntil(() -> find(list, name) != null);
		return find(list, name);
	}

	private static View find(ListView list, String name) {
		// Only laid-out children are scanned, so a row scrolled out of view counts as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static void clickRow(ListView list, String name) {
		View row = row(list, name);
		// The click position is in adapter terms: child index plus first visible position, so
		// child index 2 under first visible position 5 is item 7.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		AppHost.idleFor(200);
	}

	static Fragment top(MainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A profile opened from a list is shown read-only: the options menu has no edit item. */
	static void assertProfileReadOnly(MainActivity a, String name) {
		AppHost.idleUntil(() -> top(a) instanceof ProfileDetailFragment && AppHost.screen(a).contains(name));
		// Rebuilding the options menu once the profile is on top makes the menu read below the
		// profile's menu, not the previous screen's.
		a.invalidateOptionsMenu();
		AppHost.idleFor(0);
		Menu menu = shadowOf(a).getOptionsMenu();
		assertNull(menu.findItem(R.id.profile_edit_action));
	}

	static void search(MainActivity a) {
		a.findViewById(R.id.searchButton).performClick();
		// A visible progress bar means the result load is still running, so the rows are not final
		// yet.
		AppHost.idleUntil(() -> top(a) instanceof SearchResultFragment
				&& top(a).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void searchLoggedOutWithEachDialogAndValuesComeBack() throws Exception {
		long n = System.nanoTime();
		AppHost.server().addMember("s" + n + "@x.de", "pw", "1", "Hit" + n, "2", "01.01.1985", "98712", "3", "Town");
		// Old differs from Hit only in birth date and Far only in postcode, apart from name and
		// mail, so their absence shows that each of those fields narrows the result.
		AppHost.server().addMember("t" + n + "@x.de", "pw", "1", "Old" + n, "2", "01.01.1955", "98712", "3", "Town");
		AppHost.server().addMember("u" + n + "@x.de", "pw", "1", "Far" + n, "2", "01.01.1985", "91712", "3", "Town");
		MainActivity a = launchLoggedOut();
		a.setNavigationSelection(1);
		AppHost.idleFor(100);
		choose(a, R.id.propertyLineMySex, "Ich bin eine Frau");
		choose(a, R.id.propertyLineSex, "Einen Mann");
		choose(a, R.id.propertyLineCountry, "Schweiz");
		choose(a, R.id.propertyLineAge, "35 – 50 Jahre");
		choose(a, R.id.propertyLineRange, "bis 10 Km");
		type(a, R.id.propertyLineZip, "98765");
		search(a);
		ListView list = top(a).getView().findViewById(R.id.searchResultListView);
		// logged out, a row offers no favourite star
		assertEquals(View.GONE, row(list, "Hit" + n).findViewById(R.id.favButton).getVisibility());
		assertFalse(AppHost.screen(a).contains("Old" + n));
		assertFalse(AppHost.screen(a).contains("Far" + n));
		clickRow(list, "Hit" + n);
		assertProfileReadOnly(a, "Hit" + n);

		// the screen opens again with the last values; Ok without a tap keeps a value
		a.setNavigationSelection(-1);
		AppHost.idleFor(100);
		a.setNavigationSelection(1);
		AppHost.idleFor(100);
		// Ok on the country dialog without a tap must keep Schweiz.
		choose(a, R.id.propertyLineCountry, null);
		String form = AppHost.screen(a);
		// The trailing newline matches a value only as a whole line of the screen text, so a
		// longer text that merely starts with it does not pass.
		assertTrue(form, form.contains("Ich bin eine Frau\n") && form.contains("Schweiz\n")
				&& form.contains("35 – 50 Jahre\n") && form.contains("98765\n"));
		search(a);
		// The repeated search with the restored values still finds Hit.
		row(top(a).getView().findViewById(R.id.searchResultListView), "Hit" + n);
	}

	@Test
	public void searchLoggedInFromHomeTile() throws Exception {
		long n = System.nanoTime();
		AppHost.server().addMember("m" + n + "@x.de", "pw", "1", "Me" + n, "2", "01.01.1980", "20095", "1", "Hamburg");
		AppHost.server().addMember("h" + n + "@x.de", "pw", "1", "Her" + n, "3", "01.01.1990", "97712", "1", "Town");
		// Him differs from Her only in the fifth addMember argument, so his absence shows that the
		// preselected sex filters the results.
		AppHost.server().addMember("k" + n + "@x.de", "pw", "1", "Him" + n, "4", "01.01.1990", "97712", "1", "Town");
		MainActivity a = AppHost.launchAs("m" + n + "@x.de", "pw").get();
		((ViewGroup) a.findViewById(R.id.searchFragment)).getChildAt(0).performClick();
		// The tile's first child opens the search form; this waits until the form has replaced the
		// home screen.
		AppHost.idleUntil(() -> top(a) instanceof SearchFormFragment);
		// preselected from the own category: a man looking for a woman
		assertEquals("Eine Frau", ((PropertyLineView) a.findViewById(R.id.propertyLineSex)).getValue());
		assertEquals(View.GONE, a.findViewById(R.id.propertyLineMySex).getVisibility());
		choose(a, R.id.propertyLineAge, "25 – 40 Jahre");
		choose(a, R.id.propertyLineRange, "bis 10 Km");
		type(a, R.id.propertyLineZip, "97799");
		search(a);
		assertTrue(top(a).getView().isClickable() && top(a).getView().getBackground() != null);
		ListView list = top(a).getView().findViewById(R.id.searchResultListView);
		clickRow(list, "Her" + n);
		assertFalse(AppHost.screen(a).contains("Him" + n));
		assertProfileReadOnly(a, "Her" + n);
	}

	@Test
	public void searchByBoxNumber() throws Exception {
		long n = System.nanoTime();
		// addMember returns the new member's id, which is used below to read back that member's
		// box number from the server.
		String id = AppHost.server().addMember("b" + n + "@x.de", "pw", "1", "Box" + n, "3", "01.01.1990", "97712", "1", "Town");
		MainActivity a = launchLoggedOut();
		a.setNavigationSelection(1);
		AppHost.idleFor(100);
		// Tapping the box-number text brings up the box line, which must be visible before
		// anything can be typed into it.
		a.findViewById(R.id.searchBoxText).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.propertyLineMobilebox).getVisibility());
		type(a, R.id.propertyLineMobilebox, AppHost.server().member(id).box);
		search(a);
		ListView list = top(a).getView().findViewById(R.id.searchResultListView);
		row(list, "Box" + n);
		// The count comes from the adapter, so it also covers rows that are not laid out: no
		// second member matches the box.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void noMatchShowsNoResult() throws Exception {
		MainActivity a = launchLoggedOut();
		a.setNavigationSelection(1);
		AppHost.idleFor(100);
		// This test adds no member; the check relies on no member on the server matching these
		// values.
		choose(a, R.id.propertyLineAge, "55 – 99 Jahre");
		choose(a, R.id.propertyLineRange, "bis 10 Km");
		type(a, R.id.propertyLineZip, "00999");
		search(a);
		assertTrue(AppHost.screen(a).contains("Keine Treffer gefunden."));
		// an unknown box number finds nobody either
		a.onBackPressed();
		AppHost.idleFor(100);
		a.findViewById(R.id.searchBoxText).performClick();
		type(a, R.id.propertyLineMobilebox, "9999999");
		search(a);
		assertTrue(AppHost.screen(a).contains("Keine Treffer gefunden."));
	}
}
