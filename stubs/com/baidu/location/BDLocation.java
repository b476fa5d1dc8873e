/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * it hands the fixes of Android's LocationManager to the listeners.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
