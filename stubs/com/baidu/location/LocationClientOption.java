// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span matters here: the
// stand-in always tries GPS then network, converts no coordinates and looks up no address.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 the client gives one fix per start()/requestLocation(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
