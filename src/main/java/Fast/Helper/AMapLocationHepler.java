/*
 * Wraps an AMap location client and passes each location result from one internal callback to the
 * LocationListener set at that moment, or drops the result when no listener is set. The listener
 * field is read on every result, so replacing or clearing it takes effect from the next update.
 */
package Fast.Helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位
 * 
 * 注意事项：
 * 【1】定位结果在UI线程中回调，可以先startLocation再setLocationListener；
 * 【2】stopLocation后不再回调。
 */
public class AMapLocationHepler {

	public interface LocationListener {
		void onLocation(AMapLocation location);
	}

	private AMapLocationClient mLocationClient;
	private LocationListener mListener = null;

	public AMapLocationHepler(Context context) {
		// Using the application context means the client does not hold on to the Context passed
		// in, such as an Activity.
		mLocationClient = new AMapLocationClient(context.getApplicationContext());
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (mListener != null) {
					mListener.onLocation(location);
				}
			}
		});
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		mLocationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		mLocationClient.stopLocation();
	}

	public void setLocationListener(LocationListener listener) {
		mListener = listener;
	}
}
