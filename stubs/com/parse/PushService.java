// Stand-in for the push service's SDK: the served one lacks subscribe and setDefaultPushCallback,
// and no push server can be reached from here, so no push ever arrives.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	/**
	 * The activity class is dropped here; the SDK opens it when a push notification is tapped.
	 */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
