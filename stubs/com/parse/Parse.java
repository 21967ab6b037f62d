// Stand-in for the push service's SDK: the served one lacks the PushService calls the app makes,
// and no push server can be reached from here. It keeps no state and sends nothing.
package com.parse;

import android.content.Context;

public class Parse {

	/**
	 * Both keys are ignored, while the SDK keeps them for its later requests.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
