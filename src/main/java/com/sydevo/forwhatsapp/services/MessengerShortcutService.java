/*
 * Shows a small floating shortcut while WhatsApp is in the foreground and opens SplashActivity
 * when it is tapped. A timer polls the top task every 500 ms, and each poll posts work to a
 * main-thread Handler. That work broadcasts ACTION_UPDATE and shows or hides the overlay based on
 * a counter kept in IFWApplication. The receiver registered for that same action moves the counter
 * up 10 when a broadcast reports an HWS shortcut on, and down 3 otherwise. As a result the overlay
 * appears only after such reports have stopped for several polls.
 */
package com.sydevo.forwhatsapp.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sydevo.forwhatsapp.IFWApplication;
import com.sydevo.forwhatsapp.R;
import com.sydevo.forwhatsapp.SplashActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessengerShortcutService extends Service {
	View child;
	View view;
	private static final long PERIOD = 500;//milliseconds
	Handler handler;
	private Timer timer;
	private boolean isAttached;
	private DisplayMetrics metrics;
	private WindowManager wm;
	private int height;
	private int width;
	/**
	 * Set from the IFW_PRO_shorcut extra of received broadcasts; while true, the overlay is kept
	 * hidden.
	 */
	private boolean ifwProOn = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Drops runnables still queued by the timer so none can re-add the overlay after it is
		// removed below.
		handler.removeCallbacksAndMessages(null);
		removeOverlay();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void broadcastIntent() {
		SharedPreferences prefs = IFWApplication.getPrefs();
		boolean isOn = prefs.getBoolean(this.getResources().getString(R.string.pref_service), true);
		Intent intent = new Intent("com.forwhatsapp.ACTION_UPDATE");
		// This service's own receiver gets this broadcast too. It carries no HWS keys, so each
		// poll while WhatsApp is in front lowers the counter by 3.
		intent.putExtra("IFW_shorcut",isOn);
		this.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		/** INIT **/
		handler = new Handler();
		view = View.inflate(this, R.layout.service_layout, null);
		child = view.findViewById(R.id.image);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();
					// Touch coordinates are relative to the overlay root, so this checks whether
					// the press fell inside the icon child. Returning false here leaves the event
					// unconsumed; any other touch returns true.
					if ( (x > child.getLeft()) && (x < child.getRight()) && (y > child.getTop()) && (y < child.getBottom()) ) {
						/** LAUNCH IFW APP **/
						Intent intent = new Intent(MessengerShortcutService.this.getBaseContext(), SplashActivity.class);
				        // Needed because the activity is started from a service context rather
				        // than an activity.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
				        return false;
					}
				}
				return true;
			}
		});
		
		this.metrics = MessengerShortcutService.this.getResources().getDisplayMetrics();
		// 26 dp converted to pixels for the overlay size, e.g. 52 px at density 2.
		this.height = (int)(metrics.density * 26);
		this.width = (int)(metrics.density * 26);
		wm = (WindowManager) MessengerShortcutService.this.getSystemService(WINDOW_SERVICE);
		
		//check every 500 ms (half a second)
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				boolean background = isApplicationSentToBackground(MessengerShortcutService.this.getBaseContext(), "com.whatsapp");
				if (!background) {//if whatsapp is on foreground
					// Overlay changes must run on the main thread, so the timer thread only posts
					// work to the handler created in onCreate.
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							//send it to IFW App via RECEIVER!
							broadcastIntent();
							
							/** ------------------------------------------------------------------ **/
							/** WHATSAPP IS RUNNING AND ICON IS OFF, SO GOTTA PUT'IT BACK AGAIN! **/
							/** ------------------------------------------------------------------ **/
							IFWApplication ifw = (IFWApplication) MessengerShortcutService.this.getApplication();
							
							// Starting at 0 with no HWS broadcasts, the counter goes -3, -6, -9,
							// -12, and on the next poll it is clamped to -10 and the overlay is
							// shown. One HWS-on broadcast then lifts it to 0, and the next poll
							// hides it. Clamping at ±10 keeps a change of state visible within a
							// few polls.
							if (ifw.getHWSStateCounter() <= -10) {
								ifw.setHWSStateCounter(-10);
								if (ifwProOn == false) {
									addOverlay(height);
								} else {
									removeOverlay();
								}
							} else if (ifw.getHWSStateCounter() >= 10) {
								ifw.setHWSStateCounter(10);
								removeOverlay();
							} else {
								removeOverlay();
							}
						}
					});
				} else {
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							removeOverlay();
						}
					});
				}
			}
		};
		timer = new Timer();
		timer.schedule(doAsynchronousTask, 0, PERIOD);//every 500 ms (1/2 second)
		
		try {
			IntentFilter filter = new IntentFilter("com.forwhatsapp.ACTION_UPDATE");
			this.registerReceiver(receiver, filter);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int counter = ((IFWApplication)getApplication()).getHWSStateCounter();
			boolean isHWSOn = false;
			try {
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("HWS_shorcut") || bundle.containsKey("HWS_PRO_shorcut")) {
					isHWSOn = intent.getBooleanExtra("HWS_shorcut", false);
					if (isHWSOn == true || intent.getBooleanExtra("HWS_PRO_shorcut", false) == true) {
						isHWSOn = true;
					} else {
						isHWSOn = false;
					}
				}
				if (bundle.containsKey("IFW_PRO_shorcut")) {
					ifwProOn = intent.getBooleanExtra("IFW_PRO_shorcut", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If reading the extras fails, for example on a broadcast with none, isHWSOn stays
			// false and the counter still drops by 3.
			if (isHWSOn == true) {
				counter += 10;
			} else {
				counter -= 3;
			}
			((IFWApplication)getApplication()).setHWSStateCounter(counter);
		}
	};
	
	private void addOverlay(int size) {
		SharedPreferences prefs = IFWApplication.getPrefs();
		boolean isOn = prefs.getBoolean(this.getResources().getString(R.string.pref_service), true);
		if (isOn == false) {
			removeOverlay();
		} else if (!isAttached) {
			try
			{
				// With gravity TOP|RIGHT these offsets are measured from the top-right corner: 44
				// dp in from the right edge and 10 dp down.
				int xOffset = (int)(44 * metrics.density);//position x
				int yOffset = (int)(10 * metrics.density);//position y
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						width, size, xOffset, yOffset,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.RIGHT;// position in the parent view
				wm.addView(view, params);
				isAttached = true;
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	private void removeOverlay() {
		if (isAttached) {
			try {
				wm.removeViewImmediate(view);
			} catch (Exception e) {
			}
			// Cleared even if removal threw, so a later addOverlay can try again.
			isAttached = false;
		}
	}
	
	public static boolean isApplicationSentToBackground(final Context context, String packname) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    // Only the single top task is read; an empty list counts as foreground and returns false.
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(packname)) {
	            return true;
	        }
	    }
	    return false;
	}
}
