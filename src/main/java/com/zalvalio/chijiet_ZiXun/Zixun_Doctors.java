/*
 * Shows a paged list of doctors fetched from the server and filtered by three dropdown popups for
 * area, project category and sort order. Each popup row click stores its choice in one of state1,
 * state2 or state3, hides the popup, updates the tab label and calls v1.setDoRefreshing(). The
 * refresh listener set in bindList then calls doctorList, which posts all three states with the
 * current page size and index. _OnInit runs bindList first, so v1 and the doctor adapter exist
 * before any popup handler uses them, and it runs initWin before the bindwindowData methods, which
 * read the popups' listView1. Coming back to the screen starts a new refresh.
 */
package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyCircleImageView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ChiJie.Chijie_Service;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表
 */
public class Zixun_Doctors extends BaseActivity {
	/**
	 * popuWindow1 holds the area list, popuWindow2 the project categories and popuWindow3 the sort
	 * options; all three are created in initWin.
	 */
	private BasePopupWindow 	popuWindow1;
	private BasePopupWindow 	popuWindow2;
	private BasePopupWindow 	popuWindow3;
	private ListView			list_popuWindow1,list_popuWindow2;
	V1Adapter<DoctorList.info_StrArray> data;
	V1Adapter<Chijie_Service.Get_city_item.info_StrArray_get_city_item> data_get_city_item;
	V1Adapter<Get_second_category.info_StrArray_get_second_category> data_get_second_category;
	private MyListViewV1 v1;
	/**
	 * Sent as city_code, this stays empty until an area row is clicked, and then it holds that
	 * row's code.
	 */
	private String state1="";
	/**
	 * Sent as item_category_id, this stays 0 until a project category is clicked, and then it
	 * holds that category's id.
	 */
	private int state2=0;
	/**
	 * Sent as attr: 1 for the most-cases option and 2 for the fewest-cases option, starting at 1.
	 */
	private int state3=1;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.zixun_doctors);
		showLoadingLayout();
		__.setText("文本1",User_Common.getcity(currContext).city_name);
		__.setText("文本2","全部项目");
		__.setText(com.beltadex.amap.R.id.title,"医生列表");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
		bindList();
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();
		// Each tab handler keeps its popup the only one open by closing the other two and
		// resetting their arrows to drop. It then toggles its own popup, showing the rise arrow
		// while it is open and the drop arrow once it is hidden.
		__.get("地区").setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			popuWindow2.close();	
			popuWindow3.close();
			__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			if(!popuWindow1.isShowing()) {
				popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);	
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
			}else {
				popuWindow1.hide();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			}
		}});
		__.get("项目").setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			popuWindow1.close();	
			popuWindow3.close();
			__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			if(!popuWindow2.isShowing()) {
				popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);	
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
			}else {
				popuWindow2.hide();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			}
		}});
		__.get("排序").setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			popuWindow1.close();	
			popuWindow2.close();
			__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			if(!popuWindow3.isShowing()) {
				popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0,1);	
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
			}else {
				popuWindow3.hide();
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			}
		}});
	}
	/**
	 * Popups 1 and 3 share the shopping_goods_popuwindow layout and popup 2 uses the xianmu
	 * layout. Every list is later looked up as listView1 inside its popup.
	 */
	private void initWin(){
		popuWindow1 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow,-1,-1);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);
		popuWindow2 = new BasePopupWindow(currContext, R.layout.shopping_goods_popupwindow_xianmu,-1,-1);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow2.showMask(true);
		popuWindow3 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow,-1,-1);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow3.showMask(true);
		// These listeners reset the tab arrow whenever a popup reports that it has hidden, so the
		// arrow also goes back to drop when a popup closes by a row click rather than by its tab.
		popuWindow1.setOnHideListener(new BasePopupWindow.OnHideListener() { @Override public void onFinish() { __.setImageResource(R.id.tabImageId11, R.drawable.icon_drop); }});
		popuWindow2.setOnHideListener(new BasePopupWindow.OnHideListener() { @Override public void onFinish() { __.setImageResource(R.id.tabImageId22, R.drawable.icon_drop); }});
		popuWindow3.setOnHideListener(new BasePopupWindow.OnHideListener() { @Override public void onFinish() { __.setImageResource(R.id.tabImageId33, R.drawable.icon_drop); }});
	}
	
	//绑定数据
	public void bindwindowData() {
		// The adapter's sel field holds the position of the chosen row. Item_View compares each
		// position against it to decide how the row is drawn.
		data_get_city_item = new V1Adapter<Chijie_Service.Get_city_item.info_StrArray_get_city_item>(currContext,R.layout.shopping_goods_popuwindow_item);
		data_get_city_item.bindTo(popuWindow1.__.get(R.id.listView1));
		data_get_city_item.bindListener(new V1Adapter.V1AdapterListener<Chijie_Service.Get_city_item.info_StrArray_get_city_item>() {
			@Override
			public void Item_View(ViewHolder view, Chijie_Service.Get_city_item.info_StrArray_get_city_item src,	int position) {
				data_get_city_item.viewBinding.set(view.convertView, src);
				TextView get_city=(TextView) view.get(R.id.textView1000);
				get_city.setText(src.name);
				// Both branches set the color and the check mark because row views are reused.
				// Without the else branch, a recycled row could keep the highlight from an earlier
				// selection.
				if(data_get_city_item.sel==position){
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}
			@Override
			public void Item_Click(ViewHolder view, Chijie_Service.Get_city_item.info_StrArray_get_city_item src,	int position) {
				popuWindow1.hide();
				// Choosing an area replaces the city filter. setDoRefreshing reloads from the
				// first page, and the refresh clears the old rows.
				state1=src.code;
				v1.setDoRefreshing();
				((TextView)__.get("文本1")).setText(src.name);
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				// sel is updated before notifyDataSetChanged so that the redraw moves the check
				// mark to the clicked row.
				data_get_city_item.sel= position;
				data_get_city_item.notifyDataSetChanged();
			}
		});
		list_popuWindow1=((ListView)popuWindow1.__.get(R.id.listView1));
		data_get_city_item.bindTo(list_popuWindow1);
		// The user's current city is inserted at index 0 before the server's area list arrives. It
		// stays first, and the fetched areas are appended after it. Its code is not set here, so
		// picking it sends the field's default value.
		Chijie_Service.Get_city_item.info_StrArray_get_city_item citiy = new Chijie_Service.Get_city_item.info_StrArray_get_city_item();
		citiy.name=User_Common.getcity(currContext).city_name;
		data_get_city_item.add(0, citiy);
		data_get_city_item.notifyDataSetChanged();
		// Fetches the areas for the user's stored city code and appends them to this adapter.
		Get_city_item(data_get_city_item,list_popuWindow1);
	}
	//绑定数据2
	public void bindwindowData2() {
		data_get_second_category = new V1Adapter<Get_second_category.info_StrArray_get_second_category>(currContext,R.layout.shopping_goods_popuwindow_item);
		data_get_second_category.bindListener(new V1Adapter.V1AdapterListener<Get_second_category.info_StrArray_get_second_category>() {
			@Override
			public void Item_View(ViewHolder view, Get_second_category.info_StrArray_get_second_category src,	int position) {
				data.viewBinding.set(view.convertView, src);
				TextView tv_get_second_category = (TextView) view.get(R.id.textView1000);
				tv_get_second_category.setText(src.category);
				if(data_get_second_category.sel==position){
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void Item_Click(ViewHolder view, Get_second_category.info_StrArray_get_second_category src,	int position) {
				popuWindow2.hide();
				// The category id becomes the item_category_id filter for the next refresh.
				state2=src.id;
				v1.setDoRefreshing();
				((TextView)__.get("文本2")).setText(src.category);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				data_get_second_category.sel= position;
				data_get_second_category.notifyDataSetChanged();
			}
		});
		list_popuWindow2=((ListView)popuWindow2.__.get(R.id.listView1));
		data_get_second_category.bindTo(list_popuWindow2);
		Get_second_category(data_get_second_category,list_popuWindow2);
	}
	//绑定数据3
	public void bindwindowData3() {
		// The two sort options are fixed locally and are not fetched. Their titles are matched
		// again in Item_Click to choose state3.
		List<sort> sorts = new ArrayList<sort>();
		sorts.add(new sort("案例数最多"));
		sorts.add(new sort("案例数最少"));
		final V1Adapter<sort> data = new V1Adapter<sort>(currContext,R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow3.__.get(R.id.listView1));
		data.bindListener(new V1Adapter.V1AdapterListener<sort>() {
			@Override
			public void Item_View(ViewHolder view, sort src,int position) {
				data.viewBinding.set(view.convertView, src);
				if(data.sel==position){
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);		
				}
			}
			@Override
			public void Item_Click(ViewHolder view, sort src, int position) {
				popuWindow3.hide();
				// state3 is picked by comparing the title text, so changing an option's text also
				// requires changing these comparisons.
				if ("案例数最多".equals(src.title)) {
					state3=1;
				}
				if ("案例数最少".equals(src.title)) {
					state3=2;
				}
				v1.setDoRefreshing();
				((TextView)__.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data.sel= position;
				data.notifyDataSetChanged();
			}
		});
	}
	//排序选项
	public class sort{
		/**
		 * The title is both the displayed text and the key that Item_Click uses to map the option
		 * to a state3 value.
		 */
		public String title ="";
		public int    sel   = -1;		
		public sort(String s){
			title = s;
		}
	}	
	/**
	 * 绑定医生列表数据
	 */
	private void bindList(){
		// The doctor list adapter. Its rows are filled by Item_View and open the detail screen on
		// click.
		data = new V1Adapter<DoctorList.info_StrArray>(currContext,R.layout.zixun_doctors_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_doctor);
		data.bindListener(new V1Adapter.V1AdapterListener<DoctorList.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, DoctorList.info_StrArray src,int position) {
				Intent indoc=new Intent(currContext,Zixun_Doctor_details.class);
				// The detail screen receives the doctor's numeric id under the key id_doctor.
				indoc.putExtra("id_doctor", src.id);
				startActivity(indoc);
			}
			@SuppressWarnings("deprecation")
			@Override
			public void Item_View(ViewHolder view, DoctorList.info_StrArray src, int position) {
				ImageView xing1=(ImageView)view.get(R.id.iv_xing1);
				ImageView xing2=(ImageView)view.get(R.id.iv_xing2);
				ImageView xing3=(ImageView)view.get(R.id.iv_xing3);
				ImageView xing4=(ImageView)view.get(R.id.iv_xing4);
				ImageView xing5=(ImageView)view.get(R.id.iv_xing5);
				// The avatar URL is the server base plus a slash plus head_portrait; for example,
				// "p/1.jpg" becomes CommonUtily.url + "/p/1.jpg". Images use the default doctor
				// drawable as their placeholder.
				data.imageHelper.displayImage((MyCircleImageView)view.get(R.id.mIv_doctorList),CommonUtily.url+"/"+src.head_portrait);
				view.setText(R.id.tv_doctorList_fullname, src.full_name);
				view.setText(R.id.tv_doctorList_yishi, src.name);
				view.setText(R.id.tv_doctorList_hospital_name, src.hospital_name);
				// The case count is shown with a suffix; for example, case_no 12 displays as
				// "12案例".
				view.setText(R.id.tv_doctorList_anli, src.case_no+"案例");
				// The stars are not graded. A doctor with zero cases shows five empty stars, and
				// any other count shows five full stars.
				if(src.case_no==0){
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
		});
		v1 = (MyListViewV1) __.get(R.id.myListViewDoctorsV1);
		// Both pull-to-refresh and load-more call the same doctorList. The difference lies in
		// v1.isRefresh() and the page index that v1 supplies.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setDoLoadMoreWhenBottom(true);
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
		// Starts the first load. Its finish callback hides the loading layout shown in _OnInit.
		v1.setDoRefreshing();
	}
	//获取医生列表数据
	private void doctorList(final V1Adapter<DoctorList.info_StrArray> data,
			final MyListViewV1 v1) {
		  HttpParams params = new HttpParams();
		  params.put("city_code", state1);
		  params.put("item_category_id",state2);
		  params.put("attr",state3);
		  // The page size and index come from v1, so paging state is kept by the list view and
		  // advanced through nextPage.
		  params.put("pageSize", v1.getPageSize());
		  params.put("pageIndex", v1.getPageIndex());
		  new Connect(currContext).post(CommonUtily.url+"/SER/get_doctorList", params,new Connect.HttpListener() {
			  @Override
			  public void success (String json) {
				  DoctorList doctorList = new DoctorList();
				  JsonHelper.JSON(doctorList, json);
				  // On a refresh, the old rows are cleared before appending, so a new filter
				  // replaces the list instead of adding to it. A load-more keeps the existing
				  // rows.
				  if(v1.isRefresh())data.clear();
                  List<DoctorList.info_StrArray> info_StrArray = new ArrayList<DoctorList.info_StrArray>();
                  // The envelope's info field is itself JSON text, which is parsed a second time
                  // into the row list.
                  JsonHelper.JSON(info_StrArray, DoctorList.info_StrArray.class, doctorList.info);
				  // This passes whether a full page came back. For example, with pageSize 10,
				  // receiving 10 rows passes true and receiving 7 rows passes false.
				  v1.nextPage(info_StrArray.size() >= v1.getPageSize());
				  // An empty page adds nothing and skips the redraw, but a refresh has already
				  // cleared the list above.
				  if(info_StrArray.size()>0){
					  data.add(info_StrArray);
					  data.notifyDataSetChanged();
				  }
			  }
			  @Override
			  public void finish() {
				  // Ends the list's refreshing or loading state and hides the loading layout,
				  // whatever the outcome of the request.
				  v1.setDone();
				  hideLoadingLayout();
			  }
			  @Override
			  public void progress(int current,int total) {
					
			  }
			  @Override
			  public void fail(int code, String errorInfo) {
					
				}
		 });
	}
	/**
	 * Posts with no parameters and appends every returned category to the project popup's adapter.
	 * It is called once from bindwindowData2.
	 */
	private void Get_second_category(
			final V1Adapter<Get_second_category.info_StrArray_get_second_category> data_get_second_category,
			ListView listView1) {
		 HttpParams params = new HttpParams();
		  new Connect(currContext).post(CommonUtily.url+"/SER/get_second_category", params,new Connect.HttpListener() {
					@Override
					public void success(String json) {
					  Get_second_category get_second_category = new Get_second_category();
					  JsonHelper.JSON(get_second_category, json);
					  List<Get_second_category.info_StrArray_get_second_category> info_StrArray_get_second_category = new ArrayList<Get_second_category.info_StrArray_get_second_category>();
					  JsonHelper.JSON(info_StrArray_get_second_category, Get_second_category.info_StrArray_get_second_category.class, get_second_category.info);	
					  data_get_second_category.add(info_StrArray_get_second_category);
					  data_get_second_category.notifyDataSetChanged();
					}
					@Override
					public void fail(int code, String errorInfo) {
					}
					@Override
					public void finish() {
					}
					@Override
					public void progress(int current, int total) {
					}
		   });
	}

	
	private void Get_city_item(
			final V1Adapter<Chijie_Service.Get_city_item.info_StrArray_get_city_item> data_get_city_item,
			ListView list_popuWindow1) {
		// The area query uses the user's stored city_code. The results are appended after the
		// current-city entry added in bindwindowData.
		new Connect(currContext).get(CommonUtily.url+"/SER/get_area_id?city_code="+User_Common.getcity(currContext).city_code
			,new Connect.HttpListener() { 
				@Override
				public void success(String result) {
					Chijie_Service.Get_city_item get_city_item = new Chijie_Service.Get_city_item();
					JsonHelper.JSON(get_city_item,result);
					List<Chijie_Service.Get_city_item.info_StrArray_get_city_item> get_city_item2 = new ArrayList<Chijie_Service.Get_city_item.info_StrArray_get_city_item>();
					JsonHelper.JSON(get_city_item2, Chijie_Service.Get_city_item.info_StrArray_get_city_item.class, get_city_item.info);
					data_get_city_item.add(get_city_item2);
					data_get_city_item.notifyDataSetChanged();
				}
				@Override
				public void fail(int code, String errorInfo) {
				}
				@Override
				public void finish() {
				}
				@Override
				public void progress(int current, int total) {
				}
			});
	}
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	/**
	 * The response envelope for the doctor list. info carries the rows as JSON text, and they are
	 * parsed separately into info_StrArray.
	 */
	public static class DoctorList {
		public int total = 0;
		public String info = "";
	    public static class info_StrArray {
	    	public int row_number=0;
	    	public int id = 0;
	    	public String full_name = "";
	    	public String hospital_name = "";
	    	public String head_portrait = "";
	    	public String name = "";
	    	public int xing=0;
	    	public int case_no = 0;
	    }
	}
	/**
	 * The response envelope for the project categories, with the same two-step parsing of info as
	 * DoctorList.
	 */
	public static class Get_second_category {
		public int total = 0;
		public String info = "";
	    public static class info_StrArray_get_second_category {
	    	public int id = 0;
	    	public String category = "";
	    }
	}
	@Override
	protected void _OnResume() {
		// Reloads the doctor list from the first page on resume, with a guard in case bindList has
		// not yet set v1.
		if(v1 != null)v1.setDoRefreshing();
	}
}
