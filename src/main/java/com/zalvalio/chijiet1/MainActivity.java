/*
 * Hosts the app's five-tab main screen. _OnInit reads the "yema" extra as the starting tab and
 * builds a FragmentHelper whose factory maps positions 0–4 to Home, Zixun, Chijie, Shopping and
 * Mine. A tab indicator shows the matching fragment on each click. Location checks GPS and starts
 * the location helper; on the first non-null fix it shows the city, replaces the stored city
 * record through City_Code_VER and stops updates. A back press exits only when it follows another
 * within two seconds.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Helper.AMapLocationHepler;
import Fast.Helper.FragmentHelper;
import Fast.Helper.NetworkHelper;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.zalvalio.chijiet_ChiJie.Chijie;
import com.zalvalio.chijiet_Home.Home;
import com.zalvalio.chijiet_Mine.Mine;
import com.zalvalio.chijiet_Shoping.Shopping;
import com.zalvalio.chijiet_ZiXun.Zixun;
import com.zalvalio.utils.City_Code_VER;
import com.zalvalio.utils.User_Model;

public class MainActivity extends BaseActivity {
	int i = 0;
    private AMapLocationHepler mLocationHepler;
    public String city_code;
    public void Location(){
		__.setText("定位","正在定位...");
    	if(isGps()){
			 mLocationHepler.startLocation();
			 mLocationHepler.setLocationListener(new AMapLocationHepler.LocationListener() {
					
					@Override
					public void onLocation(AMapLocation mLocation) {
					if(mLocation!=null){
						__.setText("定位",mLocation.getCity());
							User_Model.City_Code ver = new User_Model.City_Code();
							// Only 无锡市 assigns a code here, "320200"; for any other city,
							// city_code keeps whatever value it already held, so the saved record
							// may carry a stale or null code.
							if("无锡市".equals(mLocation.getCity())){
								city_code = "320200";
							}
							Log.d("城市Code", "城市Code="+city_code);
							ver.city_code = city_code;
							ver.city_name = mLocation.getCity();
							// 写入东西
							City_Code_VER user_ver = new City_Code_VER(currContext);			
							// Deleting every row before saving leaves exactly one city record, the
							// latest fix.
							user_ver.deleteWhere("1=1");// 删除全部
							user_ver.save(ver);
						// Stopping inside the callback makes this a one-shot lookup; a null fix
						// does not stop updates, so the helper keeps listening.
						mLocationHepler.stopLocation();
					}
					}
				});
		}
    }
    /**
     * When GPS is off, this opens the system GPS settings, shows a toast and returns false, so
     * Location does not start the helper; Location must run again after GPS is enabled.
     */
    private boolean isGps() {
   	 boolean b=true;
    	// 是否为GPS位置控制器
   		if (!NetworkHelper.isGpsEnabled(currContext)) {
   			NetworkHelper.openGgsSettings(currContext);
   			showToast("您的GPS未打开");
   			b=false;
   		}
    	
    	
    	return b;
    }
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	protected void _OnResume() {
		
	}
	@Override
	protected void _OnInit() {
		setContentView(R.layout.chijie_main);
        mLocationHepler = new AMapLocationHepler(currContext);		
		Intent intent = getIntent();
		// A missing "yema" extra gives 0, the first tab; a value outside 0–4 makes the factory
		// below return null.
		i = intent.getIntExtra("yema", 0);		
		
		init(i);
	}
	private void init(int i){
		// Declared final so the tab click listener can call showFragments on it.
		final FragmentHelper fragmentHelper = new FragmentHelper(getSupportFragmentManager(), new FragmentHelper.OnFragmentListener() {
			
			@Override
			public int Item_ContentId() {
				return R.id.myFrameLayout;
			}
			
			@Override
			public BaseFragment Item_MakeFragment(int position) {
				BaseFragment fragment=null;
				switch (position) {
				case 0:
					fragment = new Home();
					break;
				case 1:
					fragment = new Zixun();
					break;
				case 2:
					fragment = new Chijie();
					break;
				case 3:
					fragment = new Shopping();
					break;
				case 4://个人中心
					fragment = new Mine();
					break;
				}
				return fragment;
			}
		});
		MyTextFlowIndicator indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator1);	 					
		
		indic.addTab("首页",R.drawable.home_n2x,R.drawable.home_s2x);
		indic.addTab("咨询",R.drawable.consult_n2x,R.drawable.consult_s2x);
		indic.addTab("齿街",R.drawable.market_n2x,R.drawable.market_s2x);
		indic.addTab("全球购",R.drawable.earth_n2x,R.drawable.earth_s2x);
		indic.addTab("我",R.drawable.me_n2x,R.drawable.me_s2x);
		indic.setTextColor("#C0C0C0", "#FF5000");		
		indic.setTextSize(12);
		indic.setIconHeightDP(22);
		indic.setCursorHeightDP(0);
		indic.setTextFlowListener(new MyTextFlowIndicator.MyTextFlowListener() {			
			
			@Override
			public void onClick(int position) {
				fragmentHelper.showFragments(position);
				
			}
		});
		
		// Showing the fragment and highlighting the same index keeps content and indicator in step
		// on first display.
		fragmentHelper.showFragments(i);
		indic.setCurrentTextIndex(i);  
	}
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	long firstTime = 0;   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    if (keyCode == KeyEvent.KEYCODE_BACK) {   
	        long secondTime = System.currentTimeMillis();   
	        // E.g. presses at 10000 and 11500 ms give a gap of 1500, which is not over 2000, so
	        // the app exits; a second press at 13000 gives 3000, which shows the toast again and
	        // resets firstTime.
	        if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出   
	            showToast("再按一次退出应用");   
	            firstTime = secondTime;                                                //更新firstTime   
	            return true;   
	        } else {                                                    //两次按键小于2秒时，退出应用   
	            finish();  
	            // System.exit ends the whole process after finish, not just this activity.
	            System.exit(0);
	        }
	                                                                                    
	    }   
	    return super.onKeyDown(keyCode, event);   
	}   
}
