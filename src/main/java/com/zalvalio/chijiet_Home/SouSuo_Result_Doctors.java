/*
 * Shows a paged, refreshable list of doctors from a search endpoint, filtered by three drop-down
 * panels for area, project category and sort order. Picking a panel entry writes one of the shared
 * filter fields (state1, state2, state3), updates the matching header text and calls
 * v1.setDoRefreshing(). The list's refresh and load-more callbacks both go through doctorList,
 * which reads the search box text and builds the query from those fields plus the list's page size
 * and index. The area and category panels are filled by their own requests during init, while the
 * sort panel holds a fixed three-entry list. _OnInit must run bindList before the panel click
 * handlers can fire, because they call v1, and must run initWin before the bindwindowData methods,
 * which read the panels' views.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyCircleImageView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyRefreshLayout.Mode;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.SouSuo_Result_Doctors.DoctorList.info_StrArray;
import com.zalvalio.chijiet_Home.SouSuo_Result_Doctors.Get_city_item.info_StrArray_get_city_item;
import com.zalvalio.chijiet_Home.SouSuo_Result_Doctors.Get_second_category.info_StrArray_get_second_category;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe_All;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class SouSuo_Result_Doctors extends BaseFragment {
	/**
	 * The panels belong to this fragment instance; initWin creates them.
	 */
	public BasePopupWindow popuWindow1,popuWindow2,popuWindow3;//弹出窗口
	/**
	 * Adapter for the doctor rows; doctorList clears or appends to it depending on whether the
	 * list is refreshing or loading more.
	 */
	V1Adapter<DoctorList.info_StrArray> data ;
	V1Adapter<Get_city_item.info_StrArray_get_city_item> data_get_city_item;
	V1Adapter<Get_second_category.info_StrArray_get_second_category> data_get_second_category;
	private MyListViewV1 v1;
	private ListView list_popuWindow1,list_popuWindow2;
	/**
	 * Area code sent as city_code; empty until an area entry is picked, and the placeholder first
	 * area entry keeps it empty.
	 */
	private String state1="";
	/**
	 * state2 is the category id sent as item_category_id; state3 is the attr sort code, which
	 * starts at 1.
	 */
	private int state2=0,state3=1;
	/**
	 * Overwritten from the search box on every request, so it always matches the box text at
	 * request time.
	 */
	private String keyword="";
	@Override
	public int _InLayoutId() {
		return R.layout.zixun_doctors;
	}

	@Override
	public void _OnInit(View _View) {
		// The top1 view is hidden here, so only the filter tabs and the list show in this layout.
		__.get(R.id.top1).setVisibility(View.GONE);
		__.setText("文本1", User_Common.getcity(currContext).city_name);
		__.setText("文本2", "全部项目");
		bindList();
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		// Each tab closes the other two panels and resets their arrows before toggling its own
		// panel, so at most one panel is open at a time.
		__.get("地区").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if(!popuWindow1.isShowing()){
					// All three panels are anchored to the same divider view, so each opens in the
					// same place below the tab row.
					popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				}else{
					popuWindow1.hide();
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
			}
		});
		
		__.get("项目").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
		
		__.get("排序").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
	
	private void initWin() {
		// Panels 1 and 3 share one layout and panel 2 uses another, but the adapters look up
		// R.id.listView1 in every panel, so each layout needs a list with that id.
		popuWindow1 = new BasePopupWindow(currContext,R.layout.shopping_goods_popuwindow, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);
		popuWindow2 = new BasePopupWindow(currContext,R.layout.shopping_goods_popupwindow_xianmu, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow2.showMask(true);
		popuWindow3 = new BasePopupWindow(currContext,R.layout.shopping_goods_popuwindow, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow3.showMask(true);
		// The hide listeners reset each tab's arrow to the drop icon whenever its panel hides,
		// whatever called hide.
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

	public void bindwindowData(){
		  data_get_city_item = new V1Adapter<Get_city_item.info_StrArray_get_city_item>(currContext, R.layout.shopping_goods_popuwindow_item);
		  // The adapter is bound here and bound again to the same list view below, once
		  // list_popuWindow1 has been looked up.
		  data_get_city_item.bindTo(popuWindow1.__.get(R.id.listView1));
		  data_get_city_item.bindListener(new V1AdapterListener<info_StrArray_get_city_item>() {

			@Override
			public void Item_View(ViewHolder view, info_StrArray_get_city_item src, int position) {
				data_get_city_item.viewBinding.set(view.convertView, src);
				// Row 0 is the placeholder city entry added below; its name is already the city
				// name, so the setText on the next lines gives it the same text.
				if (position == 0) {
					view.setText(R.id.textView1000, User_Common.getcity(currContext).city_name);
				} 
				TextView get_city = (TextView) view.get(R.id.textView1000);
				get_city.setText(src.name);
				// sel holds the picked position; only that row gets the app color and a visible
				// check mark, and every other row is reset, so reused rows don't keep an old mark.
				if (data_get_city_item.sel == position){
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}

			@Override
			public void Item_Click(ViewHolder view, info_StrArray_get_city_item src, int position) {
				popuWindow1.hide();
				// For the placeholder at position 0, code keeps its default empty string, so
				// picking it returns the filter to no area.
				state1 = src.code;
				v1.setDoRefreshing();
				// 修改顶部导航文字
				((TextView) __.get("文本1")).setText(src.name);
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				// sel is set before notifyDataSetChanged so the redrawn rows move the check mark
				// to the new position.
				data_get_city_item.sel = position;
				data_get_city_item.notifyDataSetChanged();								
							}
					});
		 
		  list_popuWindow1 = (ListView) popuWindow1.__.get(R.id.listView1);
		  data_get_city_item.bindTo(list_popuWindow1);
		 
		  
		  // The current city goes in first, before the area request, so the fetched areas are
		  // appended after it and it stays at position 0.
		  info_StrArray_get_city_item citiy = new info_StrArray_get_city_item();
		  citiy.name = User_Common.getcity(currContext).city_name;
		  data_get_city_item.add(0, citiy);
		  data_get_city_item.notifyDataSetChanged();
		  
		  // The area request runs asynchronously; until it succeeds the panel shows only the city
		  // entry.
		  Get_city_item(data_get_city_item,list_popuWindow1);									
	}
	public void bindwindowData2(){
		data_get_second_category = new V1Adapter<Get_second_category.info_StrArray_get_second_category>(currContext,R.layout.shopping_goods_popuwindow_item);
		data_get_second_category.bindListener(new V1AdapterListener<info_StrArray_get_second_category>() {

			@Override
			public void Item_View(ViewHolder view,info_StrArray_get_second_category src, int position) {
				// Binds the row view through the viewBinding of the doctor adapter, data, so
				// bindList must run before this panel's rows are drawn.
				data.viewBinding.set(view.convertView, src);
				
				TextView tv_get_second_category = (TextView) view.get(R.id.textView1000);
				tv_get_second_category.setText(src.category);
				if (data_get_second_category.sel == position){
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void Item_Click(ViewHolder view,info_StrArray_get_second_category src, int position) {
				popuWindow2.hide();
				//获取选中的项目的id，请求医生列表时按该id筛选
				state2 = src.id;
				v1.setDoRefreshing();
				// 修改顶部导航文字
				((TextView) __.get("文本2")).setText(src.category);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				
				data_get_second_category.sel = position;
				data_get_second_category.notifyDataSetChanged();									
			}
		});
		
		list_popuWindow2 = (ListView) popuWindow2.__.get(R.id.listView1);
		// The category panel starts empty and stays empty unless the category request succeeds.
		data_get_second_category.bindTo(list_popuWindow2);
		//获取项目的数据
		Get_second_category(data_get_second_category,list_popuWindow2);
	}
	
	/**
	 * Entry type for the sort panel; title is both the row label and the key Item_Click matches to
	 * pick state3.
	 */
	public class sort{
		public String title ="";
		public int sel= -1;
		public sort(String a){
			this.title= a;
		}
	}
	public void bindwindowData3(){
		List<sort> sorts = new ArrayList<sort>();
		sorts.add(new sort("智能排序"));
		sorts.add(new sort("案例数最多"));
		sorts.add(new sort("案例数最少"));
		// This local adapter shadows the field data inside bindwindowData3, so the listener below
		// reads and updates the sort panel's own sel.
		final V1Adapter<sort> data= new V1Adapter<SouSuo_Result_Doctors.sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow3.__.get(R.id.listView1));
		
		data.bindListener(new V1AdapterListener<sort>() {

			@Override
			public void Item_View(ViewHolder view, sort src, int position) {
				data.viewBinding.set(view.convertView, src);
				
				if (data.sel == position){
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void Item_Click(ViewHolder view, sort src, int position) {
				popuWindow3.hide();
				// The smart-sort entry puts state3 back to its starting value 1; the two
				// case-count titles set their own codes.
				if ("智能排序".equals(src.title))
					state3 = 1;
				if ("案例数最多".equals(src.title))
					state3 = 1;
				if ("案例数最少".equals(src.title))
					state3 = 2;
				// Refresh runs after state3 is set, so the request that follows carries the new
				// attr value.
				v1.setDoRefreshing();
				// 修改顶部导航文字
				((TextView) __.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data.sel = position;
				data.notifyDataSetChanged();									
			}
		});
	}		

	@Override
	public void _OnRefresh () {
		// v1 is only set once bindList runs, so the null check skips a refresh that arrives before
		// _OnInit.
		if(v1!=null){
			v1.setDoRefreshing();
		}
	}

	@Override
	public void _OnResume() {

	}
	
	/**
	 * JSON shape of the doctor search reply: info holds a JSON array string that doctorList parses
	 * a second time into info_StrArray rows.
	 */
	public static class DoctorList {
		public int total = 0;
		public String info = "";

		public static class info_StrArray {
			public int row_number = 0;
			public int id = 0;
			public String full_name = "";
			public String hospital_name = "";
			public String head_portrait = "";
			public String name = "";
			public int xing = 0;
			public int case_no = 0;
		}
	}
	
	/**
	 * Reply shape for the category request; info holds the array of id and category pairs.
	 */
	public static class Get_second_category {
		public int total = 0;
		public String info = "";
		public static class info_StrArray_get_second_category {
			public int id=0;
			public String category="";			
		}
	}
	
	/**
	 * Reply shape for the area request; info holds the array of code and name pairs.
	 */
	public static class Get_city_item {
		public int total = 0;
		public String info = "";
		public static class info_StrArray_get_city_item {
			public String code="";
			public String name="";
		}
	}

	private void bindList() {
		// Each row shows a round avatar from CommonUtily.url plus "/" plus head_portrait, name
		// fields, the case count, five stars and a tap that opens details.
		data = new V1Adapter<DoctorList.info_StrArray>(currContext, R.layout.zixun_doctors_item);
		data.bindListener(new V1AdapterListener<DoctorList.info_StrArray>() {
			@Override
			public void Item_View(ViewHolder view,
					info_StrArray doctor, int position) {
				
				ImageView xing1 = (ImageView) view.get(R.id.iv_xing1);
				ImageView xing2 = (ImageView) view.get(R.id.iv_xing2);
				ImageView xing3 = (ImageView) view.get(R.id.iv_xing3);
				ImageView xing4 = (ImageView) view.get(R.id.iv_xing4);
				ImageView xing5 = (ImageView) view.get(R.id.iv_xing5);
				_imageHelper.displayImage((MyCircleImageView)view.get(R.id.mIv_doctorList), CommonUtily.url + "/" + doctor.head_portrait);
				view.setText(R.id.tv_doctorList_fullname, doctor.full_name);
				view.setText(R.id.tv_doctorList_yishi, doctor.name);
				view.setText(R.id.tv_doctorList_hospital_name,doctor.hospital_name);
				view.setText(R.id.tv_doctorList_anli, doctor.case_no + "案例");
				
				// The five stars depend only on case_no: zero leaves all five empty, any other
				// count fills all five.
				if(doctor.case_no==0){
					xing1.setImageResource(R.drawable.star_empty);
					xing2.setImageResource(R.drawable.star_empty);
					xing3.setImageResource(R.drawable.star_empty);
					xing4.setImageResource(R.drawable.star_empty);
					xing5.setImageResource(R.drawable.star_empty);
				}else{
					xing1.setImageResource(R.drawable.star_full);
					xing2.setImageResource(R.drawable.star_full);
					xing3.setImageResource(R.drawable.star_full);
					xing4.setImageResource(R.drawable.star_full);
					xing5.setImageResource(R.drawable.star_full);
				}
			}

			@Override
			public void Item_Click(ViewHolder view,
					info_StrArray doctor, int position) {
				Intent indoc = new Intent(currContext,
						Zixun_Doctor_details.class);
				// The details screen gets the doctor's numeric id under the "id_doctor" extra.
				indoc.putExtra("id_doctor", doctor.id);
				startActivity(indoc);
			}
		});

		v1 = (MyListViewV1) __.get(R.id.myListViewDoctorsV1);
		v1.setDoRefreshing();
		// Mode.Both lets the list pull to refresh and load more; both callbacks run the same
		// doctorList, which uses isRefresh to tell them apart.
		v1.setDoMode(Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				doctorList(data, v1);
			}
			
			@Override
			public void onLoadMore() {
				doctorList(data, v1);
			}
		});
		// Called again here, now that the adapter and the refresh listener are attached to the
		// list.
		v1.setDoRefreshing();
	}
	
	private void doctorList(final V1Adapter<info_StrArray> data,
			final MyListViewV1 v1) {
		UtilHelper.showProgrssDialog("正在获取");
		// Reads the static search box on Zixun_BaiKe_All, so that field must already be set when a
		// load starts.
		keyword = Zixun_BaiKe_All.mEtSousuo.getText().toString();
		// Only the keyword is URL-encoded. With the starting values and keyword "abc", the query
		// is keyword=abc&city_code=&item_category_id=0&attr=1, then the list's page size and
		// index.
		new Connect(currContext).get(CommonUtily.url
				+ "/SER/doctor_search?keyword=" + Uri.encode(keyword)+ "&city_code=" + state1+"&item_category_id=" + state2+"&attr=" + state3+
				"&pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex(),
				new HttpListener() {
					@Override
					public void success(String response) {
						DoctorList doctorList = new DoctorList();
						JsonHelper.JSON(doctorList, response);
						// On a refresh the old rows are cleared before parsing, so a refresh with
						// no results leaves an empty list.
						if (v1.isRefresh()) {
							data.clear();
						}
						List<info_StrArray> info_StrArray = new ArrayList<DoctorList.info_StrArray>();
						JsonHelper.JSON(info_StrArray,
								DoctorList.info_StrArray.class, doctorList.info);
						// A full page means more may exist: with a page size of 10, 10 rows allow
						// another load-more and 7 rows stop it.
						v1.nextPage(info_StrArray.size() >= v1.getPageSize());
						if (info_StrArray.size() > 0) {
							data.add(info_StrArray);
							data.notifyDataSetChanged();
						}
					}

					@Override
					public void progress(int current, int max) {
					}

					@Override
					public void finish() {
						// finish ends the list's refresh or load state and closes the progress
						// dialog opened at the start of doctorList.
						v1.setDone();
						UtilHelper.hideProgressDialog();
					}

					@Override
					public void fail(int code, String message) {
					}
				});
	}
	
	//获取项目的数据
	private void Get_second_category(final V1Adapter<info_StrArray_get_second_category> data2,final ListView list_popuWindow22) {
		// The request is a POST with an empty parameter set.
		HttpParams params = new HttpParams();
		new Connect(currContext).post(CommonUtily.url+ "/SER/get_second_category", params,
		new HttpListener() {
			@Override
			public void success(String response) {
				Get_second_category get_second_category = new Get_second_category();
				JsonHelper.JSON(get_second_category, response);
				List<info_StrArray_get_second_category> info_StrArray_get_second_category = new ArrayList<Get_second_category.info_StrArray_get_second_category>();
				JsonHelper.JSON(info_StrArray_get_second_category,
				Get_second_category.info_StrArray_get_second_category.class,get_second_category.info);
				// Rows are appended to the field adapter rather than the data2 argument; the two
				// are the same object when called from bindwindowData2.
				data_get_second_category.add(info_StrArray_get_second_category);
				data_get_second_category.notifyDataSetChanged();
			}

			@Override
			public void progress(int current, int max) {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int code, String message) {
			}
		});
	}
	
	//获取城市的数据
		private void Get_city_item(
				final V1Adapter<info_StrArray_get_city_item> data_get_city_item,
				final ListView list_popuWindow1) {
		   // Areas are requested for the stored city's code, the same city whose name fills the
		   // placeholder first entry.
		   new Connect(currContext).get(CommonUtily.url+ "/SER/get_area_id?city_code=" + User_Common.getcity(currContext).city_code,
		   new HttpListener() {
				@Override
				public void success(String response) {
					Get_city_item get_city_item = new Get_city_item();
					JsonHelper.JSON(get_city_item, response);
					List<info_StrArray_get_city_item> citiy_item = new ArrayList<Get_city_item.info_StrArray_get_city_item>();
					JsonHelper.JSON(citiy_item,Get_city_item.info_StrArray_get_city_item.class,get_city_item.info);
					// Appended after the placeholder city entry, so area positions start at 1.
					data_get_city_item.add(citiy_item);
					data_get_city_item.notifyDataSetChanged();
		         }
				@Override
				public void progress(int current, int max) {
				}

				@Override
				public void finish() {
				}

				@Override
				public void fail(int code, String message) {
				}
			});
		}
}
