/*
 * An Android screen that lists the goods of one category, loaded page by page from the server,
 * with three drop-down windows that pick the sort codes sent with each request. _OnInit reads
 * goods_id from the launching intent, builds the list and its refresh hook, creates the three
 * popups and fills each with its options. Each tab button toggles its own popup and closes the
 * other two. Choosing an option sets state1–state3 and starts a refresh, so http_bindData asks
 * again with the new codes. Tapping a goods row opens the detail screen for that row's id.
 */
package com.zalvalio.chijiet_Shoping;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class Shopping_Goods extends BaseActivity {

	/**
	 * These three are sent as multiple_addr, price_addr and sale_addr on every list request. The
	 * start values 0, 0, 1 are what the first load sends.
	 */
	private int state1=0,state2=0,state3=1;
	private BasePopupWindow popuWindow1,popuWindow2,popuWindow3;
	private MyListViewV1 v1;
	/**
	 * Row adapter for the goods list. bindList creates it and http_bindData clears or appends to
	 * it.
	 */
	private V1Adapter<root.info_StrArray> List_data;
	private int  goods_id;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.shopping_goods);
		showLoadingLayout();	
		
		Intent intent = getIntent();
		 // The launching intent must carry an int "goods_id" extra. It goes out as
		 // good_category_id in every list request.
		 goods_id = intent.getExtras().getInt("goods_id");
		Log.d("good", "good"+goods_id);
		__.setText(com.beltadex.amap.R.id.title, "商品列表");
		
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initWin must run before the three bindwindowData calls, since each one binds its adapter
		// into a popup's listView1. The tab handlers below also use those popups.
		bindList();
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		// Each tab handler first closes the other two popups and resets their arrows, so only one
		// filter window is open at a time. It then shows its own popup under div_main_line_ or
		// hides it if it is already showing.
		__.get("发布").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if (!popuWindow1.isShowing()) {
					popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
			
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				} else {
					
					popuWindow1.hide();
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
			}
		});
		
		__.get("价格").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
			
				popuWindow1.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if (!popuWindow2.isShowing()) {
					popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
			
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
				} else {
					
					popuWindow2.hide();
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				}
			}
		});
		
		__.get("销量").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popuWindow1.close();
				popuWindow2.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				if (!popuWindow3.isShowing()) {
					popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
			
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
				} else {
					
					popuWindow3.hide();
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				}
			}
		});
	}
	
	/**
	 * Builds three full-screen popups from the same layout, each with the top-in/out animation and
	 * a mask behind it.
	 */
	private void initWin() {

		popuWindow1 = new BasePopupWindow(currContext,
				R.layout.shopping_goods_popuwindow, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);		
		popuWindow1.showMask(true);
		
		popuWindow2 = new BasePopupWindow(currContext,
				R.layout.shopping_goods_popuwindow, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);		
		popuWindow2.showMask(true);
		
		popuWindow3 = new BasePopupWindow(currContext,
				R.layout.shopping_goods_popuwindow, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);		
		popuWindow3.showMask(true);

		
		// The hide listeners point each tab's arrow back down whenever its popup hides, including
		// when it is dismissed without pressing the tab again.
		popuWindow1.setOnHideListener(new BasePopupWindow.OnHideListener() {		        
			
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			}
		});	
		
		popuWindow2.setOnHideListener(new BasePopupWindow.OnHideListener() {		        
			
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			}
		});	
		
		popuWindow3.setOnHideListener(new BasePopupWindow.OnHideListener() {		        
			
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			}
		});	
		
	}

	  //绑定弹出窗口内的数据  分类排序
	public void bindwindowData(){

		// Option order sets the row positions, 0 to 2, that the adapter's sel index refers to.
		List<sort> ListData = new ArrayList<sort>();
		ListData.add(new sort("智能排序"));
		ListData.add(new sort("最新发布"));
		ListData.add(new sort("最早发布"));

		final V1Adapter<sort> data = new V1Adapter<Shopping_Goods.sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(ListData);
		data.bindTo(popuWindow1.__.get(R.id.listView1));

		data.bindListener(new V1Adapter.V1AdapterListener<sort>() {

			@Override
			public void Item_View(ViewHolder view, sort src, final int position) {

				// Row highlighting follows the adapter's sel index, not the sel field of the sort
				// item. Only the row whose position equals data.sel gets app_color and a visible
				// "勾" mark.
				data.viewBinding.set(view.convertView, src);
				//根据选中项，将该行高亮并显示已选图标（"勾"）
				if (data.sel == position) {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);		
				}else {
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}

			}

			@Override
			public void Item_Click(ViewHolder view, sort src, int position) {

				popuWindow1.hide();

				// "智能排序" restores the sort codes sent with the first load.
				if ("智能排序".equals(src.title)) {
					state1=0;
					state2=0;
					state3=1;
				}
				if ("最新发布".equals(src.title)) {
					state1=1;
					state2=0;
					state3=0;
				}
				if ("最早发布".equals(src.title)) {
					state1=2;
					state2=0;
					state3=0;
				}
				 // The state fields must already be set here, because the refresh calls
				 // http_bindData, which reads them when it builds the URL. For example, 最新发布 sends
				 // multiple_addr=1&price_addr=0&sale_addr=0.
				 v1.setDoRefreshing();	
				List_data.notifyDataSetChanged();	
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				((TextView)__.get("文本1")).setText(src.title);
				
				data.sel = position;//更新选择指标
				// Redrawing the option rows moves the highlight and check mark to the row just
				// picked.
				data.notifyDataSetChanged();
			}
		});
	}
	
	//绑定弹出窗口内的数据  价格
