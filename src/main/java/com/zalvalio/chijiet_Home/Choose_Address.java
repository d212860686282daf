/*
 * Lists the user's saved delivery addresses, a page at a time, and returns the tapped address to
 * the caller. The adapter and list view are fields because _OnResume refreshes them again.
 * bindList_Address sets them up, and the refresh and load-more listeners both call
 * bindList_Address_BindData. That method POSTs the credentials with the page size and index, then
 * appends or replaces rows. A tap ends the activity with result code 2 and the address parts as
 * extras.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Address;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Choose_Address extends BaseActivity {
	/**
	 * Assigned in bindList_Address; _OnResume relies on that having run, since it uses this field
	 * and v1 directly.
	 */
	V1Adapter<root.info_StrArray> data;
	MyListViewV1 v1;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.choose_address);
		__.setText(R.id.title, "选择收货地址");
		__.setText(R.id.rightText, "管理");
		
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		__.get(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the address manager; edits made there show up because _OnResume reloads
				// the list on return.
				startActivity(new Intent(currContext, Mine_Address.class));
			}
		});
		
		bindList_Address();
	}

	private void bindList_Address() {
		data = new V1Adapter<root.info_StrArray>(currContext, R.layout.choose_address_item);
		//绑定适配器
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("姓名", src.receive_name);
				resultIntent.putExtra("电话", src.phone);
				// The caller gets one address string built from province, city, area and street,
				// plus the separate "地址id" so it can refer to the record.
				resultIntent.putExtra("地址", src.province_name+src.city_name+src.area_name+src.street);
				resultIntent.putExtra("地址id",src.id);
				// Result code 2 is what the caller must check for in its onActivityResult.
				setResult(2, resultIntent);
				finish(); // 此处一定要调用finish()方法
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
				view.setText("地址", src.province_name+src.city_name+src.area_name+src.street);
				data.viewBinding.set(view.convertView, src);
				// Only is_default equal to 2 shows the default badge; any other value hides it,
				// because recycled views must be reset.
				if(src.is_default==2){
					view.get("默认地址").setVisibility(View.VISIBLE);
				}else{
					view.get("默认地址").setVisibility(View.GONE);
				}
			}
		});
		v1 = (MyListViewV1) __.get(R.id.mylistView);
		v1.setAdapter(data);
		v1.setDoRefreshing();
        // Both directions are on here, so the user can pull to reload page one or scroll down to
        // fetch the next page.
        v1.setDoMode(MyRefreshLayout.Mode.Both);
        v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					bindList_Address_BindData(data, v1);
				}
				@Override
				public void onLoadMore() {
					bindList_Address_BindData(data, v1);
	    }
        });
	}
    
    public void bindList_Address_BindData(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {
		UtilHelper.showProgrssDialog("正在获取");
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		// Paging is done on the server: the list view's current page size and index pick which
		// slice comes back.
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		new Connect(currContext).post(
				CommonUtily.url + "/SER/get_delivery_address", params,
				new Connect.HttpListener() {

					@Override
					public void success(String result) {

						root models = new root();
						JsonHelper.JSON(models, result);
						// A refresh replaces the rows, while load-more keeps them and appends the
						// new page.
						if (v1.isRefresh())
							data.clear();
						List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
						JsonHelper.JSON(list, root.info_StrArray.class, models.info);
						// More pages are assumed only when a full page came back, e.g. a page size
						// of 10 with 10 rows keeps load-more on.
						v1.nextPage(list.size() >= v1.getPageSize());
						if (list.size() > 0) {
							data.add(list);
							data.notifyDataSetChanged();
						}
					}

					@Override
					public void progress(int bytesWritten, int totalSize) {

					}

					@Override
					public void fail(int statusCode, String result) {
					}

					@Override
					public void finish() {

						// Called on every outcome so the list view leaves its loading state even
						// after an error.
						v1.setDone();
						hideProgressDialog();
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}
				});
	}

	@Override
	protected void _OnResume() {
		// Starts a reload each time the screen comes back, so changes made in the address manager
		// appear.
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}
	
    /**
     * Reply wrapper: info holds the address array as JSON text, which is parsed a second time into
     * info_StrArray.
     */
    public static class root {
        public int state = 0;
        public String info = "";

        public static class info_StrArray {
			public int id =0;
			public int user_id =0;
			public String receive_name ="";
			public String phone = "";
			public String postcode ="";
			public String street ="";
			public int is_default =0;
			public String province_code ="";
			public String city_code ="";
			public String area_code ="";
			public String province_name ="";
			public String city_name ="";
			public String area_name ="";
			

        }
    }
}
