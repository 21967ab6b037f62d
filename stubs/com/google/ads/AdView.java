// Stand-in for the ad service's SDK (not served by any registry): a banner view that never gets
// an ad, since no ad service can be reached from here.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** No ad is served: each request fails with NO_FILL. */
	public void loadAd(AdRequest request) {
		// The listener hears at once, inside loadAd, whereas the SDK reports later, after a
		// network request.
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}
