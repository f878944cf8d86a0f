// Stand-in for the Baidu location SDK's BDLocation: a fix made from Android's last known Location.
// Coordinates are handed on as the device gives them (no bd09ll conversion) and no address is looked up.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	/** An offline fix; this stand-in never gives one. */
	public static final int TypeOffLineLocation = 66;
	/** No fix to be had. */
	static final int TypeCriteriaException = 62;

	private final Location location;

	/** location null gives a failed fix, whose coordinates are Double.MIN_VALUE as in the SDK. */
	BDLocation(Location location) {
		this.location = location;
	}

	public int getLocType() {
		if (location == null)
			return TypeCriteriaException;
		// Any provider but GPS is reported as a network fix, and the SDK's network-error and
		// server-error types are never returned.
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return location == null ? Double.MIN_VALUE : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? Double.MIN_VALUE : location.getLongitude();
	}

	public float getRadius() {
		return location == null ? 0 : location.getAccuracy();
	}

	/** km/h. */
	public float getSpeed() {
		return location == null ? 0 : location.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return location == null || location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location == null ? System.currentTimeMillis() : location.getTime()));
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}
}
