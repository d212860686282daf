/*
 * Lists the user's point records of type 1 from get_my_point in a paged pull-to-refresh list.
 * bindData wires the adapter and list once, after which pull-down and load-more both run
 * toggleTopicInfo. Each reply is parsed into root, and root.info is then parsed into rows. A
 * refresh clears the adapter before the rows are appended, and load-more only appends.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Points earnings list (收益记录); sends type 1 to get_my_point (支出记录 sends 2).
 */
public class Mine_Wealth_jifen_2 extends BaseFragment {

	/**
	 * Outer reply shape; info holds the record rows as a string parsed in a second pass, and its
	 * "" default keeps it non-null.
	 */
	public static class root {
		public int total=0;
		public String info = "";
		/**
		 * One point record, bound onto a mine_wealth_jifen_2_item row; detail and remarks default
		 * to "".
		 */
		public static class info_StrArray
		{
			public String date;
			public String detail = "";
			public String remarks = "";
			public String point_mode;
		
		}
	}
	
	public static class Info {
		
		
		
	}
	
	@Override
	public void _OnInit(View view) {
		bindData();
		
	}

	@Override
	public void _OnResume() {
		
	}
	@Override
	public void _OnRefresh() {

	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_wealth_jifen2;
	}
	
	
	private void bindData() {
		
		// Final so the anonymous listeners below can reach it.
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(
				this.currContext, R.layout.mine_wealth_jifen_2_item);
		
		//绑定点击事件
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder holder, root.info_StrArray item, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder holder, root.info_StrArray src, int position) {
				// Binds the whole record onto the recycled row view through viewBinding.
				data.viewBinding.set(holder.convertView, src);
			}

		});
		
		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistview);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				toggleTopicInfo(data, v1);
			}

			@Override
			public void onLoadMore() {
				toggleTopicInfo(data, v1);
			}
		});
		// Called after the listener is attached, so the first load goes through toggleTopicInfo.
		v1.setDoRefreshing();
	}
	/**
	 * Sends the page position, the stored credentials and type 1, then merges the reply into data;
	 * refresh and load-more differ only in what v1.isRefresh() returns.
	 */
	public void toggleTopicInfo( final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {

		HttpParams params = new HttpParams();
		params.put("pageSize",v1.getPageSize());
		params.put("pageIndex",v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("type", 1);
		new Connect(currContext).post(CommonUtily.url+"/SER/get_my_point", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				
				root s = new root();
				// Cleared only on refresh and before parsing, so a refresh replaces the rows and
				// load-more appends to them.
				if (v1.isRefresh()) data.clear();
								
				JsonHelper.JSON(s, json);
				
				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				
		
				JsonHelper.JSON(list, root.info_StrArray.class,s.info);
				// True only for a full page: with pageSize 10, a reply of 10 rows passes true and
				// a reply of 8 passes false.
				v1.nextPage(list.size() >= v1.getPageSize());
				
				// An empty page leaves the adapter and its rows untouched.
				if (list.size()>0) {
					
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void fail(int code, String message) {
				
			}

			@Override
			public void finish() {
				v1.setDone();
				
				// The toast depends on connectivity at finish time, not on this request's outcome.
				if (!NetworkHelper.isNetworkConnected(currContext)){
					showToast("请检查网络是否连接!");
				}
			}
		});
	}
}
