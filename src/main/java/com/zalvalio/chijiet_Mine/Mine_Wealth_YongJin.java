/*
 * Commission screen with two tabbed pages, a summary fragment and a settlement-record fragment.
 * They sit in a view pager linked to a text indicator whose tabs are added in the same order.
 * _OnInit sets the layout, title and back action, then init builds the pager.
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

public class Mine_Wealth_YongJin extends BaseActivity {

	@Override
	protected void _OnInit() {
		// The layout is set first because the title, the back view and init all look up views
		// inside it.
		setContentView(R.layout.mine_wealth_yongjin);
		__.setText(com.beltadex.amap.R.id.title, "我的佣金");
		__.get(com.beltadex.R.id.left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		init();
	}

	private void init() {

		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();

		// Order matters: page 0 pairs with the first tab added below and page 1 with the second.
		pageViews.add(new Mine_Wealth_YongJin_1());
		pageViews.add(new Mine_Wealth_YongJin_2());

		MyTextFlowIndicator indic;
		indic = (MyTextFlowIndicator) __
				.get(R.id.myTextFlowIndicatorYongJin);
		indic.addTab("我的佣金");
		indic.addTab("结算记录");
		indic.setTextColor("#ff000000", "#FF5000");
		// The cursor under each tab is 60 dp wide, in the same accent value as the selected text.
		indic.setCursorWidthDP(60);
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(CursorDirection.NavBottom);

		MyViewPager viewPager;
		viewPager = (MyViewPager) __.get(R.id.myViewPagerYongJin);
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
		// The page-change listener above has only empty methods, so keeping tabs and pages in step
		// rests on this link.
		viewPager.setFlowIndicator(indic);
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int arg0, int arg1, android.content.Intent arg2) {

	}
}
