// Stand-in for the ad SDK's request (the ad service is not rebuilt here): what AdView.loadAd takes.
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		INVALID_REQUEST
	}
}
