/*
 * Covers two views: another member's profile, opened while logged out, and the own profile with
 * its edit, photo and greeting. Each test creates one member with member() and seeds server
 * fields, photos, texts and greetings. It then opens the profile through openFromList or
 * ownProfile and waits with profile() for the ProfileDetailFragment. Static helpers read the
 * screen: line and lines give property line values, and shown gives the origin of the displayed
 * bitmap. type, choose and tap drive the property line dialogs, and audioDialog finds the greeting
 * player or recorder by its fragment tag. Uploads and saves are asynchronous, so their results are
 * waited for, not asserted at once.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.AmioServer;

/** A member's profile and greeting; the own profile, its edit, photo and greeting. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	final AmioServer server;
	/**
	 * The mail and nick differ per test instance; openFromList finds the member in the home list
	 * by this nick.
	 */
	final String mail = "p" + System.nanoTime() + "@x.de";
	/**
	 * The nick takes the last five digits of nanoTime, zero-padded; for example 1234567 % 100000 =
	 * 34567 gives "Nick34567".
	 */
	final String nick = String.format("Nick%05d", System.nanoTime() % 100000);

	public ProfileTest() throws Exception {
		server = AppHost.server();
	}

	/** A member aged 40 with the given rubrik (2 = man, 3 = woman). */
	String member(String rubrik) {
		// Forty years span about 14610 days including leap days. Going back 40 * 365 + 30 = 14630
		// days lands about 20 days past the 40th birthday, so the age reads 40.
		String birthday = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - (40 * 365L + 30) * 86400000L));
		return server.addMember(mail, "pw1", "1234", nick, rubrik, birthday, "24103", "1", "Kiel");
	}

	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes an all-black image of the given size as JPEG, so shown() can later report that
		// size once decoded.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The profile screen on top of the content frame. */
	static View profile(Activity activity) {
		AppHost.idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileDetailFragment);
		// Waits first, since the fragment is swapped in asynchronously after navigation or a list
		// tap.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	static String line(View root, int id) {
		return ((PropertyLineView) root.findViewById(id)).getText();
	}

	/** The values the property lines show, joined by "|". */
	static String lines(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Puts a separator before every value but the first, so ids a, b, c give "a|b|c".
			out.append(out.length() > 0 ? "|" : "").append(line(root, id));
		}
		return out.toString();
	}

	static int visibility(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	/** What the profile photo shows: "res:<id>" for a resource (the silhouette), else the size of the decoded photo. */
	static String shown(View root) {
		Object drawable = ((ImageView) root.findViewById(R.id.profileImageView)).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			// "none" covers both a missing drawable and one that is not a bitmap.
			return "none";
		}
		Bitmap b = ((BitmapDrawable) drawable).getBitmap();
		// Scaled or copied bitmaps keep their source in the shadow. Walking back to the first
		// bitmap reports the decoded size or resource id, not the view's scaled copy.
		while (shadowOf(b).getCreatedFromBitmap() != null) {
			b = shadowOf(b).getCreatedFromBitmap();
		}
		// getCreatedFromResId is -1 for a bitmap not loaded from a resource, so a decoded photo
		// reports its size, for example "50x20".
		return shadowOf(b).getCreatedFromResId() != -1 ? "res:" + shadowOf(b).getCreatedFromResId() : b.getWidth() + "x" + b.getHeight();
	}

	/** Waits for the loaded photo. */
	static void assertPhoto(String expected, View root) {
		try {
			// The progress bar must be gone too, so that a placeholder shown during loading is not
			// taken as the result.
			AppHost.idleUntil(() -> root.findViewById(R.id.progressBar).getVisibility() == View.GONE && expected.equals(shown(root)));
		} catch (AssertionError e) {
			// On timeout, assertEquals reports the expected and actual values. If they happen to
			// match by now, the original timeout is rethrown.
			assertEquals(expected, shown(root));
			throw e;
		}
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the open dialog; its listener runs on the main looper. */
	static void tap(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper makes the listener's effect visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the text dialog of a property line and confirms. */
	static void type(View root, int id, String value) {
		root.findViewById(id).performClick();
		// The EditText is the first child of the first child of the dialog's custom area, so this
		// path must follow that layout.
		EditText input = (EditText) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		input.setText(value);
		tap(Dialog.BUTTON_POSITIVE);
	}

	/** Opens the select dialog of a property line, taps row (or none, -1) and confirms. */
	static void choose(View root, int id, int row) {
		root.findViewById(id).performClick();
		// With -1 the dialog is confirmed with whatever row is already checked.
		if (row >= 0) {
			shadowOf(dialog()).clickOnItem(row);
		}
		tap(Dialog.BUTTON_POSITIVE);
	}

	static AudioDialogFragment audioDialog(Activity activity) {
		AppHost.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("diag") != null);
		return (AudioDialogFragment) activity.getFragmentManager().findFragmentByTag("diag");
	}

	/** Logged out, the member is opened from a list on the home screen. */
	MainActivity openFromList() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit().putBoolean("agbaccepted", true).commit();
		MainActivity activity = AppHost.launch().get();
		AppHost.idleUntil(() -> AppHost.screen(activity).contains(nick));
		// The nick's TextView is found first; its row is the ancestor directly inside the list.
		View row = find(activity.getWindow().getDecorView(), nick);
		// Climbs from the TextView to the direct child of the AbsListView, the view that
		// performItemClick and getPositionForView expect.
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		AbsListView list = (AbsListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		return activity;
	}

	static View find(View view, String text) {
		// Searches depth first and returns the first TextView whose text equals the given text, or
		// null if none does.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks a photo in the gallery the app starts; the preview shows it. */
	static void pick(Activity activity, View root, int width, int height) throws Exception {
		root.findViewById(R.id.selectPictureButton).performClick();
		// The select button starts the gallery for a result; the test checks for ACTION_PICK and
		// answers it itself.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		// The answer is a JPEG written to the cache dir, returned as a file Uri just as a gallery
		// would.
		Files.write(picked.toPath(), jpeg(width, height));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The preview already shows the picked size here, before anything is uploaded.
		assertEquals(width + "x" + height, shown(root));
	}

	MainActivity ownProfile() throws Exception {
		MainActivity activity = AppHost.launchAs(mail, "pw1").get();
		// Granting storage and audio permissions lets photo picking and greeting recording run
		// without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		// Drawer item 0 opens the own profile.
		activity.setNavigationSelection(0);
		return activity;
	}

	@Test
	public void memberProfileShowsDataPhotoAndPremiumReadOnlyWithoutGreeting() throws Exception {
		String id = member("2");
		AmioServer.Member m = server.member(id);
		// These codes appear as text in the expected line below: marital "4" shows as geschieden,
		// education "3" as Realschule, children "3" as ein Kind, body "2" as schlank and smoker
		// "2" as Nichtraucher.
		m.status = "Ich segle gern";
		m.marital = "4";
		m.education = "3";
		m.children = "3";
		m.body = "2";
		m.smoker = "2";
		server.addPhoto(id, jpeg(50, 20));
		server.bookPremium(id, "3");
		MainActivity activity = openFromList();
		View root = profile(activity);
		assertEquals(nick + " 40", ((TextView) root.findViewById(R.id.nameTextView)).getText() + " " + ((TextView) root.findViewById(R.id.ageTextView)).getText());
		assertEquals("Ich segle gern|Mann sucht Frau|Kiel|geschieden|Realschule|ein Kind|18 - 99 Jahre|schlank|Nichtraucher|"
				+ new SimpleDateFormat("dd.MM.yyyy").format(m.registered), lines(root, R.id.propertyLineInfotext, R.id.propertyLineSex,
				R.id.propertyLineOrigin, R.id.propertyLineFamilyStatus, R.id.propertyLineEducation, R.id.propertyLineChildren,
				R.id.propertyLinePartnerAge, R.id.propertyLineBody, R.id.propertyLineSmoke, R.id.propertyLineSince));
		// The booked premium shows the premium badge. With everything approved, no review info is
		// shown.
		assertEquals(View.VISIBLE, visibility(root, R.id.premium));
		assertEquals(View.GONE, visibility(root, R.id.reviewInfo));
		assertPhoto("50x20", root);
		// Without a greeting, the play button has the grey colour; the next test expects
		// colorSecondary when one exists.
		assertEquals(activity.getResources().getColor(R.color.material_blue_grey_800), ((FloatingActionButton) root.findViewById(R.id.playButton)).getColorNormal());
		// Another member's profile offers no edit.
		assertFalse(AppHost.screen(activity).contains("Bearbeiten"));
	}

	@Test
	public void memberWithoutPhotoShowsSilhouetteAndPlaysGreeting() throws Exception {
		String id = member("2");
		String greeting = server.addGreeting(id, new byte[] {1, 2, 3, 4, 5});
		MainActivity activity = openFromList();
		View root = profile(activity);
		// With no photo, a man (rubrik "2") gets the male silhouette resource.
		assertPhoto("res:" + R.mipmap.schattenbild_mann, root);
		assertEquals(View.GONE, visibility(root, R.id.premium));
		FloatingActionButton play = (FloatingActionButton) root.findViewById(R.id.playButton);
		assertEquals(activity.getResources().getColor(R.color.colorSecondary), play.getColorNormal());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AmioClient.bgtDir + greeting), new ShadowMediaPlayer.MediaInfo(5000, 0));
		play.performClick();
		AudioDialogFragment audio = audioDialog(activity);
		AppHost.idleUntil(() -> audio.seekBar.getMax() == 5000 && audio.audioHandler.isPlaying());
		assertTrue(AppHost.screen(activity).contains("Begrüßungstext anhören"));
		assertEquals("Schließen", ((TextView) audio.getDialog().findViewById(R.id.audioDialogRightButton)).getText().toString());
		// The 5-byte greeting was downloaded into bgtDir under its id before playing.
		assertEquals(5, new File(AmioClient.bgtDir + greeting).length());
		// the user drags the seek bar to 2 s
		android.widget.SeekBar.OnSeekBarChangeListener seek = shadowOf(audio.seekBar).getOnSeekBarChangeListener();
		// Calls the listener in the order a real drag does: start, progress with fromUser true,
		// then stop.
		seek.onStartTrackingTouch(audio.seekBar);
		audio.seekBar.setProgress(2000);
		seek.onProgressChanged(audio.seekBar, 2000, true);
		seek.onStopTrackingTouch(audio.seekBar);
		// Playback must have moved to at least 2 s and still be running after the seek.
		AppHost.idleUntil(() -> audio.audioHandler.getCurrentPosition() >= 2000);
		assertTrue(audio.audioHandler.isPlaying());
	}

	@Test
	public void ownProfileShowsPendingPhotoTextAndGreeting() throws Exception {
		String id = member("3");
		server.member(id).status = "Alter Text";
		server.bookPremium(id, "3");
		server.addPhoto(id, jpeg(60, 40));
		// The unapproved photo, text and greeting are the pending items that the own profile still
		// shows.
		server.photos(id).get(0).approved = false;
		server.addText(id, "Neuer Text").approved = false;
		String greeting = server.addGreeting(id, new byte[] {7, 7, 7});
		server.greetings(id).get(0).approved = false;
		MainActivity activity = ownProfile();
		View root = profile(activity);
		assertEquals(nick, ((TextView) root.findViewById(R.id.nameTextView)).getText().toString());
		// The own profile shows the pending text "Neuer Text" rather than the approved "Alter
		// Text".
		assertEquals("Neuer Text", line(root, R.id.propertyLineInfotext));
		assertEquals(View.VISIBLE, visibility(root, R.id.reviewInfo));
		assertEquals(View.VISIBLE, visibility(root, R.id.textReviewInfo));
		assertEquals(View.VISIBLE, visibility(root, R.id.premium));
		assertPhoto("60x40", root);
		assertTrue(AppHost.screen(activity).contains("Mein Profil"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AmioClient.bgtDir + greeting), new ShadowMediaPlayer.MediaInfo(3000, 0));
		root.findViewById(R.id.playButton).performClick();
		AudioDialogFragment audio = audioDialog(activity);
		AppHost.idleUntil(() -> audio.seekBar.getMax() == 3000);
		// An unapproved greeting still plays for its owner, with a note that it is under review.
		assertTrue(AppHost.screen(activity).contains("Dein Begrüßungstext wird noch geprüft."));
	}

	@Test
	public void editOwnProfileSavesAndShowsNewValues() throws Exception {
		String id = member("3");
		server.addPhoto(id, jpeg(50, 20));
		MainActivity activity = ownProfile();
		View root = profile(activity);
		assertEquals(View.VISIBLE, visibility(root, R.id.textReviewInfo));
		shadowOf(activity).clickMenuItem(R.id.profile_edit_action);
		assertEquals(View.VISIBLE, visibility(root, R.id.selectPictureButton));
		// Row 2 is saved as education "3" (Realschule) and row 3 as smoker "4" (Raucher), so the
		// stored code is the row index plus one.
		choose(root, R.id.propertyLineEducation, 2);
		choose(root, R.id.propertyLineSmoke, 3);
		// The typed age range is stored as two birth dates, partnerMin 25 years ago and partnerMax
		// 40 years ago.
		type(root, R.id.propertyLinePartnerAge, "25 - 40 Jahre");
		type(root, R.id.propertyLineInfotext, "Neu hier");
		shadowOf(activity).clickMenuItem(R.id.profile_edit_ready_action);
		// The server and the cached own profile update separately, so each is waited for.
		AppHost.idleUntil(() -> "Neu hier".equals(server.member(id).status));
		AppHost.idleUntil(() -> DataCache.getInstance().getOwnProfile().status.equals("Neu hier"));
		// The profile view is fetched again, since the fragment may have been replaced after
		// saving.
		View shown = profile(activity);
		AppHost.idleUntil(() -> visibility(shown, R.id.textReviewInfo) == View.GONE);
		assertEquals("Realschule|Raucher|25 - 40 Jahre|Neu hier", lines(shown, R.id.propertyLineEducation, R.id.propertyLineSmoke,
				R.id.propertyLinePartnerAge, R.id.propertyLineInfotext));
		AmioServer.Member m = server.member(id);
		assertEquals("3|4|" + AppUtils.dateYearsAgo(25) + "|" + AppUtils.dateYearsAgo(40), m.education + "|" + m.smoker + "|" + m.partnerMin + "|" + m.partnerMax);
		assertEquals(View.GONE, visibility(shown, R.id.selectPictureButton));
	}

	@Test
	public void editKeepsAnUnchangedChoiceAndCancelRestores() throws Exception {
		String id = member("3");
		server.member(id).education = "3";
		server.addPhoto(id, jpeg(50, 20));
		MainActivity activity = ownProfile();
		View root = profile(activity);
		shadowOf(activity).clickMenuItem(R.id.profile_edit_action);
		// Ok without a tap keeps the checked row, also after an earlier dialog was cancelled on another row
		root.findViewById(R.id.propertyLineEducation).performClick();
		// Row 4 is checked and then cancelled; confirming the next dialog with no tap must still
		// keep the stored Realschule.
		shadowOf(dialog()).clickOnItem(4);
		tap(Dialog.BUTTON_NEGATIVE);
		choose(root, R.id.propertyLineEducation, -1);
		assertEquals("Realschule", line(root, R.id.propertyLineEducation));
		// Row 1 shows ledig at once, but only on screen until the edit is finished.
		choose(root, R.id.propertyLineFamilyStatus, 1);
		type(root, R.id.propertyLineInfotext, "Verworfen");
		assertEquals("ledig", line(root, R.id.propertyLineFamilyStatus));
		// Cancelling restores the shown values and hides the photo button.
		shadowOf(activity).clickMenuItem(R.id.profil_edit_cancel);
		assertEquals("keine Angabe|-", lines(root, R.id.propertyLineFamilyStatus, R.id.propertyLineInfotext));
		assertEquals(View.GONE, visibility(root, R.id.selectPictureButton));
		// The pause gives any stray save time to reach the server, which must still hold marital
		// "1" and status "-".
		AppHost.idleFor(500);
		assertEquals("1|-", server.member(id).marital + "|" + server.member(id).status);
	}

	@Test
	public void galleryPhotoIsPreviewedAndUploadedOnReady() throws Exception {
		String id = member("3");
		server.addPhoto(id, jpeg(50, 20));
		MainActivity activity = ownProfile();
		View root = profile(activity);
		assertPhoto("50x20", root);
		shadowOf(activity).clickMenuItem(R.id.profile_edit_action);
		pick(activity, root, 300, 200);
		// Picking alone uploads nothing; the server still has one photo.
		assertEquals(1, server.photos(id).size());
		shadowOf(activity).clickMenuItem(R.id.profile_edit_ready_action);
		AppHost.idleUntil(() -> server.photos(id).size() == 2);
		// The uploaded JPEG keeps its 300 px width.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(server.photos(id).get(1).bytes)).getWidth());
		// The cached own profile must point at the new photo before the profile shows it.
		AppHost.idleUntil(() -> DataCache.getInstance().getOwnProfile().getLatestImageId().equals(server.photos(id).get(1).id));
		assertPhoto("300x200", profile(activity));
	}

	@Test
	public void pickedPhotoIsDroppedOnCancel() throws Exception {
		String id = member("3");
		server.addPhoto(id, jpeg(50, 20));
		MainActivity activity = ownProfile();
		View root = profile(activity);
		shadowOf(activity).clickMenuItem(R.id.profile_edit_action);
		pick(activity, root, 120, 90);
		// Cancelling drops the picked photo and shows the earlier 50x20 one again.
		shadowOf(activity).clickMenuItem(R.id.profil_edit_cancel);
		assertPhoto("50x20", root);
		// After a pause the server must still have only the one photo.
		AppHost.idleFor(500);
		assertEquals(1, server.photos(id).size());
	}

	@Test
	public void recordedGreetingIsSavedAndPlayedBack() throws Exception {
		String id = member("3");
		server.addPhoto(id, jpeg(50, 20));
		MainActivity activity = ownProfile();
		View root = profile(activity);
		root.findViewById(R.id.recordButton).performClick();
		AudioDialogFragment recorder = audioDialog(activity);
		assertTrue(AppHost.screen(activity).contains("Begrüßungstext aufnehmen"));
		// The dialog starts recording as soon as it opens.
		assertTrue(recorder.audioHandler.isRecording());
		// Four bytes are written into the recorder's output file. The right button then ends the
		// recording and uploads exactly those bytes.
		Files.write(new File(recorder.audioHandler.getRecordingPath()).toPath(), new byte[] {9, 8, 7, 6});
		((TextView) recorder.getView().findViewById(R.id.audioDialogRightButton)).performClick();
		AppHost.idleUntil(() -> server.greetings(id).size() == 1);
		assertEquals(4, server.greetings(id).get(0).bytes.length);
		AppHost.idleUntil(() -> "Begrüßungstext erfolgreich hochgeladen".equals(ShadowToast.getTextOfLatestToast()));
		String greeting = server.greetings(id).get(0).id;
		// The dialog closes after the upload, and the cache must point at the new greeting before
		// it is played back.
		AppHost.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("diag") == null);
		AppHost.idleUntil(() -> DataCache.getInstance().getOwnProfile().getLatestBgtId().equals(greeting));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AmioClient.bgtDir + greeting), new ShadowMediaPlayer.MediaInfo(4000, 0));
		profile(activity).findViewById(R.id.playButton).performClick();
		AudioDialogFragment player = audioDialog(activity);
		AppHost.idleUntil(() -> player.seekBar.getMax() == 4000 && player.audioHandler.isPlaying());
		assertTrue(AppHost.screen(activity).contains("Begrüßungstext anhören"));
	}
}
