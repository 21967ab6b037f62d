/*
 * Checks the launch path and MasterActivity's buttons under Robolectric. SplashActivity is
 * expected to start both services, open MasterActivity and finish, and MasterActivity is then
 * built from that same intent. Other tests build MasterActivity on its own to check the banner,
 * the exit button and the push extra.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydevo.forwhatsapp.fragments.BrowserFragment;
import com.sydevo.forwhatsapp.services.DownloadContentService;
import com.sydevo.forwhatsapp.services.MessengerShortcutService;
import com.sydevo.forwhatsapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.freshProcess();
	}

	@Test
	public void launchStartsServicesAndEndsOnTheBrowser() {
		// setup() runs create, start and resume and makes the activity visible, so everything the
		// splash starts happens inside this call.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(splash.isFinishing());
		// getNextStartedService returns started services in start order, so these two asserts also
		// require DownloadContentService to start before MasterActivity's shortcut service.
		assertEquals(DownloadContentService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(MessengerShortcutService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());

		// Passing the splash's intent carries over any extras it set.
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
		assertTrue(master.getSupportFragmentManager().findFragmentById(R.id.fragmentView)
				instanceof BrowserFragment);
	}

	@Test
	public void bannerTapOpensBannerLink() {
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();

		master.findViewById(R.id.otherAdView).performClick();

		Intent view = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Utils.bannerUrl, view.getDataString());
	}

	@Test
	public void exitButtonFinishes() {
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();

		master.findViewById(R.id.exitAppButton).performClick();

		assertTrue(master.isFinishing());
	}

	@Test
	public void pushOpensItsUrlAndNothingElseOpensAny() {
		// The push is simulated through the "com.parse.Data" extra holding JSON with a url key,
		// since the push stub never delivers one.
		Intent push = new Intent().putExtra("com.parse.Data",
				"{\"url\": \"http://news.example/today\"}");
		MasterActivity pushed = Robolectric.buildActivity(MasterActivity.class, push).setup().get();
		Intent view = shadowOf(pushed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/today", view.getDataString());

		MasterActivity plain = Robolectric.buildActivity(MasterActivity.class).setup().get();
		// With no extra, setup must start no activity at all, not merely one with another URL.
		assertNull(shadowOf(plain).getNextStartedActivity());
	}
}
