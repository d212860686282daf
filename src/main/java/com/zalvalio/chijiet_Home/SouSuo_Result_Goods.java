/*
 * Shows goods search results for the text in Zixun_BaiKe_All.mEtSousuo, with three drop-down sort
 * popups above the result list. _OnInit hides top1, builds the result adapter and its refresh
 * listener (bindList), creates the popups (initWin), and then fills each popup's option list. The
 * popups must exist before bindwindowData, bindwindowData2 and bindwindowData3 bind to them, and
 * v1 must be set before any option click calls setDoRefreshing. Each option click writes state1,
 * state2 or state3, and GoodsSearch sends all three, with the keyword and page values, to
 * /SER/good_search.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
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
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe_All;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class SouSuo_Result_Goods extends BaseFragment {
	/**
	 * The popups belong to this fragment instance.
	 */
	public BasePopupWindow popuWindow1;
	public BasePopupWindow popuWindow2;
	public BasePopupWindow popuWindow3;
	/**
	 * Assigned in bindList; _OnRefresh checks it for null before use.
	 */
	private MyListViewV1 v1;
	/**
	 * Code for the 发布 popup, sent as multiple_addr: 1 for 智能排序 or 最新发布, 2 for 最早发布.
	 */
	private int state1=1;
	/**
	 * Code for the 价格 popup, sent as price_addr: 0, 1 or 2 by option order.
	 */
	private int state2=0;
	/**
	 * Code for the 销量 popup, sent as sale_addr: 0, 1 or 2 by option order.
	 */
	private int state3=0;
	/**
	 * Overwritten from the search box at the start of every GoodsSearch, so its initial value is
	 * never sent.
	 */
	private String keyword="";
	@Override
	public int _InLayoutId() {
		return R.layout.shopping_goods;
	}

	@Override
	public void _OnInit(View view) {
		__.get(R.id.top1).setVisibility(View.GONE);
		bindList();
		// initWin must run before the three bind calls below, since they read each popup's
		// listView1.
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		// The three tab handlers keep at most one popup open. For example, with popuWindow2 open,
		// clicking here closes 2 and 3, sets both their arrows to icon_drop, then shows
		// popuWindow1 anchored at div_main_line_ and flips tabImageId11 to icon_rise. A second
		// click hides it again.
		__.get("发布").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if (!popuWindow1.isShowing()) {
					popuWindow1.show(__.get(R.id.div_main_line_),Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				} else {
					popuWindow1.hide();
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
			}			
		});
		// Same toggle as the 发布 handler, for popuWindow2 and tabImageId22.
		__.get("价格").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow1.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if (!popuWindow2.isShowing()) {
					popuWindow2.show(__.get(R.id.div_main_line_),Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
				} else {
					popuWindow2.hide();
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				}
			}			
		});
		
		// Same toggle again, for popuWindow3 and tabImageId33.
		__.get("销量").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow1.close();
				popuWindow2.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				if (!popuWindow3.isShowing()) {
					popuWindow3.show(__.get(R.id.div_main_line_),Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
				} else {
					popuWindow3.hide();
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				}
			}			
		});
		
	}
	
	private void initWin(){
		// All three popups inflate the same full-size layout, so each has its own listView1 that a
		// separate bindwindowData method fills.
		popuWindow1=new BasePopupWindow(currContext,R.layout.shopping_goods_popuwindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);
		
		popuWindow2=new BasePopupWindow(currContext,R.layout.shopping_goods_popuwindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow2.showMask(true);
		
		popuWindow3=new BasePopupWindow(currContext,R.layout.shopping_goods_popuwindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow3.showMask(true);
		
		// Restores the arrow whenever the popup hides, including the hide() in an option click.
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
	public void bindwindowData() {
		// Option order matters: Item_View and Item_Click track the chosen row by its index in
		// data.sel.
		List<sort>  sorts = new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("最新发布"));
		sorts.add(new sort("最早发布"));
		final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow1.__.get(R.id.listView1));
		data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			@Override
			public void Item_View(ViewHolder view,final sort src,final int position) {
				data.viewBinding.set(view.convertView, src);
				// Only the row whose index equals data.sel gets app_color and a visible 勾 mark.
				// INVISIBLE keeps the mark's space, so row layout does not shift.
				if (data.sel == position) {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				} else {
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}

			@Override
			public void Item_Click(ViewHolder view,final sort src,final int position) {
				// Example: clicking 最早发布 at position 2 hides the popup, sets state1 to 2, starts a
				// refresh, writes the title into 文本1, and sets data.sel to 2. notifyDataSetChanged
				// then redraws so only that row is marked.
				popuWindow1.hide();
				// Options are matched by title text, so renaming an entry in sorts without
				// changing these strings leaves state1 unchanged.
				if("智能排序".equals(src.title)){
					state1=1;
				}
				if("最新发布".equals(src.title)){
					// Picking "智能排序" puts state1 back to its starting value; the two titles
					// below set their own codes.
					state1=1;
				}
				if("最早发布".equals(src.title)){
					state1=2;
				}
				v1.setDoRefreshing();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				((TextView) __.get("文本1")).setText(src.title);
				data.sel = position;
				data.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Same structure as bindwindowData, for the price options and state2.
	 */
	public void bindwindowData2() {
		List<sort>  sorts = new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("价格由高到低"));
		sorts.add(new sort("价格由低到高"));
		final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow2.__.get(R.id.listView1));
		data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			@Override
			public void Item_View(ViewHolder view,final sort src,final int position) {
				data.viewBinding.set(view.convertView, src);
				if (data.sel == position) {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				} else {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}				
			}

			@Override
			public void Item_Click(ViewHolder view,final sort src,final int position) {
				popuWindow2.hide();
				if("智能排序".equals(src.title)){
					state2=0;
				}
				if("价格由高到低".equals(src.title)){
					// As with state1, the first entry puts state2 back to its starting value 0.
					state2=1;
				}
				if("价格由低到高".equals(src.title)){
					state2=2;
				}
				v1.setDoRefreshing();
				((TextView) __.get("文本2")).setText(src.title);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				data.sel = position;
				data.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Same structure as bindwindowData, for the sales options and state3.
	 */
	public void bindwindowData3() {
		List<sort>  sorts = new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("销量由高到低"));
		sorts.add(new sort("销量由低到高"));
		final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow3.__.get(R.id.listView1));
		data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			@Override
			public void Item_View(ViewHolder view,final sort src,final int position) {
				data.viewBinding.set(view.convertView, src);
				if (data.sel == position) {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				} else {
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
				
			}

			@Override
			public void Item_Click(ViewHolder view,final sort src,final int position) {
				popuWindow3.hide();
				if("智能排序".equals(src.title)){
					state3=0;
				}
				if("销量由高到低".equals(src.title)){
					// The first entry resets state3 to 0; the two titles here set their own codes.
					state3=1;
				}
				if("销量由低到高".equals(src.title)){
					state3=2;
				}
				v1.setDoRefreshing();
				((TextView) __.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data.sel = position;
				data.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Row model for the popup option lists; Item_View hands it to viewBinding.set to fill the row.
	 */
	public class sort{
		public int sel=-1;
		public String title="";
		public sort(String s){
			title=s;
		}
		
	}

	/*=====获取数据start=======*/
	V1Adapter<GoodsSearch.info_StrArray_GoodsSearch> data_GoodsSearch;
	/**
	 * Builds the result adapter, wires it to the MyListViewV1 and starts the first load.
	 */
	private void bindList() {
		data_GoodsSearch = new V1Adapter<GoodsSearch.info_StrArray_GoodsSearch>(currContext, R.layout.chijie_mine_item);
		data_GoodsSearch.bindListener(new V1Adapter.V1AdapterListener<GoodsSearch.info_StrArray_GoodsSearch>() {
			@Override
			public void Item_Click(ViewHolder holder, final GoodsSearch.info_StrArray_GoodsSearch goods, int position) {
				// Opens Mine_Goods_Xiangqing with the row's id as the int extra goods_id.
				Intent intent = new Intent(currContext, Mine_Goods_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goods.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view,
					GoodsSearch.info_StrArray_GoodsSearch goods, int position) {
				// The image address is CommonUtily.url, a slash, then pic; for pic "a.jpg" that
				// gives url + "/a.jpg".
				data_GoodsSearch.imageHelper
						.displayImage(
								(ImageView) view.get(R.id.imageID1111),
								CommonUtily.url + "/" + goods.pic);
				// The category goes in brackets before the name: category X and name Y show as
				// "[X]Y".
				view.setText(R.id.tv_baike_item, "[" + goods.good_category
						+ "]" + goods.name);

				// These two fields of the chijie_mine_item layout are hidden for goods rows.
				view.get(R.id.tv_baike_fullname).setVisibility(View.GONE);
				view.get(R.id.tv_baike_hospital).setVisibility(View.GONE);

				// Float prices are turned into text by string concatenation, so 12 shows as
				// "12.0".
				view.setText(R.id.tv_baike_app_value, goods.app_value + "");
				view.setText(R.id.tv_baike_market_value, goods.market_value
						+ "");
			}
		});
		v1 = (MyListViewV1) __.get(R.id.myListViewGoodsV1);
		// Both pull-to-refresh and load-more run the same GoodsSearch. Page selection comes from
		// v1's page index, and success uses isRefresh to decide whether to clear the rows.
		v1.setDoLoadMoreWhenBottom(true);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data_GoodsSearch);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GoodsSearch(data_GoodsSearch, v1);
			}

			@Override
			public void onLoadMore() {
				GoodsSearch(data_GoodsSearch, v1);
			}
		});
		// Starts the first search as soon as the list is set up.
		v1.setDoRefreshing();
	}

	// 列表
	private void GoodsSearch(
			final V1Adapter<GoodsSearch.info_StrArray_GoodsSearch> data_GoodsSearch,
			final MyListViewV1 v1) {
		// The dialog shown here is hidden in finish.
		UtilHelper.showProgrssDialog("正在获取");
		// Reads the static search field from Zixun_BaiKe_All on every request, so each page uses
		// that field's current text.
		keyword=Zixun_BaiKe_All.mEtSousuo.getText().toString();
		HttpParams params = new HttpParams();
		params.put("keyword", keyword);
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		// Always sent empty, so no category filter is passed.
		params.put("good_category_id", "");
		// The three sort codes go out together on every request: 0 is the starting value of
		// state2 and state3, 1 and 2 are set by the popup choices, and state1 starts at 1.
		params.put("multiple_addr",state1);
	    params.put("price_addr",state2);
	    params.put("sale_addr",state3);
		Connect fass = new Connect(currContext);
		fass.post(CommonUtily.url + "/SER/good_search", params,
				new Connect.HttpListener() {
					@Override
					public void success(String json) {
						// Parsing takes two steps: the reply fills the GoodsSearch envelope, then
						// its info string is parsed as a list of rows.
						GoodsSearch obj = new GoodsSearch();
						JsonHelper.JSON(obj, json);
						// A refresh drops the old rows before adding new ones; load-more appends
						// to them.
						if (v1.isRefresh())
							data_GoodsSearch.clear();
						List<GoodsSearch.info_StrArray_GoodsSearch> listobj = new ArrayList<GoodsSearch.info_StrArray_GoodsSearch>();
						JsonHelper.JSON(listobj,
								GoodsSearch.info_StrArray_GoodsSearch.class,
								obj.info);
						// More pages are allowed only when a full page came back. With a page size
						// of 10, 10 rows allows another page and 7 rows ends paging.
						v1.nextPage(listobj.size() >= v1.getPageSize());
						if (listobj.size() > 0) {
							data_GoodsSearch.add(listobj);
							data_GoodsSearch.notifyDataSetChanged();
						}
					}

					@Override
					public void fail(int errno, String error) {
					}

					@Override
					public void finish() {
						UtilHelper.hideProgressDialog();
						// Ends the list's refreshing or loading state after each request.
						v1.setDone();
					}

					@Override
					public void progress(int current, int total) {
					}
				});
	}

	/**
	 * Reply envelope for good_search; info holds the raw row list that the second JsonHelper.JSON
	 * call parses.
	 */
	public static class GoodsSearch {
		public int total = 0;
		public String info = "";

		/**
		 * One result row, filled by JsonHelper; the row view reads id, name, good_category, pic,
		 * market_value and app_value.
		 */
		public static class info_StrArray_GoodsSearch {
			public int row_number = 0;
			public int id = 0;
			public String name = "";
			public String good_category="";
			public String pic = "";
			public float market_value = 0;
			public float app_value = 0;
			public String release_time = "";
			public int sale_no = 0;
		}
	}

	public static class Info {

	}

	/*=====获取数据stop=======*/
	@Override
	public void _OnResume() {
	}

	@Override
	public void _OnRefresh() {
		if (v1 != null)
			v1.setDoRefreshing();
	}
}
