package com.welveto.common;

import android.content.Context;

import com.baidu.location.LocationClient;

public class LocationManager {
	private static LocationClient locationClient = null;

	/**
	 * The first call creates the client; later calls return the same one.
	 */
	public static LocationClient getLocationClient(Context context) {
		if (locationClient == null)
			locationClient = new LocationClient(context);
		return locationClient;
	}
}
