/*
 * Tests the ProgressHUD plugin through a real PluginManager whose web view records each result's
 * status instead of sending it. setUp gives every test a fresh activity and manager. The static
 * helpers are shared with ProgressHUDExample.
 */
package il.co.dradaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.cordova.*;
import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressHUDTest {

	private static final int OK = Status.OK.ordinal();
	/**
	 * Holds statuses in callback order, so assertions compare the whole sequence.
	 */
	private final List<Integer> answers = new ArrayList<>();
	private Activity activity;
	private PluginManager pluginManager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pluginManager = host(activity, result -> answers.add(result.getStatus()));
	}

	static PluginManager host(Activity activity, Consumer<PluginResult> answers) {
		// Overriding sendPluginResult diverts every plugin answer to the consumer, so no page is
		// needed.
		CordovaWebView webView = new CordovaWebViewImpl(null) {
			@Override
			public void sendPluginResult(PluginResult result, String callbackId) {
				answers.accept(result);
			}
		};
		// onload is false, so the plugin is created only on first exec or getPlugin.
		return new PluginManager(webView, new CordovaInterfaceImpl(activity),
				List.of(new PluginEntry("ProgressHUD", "il.co.dradaza.ProgressHUD", false)));
	}

	static Dialog hud(PluginManager pluginManager) {
		return ((ProgressHUD) pluginManager.getPlugin("ProgressHUD")).progressFizDialog;
	}

	static String text(Dialog hud) {
		// Assumes the HUD's content is a single TextView as first child.
		return ((TextView) ((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	static void countUp(Dialog hud, Consumer<String> shown) throws InterruptedException {
		String text = "";
		// Polls every 5 ms, for at most 10 s, until the text reads " 100% ". Each pass runs the
		// main-looper tasks queued so far.
		for (long end = System.currentTimeMillis() + 10000; !text.equals(" 100% ") && System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			// The assignment inside equals reports only changes, e.g. "" to " 0% ".
			if (!text.equals(text = text(hud))) {
				shown.accept(text);
			}
		}
	}

	private void exec(String action, String args) {
		pluginManager.exec("ProgressHUD", action, "callback", args);
	}

	@Test
	public void showCountsFromZeroToHundredOverBareText() throws Exception {
		// Calls exec off the main thread. join, sleep and idle then let the posted UI work run.
		Thread bridge = new Thread(() -> exec("show", "[1]"));
		bridge.start();
		bridge.join();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog hud = hud(pluginManager);
		assertTrue(hud.isShowing());
		// Bare text means no window background and no dimming.
		assertNull(hud.getWindow().getDecorView().getBackground());
		assertEquals(0, hud.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		countUp(hud, text -> {});
		assertEquals(" 100% ", text(hud));
		// show answers OK only once, not per step.
		assertEquals(List.of(OK), answers);
	}

	@Test
	public void setValueShowsPercent() {
		exec("show", "[100]");
		exec("setValue", "[42]");
		assertEquals(" 42% ", text(hud(pluginManager)));
		exec("hide", "[]");
	}

	@Test
	public void hideClosesHudAndLaterSetValueChangesNothing() {
		exec("show", "[100]");
		Dialog hud = hud(pluginManager);
		exec("hide", "[]");
		assertNull(hud.getWindow().getDecorView().getParent());
		exec("setValue", "[42]");
		// Text stays " 0% ", so setValue after hide leaves the dialog unchanged.
		assertEquals(" 0% ", text(hud));
		assertEquals(List.of(OK, OK, OK), answers);
	}

	@Test
	public void errorPaths() {
		exec("bogus", "[]");
		exec("setValue", "[]");
		assertEquals(List.of(Status.INVALID_ACTION.ordinal(), Status.JSON_EXCEPTION.ordinal()), answers);
		// Once the activity is finished, show creates no dialog and sends no answer.
		activity.finish();
		exec("show", "[1]");
		assertNull(hud(pluginManager));
		assertEquals(2, answers.size());
	}
}
