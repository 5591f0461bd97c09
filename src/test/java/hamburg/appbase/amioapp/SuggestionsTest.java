/*
 * Exercises the partner-suggestion screen at drawer position 4 against suggestions added on
 * AppHost's server. It uses HomeTest's helpers to pull refresh layouts, to read a row's texts as
 * one pipe-joined string and to read a drawer counter. Suggestions added after launch show up only
 * after a pull, and a suggestion's seenAt on the server decides whether its row carries the neu
 * mark.
 */
package hamburg.appbase.amioapp;

import static hamburg.appbase.amioapp.HomeTest.age;
import static hamburg.appbase.amioapp.HomeTest.counter;
import static hamburg.appbase.amioapp.HomeTest.member;
import static hamburg.appbase.amioapp.HomeTest.pull;
import static hamburg.appbase.amioapp.HomeTest.tapRow;
import static hamburg.appbase.amioapp.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubs.AmioServer;

/** Partner suggestions: the list, its "new" mark, pull to refresh, and marking one seen. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

	@Test
	public void listShowsTheSuggestionsAndBothRefreshLayoutsReloadThem() throws Exception {
		AmioServer s = AppHost.server();
		String mail = "s" + System.nanoTime() + "@x.de";
		String id = member(mail, "Sam");
		String olga = s.addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "28195", "1", "Bremen");
		s.addPhoto(olga, HomeTest.PNG);
		String pia = s.addMember("p" + mail, "pw", "1234", "Pia", "3", "01.03.1995", "50667", "1", "Köln");
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		a.setNavigationSelection(4);
		// No suggestion exists yet, so the screen starts on its no-result frame.
		AppHost.idleUntil(() -> a.findViewById(R.id.noResultFrame).isShown());

		s.addSuggestion(id, olga);
		pull((ViewGroup) a.findViewById(R.id.activity_main_swipe_refresh_layout_list));
		ListView list = (ListView) a.findViewById(R.id.searchResultListView);
		// A row counts only once its own progress bar is gone.
		AppHost.idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertTrue(texts(list.getChildAt(0)).startsWith("Olga|" + age("01.01.1992") + "|Bremen|neu|"));
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());

		// Pia's suggestion is stored as already seen, so her row has no neu mark; it comes in
		// through the other refresh layout, which must reload the same list.
		s.addSuggestion(id, pia).seenAt = new Date();
		pull((ViewGroup) a.findViewById(R.id.activity_main_swipe_refresh_layout));
		AppHost.idleUntil(() -> list.getChildCount() == 2);
		// Pia, added later, is listed above Olga.
		assertTrue(texts(list.getChildAt(0)).startsWith("Pia|" + age("01.03.1995") + "|Köln|"));
		assertFalse(texts(list.getChildAt(0)).contains("|neu|"));
		assertTrue(texts(list.getChildAt(1)).startsWith("Olga|" + age("01.01.1992") + "|Bremen|neu|"));
	}

	@Test
	public void openingASuggestionMarksItSeenAndShowsTheProfileReadOnly() throws Exception {
		AmioServer s = AppHost.server();
		String mail = "m" + System.nanoTime() + "@x.de";
		String id = member(mail, "Max");
		String olga = s.addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "28195", "1", "Bremen");
		AmioServer.Suggestion suggestion = s.addSuggestion(id, olga);
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		a.setNavigationSelection(4);
		AppHost.idleFor(300);
		ListView list = (ListView) a.findViewById(R.id.searchResultListView);
		// Drawer counter 4 shows 1 for the one unseen suggestion.
		AppHost.idleUntil(() -> list.getChildCount() == 1 && counter(a, 4).equals("1"));
		assertTrue(texts(list.getChildAt(0)).contains("|neu|"));

		tapRow(list, 0);
		// Opening the row sets seenAt on the server and clears the counter.
		AppHost.idleUntil(() -> suggestion.seenAt != null && counter(a, 4).isEmpty());
		String screen = AppHost.screen(a);
		assertTrue(screen.contains("Profil von Olga"));
		assertFalse(screen.contains("Bearbeiten"));
		a.onBackPressed();
		AppHost.idleUntil(() -> !texts(list.getChildAt(0)).contains("|neu|"));
		assertEquals("", counter(a, 4));
	}
}
