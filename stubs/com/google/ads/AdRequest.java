// Stand-in for the ad service's SDK (not served by any registry): only the members the app calls.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here, while the SDK's enum names other failures too.
		 */
		NO_FILL
	}
}
