/*
 * Sets up app-wide state when the process starts: it caches the default SharedPreferences in a
 * static field for getPrefs and initializes Parse push, which routes opened notifications to
 * MasterActivity. It also holds an instance counter with a plain getter and setter.
 */
package com.sydevo.forwhatsapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class IFWApplication extends Application {

	private static SharedPreferences prefs;
	private int hwsStateCounter = 0;

	public int getHWSStateCounter() {

		return this.hwsStateCounter;
	}

	public void setHWSStateCounter(int counter) {
		
		this.hwsStateCounter = counter;
	}

	public static SharedPreferences getPrefs() {
		return prefs;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Assigned first in onCreate; getPrefs returns null until this line has run.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Parse.initialize(
				this,
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		PushService.subscribe(this, "", MasterActivity.class);
		PushService.setDefaultPushCallback(this, MasterActivity.class);
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}
}
