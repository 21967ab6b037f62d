/*
 * Keeps the category image folders in place and triggers content downloads in the background. On
 * creation a one-shot timer task checks the five category folders. If it had to create one, it
 * clears the pref_boot preference and runs Utils.firstBoot, then schedules an hourly task on the
 * same timer. That task registers a connectivity receiver on its first run and calls
 * startDownload, as does every later network change. startDownload hands a DownloadContentTask to
 * the main thread unless downloading is set.
 */
package com.sydevo.forwhatsapp.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.sydevo.forwhatsapp.R;
import com.sydevo.forwhatsapp.tasks.DownloadContentTask;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadContentService extends Service {
	/**
	 * startDownload starts a download only while this is false.
	 */
	public static boolean downloading = false;
	/**
	 * Set once the connectivity receiver is registered, so onDestroy only unregisters it when it
	 * exists; unregistering an unknown receiver throws.
	 */
	private boolean started = false;
	private Timer timer;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	this.context = this.getApplicationContext();
    	this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.edit = prefs.edit();
        
    	//just need to run this ONCE!
    	timer = new Timer();
    	TimerTask scheduleTask = new TimerTask() {
			public void run() {
				if (started == false) {
		    		IntentFilter mNetworkStateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		    		DownloadContentService.this.registerReceiver(DownloadContentService.this.mNetworkStateReceiver, mNetworkStateFilter);
		    		started = true;
		    	}
				startDownload();
        	}
        };
        TimerTask fetchTask = new TimerTask() {
			public void run() {
				boolean folderNew = checkFolderStructure();
				String pref_boot = context.getResources().getString(R.string.pref_boot);
				if (folderNew == true) {
					edit.putBoolean(pref_boot, false);
			        edit.commit();
			        Utils.firstBoot(context);
				}
				// Scheduled from inside fetchTask so the folder check always finishes before the
				// first download; it then runs at once and every hour after.
				timer.schedule(scheduleTask, 0, AlarmManager.INTERVAL_HOUR);	
			}
    	};
    	timer.schedule(fetchTask, 0);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	timer.cancel();
    	if (started) {
    		unregisterReceiver(mNetworkStateReceiver);
    	}
    }
    
    private void startDownload() {
    	if (downloading == false) {
    		// The task is created and executed on the main looper rather than on the timer thread
    		// that calls this.
    		Handler h = new Handler(context.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					DownloadContentTask task = new DownloadContentTask(context);
			    	task.execute();
				}
			});
    	}
    }
    
    @SuppressLint("NewApi")
	private boolean checkFolderStructure() {
    	String[] cats = {"Sent","Smileys","Memes","Faces","Animals"};
    	boolean newFolder = false;
    	for (String c : cats) {
    		String folderpath = Utils.getStorageLocation(context) + c + "/";
			File folder = new File(folderpath);
			// folders are only created until the first new one is made
			if (newFolder == false) {
				if (folder.mkdirs()) {
					newFolder = true;
				}
			}
    		// Runs for all five categories, including those whose folder was not passed to mkdirs.
    		Utils.getImagesForCategory(context,c);
    	}
		return newFolder;
    }
    
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	startDownload();
        }
    };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
