// Stand-in for the Baidu map SDK's InfoWindow: a popup at a map point; BaiduMap keeps the shown one
// and passes taps on it to its listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final OnInfoWindowClickListener listener;

	/**
	 * Keeps only the listener; position, offset and image are dropped.
	 */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	/** A window showing a live view handles its own clicks. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.listener = null;
	}
}
