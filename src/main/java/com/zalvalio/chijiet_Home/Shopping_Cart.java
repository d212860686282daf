/*
 * A shopping-cart screen with two fragment pages, goods and projects, switched through a text tab
 * indicator. `init` creates the fragments and adds tabs in the same order, so tab 0 matches page
 * 0. The pager is then linked to the indicator. Finger swiping between the pages is turned off.
 */
package com.zalvalio.chijiet_Home;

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

public class Shopping_Cart extends BaseActivity
{

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
	
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.shopping_cart);
		__.setText(com.beltadex.amap.R.id.title, "购物车");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		init();
	}
	
	private void init()
	{
		// Page order here must match the order of the `addTab` calls below, since tabs and pages
		// are paired by index.
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		pageViews.add(new Shopping_Cart_Goods_Goods());
		pageViews.add(new Shopping_Cart_Goods_Project());

		MyTextFlowIndicator indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicatorSC);
		indic.addTab("商品");
		indic.addTab("项目");
		indic.setTextColor("#ff000000", "#FF5000");
		// The cursor is drawn along the bottom of the tab bar, in the same orange as one of the
		// two text colors above.
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
		indic.setCursorColor("#FF5000");

		MyViewPager viewPager = (MyViewPager)__.get(R.id.myViewPagerSC);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		// Turns off finger swiping between the two pages.
		viewPager.setSliderEnabled(false);
		// Linked after the adapter is set, so the indicator is tied to a pager that already has
		// both pages.
		viewPager.setFlowIndicator(indic);
	}
	
	@Override
	protected void _OnResume()
	{

	}

}
