// Stand-in for the Baidu location SDK's LocationClient: hands the device's last known fix (Android's
// LocationManager, GPS first, then network) to the registered listeners, on the main thread, after
// start() and after each requestLocation() while started; with a scan span of 1000 ms or more it
// repeats at that interval until stop(). No fix gives a failed BDLocation (type 62).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null)
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			BDLocation location = new BDLocation(last);
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(fix);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Gives no status and does nothing before start(); the SDK's version returns an int code that
	 * reports a client not yet started.
	 */
	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(fix);
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
