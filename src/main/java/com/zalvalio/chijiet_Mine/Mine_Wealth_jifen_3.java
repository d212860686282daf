/*
 * Shows a paged list of point records, filling and refreshing it from the server's get_my_point
 * endpoint with type 2. bindData creates a V1Adapter and attaches it to the list view, and both
 * pull-to-refresh and load-more call toggleTopicInfo. toggleTopicInfo posts the current page
 * request. On success it parses the JSON envelope root, then parses its info string into
 * info_StrArray rows and appends them. The list view keeps the paging state (page size, page
 * index, refresh flag) that both paths share.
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

public class Mine_Wealth_jifen_3 extends BaseFragment {

	@Override
	public void _OnRefresh() {}
	
	@Override
	public int _InLayoutId() {
		return R.layout.mine_wealth_jifen2;
	}
	
	@Override
	public void _OnInit(View view) {
		bindData();
	}
	
	@Override
	public void _OnResume() {
		
	}

	private void bindData(){
		final V1Adapter<root.info_StrArray> data = new V1Adapter<>(currContext, R.layout.mine_wealth_jifen_2_item);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {}
			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
				// Rows get no per-field code here; viewBinding copies the src object into the row
				// view.
				data.viewBinding.set(view.convertView, src);
			}
		});
		
		final MyListViewV1 v1 = (MyListViewV1)__.get(R.id.mylistview);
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
		// Starts the first refresh straight away, which goes through onRefresh into the first
		// request.
		v1.setDoRefreshing();
	}
	
	//获取积分记录列表
		public void toggleTopicInfo(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1){
			HttpParams params = new HttpParams();
			params.put("pageSize", v1.getPageSize());
			params.put("pageIndex", v1.getPageIndex());
			params.put("user_name",User_Common.getVerify(currContext).user_name);
			params.put("password",User_Common.getVerify(currContext).password);
			params.put("type", 2);
			new Connect(currContext).post(CommonUtily.url+"/SER/get_my_point", params, new Connect.HttpListener() {

				@Override
				public void progress(int bytesWritten, int totalSize) {
				}

				@Override
				public void success(String result) {
					root s=new root();
					// The adapter is cleared only on refresh, so load-more appends to the rows
					// already shown.
					if (v1.isRefresh()) data.clear();
					JsonHelper.JSON(s, result);
					List<root.info_StrArray> list=new ArrayList<root.info_StrArray>();
					JsonHelper.JSON(list, root.info_StrArray.class, s.info);
					// A full page means more may exist. With a page size of 10, 10 rows enable the
					// next page and 7 rows end paging.
					v1.nextPage((list.size()>=v1.getPageSize()));
					if(list.size()>0){
						data.add(list);
						data.notifyDataSetChanged();
					}
				}
				@Override
				public void fail(int statusCode, String result) {}

				@Override
				public void finish() {
					// The list's loading state ends here; success and fail do no cleanup of their
					// own.
					v1.setDone();
					if (!NetworkHelper.isNetworkConnected(currContext)) {
						showToast("请检查网络是否连接!");
					}
				}
			});
		}
		
	public static class root{
		public int total=0;
		/**
		 * Holds the row array as a raw JSON string, which is parsed a second time into
		 * info_StrArray objects.
		 */
		public String info="";
		public static class info_StrArray{
			public String date;
			public String point_mode;
			public String detail="";
			public String remarks="";
		}
	}
	public static class Info{
		
	}
}
