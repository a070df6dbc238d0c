/*
 * Runs the ProgressHUD plugin in a Robolectric activity and prints what it shows: each call's
 * callback status, every HUD text while the counter runs after show with [2], the text after
 * setValue 50, and whether the dialog still shows after hide.
 */
package il.co.dradaza;

import android.app.Activity;

import org.apache.cordova.PluginResult.Status;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressHUDExample {

	@Test
	public void run() throws Exception {
		// Statuses arrive as ints, so the printout maps each back to its Status name by ordinal.
		var app = ProgressHUDTest.host(Robolectric.buildActivity(Activity.class).setup().get(),
				result -> System.out.println("answer: " + Status.values()[result.getStatus()]));
		app.exec("ProgressHUD", "show", "show", "[2]");
		var hud = ProgressHUDTest.hud(app);
		ProgressHUDTest.countUp(hud, text -> System.out.println("HUD:" + text));
		app.exec("ProgressHUD", "setValue", "setValue", "[50]");
		System.out.println("HUD:" + ProgressHUDTest.text(hud));
		app.exec("ProgressHUD", "hide", "hide", "[]");
		System.out.println("HUD showing: " + hud.isShowing());
	}
}
