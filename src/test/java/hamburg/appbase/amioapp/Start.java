/*
 * Starts the app, waits a second and prints its first screen's text, either as a JUnit test or
 * through main, which runs that test with JUnitCore from the command line.
 */
package hamburg.appbase.amioapp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the server and billing stand-ins, MainActivity
 * through its launcher intent, and then prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity activity = AppHost.launch().get();
		AppHost.idleFor(1000);
		System.out.println(AppHost.screen(activity));
	}

	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}
}
