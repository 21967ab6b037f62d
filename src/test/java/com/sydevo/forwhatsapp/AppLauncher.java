/*
 * Follows the app's start-up chain: each activity is created from the intent that started it,
 * every service it started is created and sent one start command, the main looper runs for three
 * seconds, and then the next activity it started is taken.
 */
package com.sydevo.forwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app the way the phone does, with Robolectric as the phone: the manifest's launcher
 * activity, then each service and activity it starts, and prints the screen that shows. It checks
 * nothing; run it with mvn test -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@SuppressWarnings("unchecked")
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted, so storage lookups behave as on a phone that has
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			Activity next = Robolectric.buildActivity(screen, intent).setup().get();
			// An activity that finished during setup, as a screen that hands over does, is passed
			// over for the last one that stayed open.
			shown = next.isFinishing() ? shown : next;
			Intent service;
			while ((service = shadowOf(next).getNextStartedService()) != null) {
				// Flags 0 and start id 1 deliver the intent as onStartCommand sees it on a first
				// start.
				Robolectric.buildService((Class<? extends Service>) Class.forName(
						service.getComponent().getClassName()), service).create().startCommand(0, 1);
			}
			// the phone goes on running while the app works in the background
			long until = System.currentTimeMillis() + 3000;
			Host.waitFor(() -> System.currentTimeMillis() > until);
			// Null once the activity started nothing further, which ends the loop.
			intent = shadowOf(next).getNextStartedActivity();
		}
		System.out.println("Screen: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Skips invisible and gone views together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Views without an id have -1, so only real resource ids are named.
		if (view.getId() > 0) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof AdapterView) {
			line += " (" + ((AdapterView<?>) view).getCount() + " items)";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
