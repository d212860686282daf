/*
 * Lets the user pick a city, either by GPS location or from a list fetched from the server. The
 * choice is stored through City_Code_VER. Every stored row is deleted first and one new row is
 * saved, so only the latest city is kept. The list path and the back button both return to
 * MainActivity with "yema" set to 0 and finish this activity. The GPS path saves its result later,
 * inside the location callback.
 */
package com.zalvalio.chijiet_ChiJie;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.AMapLocationHepler;
import Fast.Helper.AddressHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.View.MyListView;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.City_Code_VER;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Model;

import java.util.ArrayList;
import java.util.List;

public class City_LocationActivity extends BaseActivity {
	/**
	 * The location helper is created in _OnInit, before Location first runs, which uses it.
	 */
	private AMapLocationHepler mLocationHepler;// 地图对象
	/**
	 * Holds the last resolved city code; it keeps its earlier value, or null, when the located
	 * city name cannot be matched.
	 */
	public String city_code;

	/**
	 * When GPS is off, opens the system settings and returns false, so Location ends without
	 * starting a location request.
	 */
	private boolean isGps() {
		if (!NetworkHelper.isGpsEnabled(currContext)) {
			// 转到手机设置界面，用户设置GPS
			NetworkHelper.openGgsSettings(currContext);
			showToast("您的GPS未打开");
			return false;
		}
		return true;
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.city_locationactivity);
		// The loading layout stays up until the city list request finishes.
		showLoadingLayout();
		mLocationHepler = new AMapLocationHepler(currContext); //定位
		__.setText(R.id.title, "城市选择");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(currContext, MainActivity.class);
				intent.putExtra("yema",0);
				startActivity(intent);
				finish();
			}
		});
		// Location is started on entry, so the label shows the current city without any tap.
		Location();// 开始定位
		__.get("定位").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen returns right after Location starts; the city is saved later in
				// onLocation, which may not have run yet.
				Location();// 开始定位
				Intent intent = new Intent(currContext, MainActivity.class);
				intent.putExtra("yema",0);
				startActivity(intent);
				finish();
			}
		});
		bindCity_List();// 获取城市列表
	}

	// 开始定位
	public void Location() {
		// Stays at "正在定位..." if GPS is off, because no callback will replace it.
		__.setText("定位", "正在定位...");
		if (isGps()) {
			mLocationHepler.startLocation();
			
			// 设置监听
			mLocationHepler.setLocationListener(new AMapLocationHepler.LocationListener() {
				public void onLocation(AMapLocation mLocation) {
					if (mLocation != null) {
						__.setText("定位", mLocation.getCity());
						User_Model.City_Code ver = new User_Model.City_Code();
						// The city name is looked up in AddressHelper to get its code; an
						// unmatched name leaves city_code as it was.
						if (mLocation.getCity() != null && AddressHelper.getCityByName(mLocation.getCity()).code!= null) {
							try {
								city_code =AddressHelper.getCityByName(mLocation.getCity()).code;
							} catch (Exception e) {
							}
						}
						Log.d("城市","城市="+city_code);
						ver.city_code=city_code;
						ver.city_name=mLocation.getCity();
						City_Code_VER user_ver = new City_Code_VER(currContext);
						// "1=1" matches every row, so the table is emptied before the new city is
						// saved.
						user_ver.deleteWhere("1=1");//清除城市
						user_ver.save(ver); //添加新城市
						// Location stops after the first non-null fix, so later fixes do not
						// overwrite the saved city.
						mLocationHepler.stopLocation();
					}
				}
			});
		}
	}

	private void bindCity_List() {
		final MyListView listview = (MyListView) __.get(R.id.city_list);
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext,
				R.layout.city_locationactivity_item);
		// Unlike the other list screens, this adapter is bound straight to a plain MyListView,
		// with no refresh layout and no paging.
		data.bindTo(listview);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
				// 绑定数据-仅需要一行代码
				data.viewBinding.set(view.convertView, src);
			}

			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {
				User_Model.City_Code ver = new User_Model.City_Code();
				ver.city_code=src.code;
				ver.city_name=src.name;
				City_Code_VER user_ver = new City_Code_VER(currContext);
				// Same replace-all step as the GPS path, so the picked city becomes the only
				// stored one.
				user_ver.deleteWhere("1=1");//清除城市
				user_ver.save(ver); // 更新城市数据
				
				Intent intent = new Intent(currContext, MainActivity.class);
				intent.putExtra("yema",0);
				startActivity(intent);
				finish();
			}
		});
		// Focus is removed from the list; the inline comment gives the intent.
		listview.setFocusable(false);// 使list不要获取焦点
		data_city_list(data);
	}

	public void data_city_list(final V1Adapter<root.info_StrArray> data) {
		// A GET request with no parameters; the whole city list comes back in one reply.
		new Connect(currContext).get(CommonUtily.url + "/SER/get_city_item", new Connect.HttpListener() {
			@Override
			public void success(String result) {
				City_LocationActivity.root modle = new City_LocationActivity.root();
				JsonHelper.JSON(modle, result);
				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				// info is a JSON string, parsed a second time into name and code pairs.
				JsonHelper.JSON(list, root.info_StrArray.class, modle.info);
				if (list != null && list.size() != 0) {
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void fail(int statusCode, String result) {
				// The retry button calls bindCity_List again, which creates a new adapter and
				// sends the request again.
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindCity_List();
					}
				});
			}

			@Override
			public void finish() {
				// Runs after success and after failure, so the loading layout is taken down before
				// any error layout can be shown.
				hideLoadingLayout();
			}
		});
	}

	@Override
	protected void _OnResume() {
	}

	public static class root {
		public int total = 0;
		public String info = "";

		public static class info_StrArray {
			public String name = "";
			public String code = "";
		}
	}
}
