/*
 * Shows browsing history as two swipeable pages, recent projects and recent goods, under a text
 * tab indicator with an orange cursor. init builds the fragment list and the tabs, gives the
 * fragments to a MyFragmentPagerAdapter, and links the pager to the indicator.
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

/**
 * 我的足迹
 */
public class Mine_ZuJi extends BaseActivity {

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_zuji);
		__.setText(R.id.title, "我的足迹");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		init();
	}

	private void init(){
		// Fragment order must match the tab order added below: project first, goods second.
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		pageViews.add(new Mine_ZuJi_Project());
		pageViews.add(new Mine_ZuJi_Goods());
		final MyTextFlowIndicator indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicatorZuJi);
		indic.addTab("我最近浏览过的项目");
		indic.addTab("我最近浏览过的商品");
		indic.setTextColor("#ff000000", "#FF5000");
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
		MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPagerZuJi);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		// Every page-change callback is empty; tab syncing is left to the flow indicator set
		// afterwards.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Links the indicator to the pager so the tab cursor follows the selected page.
		viewPager.setFlowIndicator(indic);
	}
	
	@Override
	protected void _OnResume() {
		
	}
	
}
