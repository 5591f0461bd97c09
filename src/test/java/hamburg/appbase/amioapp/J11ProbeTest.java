package hamburg.appbase.amioapp;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class J11ProbeTest {
	static String content(MainActivity a) {
		Fragment f = a.getFragmentManager().findFragmentById(R.id.content_frame);
		return f == null ? "null" : f.getClass().getSimpleName();
	}
	static void tap(MainActivity a, int container) {
		((ViewGroup) a.findViewById(container)).getChildAt(0).performClick();
		AppHost.idleFor(500);
	}
	static void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		AppHost.idleFor(200);
	}

	@Test
	public void loggedOut() throws Exception {
		String mail = "p" + System.nanoTime() + "@x.de";
		String id = AppHost.server().addMember(mail, "pw", "1234", "Probe", "2", "01.01.1990", "20095", "1", "Hamburg");
		AppHost.server().addPhoto(id, new byte[]{1,2,3});
		android.content.SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0);
		sp.edit().putBoolean("agbaccepted", true).commit();
		MainActivity a = AppHost.launch().get();
		AppHost.idleFor(1500);
		int[] tiles = {R.id.registerFragment, R.id.loginFragment, R.id.messageSendFragment};
		for (int t : tiles) { tap(a, t); System.out.println("TILE\n" + AppHost.screen(a)); closeDialogs(); }
		tap(a, R.id.contactFragment); System.out.println("CONTACT " + content(a));
		a.onBackPressed(); AppHost.idleFor(500); System.out.println("BACK " + content(a));
		tap(a, R.id.searchFragment); System.out.println("SEARCH " + content(a));
		a.onBackPressed(); AppHost.idleFor(500);
		ListView l = (ListView) ((ViewGroup) a.findViewById(R.id.newMemberFragment)).findViewById(R.id.listView);
		View row = l.getChildAt(0);
		System.out.println("ROW loader " + row.findViewById(R.id.progressBar).getVisibility() + " img " + ((android.widget.ImageView) row.findViewById(R.id.imageView)).getDrawable());
		l.performItemClick(row, 0, 0);
		AppHost.idleFor(1000);
		System.out.println("ROWCLICK " + content(a) + " backstack " + a.getFragmentManager().getBackStackEntryCount() + "\n" + AppHost.screen(a));
	}

	@Test
	public void loggedIn() throws Exception {
		String mail = "q" + System.nanoTime() + "@x.de";
		String id = AppHost.server().addMember(mail, "pw", "1234", "Quinn", "2", "01.01.1990", "20095", "1", "Hamburg");
		AppHost.server().addPhoto(id, new byte[]{1,2,3});
		String gid = AppHost.server().addGreeting(id, new byte[]{4,5,6});
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		String other = AppHost.server().addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "20095", "1", "Bremen");
		AppHost.server().addMessage(other, id, new byte[]{1,2,3});
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		AppHost.idleFor(1500);
		View tile = ((ViewGroup) a.findViewById(R.id.profilFragment)).getChildAt(0);
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(AmioClient.bgtDir + gid), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
		System.out.println("TILEPHOTO " + tile.findViewById(R.id.progressBar).getVisibility() + " " + ((android.widget.ImageView) tile.findViewById(R.id.profileImageView)).getDrawable());
		tile.findViewById(R.id.playButton).performClick(); AppHost.idleFor(500);
		System.out.println("PLAY\n" + AppHost.screen(a)); closeDialogs();
		tile.findViewById(R.id.recordButton).performClick(); AppHost.idleFor(500);
		System.out.println("RECORD\n" + AppHost.screen(a)); closeDialogs();
		tile.performClick(); AppHost.idleFor(500); System.out.println("PROFILE " + content(a));
		a.onBackPressed(); AppHost.idleFor(500);
		ListView l = (ListView) a.findViewById(R.id.messageFragment).findViewById(R.id.conversationListView);
		l.performItemClick(l.getChildAt(0), 0, 0); AppHost.idleFor(1000);
		System.out.println("CONV " + content(a) + " sel " + DataCache.getInstance().getSelectedConversation().getOwner().displayName + "\n" + AppHost.screen(a));
		a.onBackPressed(); AppHost.idleFor(500);
		l = (ListView) a.findViewById(R.id.suggestionFragment).findViewById(R.id.listView);
		System.out.println("SUGROWS " + l.getChildCount());
		l.performItemClick(l.getChildAt(0), 0, 0); AppHost.idleFor(1000);
		System.out.println("SUGG " + content(a) + "\n" + AppHost.screen(a));
		a.onBackPressed(); AppHost.idleFor(500);
		tap(a, R.id.suggestionFragment); System.out.println("SUGTILE " + content(a));
		a.onBackPressed(); AppHost.idleFor(500);
		tap(a, R.id.contactFragment); System.out.println("CONTACT " + content(a));
		a.onBackPressed(); AppHost.idleFor(500);
		tap(a, R.id.searchFragment); System.out.println("SEARCH " + content(a));
	}
}
