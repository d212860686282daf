/*
 * Shows the user's goods orders as five swipeable fragment pages under a tab indicator, and the
 * last four tabs carry order counts. _OnInit asks the server for the counts, then builds the
 * indicator and the pager. When the count reply arrives, it rewrites the tab labels. The static
 * state fields feed only the first labels.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;

/**
 * 商品订单
 */
public class Mine_GoodsOrder extends BaseActivity
{
	MyTextFlowIndicator indic;
	public static int state1;
	public static int state2;
	public static int state3;
	public static int state4;

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_goods_order);
		__.setText(com.beltadex.amap.R.id.title, "商品订单");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The count request's success handler writes to indic, which is assigned only in initIndic
		// below, so the handler depends on initIndic having run by the time the reply is handled.
		good_list_num();
		initIndic();
		init();
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void _OnResume()
	{

	}

	private void initIndic()
	{
		indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator2Order);
		indic.addTab("全部");
		// The first labels show the static counts as they stand when this runs; good_list_num
		// later replaces them by index.
		indic.addTab("未付款("+state1+")");
		Log.d("数字","数字="+state1);
		indic.addTab("待收货("+state2+")");
		indic.addTab("待评价("+state3+")");
		indic.addTab("已完成("+state4+")");
		indic.setTextSize(13);
		indic.setTextColor("#ff000000", "#FF5000");
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
	}

	public static class root
	{
		public int state = 0;
		public String info = "";
		/**
		 * Holds eight per-status counters decoded from the info field, which is JSON text parsed
		 * in a second pass.
		 */
		public static class info_StrModel
		{
			public int state_1 = 0;
			public int state_2 = 0;
			public int state_3 = 0;
			public int state_4 = 0;
			public int state_5 = 0;
			public int state_6 = 0;
			public int state_7 = 0;
			public int state_8 = 0;
		}
	}

	private void good_list_num()
	{
		// 获取各状态的订单数量并更新标签
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/good_list_num", params, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				root modle = new root();
				JsonHelper.JSON(modle,response);

				// State 0 means the counts are valid; any other state leaves the first labels
				// unchanged.
				if (modle.state == 0)
				{
					root.info_StrModel info = new root.info_StrModel();
					JsonHelper.JSON(info, modle.info);
					// Index 0 is the all tab and keeps its label, while indexes 1 to 4 take
					// state_1, state_2, state_4 and state_5 in that order.
					indic.setTextValue(1,"未付款("+info.state_1+")");
					indic.setTextValue(2,"待收货("+info.state_2+")");
					indic.setTextValue(3,"待评价("+info.state_4+")");
					indic.setTextValue(4,"已完成("+info.state_5+")");
				}
			}

			@Override
			public void progress(int progress, int max)
			{
			}

			@Override
			public void finish()
			{
			}

			@Override
			public void fail(int code, String msg)
			{
			}
		});
	}
	private void init()
	{
		// 使用ViewPager加载多个Fragment
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		// Each page fragment gets the shared indicator, and the page order must match the tab
		// order set in initIndic.
		pageViews.add(new Mine_GoodsOrder_1(indic));
		pageViews.add(new Mine_GoodsOrder_2(indic));
		pageViews.add(new Mine_GoodsOrder_3(indic));
		pageViews.add(new Mine_GoodsOrder_4(indic));
		pageViews.add(new Mine_GoodsOrder_5(indic));
		final MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPager2Order);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		viewPager.setFlowIndicator(indic);
	}
}
