/*
 * Shows the coupon-selection layout with a title and a back button that closes the screen; the
 * activity code itself loads no data and handles no results.
 */
package com.zalvalio.chijiet_Shoping;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;

public class Coupon_Choose extends BaseActivity{

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.coupon_choose);
		__.setText(com.beltadex.amap.R.id.title, "选择优惠券");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void _OnResume() {
		
	}

}
