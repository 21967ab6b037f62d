/*
 * Starts both background services, then opens MasterActivity and closes itself.
 */
package com.sydevo.forwhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydevo.forwhatsapp.services.DownloadContentService;
import com.sydevo.forwhatsapp.services.MessengerShortcutService;

/**
 * Launcher screen: starts the download and shortcut services, then hands over to MasterActivity.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		startService(new Intent(this, DownloadContentService.class));
		startService(new Intent(this, MessengerShortcutService.class));

		startActivity(new Intent(this, MasterActivity.class));
		// Finishing takes this screen off the back stack, so Back from MasterActivity does not
		// return here.
		finish();
	}
}
