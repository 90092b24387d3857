package com.alnetia.tf;

import android.os.Bundle;

/**
 * The launcher activity: TfActivity with this application's own package.
 */
public class MainActivity extends TfActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		onCreate(icicle, getPackageName());
	}
}
