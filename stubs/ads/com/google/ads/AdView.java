// Stand-in for the ad SDK's banner view (the ad service is not rebuilt here). It reaches no
// network: a load is answered later on the main thread, received when there is an ad unit id and
// failed with INVALID_REQUEST when there is none. A received banner shows as a plain grey box.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad
{
	private final String ad_unit_id;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String ad_unit_id)
	{
		super(activity);
		this.ad_unit_id = ad_unit_id;
		setBackgroundColor(Color.GRAY);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ad_unit_id != null)
					listener.onReceiveAd(AdView.this);
				else
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
			}
		});
	}
}
