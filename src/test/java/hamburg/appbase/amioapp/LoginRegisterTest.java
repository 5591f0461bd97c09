/*
 * Drives the login/register dialog and the photo prompt of MainActivity end to end against the
 * AmioServer stub. Each test seeds members on the server, launches the app, finds dialogs by
 * fragment tag, types into fields and presses buttons. Results are checked on screen, in the
 * DataCache singleton and in the server's records. Mail addresses get a System.nanoTime suffix, so
 * each one differs from every address registered before.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import hamburg.appbase.amioapp.b.NavigationItem;
import stubs.AmioServer;
import stubs.GeocoderHost;

/** Log in by e-mail or box number, register in three steps, the photo prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/**
	 * Stores agbaccepted as true with commit, which writes synchronously, so the value is in place
	 * before the activity starts reading it.
	 */
	private static MainActivity start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit().putBoolean("agbaccepted", true).commit();
		return AppHost.launch().get();
	}

	/**
	 * Waits until a fragment with the tag exists, then idles another 50 ms so its dialog has been
	 * created and shown before it is cast to AlertDialog.
	 */
	private static AlertDialog dialog(MainActivity a, String tag) {
		AppHost.idleUntil(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
		AppHost.idleFor(50);
		return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * The click goes to the tile's first child, not to the tile container.
	 */
	private static void tap(MainActivity a, int tileId) {
		((ViewGroup) a.findViewById(tileId)).getChildAt(0).performClick();
	}

	private static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/**
	 * Idles 50 ms after the click so work the handler posts has run before the caller asserts.
	 */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		AppHost.idleFor(50);
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the dialog has closed and the own profile has loaded. It then checks the profile
	 * id, the "Letzter Login" text on screen and that drawer item 8 now reads "Abmelden".
	 */
	private static void assertLoggedIn(MainActivity a, AlertDialog d, String id) {
		AppHost.idleUntil(() -> !d.isShowing() && DataCache.getInstance().getOwnProfile() != null);
		assertEquals(id, DataCache.getInstance().getOwnProfile().profileId);
		assertTrue(AppHost.screen(a).contains("Letzter Login"));
		ListView drawer = (ListView) a.findViewById(R.id.listview_drawer);
		assertEquals("Abmelden", ((NavigationItem) drawer.getAdapter().getItem(8)).getTitle());
	}

	private static String mail(String name) {
		return name + System.nanoTime() + "@example.org";
	}

	@Test
	public void logInByMailFromDrawer() throws Exception {
		String mail = mail("mail");
		// The returned member id is what the login is checked against. The third argument is the
		// PIN; the box test below logs in with the same value it passes there.
		String id = AppHost.server().addMember(mail, "geheim", "1234", "Lena", "3", "01.01.1990", "20095", "1", "Hamburg");
		MainActivity a = start();
		a.setNavigationSelection(0);
		AlertDialog d = dialog(a, "rldFragment");
		// Switches the dialog to login mode. Pressing OK with both fields empty puts "Darf nicht
		// leer sein." on each field.
		d.findViewById(R.id.loginButton).performClick();
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Darf nicht leer sein.", ((EditText) d.findViewById(R.id.mailEditText)).getError());
		assertEquals("Darf nicht leer sein.", ((EditText) d.findViewById(R.id.pwEditText)).getError());

		type(d, R.id.mailEditText, mail);
		type(d, R.id.pwEditText, "falsch");
		press(d, AlertDialog.BUTTON_POSITIVE);
		// A wrong password shows the failure text in the dialog and leaves DataCache logged out.
		AppHost.idleUntil(() -> text(d, R.id.errorTextView).equals("Anmeldung fehlgeschlagen"));
		assertFalse(DataCache.getInstance().isLoggedIn());

		type(d, R.id.pwEditText, "geheim");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertLoggedIn(a, d, id);
	}

	@Test
	public void logInByBoxAndPinFromHomeTile() throws Exception {
		String id = AppHost.server().addMember(mail("box"), "geheim", "4711", "Boxi", "2", "01.01.1980", "20095", "1", "Hamburg");
		MainActivity a = start();
		tap(a, R.id.loginFragment);
		AlertDialog d = dialog(a, "rldFragment");
		type(d, R.id.mailEditText, "x");
		// The link switches the first field to box-number mode. It clears the typed text, changes
		// the hint to the box prompt and turns the link into the offer to use mail again.
		d.findViewById(R.id.showBoxTextView).performClick();
		assertEquals("", text(d, R.id.mailEditText));
		assertEquals(a.getString(R.string.login_dialog_box_text), ((EditText) d.findViewById(R.id.mailEditText)).getHint());
		assertEquals(a.getString(R.string.login_dialog_show_mail_text), text(d, R.id.showBoxTextView));

		// The box number is the one the server assigned. PIN 4712 fails first; the member's PIN
		// 4711 then succeeds.
		type(d, R.id.mailEditText, AppHost.server().member(id).box);
		type(d, R.id.pwEditText, "4712");
		press(d, AlertDialog.BUTTON_POSITIVE);
		AppHost.idleUntil(() -> text(d, R.id.errorTextView).equals("Anmeldung fehlgeschlagen"));
		assertFalse(DataCache.getInstance().isLoggedIn());

		type(d, R.id.pwEditText, "4711");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertLoggedIn(a, d, id);
	}

	@Test
	public void registerInThreeSteps() throws Exception {
		String taken = mail("taken");
		// This member holds the e-mail address and, from the next lines, the phone number that
		// registration will later collide with.
		String other = AppHost.server().addMember(taken, "x", null, "Taken", "2", "01.01.1980", "1", "1", "Kiel");
		// "0170" plus nanoTime mod 10000000; for example, a nanoTime of 123456789012 gives
		// 01706789012.
		String phone = "0170" + System.nanoTime() % 10000000;
		AppHost.server().member(other).mobile = phone;
		MainActivity a = start();

		// the home tile opens step 1; cancelling keeps what was typed
		tap(a, R.id.registerFragment);
		AlertDialog d = dialog(a, "rldFragment");
		type(d, R.id.firstNameEditText, "Anna");
		// Cancelling closes step 1. Reopening it through the drawer's register button still shows
		// the typed first name, so the values are kept.
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());

		a.setNavigationSelection(0);
		AlertDialog d2 = dialog(a, "rldFragment");
		d2.findViewById(R.id.registerButton).performClick();
		assertEquals("Anna", text(d2, R.id.firstNameEditText));
		type(d2, R.id.lastNameEditText, "Muster");
		String nick = "Anni" + System.nanoTime() % 10000;
		type(d2, R.id.nicknameEditText, nick);
		d2.findViewById(R.id.birthdayEditText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month index 4 appears as month 05 in the birthday
		// string checked at the end.
		picker.updateDate(1990, 4, 17);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		Spinner category = (Spinner) d2.findViewById(R.id.categorySpinner);
		// Spinner position 1 is saved as rubrik 3, as the final joined check shows.
		assertEquals("Frau sucht Mann", category.getAdapter().getItem(1));
		category.setSelection(1);
		// OK moves the same dialog, d2, on to step 2.
		press(d2, AlertDialog.BUTTON_POSITIVE);

		// step 2: the button fills the phone number from the SIM and the address from the location
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// The SIM number equals the taken member's phone, so the fill-in leads straight into the
		// duplicate-phone error in step 3.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Hauptstr. 1");
		address.setPostalCode("20095");
		address.setLocality("Hamburg");
		// Country code AT shows as "Österreich" in the state spinner and is saved as countryId 2.
		address.setCountryCode("AT");
		GeocoderHost.setAddress(address);
		// The fill-in button sets the phone synchronously, as the next assert shows, while the
		// address waits on geocoding, hence the idleUntil on the zip.
		d2.findViewById(R.id.autoCompleteTextView).performClick();
		assertEquals(phone, text(d2, R.id.phoneNumberEditText));
		AppHost.idleUntil(() -> text(d2, R.id.zipcodeEditText).equals("20095"));
		assertEquals("Hauptstr. 1|Hamburg|Österreich", text(d2, R.id.streetEditText) + "|" + text(d2, R.id.cityEditText)
				+ "|" + ((Spinner) d2.findViewById(R.id.stateSpinner)).getSelectedItem());
		press(d2, AlertDialog.BUTTON_POSITIVE);

		String mail = mail("reg");
		type(d2, R.id.emailEditText, taken);
		type(d2, R.id.pwEditText, "geheim");
		type(d2, R.id.anzeigetextEditText, "Hallo Welt");
		// The first submit uses the taken e-mail and is rejected. With a fresh e-mail the phone is
		// rejected next. The null lookup confirms that neither attempt created a member.
		press(d2, AlertDialog.BUTTON_POSITIVE);
		AppHost.idleUntil(() -> text(d2, R.id.errorTextView).equals("Die E-Mail Adresse wird bereits verwendet"));
		type(d2, R.id.emailEditText, mail);
		press(d2, AlertDialog.BUTTON_POSITIVE);
		AppHost.idleUntil(() -> text(d2, R.id.errorTextView).equals("Die Telefonnummer wird bereits verwendet"));
		assertNull(AppHost.server().memberByEmail(mail));

		// Cancel in step 3 goes back to step 2, where the phone is replaced. OK returns to step 3
		// with the e-mail still filled in.
		press(d2, AlertDialog.BUTTON_NEGATIVE);
		type(d2, R.id.phoneNumberEditText, "0171" + System.nanoTime() % 10000000);
		press(d2, AlertDialog.BUTTON_POSITIVE);
		assertEquals(mail, text(d2, R.id.emailEditText));
		// The last submit creates the member and logs in. The joined string checks every stored
		// field in a single comparison.
		press(d2, AlertDialog.BUTTON_POSITIVE);
		AmioServer.Member m = AppHost.server().memberByEmail(mail);
		assertLoggedIn(a, d2, m.id);
		assertEquals("Anna|Muster|" + nick + "|17.05.1990|3|2|20095|Hauptstr. 1|Hamburg|Hallo Welt",
				String.join("|", m.firstName, m.lastName, m.nickname, m.birthday, m.rubrik, m.countryId, m.zip, m.street, m.town, m.status));
	}

	@Test
	public void photoPrompt() throws Exception {
		String mail = mail("photo");
		String id = AppHost.server().addMember(mail, "geheim", "4711", "Foto", "3", "01.01.1985", "20095", "1", "Hamburg");
		MainActivity a = AppHost.launchAs(mail, "geheim").get();
		AlertDialog d = dialog(a, "fotoDialog");
		assertTrue(AppHost.screen(a).contains("Kamera\nGalerie"));
		ShadowActivity sa = shadowOf(a);

		// camera: asks for READ_EXTERNAL_STORAGE first; the picture lands in the file it names
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		// The first click only requests READ_EXTERNAL_STORAGE. Robolectric records the request as
		// a started activity, which is taken off the queue here so the next read returns the
		// capture intent.
		d.findViewById(R.id.takePictureButton).performClick();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, sa.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivityForResult().intent.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		d.findViewById(R.id.takePictureButton).performClick();
		Intent capture = sa.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The test plays the camera: it writes a 40×30 JPEG into the file named by EXTRA_OUTPUT
		// and returns RESULT_OK with no data. A preview width of 40 proves the app read that file.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		sa.receiveResult(capture, Activity.RESULT_OK, null);
		AppHost.idleFor(50);
		ImageView preview = (ImageView) d.findViewById(R.id.imageView);
		assertEquals(40, preview.getDrawable().getIntrinsicWidth());

		// gallery: the picked picture replaces it and is uploaded
		d.findViewById(R.id.selectPictureButton).performClick();
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = jpeg(new File(a.getCacheDir(), "picked.jpg"), 30, 50);
		// The gallery result is a content URI. The shadow resolver is told to serve the 30×50 file
		// for that URI.
		Uri uri = Uri.parse("content://media/external/images/media/77");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppHost.idleFor(50);
		assertEquals(30, preview.getDrawable().getIntrinsicWidth());
		// OK uploads the current preview. The server then holds exactly one photo, and its height
		// of 50 shows it is the gallery picture, not the camera one.
		press(d, AlertDialog.BUTTON_POSITIVE);
		AppHost.idleUntil(() -> !d.isShowing());
		assertEquals(1, AppHost.server().photos(id).size());
		AmioServer.Item photo = AppHost.server().photos(id).get(0);
		assertEquals(50, ImageIO.read(new ByteArrayInputStream(photo.bytes)).getHeight());

		// the own profile shows it
		a.setNavigationSelection(0);
		AppHost.idleUntil(() -> DataCache.getInstance().getOwnProfile().hasImageFilename());
		// The profile image URL ends with "&1=" followed by the server's photo id.
		assertTrue(DataCache.getFetcher().getImageUrl(DataCache.getInstance().getOwnProfile()).endsWith("&1=" + photo.id));
		assertTrue(((ImageView) a.findViewById(R.id.profileImageView)).getDrawable() != null);
	}

	/** The device's media scanner, which the framework asks about a camera's file:// target (target SDK 23). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method with a Bundle that carries, in EXTRA_STREAM, a file URI for the given
		 * path.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining provider operations do nothing and return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Creates missing parent directories, then writes a black RGB JPEG of the given size; the
	 * tests only check its dimensions.
	 */
	private static File jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}
}
