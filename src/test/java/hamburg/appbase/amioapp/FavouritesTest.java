/*
 * Checks the favourite star on conversation and search-result rows and the favourites list.
 * Helpers find a row's star by the shown name, open the conversations or favourites page, and
 * restart the app as a given member by destroying the activity and logging in again. Restarts are
 * what prove that stars are stored: each launch resets the app's statics, so a star that survives
 * must come from storage or from the server, and favourites are kept apart for each own member.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The favourite star on member and conversation rows, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	static AnimatedButton star(ListView list, String name) {
		// The row is found by its shown name through SearchTest.row; the star is that row's
		// favButton.
		return (AnimatedButton) SearchTest.row(list, name).findViewById(R.id.favButton);
	}

	static ActivityController<MainActivity> restart(ActivityController<MainActivity> c, String mail) throws Exception {
		// The old activity is taken through its full lifecycle before launchAs resets the statics
		// and builds a new one.
		c.pause().stop().destroy();
		return AppHost.launchAs(mail, "pw");
	}

	static ListView conversations(MainActivity a) {
		a.setNavigationSelection(1);
		// Position 1 is the conversation list; a fixed idle is used because nothing on screen
		// marks the end of its load.
		AppHost.idleFor(100);
		return a.findViewById(R.id.conversationListView);
	}

	static ListView favourites(MainActivity a) {
		a.setNavigationSelection(3);
		// Waits until the favourites fragment is on top and its progress bar is gone, that is,
		// until the list has loaded.
		AppHost.idleUntil(() -> SearchTest.top(a) instanceof FavoritesFragment
				&& SearchTest.top(a).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return a.findViewById(R.id.searchResultListView);
	}

	@Test
	public void starOnConversationRowMarksAndUnmarks() throws Exception {
		long n = System.nanoTime();
		String me = AppHost.server().addMember("m" + n + "@x.de", "pw", "1", "Me" + n, "2", "01.01.1980", "20095", "1", "Hamburg");
		String her = AppHost.server().addMember("h" + n + "@x.de", "pw", "1", "Her" + n, "3", "01.01.1990", "97712", "1", "Town");
		AppHost.server().addMessage(her, me, new byte[] { 1 });
		// A message from sender "0" appears as the unknown participant, whose row must get no
		// star.
		AppHost.server().addMessage("0", me, new byte[] { 1 });
		ActivityController<MainActivity> c = AppHost.launchAs("m" + n + "@x.de", "pw");
		ListView list = conversations(c.get());
		// an unknown sender gets no star
		assertEquals(View.GONE, star(list, "Unbekannter Teilnehmer").getVisibility());
		AnimatedButton star = star(list, "Her" + n);
		assertFalse(star.isChecked());
		star.performClick();
		assertTrue(star.isChecked());
		// Clicking the star also starts its animation.
		assertNotNull(star.getAnimation());

		c = restart(c, "m" + n + "@x.de");
		star = star(conversations(c.get()), "Her" + n);
		assertTrue(star.isChecked());
		star.performClick();
		assertFalse(star.isChecked());
		c = restart(c, "m" + n + "@x.de");
		star = star(conversations(c.get()), "Her" + n);
		assertFalse(star.isChecked());
	}

	@Test
	public void favouritesListShowsEveryFavourite() throws Exception {
		long n = System.nanoTime();
		AppHost.server().addMember("m" + n + "@x.de", "pw", "1", "Me" + n, "2", "01.01.1980", "20095", "1", "Hamburg");
		AppHost.server().addMember("o" + n + "@x.de", "pw", "1", "Other" + n, "2", "01.01.1980", "20095", "1", "Hamburg");
		AppHost.server().addMember("h" + n + "@x.de", "pw", "1", "Her" + n, "3", "01.01.1990", "96712", "1", "Town");
		AppHost.server().addMember("e" + n + "@x.de", "pw", "1", "Eve" + n, "3", "01.01.1990", "96712", "1", "Town");
		ActivityController<MainActivity> c = AppHost.launchAs("m" + n + "@x.de", "pw");
		MainActivity a = c.get();
		a.setNavigationSelection(2);
		AppHost.idleFor(100);
		SearchTest.choose(a, R.id.propertyLineAge, "25 – 40 Jahre");
		SearchTest.choose(a, R.id.propertyLineRange, "bis 10 Km");
		SearchTest.type(a, R.id.propertyLineZip, "96799");
		SearchTest.search(a);
		ListView list = SearchTest.top(a).getView().findViewById(R.id.searchResultListView);
		star(list, "Her" + n).performClick();
		star(list, "Eve" + n).performClick();

		// favourites are kept per own member
		c = restart(c, "o" + n + "@x.de");
		favourites(c.get());
		assertTrue(AppHost.screen(c.get()).contains("Du hast noch keine Favoriten."));

		// after a restart the favourite's profile is not known yet and comes from the server
		a = restart(c, "m" + n + "@x.de").get();
		list = favourites(a);
		// The stars are checked in the favourites list itself, not only on the search rows where
		// they were set.
		assertTrue(star(list, "Eve" + n).isChecked());
		assertTrue(star(list, "Her" + n).isChecked());
		SearchTest.clickRow(list, "Her" + n);
		SearchTest.assertProfileReadOnly(a, "Her" + n);
	}
}
