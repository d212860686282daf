/*
 * Lists the user's coupons for state 3 from get_my_coupon in a paged pull-to-refresh list, as the
 * first page of the coupon pager. bindData wires the adapter and list once, after which refresh
 * and load-more both run toggleTopicInfo. Each reply is parsed into root, and root.info is then
 * parsed into rows. The rows are appended after a refresh has cleared the old ones, and a page
 * with no rows sets the empty_yhq empty view.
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

public class Mine_Wealth_YouHui_1 extends BaseFragment {

	/**
	 * Outer reply shape; info holds the coupon rows as a string parsed in a second pass, and its
	 * "" default keeps it non-null.
	 */
	public static class root {
		public int total;
		public String info = "";
		/**
		 * One coupon, bound by the adapter onto the mine_wealth_youhui_1_item row.
		 */
		public static class info_StrArray
		{
			public String price;
			public String no;
			public String deadline;
			public String coupon_content;
			public int row_number;
			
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
		return R.layout.mine_wealth_youhui_1;
	}
	
	
	private void bindData() {
		
		// Final so the anonymous listeners below can reach it.
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(
				this.currContext, R.layout.mine_wealth_youhui_1_item);
		
		//绑定点击事件
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder holder, root.info_StrArray item, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder holder, root.info_StrArray src, int position) {
				// Binds the whole coupon onto the recycled row view through viewBinding.
				data.viewBinding.set(holder.convertView, src);
			}

		});
		
		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewYouHui);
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
	 * Builds the request from the list's page position, the stored credentials and state 3; the
	 * other two coupon fragments send 2 and 1 to the same endpoint.
	 */
	public void toggleTopicInfo( final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {

		HttpParams params = new HttpParams();
		params.put("pageSize",v1.getPageSize());
		params.put("pageIndex",v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("state", 3);
		
		new Connect(currContext).post(CommonUtily.url+"/SER/get_my_coupon", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				
				root s = new root();
				// Cleared only on refresh and before parsing, so load-more keeps the earlier rows.
				if (v1.isRefresh()) data.clear();
								
				JsonHelper.JSON(s, json);
				
				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				
		
				JsonHelper.JSON(list, root.info_StrArray.class,s.info);
				// With pageSize 10, a reply of 10 rows passes true and a reply of 4 passes false.
				v1.nextPage(list.size() >= v1.getPageSize());
				
				if (list.size()>0) {
					
					data.add(list);
					data.notifyDataSetChanged();
				}
				
				else{
					// Set for any empty page, including a load-more past the last row while
					// earlier rows are still in the adapter.
					v1.setEmptyView(R.layout.empty_yhq);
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
				
				// The check runs at finish, whatever the request's outcome.
				if (!NetworkHelper.isNetworkConnected(currContext)){
					showToast("请检查网络是否连接!");
				}
			}
		});
	}
}
