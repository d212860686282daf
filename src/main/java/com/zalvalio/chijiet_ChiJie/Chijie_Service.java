/*
 * Shows a paged list of service items fetched by POST and lets the user narrow it through three
 * dropdown popups: an area list, a three-level category tree and a sort order. The filter state
 * lives in fields that each popup's click handler overwrites before calling v1.setDoRefreshing().
 * The refresh listener then runs item_search, which reads all those fields into the request. The
 * area and category lists each start with a local placeholder row and then append rows fetched
 * from the server. Server replies nest arrays as JSON text, so each level is parsed in turn with
 * JsonHelper.JSON.
 */
package com.zalvalio.chijiet_ChiJie;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading.LayoutListener;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Dialog.BasePopupWindow.OnHideListener;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyRefreshLayout.Mode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

import static Fast.Helper.JsonHelper.JSON;
import static com.zalvalio.utils.CommonUtily.calculation;
import static com.zalvalio.utils.CommonUtily.url;

/**
 * BaseActivity drives the lifecycle through _OnInit and _OnResume and supplies the loading and
 * error layouts; the `__` helper looks views up either by resource id or by a string key such as
 * "地区".
 */
public class Chijie_Service extends BaseActivity {
	/**
	 * Owns paging (getPageSize, getPageIndex, nextPage) and the refresh and load-more callbacks;
	 * it is assigned in bindList and stays null until then, which _OnResume checks.
	 */
	private MyListViewV1 v1;
	/**
	 * Sent as city_code and replaced by the code of the area row the user picks.
	 */
	private String state1 = "0";//城市编码
	private ListView list_popuWindow1;
	/**
	 * The popups belong to this screen instance.
	 * initWin creates them when the screen is created.
	 */
	public  BasePopupWindow popuWindow1;
	V1Adapter<Get_city_item.info_StrArray_get_city_item> data_get_city_item;// 地区列表

	//获取第三分类
	private ListView list_popuWindow2_get_three_category1;
	private ListView list_popuWindow2_get_three_category3;
	MyListView list_popuWindow2_get_three_category2;
	public  BasePopupWindow popuWindow2;
	V1Adapter<Get_three_category.info_StrArray_get_three_category> get_three_category1;// 分类1
	V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray> get_three_category2;// 列表2
	V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray> get_three_category3;// 列表3
	private int item_id;
	
	
	private int state2 = 1;
	/**
	 * Sent as sort_attr: 1 for 销量, 2 for 价格由低到高 and 3 for 发布时间最新, as mapped in the sort popup's
	 * click handler; it starts at 1.
	 */
	private int state3 = 1;
	public BasePopupWindow popuWindow3;
	/**
	 * Sent as first_category_id; seeded from the first_category extra and replaced when a first-
	 * or second-level category is clicked.
	 */
	private int first_category_id =0;
	/**
	 * Sent as item_category_id; seeded from the item_id extra and replaced by the chosen
	 * second-level id.
	 */
	private int item_category_id;  //第二分类
	/**
	 * Sent as third_category_id and 0 until a third-level row is chosen; picking the 全部项目
	 * placeholder row sets it back to 0, because that row's third_id keeps its default.
	 */
	private int third_category_id = 0;
	private String city_code;
	
	/**
	 * Rebuilt on every bindList call, including the retry from the error layout.
	 */
	V1Adapter<Item_search.info_StrArray_item_search> data_item_search;// 商品列表
	private String item_name;

