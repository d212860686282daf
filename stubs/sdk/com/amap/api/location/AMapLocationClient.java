// Stand-in for AMap's AMapLocationClient, the location device: once started it reports, on the main
// thread, a fix in the city that a test or run set with setCity; with no city set it makes no fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static String city = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private boolean started = false;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		// Posts one fix only. AMap keeps reporting until stopLocation.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String where = getCity();
				if (started && where != null && listener != null) {
					AMapLocation location = new AMapLocation("amap");
					location.setCity(where);
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	/** For tests and runs: the city the device is in (null: no fix). */
	public static synchronized void setCity(String name) {
		city = name;
	}

	private static synchronized String getCity() {
		return city;
	}
}
