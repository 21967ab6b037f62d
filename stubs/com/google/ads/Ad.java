// Stand-in for the ad service's SDK (not served by any registry): only the members the app calls.
package com.google.ads;

/** What an ad listener is told about: here always the AdView that asked. */
public interface Ad {
}
