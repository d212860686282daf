/*
 * Splash screen: shows the picture layout, then after 1500 ms starts MainActivity. It finishes
 * itself so Back does not return to it. Its resume and pause hooks notify the JPush SDK through
 * the application context.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

public class Picture extends BaseActivity{

	@Override
	protected void _OnInit() {
		setContentView(R.layout.picture);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(currContext, MainActivity.class);
				startActivity(intent);
				finish();
				
			}
		}, 1500);
		
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	   protected void _OnResume() {  
	        JPushInterface.onResume(currContext.getApplicationContext());   
	    }  
	    protected void onPause() {  
	         // super.onPause runs first to keep the Activity lifecycle contract before the push
	         // SDK is told.
	         super.onPause();  
	        JPushInterface.onPause(currContext.getApplicationContext());  
	    } 

}
