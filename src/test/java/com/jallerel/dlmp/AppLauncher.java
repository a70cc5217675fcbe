/*
 * Finds the launcher activity through the package manager and builds it through its whole
 * start-up. Then it runs the main looper until that activity starts another one, builds that one
 * too and returns it. LaunchTest reuses launch(). start() walks the shown screen's view tree and
 * prints each visible text or content description, then any open dialog's title.
 */
package com.jallerel.dlmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its host does: the manifest's MAIN/LAUNCHER activity, then the activity it
 * hands over to, and prints what that shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/** Launches the splash, waits for it to hand over, and returns the started menu. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Returns null when the manifest declares no launcher activity, and the next line then
		// throws.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		Intent next = null;
		// Checks every 100 ms for at most 20 s. Each pass runs the messages due on the main
		// looper, so a delayed handover can fire. If nothing starts in time, next stays null and
		// building the activity below throws NullPointerException.
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// Takes the intent off the shadow's queue, so a second call would not see it again.
			next = shadowOf(splash).getNextStartedActivity();
		}
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity shown = launch();
		System.out.println("Showing " + shown.getClass().getSimpleName() + ":");
		print(shown.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be one that has already been dismissed, so it is printed only
		// while it is still showing.
		if (dialog != null && dialog.isShowing())
			System.out.println("Over it, the dialog \"" + shadowOf(dialog).getTitle() + "\"");
	}

	private static void print(View view) {
		// A hidden view and its children are skipped, while the rest are printed depth-first in
		// child order.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) System.out.println("  [" + ((TextView) view).getText() + "]");
		else if (view.getContentDescription() != null) System.out.println("  [" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