public void bindwindowData2(){


	

	List<sort> ListData = new ArrayList<sort>();
	ListData.add(new sort("智能排序"));
	ListData.add(new sort("价格由高到低"));
	ListData.add(new sort("价格由低到高"));
	

	final V1Adapter<sort> data = new V1Adapter<Shopping_Goods.sort>(currContext, R.layout.shopping_goods_popuwindow_item);
	data.add(ListData);
	data.bindTo(popuWindow2.__.get(R.id.listView1));

	data.bindListener(new V1Adapter.V1AdapterListener<sort>() {

		@Override
		public void Item_View(ViewHolder view, sort src, final int position) {

			data.viewBinding.set(view.convertView, src);
			//根据选中项，将该行高亮并显示已选图标（"勾"）
			if (data.sel == position) {
				((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
				view.get("勾").setVisibility(View.VISIBLE);		
			}else {
				((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				view.get("勾").setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void Item_Click(ViewHolder view, sort src, int position) {

			popuWindow2.hide();
			// Same rule as the sort window: smart sort restores the first-load codes, and
			// choosing a price option clears the other two sorts.
			if ("智能排序".equals(src.title)) {
				state1=0;
				state2=0;
				state3=1;
			}
			if ("价格由高到低".equals(src.title)) {
				state2=1;
				state1=0;
				state3=0;
			}
			// 价格由低到高 sends price_addr=2 with the other two codes 0. 价格由高到低 sends price_addr=1.
			if ("价格由低到高".equals(src.title)) {
				state2=2;
				state1=0;
				state3=0;
			}
			 v1.setDoRefreshing();	
			List_data.notifyDataSetChanged();
			((TextView)__.get("文本2")).setText(src.title);
			__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			data.sel = position;//更新选择指标
			data.notifyDataSetChanged();
		}
	});
}

//绑定弹出窗口内的数据  销量
public void bindwindowData3(){

	

	List<sort> ListData = new ArrayList<sort>();
	ListData.add(new sort("智能排序"));
	ListData.add(new sort("销量由高到低"));
	ListData.add(new sort("销量由低到高"));
	

	final V1Adapter<sort> data = new V1Adapter<Shopping_Goods.sort>(currContext, R.layout.shopping_goods_popuwindow_item);
	data.add(ListData);
	data.bindTo(popuWindow3.__.get(R.id.listView1));

	data.bindListener(new V1Adapter.V1AdapterListener<sort>() {

		@Override
		public void Item_View(ViewHolder view, sort src, final int position) {

			data.viewBinding.set(view.convertView, src);
			//根据选中项，将该行高亮并显示已选图标（"勾"）
			if (data.sel == position) {
				((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
				view.get("勾").setVisibility(View.VISIBLE);		
			}else {
				((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				view.get("勾").setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void Item_Click(ViewHolder view, sort src, int position) {

			popuWindow3.hide();
			// Smart sort restores the first-load codes. Choosing a sales option clears the
			// multiple and price sorts.
			if ("智能排序".equals(src.title)) {
				state1=0;
				state2=0;
				state3=1;
			}
			if ("销量由高到低".equals(src.title)) {
				// This gives state3=1 with the other two codes 0, the same codes as 智能排序, so both
				// options send an identical request and only the tab label differs.
				state3=1;
				 state2=0;
				state1=0;
			}
			if ("销量由低到高".equals(src.title)) {
				state3=2;
				 state2=0;
				state1=0;
			}
			 v1.setDoRefreshing();	
			List_data.notifyDataSetChanged();
			((TextView)__.get("文本3")).setText(src.title);
			__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			data.sel = position;//更新选择指标
			data.notifyDataSetChanged();
		}
	});
}
	/**
	 * Sets up the goods adapter and the pull-to-refresh list, and starts the first load.
	 */
	private void bindList() {
		
		List_data=new V1Adapter<root.info_StrArray>(currContext, R.layout.home_yachi_item);

		List_data.imageHelper.setImageSize(800, 600);
		List_data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		List_data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {

			@Override
			public void Item_View(ViewHolder view,
					root.info_StrArray src, int position) {
				// 绑定文本
				List_data.viewBinding.set(view.convertView, src);
				// viewBinding fills the fields by name first. These two lines then overwrite the
				// price texts with the values formatted by CommonUtily.calculation.
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				view.setText("market_value", CommonUtily.calculation(src.market_value));
				// 绑定图片地址
				List_data.imageHelper.displayImage(
						(ImageView) view.get(R.id.imageID),
						CommonUtily.url+"/" + src.pic);
			}

			@Override
			public void Item_Click(ViewHolder view,
					root.info_StrArray src, int position) {
				
				// Passes the tapped row's id as "goods_id" to the detail screen.
				Intent intent = new Intent(currContext, Mine_Goods_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent );
			}
		});
		
		v1=(MyListViewV1) __.get(R.id.myListViewGoodsV1);
		// Both modes are on, and both callbacks run the same request. Only v1.isRefresh() inside
		// success tells a refresh, which replaces the rows, from a load-more, which appends them.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setDoLoadMoreWhenBottom(true);
		v1.setAdapter(List_data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				http_bindData(List_data,v1);
			}
			@Override
			public void onLoadMore() {
				http_bindData(List_data,v1);
			}
		});
		// Starts the first load as soon as the list is wired up.
		v1.setDoRefreshing();	
	}
	
	/**
	 * Sends a GET built from the category id, the list view's page size and page index, and the
	 * three sort codes. For example, goods_id 5 with page size 10 and index 1 on first load gives
	 * get_good_list?good_category_id=5&pageSize=10&pageIndex=1&multiple_addr=0&price_addr=0&sale_addr=1.
	 */
	public void http_bindData(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {
		
		Connect connect = new Connect(currContext);
				connect.get(CommonUtily.url+"/SER/get_good_list?"+
				"good_category_id=" + goods_id +
				"&pageSize=" + v1.getPageSize()+
				"&pageIndex=" + v1.getPageIndex()+//当前页
				"&multiple_addr="+state1+
				"&price_addr="+state2+
				"&sale_addr="+state3
				,new Connect.HttpListener() {

					@Override
					public void success(String result) {

						root _root = new root();
						// The outer response maps onto root. Its info field is kept as raw text
						// and parsed a second time, at the row parse below, into the list of goods
						// rows.
						JsonHelper.JSON(_root, result);

						// 刷新 清空数据
						if (v1.isRefresh()) {
							// A refresh drops the old rows before this page is added. A load-more
							// keeps them and appends.
							data.clear();							
						}
						//本页数据
						List<root.info_StrArray> _new = new ArrayList<root.info_StrArray>();
						
						JsonHelper.JSON(_new, root.info_StrArray.class, _root.info);

						// Tells the list whether the page came back full. With pageSize 10, a page
						// of 10 rows passes true and a page of 7 passes false.
						v1.nextPage(_new.size() >= v1.getPageSize());

						// An empty page adds nothing and skips the adapter redraw.
						if (_new.size() > 0) {
							data.add(_new);
							data.notifyDataSetChanged();							
						}
					}

					@Override
					public void progress(int rate, int len) {
					}

					@Override
					public void finish() {
						// Ends the list's refresh or load-more indicator and removes the initial
						// loading layout.
						v1.setDone();
						hideLoadingLayout();
					}

					@Override
					public void fail(int errorCode, String errorInfo) {
						// The retry tap hides the error view, shows loading again and reruns
						// bindList. That creates a new adapter, rewires the list and starts a
						// fresh refresh.
						showErrorLayout(new BaseLoading.LayoutListener() {
							
							@Override
							public void onClick() {
								hideErrorLayout();
								showLoadingLayout();
								bindList();
							}
						});
					}
				});
	}
	
	/**
	 * One option row in a popup. Its title is both the label shown and the text Item_Click matches
	 * to pick the sort codes.
	 */
	public class sort {
		public sort(String title) {
			this.title = title;
		}
		public String title = "";
		public int sel= -1;
	}
	/**
	 * Shape of the list response: total, plus info holding the rows as text that is parsed
	 * separately.
	 */
	public static class root{

		public int total=0;
		public String info="";
		
		/**
		 * One goods row, filled by JsonHelper and drawn by viewBinding and the price and image
		 * code in bindList. pic is appended to CommonUtily.url after a "/" to form the image
		 * address.
		 */
		public static class info_StrArray   {
			public int row_number=0;
			public int id=0 ;
			public String name="" ;
			public String pic="";
			public float market_value=0.0f ;
			public float app_value=0.0f ;
			public String release_time="" ;
			public int sale_no=0;
		}
	}
	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
