/*
 * Menu screen for the wealth section. It sets the title, closes on the back view, and opens the
 * cash, commission, points or coupon screen from four views looked up by text key.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvalio.chijiet1.R;

public class Mine_Wealth extends BaseActivity implements OnClickListener {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_wealth);
		__.setText(com.beltadex.amap.R.id.title, "我的财富");
		// The back view uses this activity as its listener, so its click goes to onClick below;
		// the four entries each have their own anonymous listener.
		__.get(com.beltadex.R.id.left).setOnClickListener(this);

		__.get("我的现金").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(currContext,
						Mine_Wealth_XianJin.class));
			}
		});

		__.get("我的佣金").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(currContext,
						Mine_Wealth_YongJin.class));
			}
		});

		__.get("我的积分").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(currContext,Mine_Wealth_JiFen.class));
			}
		});

		__.get("我的优惠券").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(currContext,Mine_Wealth_YouHui.class));
			}
		});
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int arg0, int arg1, android.content.Intent arg2) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back view is routed here; any other id falls through with no action.
		case com.beltadex.R.id.left:
			finish();
			break;

		default:
			break;
		}
	}
}
