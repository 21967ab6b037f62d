// Stand-in for the push service's SDK: no push server can be reached from here, so saving an
// installation does nothing.
package com.parse;

public class ParseInstallation {

	/**
	 * One shared instance with no installation fields, whereas the SDK's holds device data.
	 */
	private static final ParseInstallation current = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void saveInBackground() {
	}
}
