/*
 * Lists the user's appointments in a paged pull-to-refresh list backed by the
 * get_my_appointmentList GET endpoint. bindData wires a V1Adapter whose rows show a shortened
 * apply date and a status label. Tapping a row opens Mine_YuYue_Xiangqing with that row's id and
 * state. Refresh and load-more both run toggleTopicInfo. It builds the query from the list view's
 * page size and index plus the stored login. The response's info string is parsed into rows and
 * appended, or the adapter is cleared first when refreshing.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class Mine_YuYue extends BaseActivity {

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_yuyue);
		__.setText(R.id.title, "我的预约");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bindData();
	}
	
	

	@Override
	protected void _OnResume() {

	}
	
	
	private void bindData(){
		final V1Adapter<root.info_StrArray> data = new V1Adapter<>(currContext, R.layout.mine_yuyue_item);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {
				// The detail screen reads these two extras and uses -1 when either is missing.
				final Intent intent=new Intent(currContext,Mine_YuYue_Xiangqing.class);
				intent.putExtra("state", src.state);
				intent.putExtra("id", src.id);
				startActivity(intent);				
			}
			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
				data.viewBinding.set(view.convertView, src);
				// Keeps the first 10 characters, so a value like "yyyy-MM-dd HH:mm" shows as
				// "yyyy-MM-dd". apply_time must be at least 10 characters long, or substring
				// throws StringIndexOutOfBoundsException.
				String time = src.apply_time.substring(0,10);
				view.setText(R.id.apply_time,time);
				//1未同意 2同意 其余审核中
				if (src.state == 1) {
					view.setText(R.id.state,"未同意");}
				else if (src.state == 2) {
					view.setText(R.id.state,"同意");}
				else 
					view.setText(R.id.state,"审核中");
			}
			});
		
		final MyListViewV1 v1 = (MyListViewV1)__.get(R.id.mylistViewYuYueId);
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
		v1.setDoRefreshing();
	}
	
	
	
	
	//获取预约列表
		public void toggleTopicInfo(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1){
			// Only the password goes through Uri.encode, so characters such as & or = in it do not
			// split the query string.
			String params = "/SER/get_my_appointmentList?pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex()+"&user_name="+User_Common.getVerify(currContext).user_name+"&password="+Uri.encode(User_Common.getVerify(currContext).password);
			new Connect(currContext).get(CommonUtily.url+params, new Connect.HttpListener() {

				@Override
				public void progress(int bytesWritten, int totalSize) {}

				@Override
				public void success(String result) {
					root s=new root();
					if (v1.isRefresh()) data.clear();
					JsonHelper.JSON(s, result);
					List<root.info_StrArray> list=new ArrayList<root.info_StrArray>();
					JsonHelper.JSON(list, root.info_StrArray.class, s.info);
					// The next page is enabled only when the reply filled a whole page. For
					// example, 10 rows at page size 10 allow load-more, and 3 rows stop it.
					v1.nextPage((list.size()>=v1.getPageSize()));
					if(list.size()>0){
						data.add(list);
						data.notifyDataSetChanged();
					}else{
						// Any reply with no rows, on refresh or on load-more, switches the list to
						// the empty-appointments layout.
						v1.setEmptyView(R.layout.empty_wdyy);
					};
				}
				@Override
				public void fail(int statusCode, String result) {}

				@Override
				public void finish() {
					v1.setDone();
					hideProgressDialog();
					if (!NetworkHelper.isNetworkConnected(currContext)) {
						showToast("请检查网络是否连接!");
					}
				}
			});
		}
		
	public static class root{
		public int total=0;
		public String info="";
/*		id 预约id
		 * apply_time 预约日期*/
		public static class info_StrArray{
			/**
			 * The field names match the JSON keys that JsonHelper fills. state follows the same
			 * 1/2/other meaning used in Item_View.
			 */
			public int row_number = 0;
			public int id = 0;
			public String apply_time ="";
			public String name ="";
			public int state = 0;
		}
	}
	public static class Info{
		
	}
}
