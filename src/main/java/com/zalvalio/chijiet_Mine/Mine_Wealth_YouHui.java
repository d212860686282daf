/*
 * Hosts the coupon screen: a title bar whose left button closes the activity, and three
 * coupon-list fragments in a view pager with a text tab indicator. The tabs for unused, used and
 * expired are added in the same order as fragments _1, _2 and _3, so pager position n pairs with
 * tab n.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvalio.chijiet1.R;

import java.util.ArrayList;

public class Mine_Wealth_YouHui extends BaseActivity {

	@Override
	protected void _OnInit() {

		setContentView(R.layout.mine_wealth_youhui);

		//设置标题栏
		__.setText(com.beltadex.amap.R.id.title, "我的优惠券");
		// The left title button only finishes this activity.
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mine_Wealth_YouHui.this.finish();
			}
		});
		
		init();
	}

	private void init() {

		// List order fixes the pager positions and has to match the order of the addTab calls
		// below.
		ArrayList<BaseFragment> Views = new ArrayList<BaseFragment>();
		Views.add(new Mine_Wealth_YouHui_1());
		Views.add(new Mine_Wealth_YouHui_2());
		Views.add(new Mine_Wealth_YouHui_3());

		MyTextFlowIndicator indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicatorYouHui);
		indic.addTab("未使用");
		indic.addTab("已使用");
		indic.addTab("已过期");
		// Text colours are black and #FF5000, and the cursor reuses #FF5000.
		indic.setTextColor("#ff000000", "#FF5000");
		indic.setCursorWidthDP(50);
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);

		//绑定适配器
		MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPagerYouHui);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, Views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		
		// Linked after the adapter is set, which ties the indicator to the pager's three pages.
		viewPager.setFlowIndicator(indic);
	}

	@Override
	protected void _OnResume() {
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
