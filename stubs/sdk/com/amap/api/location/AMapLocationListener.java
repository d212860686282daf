// Stand-in for AMap's AMapLocationListener: gets each fix an AMapLocationClient makes.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
