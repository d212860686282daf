/*
 * Points screen with three tabbed pages. A text indicator holds the tab labels and a view pager
 * holds one fragment per tab, and the two are linked so the tabs follow the pages. The back view
 * finishes the activity.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyTextFlowIndicator.CursorDirection;
import Fast.View.MyViewPager;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvalio.chijiet1.R;

import java.util.ArrayList;

public class Mine_Wealth_JiFen extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_wealth_jifen);
		__.setText(com.beltadex.amap.R.id.title, "我的积分");
		__.get(com.beltadex.R.id.left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();

		// Fragment order must match the order of the tabs added below: page 0 is the first tab,
		// page 1 the second, page 2 the third.
		pageViews.add(new Mine_Wealth_jifen_1());
		pageViews.add(new Mine_Wealth_jifen_2());
		pageViews.add(new Mine_Wealth_jifen_3());

		MyTextFlowIndicator indic;
		indic = (MyTextFlowIndicator) __
				.get(R.id.myTextFlowIndicatorYouHui);
		indic.addTab("我的积分");
		indic.addTab("收益记录");
		indic.addTab("支出记录");
		// Tab text and cursor share the accent value "#FF5000".
		indic.setTextColor("#ff000000", "#FF5000");
		indic.setCursorWidthDP(50);
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(CursorDirection.NavBottom);

		MyViewPager viewPager;
		viewPager = (MyViewPager) __.get(R.id.myViewPagerYouHui);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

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
		// The page-change listener above has only empty methods, so tab tracking rests on this
		// link to the indicator.
		viewPager.setFlowIndicator(indic);
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int arg0, int arg1, android.content.Intent arg2) {

	}

}
