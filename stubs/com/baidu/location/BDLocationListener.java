/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * it hands the fixes of Android's LocationManager to the listeners.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
