/*
 * Shows one page of the home pager: a list of doctors' case entries for the category id passed in.
 * bindList creates the adapter and list and then forces a refresh. The refresh calls
 * bindList_Data, which posts city code, category id and stored credentials, clears the list on
 * refresh and appends the returned rows. Each row's follow button calls concern_doctor, which
 * stores the server's new follow state on that row's item and restyles the button.
 * getScrollableView gives the list to the parent's scrollable layout once the page has been
 * initialised.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class HomeBaseFrament extends BaseFragment {

	public int home_case_id;// 分类id

	/**
	 * The id is sent as item_category_id; the home screen uses 0 for its leading case-sharing
	 * page.
	 */
	public HomeBaseFrament(int home_case_id) {
		this.home_case_id = home_case_id;
	}

	@Override
	public void _OnInit(View view) {
		bindList();
	}

	@Override
	public void _OnResume() {}

	/*
	 * 下拉刷新触发事件
	 */
	@Override
	public void _OnRefresh() {}

	@Override
	public int _InLayoutId() {
		return R.layout.homebaseframent_01;
	}

	V1Adapter<root.info_StrArray> data;
	MyListViewV1 v1;

	// 绑定适配器
	private void bindList() {

		// The adapter inflates one row layout per item and hands each item to the listener below.
		data = new V1Adapter<root.info_StrArray>(currContext, R.layout.homebaseframent_item);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {

			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {
				// 每个item的点击事件

				Intent intent = new Intent(currContext, HomeBaseFrament_XiangQing.class);
				Bundle bundle = new Bundle();
				// Opens the case detail screen with the tapped row's case_id as its only extra.
				bundle.putInt("案例id", src.case_id);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			@Override
			public void Item_View(ViewHolder view, final root.info_StrArray src, int position) {

				// 将json数据对象通过工具类绑定给适配器，通过构造函数自动实例化给convertView赋值
				data.viewBinding.set(view.convertView, src);

				// Builds the case-count text around case_no, for example 4 gives a sentence with 4
				// in it.
				view.setText("案例数", "发布了" + src.case_no + "个案例");
				data.imageHelper.displayImage((ImageView) view.get(R.id.image_head),
						CommonUtily.url + "/" + src.head_portrait);
				data.imageHelper.displayImage((ImageView) view.get(R.id.image_before), CommonUtily.url + "/" + src.pic_pro);
				data.imageHelper.displayImage((ImageView) view.get(R.id.image_after), CommonUtily.url + "/" + src.pic_aft);

				// 关注事件
				final Button concern = (Button) view.get("关注");
				// The button state is set from this row's item every time the row is bound, so a
				// reused row view never shows a previous row's state.
				showConcern(concern, src.is_concern);
				concern.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener captures this row's item and button, so the response
						// updates the right row.
						concern_doctor(src, concern);
					}
				});
			}
		});
		// 绑定适配器
		v1 = (MyListViewV1) __.get(R.id.mylistViewHomeId);

		// Pull and mode are both disabled, so the explicit setDoRefreshing below is what loads the
		// data.
		v1.setDoPull(false);// 设置下拉
		v1.setDoMode(MyRefreshLayout.Mode.Disabled);// 设置上拉和下拉模式

		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				bindList_Data(data, v1);
			}

			@Override
			public void onLoadMore() {
				bindList_Data(data, v1);
			}

		});
		// Comes after setOnRefreshListener so that the forced refresh reaches bindList_Data.
		v1.setDoRefreshing();// 主动触发一次刷新

	}

	// 绑定数据
	public void bindList_Data(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {
		// 传参:city_code(城市参数)，item_category_id（项目分类id）,user_name,password
		// 返回值:
		// doctor_id（用户id）,
		// full_name（昵称）,
		// head_portrait（头像）,
		// case_no（分享案例数）,
		// case_id(案例id),
		// title（案例标题）,
		// pic_pro（手术前图片）,
		// pic_aft（手术后图片）,
		// add_time（添加 时间)
		// category(分类名称)
		// is_concern(是否关注) 1关注 0未关注
		HttpParams params = new HttpParams();
		params.put("city_code", User_Common.getcity(currContext).city_code);
		Log.d("城市", "城市=" + User_Common.getcity(currContext).city_code);
		params.put("item_category_id", home_case_id);
		Log.d("home_case_id", "home_case_id=" + home_case_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_indexInfo_down", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				root models = new root();
				JsonHelper.JSON(models, result);
				// 刷新为主动触发，需要清空数据
				if (v1.isRefresh()) {
					data.clear();
				}
				// 绑定新网络数据参数
				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				JsonHelper.JSON(list, root.info_StrArray.class, models.info);

				// 本次请求列表数据数量是达等于需要的请求数量
				v1.nextPage(list.size() >= v1.getPageSize());
				// 判断非空
				if (list.size() > 0 && list != null) {
					data.add(list);// 控件加数据
					data.notifyDataSetChanged();// 通知更新数据UI
				}

			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				// Ends the refreshing state in finish, not in success.
				v1.setDone();// 设置加载完成状态，回到上拉加载状态
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode, String result) {

			}
		});
	}

	// 关注或取消关注该行的医生，按钮按返回的is_cancel显示
	private void concern_doctor(final root.info_StrArray src, final Button concern) {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("doctor_id", src.doctor_id);
		new Connect(currContext).post(CommonUtily.url + "/SER/concern_doctor", params, new Connect.HttpListener() {

			@Override
			public void success(String response) {
				Zixun_Doctor_details.Concern_doctor concern_doctor = new Zixun_Doctor_details.Concern_doctor();
				JsonHelper.JSON(concern_doctor, response);
				// The returned is_cancel becomes the row's is_concern, so later rebinds of the row
				// keep the new state; the server's info message is shown as a toast.
				src.is_concern = concern_doctor.is_cancel;
				showConcern(concern, src.is_concern);
				showToast(concern_doctor.info);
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

	// 关注状态 1已关注 0未关注
	private void showConcern(Button concern, int is_concern) {
		// Only 1 counts as followed; any other value shows the unfollowed style.
		if (is_concern == 1) {
			concern.setTextColor(getResources().getColor(com.beltadex.R.color.white));
			concern.setText("已关注");
			concern.setBackgroundResource(R.drawable.button_write1_1);
		} else {
			concern.setTextColor(getResources().getColor(R.color.app_color));
			concern.setBackgroundResource(R.drawable.button_write1);
			concern.setText("关注");
		}
	}

	// 滚动类实例化
	@Override
	public View getScrollableView() {
		// Returns null until the fragment has been initialised once.
		if (_isHasInitOnce) {
			return ((View) __.get(R.id.mylistViewHomeId));
		}
		return null;
	}

	/**
	 * Case-list response; info holds a JSON array string parsed into info_StrArray rows.
	 */
	public static class root {
		public int total = 0;
		public String info = "";

		public static class info_StrArray {
			public int doctor_id = 0;// 用户id
			public String full_name = "";// 昵称
			public String head_portrait = "";// 头像
			public int case_no = 0;// 案例数
			public int case_id = 0;// 案例id
			public String title = "";// 案例标题
			public String pic_pro = "";// 手术前图片
			public String pic_aft = "";// 手术后图片
			public String add_time = "";// 添加时间
			public String category = "";// 分类名称
			public int id = 0;
			public int is_concern = 0;// 是否关注

		}
	}
}
