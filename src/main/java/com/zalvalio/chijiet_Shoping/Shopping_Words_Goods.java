/*
 * Shows the goods of one country as a paged list that supports pull-to-refresh and load-more, and
 * lets the user re-sort it through three dropdown popups for publish time, price and sales. Each
 * dropdown's item click writes the sort fields state1, state2 and state3, then asks the list to
 * refresh. http_bindData sends those three fields, the country id and the paging values to the
 * server. It parses the reply in two steps, first the outer object and then its info string as an
 * item array. On a refresh the new page replaces the adapter's contents; on a load-more it is
 * appended.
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
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

/**按国家显示的商品列表，可按发布时间、价格、销量排序
 */
public class Shopping_Words_Goods extends BaseActivity {

	@Override
	protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
		
	}

	@Override
	protected void _OnInit() {
		// The layout must be set before any view lookup below, because every handle is resolved
		// from it.
		setContentView(R.layout.shopping_goods);
		
		// The loading overlay stays visible until the first request's finish callback calls
		// hideLoadingLayout.
		showLoadingLayout();
		// The caller must put an extras bundle with "words_id" on the intent; getExtras() returns
		// null without one, and a bundle lacking the key yields 0.
		words_id=this.getIntent().getExtras().getInt("words_id");// - 国家表ID
		
		__.setText(com.beltadex.amap.R.id.title, "商品列表");
		this.__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// words_id is assigned above before bindList starts the first refresh, so that request
		// already carries the country id.
		bindList();
		
		// initWin has to come before the three bindwindowData calls, since each of them binds its
		// adapter into the list inside popuWindow1, 2 or 3.
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		//	- 发布
		__.get("发布").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				// When closed, the popup opens anchored to the divider view and its arrow flips to
				// the rise icon; otherwise it hides and the arrow reverts.
				if(!popuWindow1.isShowing()){
					popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				}else{
					popuWindow1.hide();
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
			}
		});
		//	- 价格
		__.get("价格").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popuWindow1.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if(!popuWindow2.isShowing()){
					popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
				}else{
					popuWindow2.hide();
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				}
			}
		});
		//	- 销量
		__.get("销量").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popuWindow1.close();
				popuWindow2.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				if(!popuWindow3.isShowing()){
					popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
				}else{
					popuWindow3.hide();
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				}
			}
		});
	}
	
	/** - 下拉列表**/
	private BasePopupWindow popuWindow1 ;
	private BasePopupWindow popuWindow2 ;
	private BasePopupWindow popuWindow3 ;
	/**
	 * All three popups are built the same way from one layout, each getting its own instance with
	 * its own list, full-screen size, top slide animation and mask.
	 */
	private void initWin(){
		popuWindow1 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);
		
		popuWindow2 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow2.showMask(true);
		
		popuWindow3 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow3.showMask(true);
		
		//	- 监听事件
	    popuWindow1.setOnHideListener(new BasePopupWindow.OnHideListener() {
	    	//	- 箭头
	    	public void onFinish() {
	    		__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
	    	}
	    });
	    
	    //	- 监听事件
	    popuWindow2.setOnHideListener(new BasePopupWindow.OnHideListener() {
	    	//	- 箭头
	    	public void onFinish() {
	    		__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
	    	}
	    });
	    
	  //	- 监听事件
	    popuWindow3.setOnHideListener(new BasePopupWindow.OnHideListener() {
	    	//	- 箭头
	    	public void onFinish() {
	    		__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
	    	}
	    });
	}
	/**
	 * Publish-time options: each choice sets state1 and zeroes state2 and state3, so only the
	 * publish ordering is sent as non-default.
	 */
	public void bindwindowData() {//	发布
		List<sort>sorts=new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("最新发布"));
		sorts.add(new sort("最早发布"));
		
		//	- 给下拉框绑定数据
	 	final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
	 	data.add(sorts);
	 	data.bindTo(popuWindow1.__.get(R.id.listView1));
	 	//	- 监听点击
	 	data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			public void Item_View(ViewHolder view, sort src, int index) {
				//	- 绑定数据
				data.viewBinding.set(view.convertView, src);
				//	- 选中效果
				if(data.sel==index){					
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}
			public void Item_Click(ViewHolder view, sort src, int index) {
				popuWindow1.hide();
				//	- 智能排序
				if("智能排序".equals(src.title)){
					state1=1;
					state2=0;
					state3=0;
				}
				//	- 最新发布
				if("最新发布".equals(src.title)){
					state1=1;
					state2=0;
					state3=0;
				}
				//	- 最早发布
				if("最早发布".equals(src.title)){
					state1=2;
					state2=0;
					state3=0;
				}
				
				// Requests a list refresh, whose request reads the state fields just set, so the
				// first page comes back in the new order.
				goodsListView.setDoRefreshing();	
				List_data.notifyDataSetChanged();
				//	- 图标消失
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				//	- 显示选择的值
				((TextView)__.get("文本1")).setText(src.title);
				// Storing the clicked index and notifying re-renders the rows, so the check mark
				// moves to the chosen option.
				data.sel=index;
				data.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Price options: "智能排序" restores the default state1=1 with the other two at 0, while the other
	 * entries set state2 and clear state1.
	 */
	public void bindwindowData2() {//	中间
		List<sort>sorts=new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("价格由高到低"));
		sorts.add(new sort("价格由低到高"));
		
		//	- 给下拉框绑定数据
	 	final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
	 	data.add(sorts);
	 	data.bindTo(popuWindow2.__.get(R.id.listView1));
	 	//	- 监听点击
	 	data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			public void Item_View(ViewHolder view, sort src, int index) {
				//	- 绑定数据
				data.viewBinding.set(view.convertView, src);
				//	- 选中效果
				if(data.sel==index){					
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}
			public void Item_Click(ViewHolder view, sort src, int index) {
				popuWindow2.hide();
				//	- 智能排序
				if("智能排序".equals(src.title)){
					state2=0;
					state1=1;
					state3=0;
				}
				//	- 价格由高到低
				if("价格由高到低".equals(src.title)){
					state2=1;
					state1=0;
					state3=0;
				}
				//	- 价格由低到高
				if("价格由低到高".equals(src.title)){
					state2=2;
					state1=0;
					state3=0;
				}
				
				goodsListView.setDoRefreshing();	
				List_data.notifyDataSetChanged();
				//	- 显示选择的值，图标消失
				((TextView)__.get("文本2")).setText(src.title);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				data.sel=index;
				data.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Sales options follow the same pattern on state3: "销量由高到低" sends sale_addr=1, "销量由低到高" sends
	 * sale_addr=2, and "智能排序" returns to state1=1.
	 */
	public void bindwindowData3() {//	右边
		//下拉框的销量数据
		List<sort>sorts=new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("销量由高到低"));
		sorts.add(new sort("销量由低到高"));
		
		//	- 给下拉框绑定数据
	 	final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
	 	data.add(sorts);
	 	data.bindTo(popuWindow3.__.get(R.id.listView1));
	 	//	- 监听点击
	 	data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			public void Item_View(ViewHolder view, sort src, int index) {
				//	- 绑定数据
				data.viewBinding.set(view.convertView, src);
				//	- 选中效果
				if(data.sel==index){					
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}
			public void Item_Click(ViewHolder view, sort src, int index) {
				popuWindow3.hide();
				//	- 智能排序
				if("智能排序".equals(src.title)){
					state3=0;
					state2=0;
					state1=1;
				}
				//	- 销量由高到低
				if("销量由高到低".equals(src.title)){
					state3=1;
					state2=0;
					state1=0;
				}
				//	- 销量由低到高
				if("销量由低到高".equals(src.title)){
					state3=2;
					state2=0;
					state1=0;
				}
				
				goodsListView.setDoRefreshing();	
				List_data.notifyDataSetChanged();
				//	- 显示选择的值，图标消失
				((TextView)__.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data.sel=index;
				data.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Row model for the dropdown lists; its title is bound into the row view and compared against
	 * the fixed option strings in each Item_Click.
	 */
	public class sort{
		public int sel=-1;
		public String title="";
		public sort(String s1){
			title=s1;
		}
	} 
	
	private int words_id=0;//		- 国家ID
	/**
	 * These three fields are sent as multiple_addr, price_addr and sale_addr; every option click
	 * sets exactly one of them non-zero and zeroes the rest.
	 */
	private int state1=1;//		- 发布排序
	private int state2=0;//		- 价格排序
	private int state3=0;//		- 销量排序
	
	private V1Adapter<root.info_StrArray> List_data;		//- 适配器
	private MyListViewV1 goodsListView;						//- 商品列表框
 
	/**
	 * Builds the goods adapter, wires it to the list view and starts the first load; the retry
	 * path in http_bindData calls it again, creating a fresh adapter.
	 */
	private void bindList()
    {
		//	- 数据绑定
		List_data = new V1Adapter<root.info_StrArray>(currContext, R.layout.home_yachi_item);
	    //	- 判断方法
		List_data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			public void Item_Click(ViewHolder view, root.info_StrArray src, int index) {
				//	- 跳转商品详情
				Intent intent=new Intent(currContext,Mine_Goods_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			public void Item_View(ViewHolder view, root.info_StrArray src, int index) {
				List_data.viewBinding.set(view.convertView,src);//	- 自动绑定
				//	- 自定义绑定
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				view.setText("market_value", CommonUtily.calculation(src.market_value));
				// The image URL is the server base URL plus "/" plus the item's pic path.
				List_data.imageHelper.displayImage((ImageView)view.get(R.id.imageID), CommonUtily.url+"/"+src.pic);
			}
		});
	    //	- 绑定
	    goodsListView = (MyListViewV1)__.get(R.id.myListViewGoodsV1);
	    // Both mode enables pull-down refresh and load-more; both callbacks call the same method,
	    // and the success handler tells them apart through v1.isRefresh().
	    goodsListView.setDoMode(MyRefreshLayout.Mode.Both);
	    goodsListView.setAdapter(List_data);
	    //	- 刷新监听
	    goodsListView.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			//	- 下拉刷新
			public void onRefresh() { http_bindData(List_data, goodsListView); }
			//	- 上滑刷新
			public void onLoadMore() { http_bindData(List_data, goodsListView); }

		});
	    //	- 执行绑定
	    goodsListView.setDoRefreshing();
    }
	
	// - 协议
	public void http_bindData(final V1Adapter<root.info_StrArray>data,final MyListViewV1 v1){
		//	- 传递参数
		HttpParams params = new HttpParams();
		// The page size and page index come from the list view, so paging state lives there rather
		// than in this activity.
		params.put("country_id", words_id);	// - 国家ID
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());//	- 当前页
		params.put("multiple_addr", state1);//	- 智能排序，最新发布，最早发布
		params.put("price_addr", state2);//	- 智能排序,价格由高到低,价格由低到高
		params.put("sale_addr", state3);//	- 智能排序,销量由高到低,销量由低到高
		
		// Posts the parameters to the country goods endpoint under the common base URL; the
		// callbacks below handle the reply.
		new Connect(currContext).post(CommonUtily.url+"/SER/get_country_good_list", params, new Connect.HttpListener() {
			//	- 加载异常
			public void fail(int code, String result) {
				// On failure an error layout is shown; tapping it shows the loading overlay again
				// and reruns bindList, which rebuilds the adapter and triggers a new refresh.
				showErrorLayout(new BaseLoading.LayoutListener() {
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindList();
					}
				});
			}
			//	- 返回数据
			public void success(String result) {
				// The reply is parsed twice: first into root, whose info field holds the item
				// array as text, then that text into info_StrArray objects.
				root r = new root();
				JsonHelper.JSON(r, result);
				
				// A refresh discards the current rows before the new page is added; a load-more
				// keeps them and appends.
				if(v1.isRefresh()) data.clear();
				
				List<root.info_StrArray> contents	= new ArrayList<root.info_StrArray>();
				JsonHelper.JSON(contents, root.info_StrArray.class,r.info);
				
				// More pages are allowed only for a full page: with pageSize 10, 10 items keep
				// load-more enabled, while 7 items end paging.
				v1.nextPage(contents.size()>=v1.getPageSize());//	- 判断情况
				// An empty page adds nothing and skips the notify.
				if(contents.size()>0){
					data.add(contents);
					data.notifyDataSetChanged();
				}
			}
			//	- 执行完毕
			public void finish() {
				
				// Stops the list's refresh or load state and removes the loading overlay.
				v1.setDone();
				hideLoadingLayout();
			}
			
			//	- 加载进度
			public void progress(int progress, int size) {}
		});
	}
	@Override
	protected void _OnResume() {}
	
	/**返回数据**/
	public static class root{
		public int total=0;
		/**
		 * Holds the item list as a JSON string that success parses a second time into
		 * info_StrArray rows.
		 */
		public String info="";
		
		/**
		 * Each row's id is what the detail screen receives, pic is appended to the base URL, and
		 * both price fields are shown through CommonUtily.calculation.
		 */
		public static class info_StrArray{
			public int row_number=0;			//	-行号
			public int id=0;					//	-商品表ID
			public String name="";				//	-商品名字
			public String pic="";				//	-商品图片
			public float market_value=0;		//	-市场价
			public float app_value=0;			//	-APP价格
			public String release_time="";		//	-上架时间
			public int sale_no=0;				//	-销量
		}
	}
}
