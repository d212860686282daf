/*
 * Favorites screen with two pages, project favorites and goods favorites, shown in a view pager. A
 * text indicator with matching tab titles is bound to the pager, and the left button closes the
 * activity.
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

public class Mine_SouCang extends BaseActivity{

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_soucang);
        __.setText(R.id.title, "我的收藏");
        __.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    finish();
			}
		});
		init();
	}
	private void init() {
		
		// The fragment order must match the order in which the tabs are added below, with projects
		// first and goods second.
		final ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		pageViews.add(new Mine_SouCang_Project());
		pageViews.add(new Mine_SouCang_Goods());
		
		//指示器
		final MyTextFlowIndicator indic = (MyTextFlowIndicator)__.get(R.id.myTextFlowIndicatorSouCang);
		indic.addTab("项目");
		indic.addTab("商品");
		indic.setTextColor("#ff000000", "#FF5000");
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
		
		MyViewPager viewPager = (MyViewPager)__.get(R.id.myViewPagerSouCang);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			public void onPageSelected(int arg0) {
				
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}	
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Binding the indicator to the pager links the tabs with the pages.
		viewPager.setFlowIndicator(indic);     //绑定指示器

	}
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	protected void _OnResume() {
		
	}
}
