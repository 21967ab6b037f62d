/*
 * Shows the preference screen and, from onCreate to onDestroy, listens on the same shared
 * preferences it edits, so that toggling the external-storage setting calls Utils.unregister
 * straight away.
 */
package com.sydevo.forwhatsapp;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sydevo.forwhatsapp.utils.Utils;

/**
 * The preferences are read where they are used; only the storage choice is cached, by Utils, so a
 * change of it drops that cache.
 */
public class SettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Registered only after the screen is built, on the preference manager's own
		// SharedPreferences, which are the ones these preferences write to.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {

		// Pairs with the registration in onCreate, so a destroyed screen stops receiving changes.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Comparing from the resource string means a null key simply fails to match.
		if (getString(R.string.pref_external).equals(key)) {
			Utils.unregister();
		}
	}
}
