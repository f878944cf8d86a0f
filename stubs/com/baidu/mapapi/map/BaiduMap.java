// Stand-in for the Baidu map SDK's BaiduMap: draws nothing but keeps the markers, camera status
// and shown info window. The perform* methods stand in for the user's taps.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(null, 12);
	private InfoWindow infoWindow;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions are accepted: any other OverlayOptions fails this cast, where the SDK
		// draws it and returns an Overlay.
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Only switches the drawing of the location dot, which this map does not draw. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The location dot is not drawn either. */
	public void setMyLocationData(MyLocationData data) {
	}

	/** Fields the update leaves unset keep their current value. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
	}

	/** No animation: the new status holds at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** The shown info window, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on the map at point. */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(point);
	}

	/** A tap on marker; returns the listener's answer (false when none is set). */
	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on the shown info window. */
	public void performInfoWindowClick() {
		if (infoWindow != null && infoWindow.listener != null)
			infoWindow.listener.onInfoWindowClick();
	}
}