	@Override
	protected void _OnInit() {
		this.setContentView(R.layout.home_yachi);
		
		// The loading layout stays up until the first item_search reaches finish and hides it.
		showLoadingLayout();
		__.setText("文本1", User_Common.getcity(currContext).city_name);
        __.setText("文本2", "全部项目");
		
		//标题
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so without these extras the first request
		// sends 0 for both category ids.
		this.item_category_id = bundle.getInt("item_id");
		first_category_id = bundle.getInt("first_category");
		this.item_name = bundle.getString("item_name");
		
		 __.setText(com.beltadex.amap.R.id.title, item_name);
        
        //点击返回上一个页面
        __.get(com.beltadex.R.id.left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The order matters: bindList sets v1 and the result adapter, and initWin creates the
		// popups that the three bindwindowData methods bind their lists into.
		bindList();
		initWin();
		
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		//窗口
        __.get("地区").setOnClickListener(new OnClickListener() {	//弹出一级弹窗
			
			@Override
			public void onClick(View arg0) {
				// Each tab first closes the other two popups and resets their arrows before
				// toggling its own, so at most one popup is open after any tab click.
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			
				if(!popuWindow1.isShowing()){
					// Anchored below the divider line under the tabs; the tab arrow switches to
					// icon_rise while the popup is open.
					popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);
					 __.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				} else{
					popuWindow1.hide();
					 __.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
				
			}
		});
        
        
        //窗口
        __.get("项目").setOnClickListener(new OnClickListener() {	//弹出二级弹窗
			@Override
			public void onClick(View arg0) {
				popuWindow1.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			
				if(!popuWindow2.isShowing()){
					popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);
					 __.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
				} else{
					popuWindow2.hide();
					 __.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				}
				
			}
		});
        
        //窗口
        __.get("销量").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popuWindow1.close();
				popuWindow2.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				if(!popuWindow3.isShowing()){
					popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);
					 __.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
				} else{
					popuWindow3.hide();
					 __.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				}
				
			}
		});
	}
	/**
	 * 初始化窗口
	 */
	private void initWin() {
		// The area and sort popups share one layout that holds listView1, while the category popup
		// uses a second layout holding listView11 and listView22.
		popuWindow1 = new BasePopupWindow(currContext,
                R.layout.shopping_goods_popuwindow,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);
		
		//第二分支弹窗
		popuWindow2 = new BasePopupWindow(currContext,
                R.layout.shopping_goods_popuwindow2,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow2.showMask(true);

		//第三分支弹窗
		popuWindow3 = new BasePopupWindow(currContext,
                R.layout.shopping_goods_popuwindow,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
		
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow3.showMask(true);

		//弹出窗口下拉箭头变化
		popuWindow1.setOnHideListener(new OnHideListener() {

			@Override
			public void onFinish() {
				// Resets the tab arrow whenever the popup reports it has hidden, including hides
				// that do not go through the tab handlers.
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			}
		});
	
		//弹出窗口下拉箭头变化
		popuWindow2.setOnHideListener(new OnHideListener() {

			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			}
		});
		
		//弹出窗口下拉箭头变化
		popuWindow3.setOnHideListener(new OnHideListener() {

			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			}
		});
	}
	
	/**
	 * 地区列表
	 */
	public void bindwindowData() {
		// Builds the area list: a whole-city placeholder row at index 0, followed by the areas
		// that Get_city_item appends.
		data_get_city_item = new V1Adapter<Get_city_item.info_StrArray_get_city_item>(currContext,R.layout.shopping_goods_popuwindow_item);
		data_get_city_item.bindTo(popuWindow1.__.get(R.id.listView1));
		data_get_city_item.bindListener(new V1AdapterListener<Get_city_item.info_StrArray_get_city_item>() {

			@Override
			public void Item_View(ViewHolder view, final Get_city_item.info_StrArray_get_city_item src, final int position) {
				data_get_city_item.viewBinding.set(view.convertView, src);
				// Row 0 is the local placeholder whose name is the city name, so the text set here
				// equals the src.name written just below.
				if(position==0){
					view.setText(R.id.textView1000, User_Common.getcity(currContext).city_name);
				}
				TextView get_city=  (TextView) view.get(R.id.textView1000);
				get_city.setText(src.name);
				// sel marks the chosen row, which gets the app colour and a visible check mark;
				// every other row gets the default colour and a hidden mark.
				if (data_get_city_item.sel == position) {
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(android.view.View.VISIBLE);
					
				} else {
					view.get("勾").setVisibility(android.view.View.INVISIBLE);
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			
			}

			@Override
			public void Item_Click(ViewHolder view, final Get_city_item.info_StrArray_get_city_item src, final int position) {
				popuWindow1.hide();
				// The placeholder row's code is never set, so picking it sends that field's class
				// default as city_code instead of an area code.
				state1 = src.code;
				// Triggers the refresh listener, which calls item_search with the new state1.
				v1.setDoRefreshing();
				//请求列表传递参数
					((TextView) __.get("文本1")).setText(src.name);
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				data_get_city_item.sel = position;
				data_get_city_item.notifyDataSetChanged();
			}
		});
		list_popuWindow1 = (ListView) popuWindow1.__.get(R.id.listView1);
		
		data_get_city_item.bindTo(list_popuWindow1);
		// This placeholder carries only a name.
		final Get_city_item.info_StrArray_get_city_item  citiy = new Get_city_item.info_StrArray_get_city_item();
		citiy.name = User_Common.getcity(currContext).city_name;
		data_get_city_item.add(0,citiy);
		
		data_get_city_item.notifyDataSetChanged();
		
		// Fetched areas are appended after the placeholder, so position 0 stays the whole-city
		// row.
		Get_city_item(data_get_city_item,list_popuWindow1);
	}
	/**
	 * 第二分类
	 */
	public void bindwindowData2() {
	
		// First-level adapter for listView11. Each of its rows hosts its own second-level list,
		// and a second-level click fills the shared third-level list in listView22.
		get_three_category1 = new V1Adapter<Get_three_category.info_StrArray_get_three_category>(currContext,R.layout.shopping_goods_popuwindow_item_1ji);
		get_three_category1.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category>() {

			@Override
			public void Item_View(final ViewHolder view, final Get_three_category.info_StrArray_get_three_category src, final int position) {
				get_three_category1.viewBinding.set(view.convertView, src);
				TextView  tv_get_second_category = (TextView) view.get(R.id.textView1000);
				tv_get_second_category.setText(src.name);
				// Both branches hide the check mark, so the selected first-level row differs only
				// in its text colour.
				if (get_three_category1.sel == position) {
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(android.view.View.GONE);
					
				} else {
					view.get("勾").setVisibility(android.view.View.GONE);
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
				// A new second-level adapter is built each time a first-level row is drawn, so
				// this field points at the adapter of the row drawn last; bindTo below attaches it
				// to that row's inner list.
				get_three_category2 = new V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>(currContext, R.layout.shopping_goods_popuwindow_item_2ji);
				get_three_category2.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>() {
					@Override
					public void Item_View(final ViewHolder view2, final Get_three_category.info_StrArray_get_three_category.second_category_StrArray src2, final int position2) {
						view2.setText(R.id.textView2ji, src2.category);
						// ejid is the selected second-level id and stays -1 until a row is
						// clicked, so at first no row matches.
						if(src2.second_id == ejid)
						{
							view.get("状态").setBackgroundColor(getResources().getColor(R.color.defcolor_bg));
							((TextView) view2.get(R.id.textView2ji)).setTextColor(getResources().getColor(R.color.app_color));
							view2.get("勾").setVisibility(android.view.View.INVISIBLE);
						} else {
							view.get("状态").setBackgroundColor(getResources().getColor(com.beltadex.R.color.white));
							view2.get("勾").setVisibility(android.view.View.INVISIBLE);
							((TextView) view2.get(R.id.textView2ji)).setTextColor(getResources().getColor(R.color.defcolor));
						}
					
						// Clicking a second-level row records the first- and second-level ids,
						// redraws the first level so the highlight moves, and rebuilds the
						// third-level list from src2.third_category.
						view2.get("状态").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								first_category_id = src.first_id;
								item_category_id = src2.second_id;
								ejid = src2.second_id;
								// Redrawing the first level rebuilds every second-level adapter,
								// and that is how the new ejid highlight becomes visible.
								get_three_category1.notifyDataSetChanged();
								get_three_category3 = new V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray>(
										currContext, R.layout.shopping_goods_popuwindow_item_3ji);
								get_three_category3.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray>() {
									@Override
									public void Item_View(final ViewHolder view3, final Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray src3,final int position3) {
										view3.setText(R.id.textView3ji, src3.name);
										// jid3 is the selected third-level id and stays -1 until a
										// third-level row is clicked.
										if( src3.third_id == jid3)
										{
											((TextView) view3.get(R.id.textView3ji)).setTextColor(getResources().getColor(R.color.app_color));
											view3.get("勾").setVisibility(android.view.View.VISIBLE);
										} else {
											view3.get("勾").setVisibility(android.view.View.INVISIBLE);
											((TextView) view3.get(R.id.textView3ji)).setTextColor(getResources().getColor(R.color.defcolor));
										}
										view3.get("状态").setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												popuWindow2.hide();
												third_category_id = src3.third_id;
												jid3 = src3.third_id;
												get_three_category3.notifyDataSetChanged();
												// Label rule traced through the code: third row 0
												// (全部项目) shows the second-level name and any other
												// third row shows its own name. When both position2
												// and position3 are 0, both rows are placeholders,
												// so the first-level name src.name wins.
												if(position3==0){
													((TextView) __.get("文本2")).setText(src2.category);
												}else{
													((TextView) __.get("文本2")).setText(src3.name);
												}
												if(position3==0&&position2==0){
													((TextView) __.get("文本2")).setText(src.name);
												}
												// The refresh sends the first-, second- and
												// third-level ids together.
												v1.setDoRefreshing();
												
											}
										});
									}

									@Override
									public void Item_Click(
											ViewHolder holder3,
											Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray thirdSrc,
											int thirdPosition) {
									}
								});
								
								list_popuWindow2_get_three_category3 = (ListView) popuWindow2.__.get(R.id.listView22);
								// Placeholder third-level row; its third_id keeps the default 0.
								final Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray th = new Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray();
								th.name = "全部项目";
								get_three_category3.add(0,th);
								get_three_category3.bindTo(
										list_popuWindow2_get_three_category3);
								// third_category is JSON text inside the second-level record; it
								// is parsed here into third-level rows that are appended after the
								// placeholder.
								List<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray> info_StrArray_get_three_category3 = new ArrayList<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray>();
								JsonHelper.JSON(
										info_StrArray_get_three_category3,
										Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray.class,
										src2.third_category);
								get_three_category3.add(info_StrArray_get_three_category3);

								get_three_category3.notifyDataSetChanged();

							}
						});
						
					}
					@Override
					public void Item_Click(ViewHolder view,
							Get_three_category.info_StrArray_get_three_category.second_category_StrArray src, int position) {
					
					}
				});
				list_popuWindow2_get_three_category2 = (MyListView) view.get(R.id.goods_listView_2ji);
				get_three_category2.bindTo(list_popuWindow2_get_three_category2);
				// Placeholder second-level row with the default second_id of 0, so clicking it
				// sends item_category_id 0.
				final Get_three_category.info_StrArray_get_three_category.second_category_StrArray dat = new Get_three_category.info_StrArray_get_three_category.second_category_StrArray();
				dat.category = "全部项目";
				get_three_category2.add(0,dat);
				List<Get_three_category.info_StrArray_get_three_category.second_category_StrArray> info_StrArray_get_three_category2 = new ArrayList<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>();
				// second_category is itself JSON text inside the first-level record and is parsed
				// again on every redraw of this row.
				JsonHelper.JSON(info_StrArray_get_three_category2,
						Get_three_category.info_StrArray_get_three_category.second_category_StrArray.class,
						src.second_category);
				get_three_category2.add(info_StrArray_get_three_category2);
				Log.i("info_StrArray_get_three_category2----------------",info_StrArray_get_three_category2+"");
				get_three_category2.notifyDataSetChanged();
			}

			@Override
			public void Item_Click(final ViewHolder view, final Get_three_category.info_StrArray_get_three_category src, final int position) {
				 Log.d("一级分类","一级分类"+src.first_id);
				// Only first_category_id changes here. item_category_id and third_category_id keep
				// their earlier values, and no refresh is started.
				first_category_id = src.first_id;
				get_three_category1.sel = position;
				get_three_category1.notifyDataSetChanged();
				// Hides this row's inner second-level list.
				view.get(R.id.goods_listView_2ji).setVisibility(View.GONE);
			
				
				
			}
		});
		list_popuWindow2_get_three_category1 = (ListView) popuWindow2.__.get(R.id.listView11);
		// Placeholder first-level row; its first_id keeps the default 0.
		Get_three_category.info_StrArray_get_three_category cate = new Get_three_category.info_StrArray_get_three_category();
		cate.name = "全部项目";
		this.get_three_category1.add(0,cate);
		get_three_category1.bindTo(list_popuWindow2_get_three_category1);
		
		
		// Fetched categories are appended after the placeholder row.
		Get_three_category(get_three_category1);
		
	}
	
	/**
	 * The selected second- and third-level ids, used here only to choose row highlighting; -1
	 * means nothing is chosen.
	 */
	public int ejid = -1;
	public int jid3 = -1;
	
	/**
	 * 排序方式
	 */
	public void bindwindowData3() {
		
	     // The sort options are local. Their titles are matched literally in Item_Click to set
	     // state3, so renaming one here needs the same change there.
	     List<sort> sorts = new ArrayList<sort>();
        sorts.add(new sort("销量"));
        sorts.add(new sort("价格由低到高"));
        sorts.add(new sort("发布时间最新"));
 
		final V1Adapter<sort> data = new V1Adapter<sort>(currContext,R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow3.__.get(R.id.listView1));
		data.bindListener(new V1AdapterListener<sort>() {

			@Override
			public void Item_View(ViewHolder view, sort src, final int position) {
				data.viewBinding.set(view.convertView, src);
				if (data.sel == position) {
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(android.view.View.VISIBLE);
					
				} else {
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(android.view.View.INVISIBLE);
				}
			
			}

			@Override
			public void Item_Click(ViewHolder view, sort src, final int position) {
				popuWindow3.hide();
				
				// Maps the title to sort_attr; a title that matches none of the three leaves
				// state3 unchanged.
				if("销量".equals(src.title)){
					state3 = 1;
				}else if("价格由低到高".equals(src.title)){
					state3 = 2;
				}else if("发布时间最新".equals(src.title)){
					state3 = 3;
				}
				
				v1.setDoRefreshing();
				//请求列表传递参数
					((TextView) __.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data.sel = position;
				data.notifyDataSetChanged();
				
			
			}
		});
	}
	
	private void bindList(){
		//赋值
		data_item_search = new V1Adapter<Item_search.info_StrArray_item_search>(currContext,R.layout.chijie_mine_item);
		// Result images are requested at 800 by 600, with default_bd shown as the default image.
		data_item_search.imageHelper.setImageSize(800, 600);
		data_item_search.imageHelper.setDefaultImageResId(R.drawable.default_bd);
	
		data_item_search.bindListener(new V1AdapterListener<Item_search.info_StrArray_item_search>() {

			@Override
			public void Item_Click(ViewHolder view, final Item_search.info_StrArray_item_search src,final int position) {
				//跳转到搜索项目详情
				Intent intent = new Intent(currContext,Mine_Project_Xiangqing.class);
				// Opens the detail screen and passes the item id under project_id.
				Bundle bundle = new Bundle();
				bundle.putInt("project_id", src.id);  
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			@Override
			public void Item_View(ViewHolder view, final Item_search.info_StrArray_item_search src,final int position) {
				// The image address is url, a slash, then the pic path taken from the item record.
				data_item_search.imageHelper.displayImage((ImageView) view.get(R.id.imageID1111), url + "/" + src.pic);
				view.setText(R.id.tv_baike_item, "【" + src.category + "】" + src.name);
				view.setText(R.id.tv_baike_fullname, src.full_name);
				view.setText(R.id.tv_baike_hospital, src.hospital_name);
				// Both prices are floats formatted through CommonUtily.calculation.
				view.setText(R.id.tv_baike_app_value, calculation( src.app_value));
				view.setText(R.id.tv_baike_market_value, calculation(src.market_value));
				
				
			}
		});
		v1 = (MyListViewV1) this.__.get(R.id.myListViewServiceV1);
		v1.setDoRefreshing();
		// Mode.Both enables pull-to-refresh and load-more. Both callbacks run the same
		// item_search, which tells them apart through v1.isRefresh().
		v1.setDoMode(Mode.Both);
		v1.setDoLoadMoreWhenBottom(true);

		v1.setAdapter(data_item_search);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				item_search( data_item_search,v1);
			}

			@Override
			public void onLoadMore() {
				item_search(data_item_search,v1);
			}
		});
		
	}
	
	
	/**
	 * 项目列表
	 */
	private void item_search(final V1Adapter<Item_search.info_StrArray_item_search> data_item_search, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();
		// Page size and index are read from v1, so refresh and load-more share this request code.
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("city_code", state1);
		params.put("sort_attr", state3);
		params.put("first_category_id", first_category_id);
		params.put("item_category_id", item_category_id);
		params.put("third_category_id", third_category_id);
		Log.d("接口", "接口"+params);

		
		// success fills the list, finish stops the refresh indicator and hides the loading layout,
		// and fail shows the error layout.
		new Connect(currContext).post(url + "/SER/get_itemList", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {

				Item_search item_search = new Item_search();
				JSON(item_search, json);
				// A refresh clears the old rows first, while load-more appends the new page after
				// them.
				if (v1.isRefresh()) {
					Chijie_Service.this.data_item_search.clear();
				}
				List<Item_search.info_StrArray_item_search> info_StrArray_item_search = new ArrayList<Item_search.info_StrArray_item_search>();
				JSON(info_StrArray_item_search, Item_search.info_StrArray_item_search.class, item_search.info);
				// More pages are signalled only when a full page came back. For example, with
				// pageSize 10, 10 rows pass true and 7 rows pass false.
				v1.nextPage(info_StrArray_item_search.size() >= v1.getPageSize());

				// An empty page skips the add, so after a refresh with no results the cleared list
				// stays empty.
				if (info_StrArray_item_search.size() > 0) {
					Chijie_Service.this.data_item_search.add(info_StrArray_item_search);
					Chijie_Service.this.data_item_search.notifyDataSetChanged();

				}
			}

			@Override
			public void finish() {
				v1.setDone();
				
				hideLoadingLayout();

			}

			@Override
			public void progress(int current, int total) {

			}

			@Override
			public void fail(int code, String message) {
				// Retry calls bindList again, which builds a new adapter, rebinds v1 and starts a
				// fresh refresh.
				showErrorLayout(new LayoutListener() {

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
	 * 获取三级分类
	 */
	private void Get_three_category(final V1Adapter<Get_three_category.info_StrArray_get_three_category> get_three_category1) {
		// Plain GET with no parameters; finish and fail do nothing, so if the request fails the
		// popup shows only the 全部项目 row.
		new Connect(currContext).get(url + "/SER/get_three_category", new Connect.HttpListener() {

					@Override
					public void success(String json) {

						Get_three_category get_three_category = new Get_three_category();
						JSON(get_three_category, json);

						List<Get_three_category.info_StrArray_get_three_category> info_StrArray_get_three_category = new ArrayList<Get_three_category.info_StrArray_get_three_category>();
						JSON(info_StrArray_get_three_category, Get_three_category.info_StrArray_get_three_category.class,
								get_three_category.info);
						get_three_category1.add(info_StrArray_get_three_category);
						get_three_category1.notifyDataSetChanged();
					}

					@Override
					public void finish() {
						
					}

					@Override
					public void progress(int current, int total) {

					}

					@Override
					public void fail(int code, String message) {

					}

				});
	}

	/**
	 * 获取当前城市的地区列表
	 */
	private void Get_city_item(final V1Adapter<Get_city_item.info_StrArray_get_city_item> data_get_city_item, final ListView list_popuWindow1) {
		// Areas are requested for the saved city's code, whatever area is currently held in
		// state1.
		new Connect(currContext).get(url + "/SER/get_area_id?city_code=" + User_Common.getcity(currContext).city_code, new Connect.HttpListener() {

					@Override
					public void success(String json) {

						Get_city_item get_city_item = new Get_city_item();
						JSON(get_city_item, json);

						List<Get_city_item.info_StrArray_get_city_item> city_items = new ArrayList<Get_city_item.info_StrArray_get_city_item>();
						JSON(city_items, Get_city_item.info_StrArray_get_city_item.class, get_city_item.info);
						data_get_city_item.add(city_items);
						data_get_city_item.notifyDataSetChanged();
					}

					@Override
					public void fail(int code, String message) {

					}

					@Override
					public void finish() {

					}

					@Override
					public void progress(int current, int total) {

					}

				});
	}

    // 列表
  	public class catalog {
  		public int img = -1;
  		public int sel = -1;
  		public String title = "";
  		public List<String> childs = new ArrayList<String>();

  		/**
  		 * Splits arrChilds on commas into childs, so "a,b" gives two entries; null or empty input
  		 * returns early and leaves childs empty.
  		 */
  		public catalog(int img, String title, String arrChilds) {
  			this.img = img;
  			this.title = title;

  			if (arrChilds == null || "".equals(arrChilds))
  				return;

  			String[] aryChilds = arrChilds.split(",");
  			for (String s : aryChilds) {
  				this.childs.add(s);
  			}
  		}
  	}


		/**
		 * Row model for the sort popup; title drives both the tab label and the state3 mapping.
		 */
		public class sort {
		
			public int sel = -1;
			public String title = "";
		
			public sort(String title) {
				this.title = title;
			}
		
		}
		/**
		 * Reply wrapper for get_itemList. info carries the item array as JSON text, which is
		 * parsed separately into info_StrArray_item_search rows.
		 */
		public static class Item_search {
			public int total = 0;
			public String info = "";
			public static class info_StrArray_item_search {

 			    public int row_number = 0;
	 			public int id = 0;
				public String name = "";  
				public String category= "";
				public String pic= "";
				public float market_value= 0;
				public float app_value= 0;
				public String full_name = "";
				public String hospital_name = "";
				public String release_time= "";
				public int sale_no = 0;

 
			}
	
		}
		/**
		 * Reply wrapper for get_area_id; info holds the area array as JSON text.
		 */
		public static class Get_city_item {
			public int total = 0;
			public String info = "";
		
			/**
			 * code is the value sent as city_code when this row is picked.
			 */
			public static class info_StrArray_get_city_item {
				public String code = "";
				public String name = "";
	
			}
	
		}
		
		/**
		 * Reply wrapper for get_three_category. Each level stores the next level's array as JSON
		 * text (second_category, third_category), which is parsed only when that level is drawn or
		 * clicked.
		 */
		public static class Get_three_category {
			public int total = 0;
			public String info = "";
		
			public static class info_StrArray_get_three_category {
				public int first_id = 0;
				public String name = "";//一级标题
				public String second_category = "";

				public static class second_category_StrArray {
					public int second_id = 0;
					public String category = "";//二级标题
					public String third_category = "";
					public static class third_category_StrArray {
						public int third_id = 0;
						public String name = "";//三级标题
			
					}
	
				}
	
			}
	
		}
		

		@Override
		public void _OnResume() {
			if (v1 != null) {
				v1.setDoRefreshing();
			}
		}

		@Override
		protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		}
		
}
