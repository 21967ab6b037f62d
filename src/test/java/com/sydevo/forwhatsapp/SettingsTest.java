/*
 * Checks the options menu, and that changes made on the settings screen reach a running
 * MasterActivity: storage moves from the external to the internal files directory, and the
 * quantity limit trims a category.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.GridView;

import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MasterActivity master;

	@Before
	public void setUp() {
		Host.freshProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		master = Robolectric.buildActivity(MasterActivity.class).setup().get();
	}

	@Test
	public void menuOpensSettingsAndSharesTheApp() {
		shadowOf(master).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(master).getNextStartedActivity().getComponent().getClassName());

		shadowOf(master).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(master.getString(R.string.share_app), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void storageAndQuantityTakeEffect() throws Exception {
		assertEquals(master.getExternalFilesDir(null) + "/", Utils.getStorageLocation(master));
		// Built while MasterActivity stays alive, so its change listener is registered when the
		// preferences below change.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		((CheckBoxPreference) settings.findPreference(settings.getString(R.string.pref_external)))
				.setChecked(false);
		((EditTextPreference) settings.findPreference(settings.getString(R.string.pref_quantity)))
				.setText("2");

		// The checkbox change reached SettingsActivity's listener, which dropped the cached
		// choice, so the location is looked up afresh.
		assertEquals(master.getFilesDir() + "/", Utils.getStorageLocation(master));
		for (int i = 0; i < 4; i++) {
			// Four red pictures, with 3.png the newest.
			Host.picture(new File(master.getFilesDir(), "Smileys/" + i + ".png"), 10, 10,
					Color.RED, i * 100000L);
		}
		// Leaving Smileys and coming back makes the browser load it again under the new quantity.
		master.findViewById(R.id.sentButton).performClick();
		master.findViewById(R.id.smileysButton).performClick();
		final GridView grid = (GridView) master.findViewById(R.id.picturesBrowser);
		Host.waitFor(() -> grid.getCount() == 2);
		assertEquals(2, grid.getCount());
		String[] kept = new File(master.getFilesDir(), "Smileys").list();
		Arrays.sort(kept);
		// With a quantity of 2, only the two newest stay on disk; 0.png and 1.png are gone.
		assertArrayEquals(new String[] { "2.png", "3.png" }, kept);
	}
}
