/*
 * Runs the app under Robolectric against the stub AmioServer from AppHost.server(). Each test adds
 * its own members, then launches MainActivity either logged out or through AppHost.launchAs, and
 * asserts on views, dialogs and DataCache. Shared helpers from FavouritesTest, ProfileTest and
 * HomeTest find stars, profile lines and dialogs.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.AmioServer;

/** Rules under log-in, registration, favourites, the profile's property lines and the search's own category. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * JUnit creates a new instance for each test, so this suffix keeps the mail addresses and
	 * nicknames from clashing with members added by other tests on the same server.
	 */
	private final long n = System.nanoTime();
	private final AmioServer server;

	public AccountRulesTest() throws Exception {
		server = AppHost.server();
	}

	/**
	 * Returns the new member's id. The third argument is the PIN that the box-and-pin test logs in
	 * with as its password.
	 */
	private String member(String name, String rubrik) {
		return server.addMember(name + n + "@rules.example", "pw", "4711", name + n, rubrik, "01.01.1990", "20095", "1", "Hamburg");
	}

	private static ActivityController<MainActivity> loggedOut() throws Exception {
		// Sets the agbaccepted flag in the same "AmioPrefsFile" the app reads before launching.
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit().putBoolean("agbaccepted", true).commit();
		return AppHost.launch();
	}

	@Test
	public void aBoxAndPinLoginIsRememberedAsSuchForTheNextStart() throws Exception {
		String id = member("box", "2");
		// The member's box number is stored under "mail" and the PIN under "password", with
		// isboxandpin marking which kind of login they are.
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit().putBoolean("agbaccepted", true)
				.putString("mail", server.member(id).box).putString("password", "4711").putBoolean("isboxandpin", true).commit();
		// The first start logs in from the values set above. The second start logs in only from
		// what the first run stored when it was destroyed.
		for (int start = 0; start < 2; start++) {
			ActivityController<MainActivity> c = AppHost.launch();
			assertTrue(DataCache.getInstance().isLoggedIn());
			assertEquals(id, DataCache.getInstance().getOwnProfile().profileId);
			c.pause().stop().destroy(); // stores what the login left
		}
	}

	@Test
	public void registrationMarksEveryEmptyFieldAndKeepsTheStep() throws Exception {
		MainActivity a = loggedOut().get();
		((ViewGroup) a.findViewById(R.id.registerFragment)).getChildAt(0).performClick();
		AppHost.idleUntil(() -> a.getFragmentManager().findFragmentByTag("rldFragment") != null);
		AppHost.idleFor(50);
		AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("rldFragment")).getDialog();
		int[] fields = { R.id.firstNameEditText, R.id.lastNameEditText, R.id.nicknameEditText, R.id.birthdayEditText };
		String[] values = { "Anna", "Muster", "Anni", "17.05.1990" };
		// There are five clicks for four fields. Example: at filled 0 all four fields show the
		// error, and at filled 3 only the birthday does; after the fourth value the last click
		// reaches step 2.
		for (int filled = 0; filled <= fields.length; filled++) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idleFor(50);
			if (filled < fields.length) {
				assertTrue(AppHost.screen(a).contains("Schritt 1 von 3"));
				for (int i = filled; i < fields.length; i++) {
					assertEquals("Darf nicht leer sein.", ((EditText) d.findViewById(fields[i])).getError());
				}
				((EditText) d.findViewById(fields[filled])).setText(values[filled]);
			}
		}
		assertTrue(AppHost.screen(a).contains("Schritt 2 von 3"));
	}

	@Test
	public void favouriteStarsBelongToTheOwnMember() throws Exception {
		String me = member("me", "2"), other = member("other", "2"), her = member("her", "3");
		// Both own members get a conversation with her, so each of them has a star to check.
		server.addMessage(her, me, new byte[] { 1 });
		server.addMessage(her, other, new byte[] { 2 });
		ActivityController<MainActivity> c = AppHost.launchAs("other" + n + "@rules.example", "pw");
		FavouritesTest.star(FavouritesTest.conversations(c.get()), "her" + n).performClick();

		c = FavouritesTest.restart(c, "me" + n + "@rules.example");
		AnimatedButton star = FavouritesTest.star(FavouritesTest.conversations(c.get()), "her" + n);
		// The star set by the other member must not show here.
		assertFalse(star.isChecked());
		star.performClick();
		// Two clicks toggle it on and off again, leaving this member's star unchecked.
		star.performClick();
		assertFalse(star.isChecked());

		c = FavouritesTest.restart(c, "other" + n + "@rules.example");
		// The other member's star survives the restarts.
		assertTrue(FavouritesTest.star(FavouritesTest.conversations(c.get()), "her" + n).isChecked());
	}

	@Test
	public void profileLinesOpenOnlyWhileEditingAndCancelKeepsTheText() throws Exception {
		server.addPhoto(member("lina", "3"), HomeTest.PNG);
		MainActivity a = AppHost.launchAs("lina" + n + "@rules.example", "pw").get();
		a.setNavigationSelection(0);
		View root = ProfileTest.profile(a);
		// This records the latest dialog before the clicks, so assertSame proves the clicks opened
		// none.
		Dialog none = ShadowDialog.getLatestDialog();
		root.findViewById(R.id.propertyLineEducation).performClick();
		root.findViewById(R.id.propertyLineInfotext).performClick();
		assertSame(none, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, root.findViewById(R.id.propertyLineInfotext).findViewById(R.id.editImageButton).getVisibility());

		shadowOf(a).clickMenuItem(R.id.profile_edit_action);
		assertEquals(View.VISIBLE, root.findViewById(R.id.propertyLineInfotext).findViewById(R.id.editImageButton).getVisibility());
		String text = ProfileTest.line(root, R.id.propertyLineInfotext);
		root.findViewById(R.id.propertyLineInfotext).performClick();
		((EditText) ((ViewGroup) ((ViewGroup) ProfileTest.dialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Verworfen");
		ProfileTest.tap(Dialog.BUTTON_NEGATIVE);
		assertEquals(text, ProfileTest.line(root, R.id.propertyLineInfotext));

		// After leaving edit mode, the lines must again open no dialog.
		shadowOf(a).clickMenuItem(R.id.profil_edit_cancel);
		none = ShadowDialog.getLatestDialog();
		root.findViewById(R.id.propertyLineEducation).performClick();
		assertSame(none, ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchPreselectsTheCategoryAWomanSeeks() throws Exception {
		member("she", "3");
		MainActivity a = AppHost.launchAs("she" + n + "@rules.example", "pw").get();
		// Index 2 leads to the search form, as the wait for propertyLineSex shows.
		a.setNavigationSelection(2);
		AppHost.idleUntil(() -> a.findViewById(R.id.propertyLineSex) != null);
		// the line lists "Eine Frau" first, so only the preselection shows "Einen Mann"
		assertEquals("Einen Mann", ((PropertyLineView) a.findViewById(R.id.propertyLineSex)).getValue());
	}
}
