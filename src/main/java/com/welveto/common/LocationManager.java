package com.welveto.common;

import android.content.Context;

import com.baidu.location.LocationClient;

public class LocationManager {
	private static LocationClient locationClient = null;

	/**
	 * While the field stays null, each call returns a new, separate client.
	 */
	public static LocationClient getLocationClient(Context context) {
		if (locationClient == null)
			return new LocationClient(context);
		return locationClient;
	}
}
