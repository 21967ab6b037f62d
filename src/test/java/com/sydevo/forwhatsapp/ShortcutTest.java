/*
 * Drives MessengerShortcutService through one long scenario under Robolectric and checks the
 * overlay view it adds to the window manager. onTop fakes the package in front through the
 * ActivityManager shadow, overlays reads the views the window manager shadow holds, and the app's
 * HWS state counter is checked between steps. The steps build on each other and must stay in this
 * order: WhatsApp in front, tap, HWS broadcast, setting off then on, another app in front, then
 * destroy.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.sydevo.forwhatsapp.services.MessengerShortcutService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The service's own timer runs in real time: each step waits for its ticks. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/**
	 * The cast only works if the manifest's application class is IFWApplication, which holds the
	 * HWS state counter.
	 */
	private final IFWApplication app = (IFWApplication) RuntimeEnvironment.getApplication();

	@Test
	public void overlayFollowsWhatsappTheCounterAndTheSetting() throws Exception {
		// The task is faked before the service is created, so its first tick already sees WhatsApp
		// in front.
		onTop("com.whatsapp");
		ServiceController<MessengerShortcutService> service = Robolectric.buildService(
				MessengerShortcutService.class).create();

		assertTrue("added", Host.waitFor(() -> overlays().size() == 1));
		assertTrue(app.getHWSStateCounter() <= -10);

		View overlay = overlays().get(0);
		View image = overlay.findViewById(R.id.image);
		// Before layout the width is 0, so the centre taken below would be (0, 0) and the touch
		// could miss the image.
		assertTrue(Host.waitFor(() -> image.getWidth() > 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		// getNextStartedActivity removes the intent it returns, so this intent is no longer queued
		// afterwards.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

		// Ticks that queued while the looper waited lower the counter in a burst; the report is
		// sent once a tick has clamped it again.
		assertTrue(Host.waitFor(() -> app.getHWSStateCounter() >= -13));
		// Intent extras match keys exactly, so the key must keep this spelling to reach the
		// service.
		app.sendBroadcast(new Intent("com.forwhatsapp.ACTION_UPDATE").putExtra("HWS_shorcut", true));
		assertTrue("hidden by HWS", Host.waitFor(() -> overlays().isEmpty()));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_service), false).commit();
		assertTrue(Host.waitFor(() -> app.getHWSStateCounter() <= -10));
		// Waits 1.2 s so that a timer still adding the overlay would have time to act before the
		// check.
		long twoTicksOn = System.currentTimeMillis() + 1200;
		Host.waitFor(() -> System.currentTimeMillis() > twoTicksOn);
		assertTrue("kept off by the setting", overlays().isEmpty());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_service), true).commit();
		assertTrue(Host.waitFor(() -> overlays().size() == 1));
		// onTop replaces the whole task list, so WhatsApp is no longer in front.
		onTop("com.other.app");
		assertTrue("removed for another app", Host.waitFor(() -> overlays().isEmpty()));

		onTop("com.whatsapp");
		assertTrue(Host.waitFor(() -> overlays().size() == 1));
		service.destroy();
		// This is checked without waiting, so destroy must remove the overlay before it returns.
		assertTrue("removed when the service stops", overlays().isEmpty());
		long twoTicksOff = System.currentTimeMillis() + 1200;
		Host.waitFor(() -> System.currentTimeMillis() > twoTicksOff);
		assertTrue("and its timer stopped", overlays().isEmpty());
	}

	/**
	 * Installs a single task whose top activity lies in packageName; the class part ".Main" is
	 * made up.
	 */
	private void onTop(String packageName) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private List<View> overlays() {
		// getViews lists the views added through this window manager and not yet removed.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}
}
