/*
 * Shows one goods activity: it reads the activity id and a title from the Intent extras, then
 * fills a picture list and a refreshable goods grid from a single GET request. Both adapters are
 * filled by the callback in get_good_activity, so the picture adapter lives in the field
 * data_list, and _OnInit creates it before the grid's first refresh starts. The response is parsed
 * in layers: root.info is itself a JSON string parsed into info_StrModel, whose two fields are
 * JSON array strings parsed into lists. On failure an error layout offers a retry that rebuilds
 * the grid.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.View.MyGridViewV1;
import Fast.View.MyListView;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class Home_Goods extends BaseActivity {
	// 商品活动的Id
	int state;

	V1Adapter<Home_Goods.root.info_StrModel.activity_pic_StrArray> data_list;
	/**
	 * Replaced with a fresh list on each successful response, so it holds only the pictures from
	 * the most recent one.
	 */
	List<Home_Goods.root.info_StrModel.activity_pic_StrArray> list2;

	@Override
	protected void _OnResume() {
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 顶部活动数据
	public static class root {
		/**
		 * Outer response shape; info is not an object but a string holding more JSON, parsed a
		 * second time into info_StrModel.
		 */
		public int total = 0;

		public String info = "";

		/**
		 * Each field holds a JSON array as a string, parsed into activity_pic_StrArray or
		 * activity_good_StrArray lists.
		 */
		public static class info_StrModel {
			public String activity_pic = "";

			public String activity_good = "";

			public static class activity_pic_StrArray {
				public String url = "";

				public String pic = "";
			}

			public static class activity_good_StrArray {
				public int good_id = 0;

				public String good_name = "";

				public String category_name = "";

				public String good_pic = "";

				public float market_value = 0;

				public float app_value = 0;

				public int sale_no = 0;
			}
		}
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.shopping_gride3);
		// 加载页面 -- 数据加载中...
		showLoadingLayout();

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		state = bundle.getInt("商品活动id");
		String goods_name = bundle.getString("goods_name");
		__.setText(R.id.title, goods_name);
		// 顶部 - 返回
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bind_List_Data();// 绑定List上的数据
		bind_Grid_Data();// 绑定gride数据
	}

	private void bind_Grid_Data() {
		// Local adapter captured by the listener and passed to get_good_activity on every refresh.
		final V1Adapter<root.info_StrModel.activity_good_StrArray> data = new V1Adapter<>(currContext, R.layout.shopping_gride3_item);

		data.imageHelper.setDefaultImageResId(R.drawable.default_img);
		data.imageHelper.setImageSize(800, 600);

		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.activity_good_StrArray>() {
			@Override
			public void Item_Click(ViewHolder v, root.info_StrModel.activity_good_StrArray src, int position) {
				Intent intent = new Intent(currContext, Mine_Goods_Xiangqing.class);

				Bundle bundle = new Bundle();
				// The detail screen receives only the goods id, under the key goods_id.
				bundle.putInt("goods_id", src.good_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder v, root.info_StrModel.activity_good_StrArray src, int position) {
				data.viewBinding.set(v.convertView, src);
				// The label puts the category in brackets before the name, e.g. category "A" and
				// name "B" give "【A】B".
				v.setText("name", "【" + src.category_name + "】" + src.good_name);
				// 图片
				data.imageHelper.displayImage((ImageView) v.get(R.id.iamgeid), CommonUtily.url + "/" + src.good_pic);
			}
		});
		final MyGridViewV1 v1 = (MyGridViewV1) __.get(R.id.myGridViewV1shopping);
		v1.addHeaderView(__.get(R.id.head_gride_id));
		// The grid runs in OnlyRefresh mode; both callbacks send the same request with no page
		// parameter, and only isRefresh() in the handler tells them apart.
		v1.setDoMode(MyRefreshLayout.Mode.OnlyRefresh);
		v1.setAdapter(data);

		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				get_good_activity(data, v1);
			}

			@Override
			public void onLoadMore() {
				get_good_activity(data, v1);
			}
		});
		// Starts the first refresh, which is what first loads data into the screen.
		v1.setDoRefreshing();
	}

	public void bind_List_Data() {
		// Kept in a field rather than a local because the response callback in get_good_activity
		// clears and refills it.
		data_list = new V1Adapter<>(currContext, R.layout.shopping_gride_iamge_item);
		MyListView list = (MyListView) __.get(R.id.myListViewshopping);
		// 设置图片大小
		data_list.imageHelper.setImageSize(800, 600);
		data_list.imageHelper.setDefaultImageResId(R.drawable.default_img);
		data_list.bindTo(list);
		data_list.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.activity_pic_StrArray>() {
			@Override
			public void Item_Click(ViewHolder v, root.info_StrModel.activity_pic_StrArray src, int position) {
			}

			@Override
			public void Item_View(ViewHolder v, root.info_StrModel.activity_pic_StrArray src, int position) {
				// 图片
				data_list.imageHelper.displayImage((ImageView) v.get(R.id.iamgeid), CommonUtily.url + "/" + src.pic);
			}
		});
	}

	public void get_good_activity(final V1Adapter<root.info_StrModel.activity_good_StrArray> data, final MyGridViewV1 v1) {

		// With state 5 the request goes to CommonUtily.url + "/SER/get_aactivity?activity_id=5".
		new Connect(currContext).get(CommonUtily.url + "/SER/get_aactivity?activity_id=" + state, new Connect.HttpListener() {
			@Override
			public void success(String text) {
				Home_Goods.root model = new Home_Goods.root();
				JsonHelper.JSON(model, text);
				// A refresh empties both adapters before filling them; otherwise goods are
				// appended to those already shown.
				if (v1.isRefresh()) {
					data_list.clear();
					data.clear();
				}
				Home_Goods.root.info_StrModel info = new Home_Goods.root.info_StrModel();
				JsonHelper.JSON(info, model.info);
				List<root.info_StrModel.activity_good_StrArray> list = new ArrayList<>();
				JsonHelper.JSON(list, Home_Goods.root.info_StrModel.activity_good_StrArray.class, info.activity_good);
				// More pages are allowed only when a full page came back, e.g. page size 10 with
				// 10 goods gives true, 7 goods gives false.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
				}
				list2 = new ArrayList<>();
				JsonHelper.JSON(list2, Home_Goods.root.info_StrModel.activity_pic_StrArray.class, info.activity_pic);
				// The picture list is cleared and refilled on every response, refresh or not, so
				// it always shows the latest pictures.
				data_list.clear();
				data_list.add(list2);
				data_list.notifyDataSetChanged();
			}

			@Override
			public void progress(int progress, int all) {
			}

			@Override
			public void finish() {
				// Ends the grid's refreshing state and hides the loading layout.
				v1.setDone();
				hideLoadingLayout();

			}

			@Override
			public void fail(int error, String msg) {
				// 设置错误布局监听
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						// 隐藏错误布局 -- 服务器没有连接
						hideErrorLayout();
						showLoadingLayout();
						// Retry rebuilds the grid through bind_Grid_Data, which creates a new
						// adapter and starts a new refresh.
						bind_Grid_Data();
					}
				});
			}
		});
	}
}
