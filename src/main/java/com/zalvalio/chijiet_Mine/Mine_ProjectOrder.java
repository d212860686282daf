/*
 * Shows the user's project orders as five tabs: one labelled "全部" and four per-state tabs, each a
 * fragment in a swipeable pager. _OnInit sets the layout and title and makes the back button
 * finish the activity. It then sends an asynchronous request for the per-state order counts and
 * builds the tabs with init. When the count response succeeds, it rewrites tab labels 1 to 4. The
 * shared indicator is also passed to every fragment, so a fragment can update its own tab's count
 * later.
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
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.Util;

import java.util.ArrayList;

/**
 * 项目订单
 */
public class Mine_ProjectOrder extends BaseActivity {
	
	MyTextFlowIndicator indic;
	
	/**
	 * These only seed the initial tab labels in init; the server counts later replace them through
	 * setTextValue.
	 */
	public static int state1=0,state2=0,state3=0,state4=0;
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
                  
                }
	
	@Override
	protected void _OnInit() {		
		setContentView(R.layout.mine_project_order);	
		
		Util.getInstance().addActivity(this);

		__.setText(com.beltadex.amap.R.id.title, "项目订单" );		 
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
				 finish();
			}
		});
		
		//顶部订单数量
		good_list_num();
		
		// init adds the tabs in a fixed order, and every label update elsewhere relies on it:
		// index 0 is "全部" and indexes 1 to 4 are the state tabs.
		init();
		
	}

	/**
	 * 项目商品
	 */
	private void good_list_num()
	{
		HttpParams params = new HttpParams();
		params.put("user_name",User_Common.getVerify(currContext).user_name);
		params.put("password",User_Common.getVerify(currContext).password);
		// Posts the stored user name and password. Fail and progress do nothing, so on error the
		// labels keep their initial counts.
		new Connect(currContext).post(CommonUtily.url+"/SER/item_order_num", params, new Connect.HttpListener() {
		
			@Override
			public void success(String result) {
				root modle=new root();
				JsonHelper.JSON(modle, result);
				
				// State 0 means success. info is itself JSON text, so it is parsed a second time
				// into info_StrModel.
				if(modle.state==0)
				{
					root.info_StrModel info=new root.info_StrModel();
					// Tab 0 is left unchanged. For example, state_2 = 3 turns tab 2 into "未消费(3)".
					JsonHelper.JSON(info, modle.info);
					
					//顶部订单数量
					indic.setTextValue(1, "未付款("+info.state_1+")");
					indic.setTextValue(2, "未消费("+info.state_2+")");
					indic.setTextValue(3, "已消费("+info.state_3+")");
					indic.setTextValue(4, "退款单("+info.state_4+")");
				}
				
			}
			
			@Override
			public void progress(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void finish() {
			}
			
			@Override
			public void fail(int statusCode, String result) {
				
			}
		});
	}

	//绑定数据
	private void init()
	{
		 indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicatorOrder);

	     ArrayList<BaseFragment> pageViewList =  new ArrayList<BaseFragment>();
	     
	     // Page order matches tab order, and each fragment gets the indicator so it can rewrite
	     // its own tab's count.
	     pageViewList.add(new Mine_ProjectOrder_1(indic));	
	     pageViewList.add(new Mine_ProjectOrder_2(indic));	
	     pageViewList.add(new Mine_ProjectOrder_3(indic));	
	     pageViewList.add(new Mine_ProjectOrder_4(indic));	
	     pageViewList.add(new Mine_ProjectOrder_5(indic));	
	     
	     indic.addTab("全部");
	     
  		 indic.addTab("未付款("+state1+")");
  		 
  		 indic.addTab("未消费("+state2+")");
  		 
  		 indic.addTab("已消费("+state3+")");
  		 
  		 indic.addTab("退款单("+state4+")");
	     
	     indic.setTextSize(13);
	     indic.setTextColor("#ff000000", "#FF5000");
	     indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
	     indic.setCursorColor("#FF5000");
	     
	     MyViewPager viewPager = (MyViewPager)__.get(R.id.myViewPagerOrder);
	     viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViewList));
	     viewPager.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
	     });	
	     // Links the indicator to the pager. The page listener above has empty callbacks.
	     viewPager.setFlowIndicator(indic);
	}


	
	@Override
	protected void _OnResume() {
		
		
	}
	
	
	
	//订单数量model
	public static class root
	{
		public  int     state=0; 	
		/**
		 * Holds nested JSON text rather than an object; success parses it into info_StrModel.
		 */
		public  String  info   =""	; 	
		
		public static class info_StrModel
		{
			/**
			 * Eight counts are parsed, but this screen shows only state_1 to state_4.
			 */
			public int 		state_1	= 0;
			public int 		state_2	= 0;
			public int 		state_3	= 0;
			public int 		state_4	= 0;
			public int 		state_5	= 0;
			public int 		state_6	= 0;
			public int 		state_7	= 0;
			public int 		state_8	= 0;
		}
	}

	

}
