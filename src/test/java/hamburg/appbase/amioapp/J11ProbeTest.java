package hamburg.appbase.amioapp;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J11ProbeTest {
	@Test
	public void pull() throws Exception {
		String mail = "q" + System.nanoTime() + "@x.de";
		String id = HomeTest.member(mail, "Quinn");
		String other = AppHost.server().addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "20095", "1", "Bremen");
		AppHost.server().addMessage(other, id, new byte[]{1,2,3});
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		a.setNavigationSelection(1);
		AppHost.idleFor(500);
		android.support.v4.widget.SwipeRefreshLayout l = (android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.activity_main_swipe_refresh_layout);
		System.out.println("SRL " + l.getWidth() + "x" + l.getHeight() + " enabled " + l.isEnabled() + " shown " + l.isShown() + " child " + l.getChildAt(0) + " canScroll " + l.canChildScrollUp());
		AppHost.server().addMessage(other, id, new byte[]{1,2,3});
		long t = android.os.SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 400, 400 };
		int[] actions = { 0, 2, 2, 1 };
		for (int i = 0; i < 4; i++) {
			boolean r = l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0));
			System.out.println("EV " + i + " " + r + " refreshing " + l.isRefreshing());
		}
		for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
		System.out.println("mid refreshing " + l.isRefreshing() + " unread " + DataCache.getInstance().getUnreadCount() + " clock " + android.os.SystemClock.uptimeMillis());
		AppHost.server().addMessage(other, id, new byte[]{1,2,3});
		AppHost.idleFor(2000);
		System.out.println("after refreshing " + l.isRefreshing() + " unread " + DataCache.getInstance().getUnreadCount());
	}
}
