/*
 * Shows a school home screen: a banner carousel above a refreshable news list whose header views
 * include a grid of category tags. getAdv and bindList_Date both post the stored user name and
 * password to the same endpoint; getAdv uses the advList part of the reply, and bindList_Date uses
 * special_typeList and teethschool_newsList. Replies are parsed in layers: root.info is a JSON
 * string for info_StrModel, whose fields are JSON array strings. The tag grid gets an extra
 * trailing entry that opens the category screen, other tags open the item screen with their id and
 * name, and a news item opens Home_WebView with its URL and title.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyBannerView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Home_School extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in banner() before it calls getAdv, whose success callback adds images to it.
	 */
	private MyBannerView bannerView;

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.home_school);
		// 加载页面 -- 数据加载中...
		showLoadingLayout();

		__.setText(R.id.title, "儿牙学校");
		// 顶部 - 返回
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		banner();// 轮播图
		bindList();// 加载精选内容
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	public void banner() {
		bannerView = (MyBannerView) __.get(R.id.banner3);
		// 设置图片大小
		bannerView.imageHelper.setImageSize(800, 600);
		bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Indicator dots use the active colour for the current image and the inactive colour for
		// the rest; they are 3dp in size and 15dp apart.
		bannerView.setCircleActiveColor("#E3C153");
		bannerView.setCircleInActiveColor("#f3f3f3");
		bannerView.setCircleSeparationDp(15);
		bannerView.setCircleSizeDp(3);
		// 设置数据监听
		bannerView.setBannerListener(new MyBannerView.MyBannerListener() {
			@Override
			public void Item_Click(View imageView, int position) {

			}

			@Override
			public void Item_Switch(View imageView, int position) {

			}
		});

		getAdv();
	}

	public void getAdv() {
		HttpParams params = new HttpParams();
		// Credentials come from User_Common.getVerify and are sent as the user_name and password
		// form parameters.
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/getteethschoolHomeInfo", params, new Connect.HttpListener() {
			@Override
			public void success(String text) {
				root m = new root();
				JsonHelper.JSON(m, text);
				root.info_StrModel info_model = new root.info_StrModel();
				JsonHelper.JSON(info_model, m.info);

				List<root.info_StrModel.advList_StrArray> list = new ArrayList<>();
				JsonHelper.JSON(list, root.info_StrModel.advList_StrArray.class, info_model.advList);
				// Each pic is appended to the base URL with no separator added, unlike the news
				// pictures, which insert "/".
				for (int i = 0; i < list.size(); i++) {
					// 按服务器返回的图片地址添加轮播图片
					bannerView.addImageUrl(CommonUtily.url + list.get(i).pic);
				}
				// 通知轮播图数据变化了
				bannerView.notifyDataSetChanged();
			}

			@Override
			public void progress(int progress, int all) {
			}

			@Override
			public void finish() {

			}

			// Banner failures are ignored: no error layout is shown and the banner keeps no
			// images.
			@Override
			public void fail(int error, String msg) {

			}
		});
	}

	private void bindList() {
		final V1Adapter<root.info_StrModel.teethschool_newsList_StrArray> data = new V1Adapter<>(currContext, R.layout.home_school_item);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.teethschool_newsList_StrArray>() {
			@Override
			public void Item_Click(ViewHolder v, root.info_StrModel.teethschool_newsList_StrArray src, int position) {
				Intent intent = new Intent(currContext, Home_WebView.class);
				Bundle bundle = new Bundle();
				// Home_WebView receives the news URL under the key "网址" and the title under
				// "title".
				bundle.putString("网址", src.news_url);
				bundle.putString("title", src.news_title);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder v, root.info_StrModel.teethschool_newsList_StrArray src, int position) {
				// viewBinding fills the row's views from src's fields; the picture is loaded
				// separately from base URL + "/" + news_picture.
				data.viewBinding.set(v.convertView, src);
				// 图片
				data.imageHelper.displayImage((ImageView) v.get(R.id.image), CommonUtily.url + "/" + src.news_picture);
			}
		});

		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewHome_SchoolId);
		// Four header views are stacked above the news rows in this order: school head, view1, tag
		// grid, view2.
		v1.addHeaderView(__.get(R.id.home_school_head)); // 顶部
		v1.addHeaderView(__.get(R.id.view1));
		v1.addHeaderView(__.get(R.id.type_gridview));
		v1.addHeaderView(__.get(R.id.view2));
		// As with a goods grid, refresh and load-more send the same request; only isRefresh() in
		// the handler separates them.
		v1.setDoMode(MyRefreshLayout.Mode.OnlyRefresh);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				bindList_Date(data, v1);
			}

			@Override
			public void onLoadMore() {
				bindList_Date(data, v1);
			}
		});
		v1.setDoRefreshing();
	}

	public void bindList_Date(final V1Adapter<root.info_StrModel.teethschool_newsList_StrArray> data, final MyListViewV1 v1) {

		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/getteethschoolHomeInfo", params, new Connect.HttpListener() {
			@Override
			public void success(String text) {
				root m = new root();
				JsonHelper.JSON(m, text);
				// A refresh empties the news adapter; otherwise new rows are appended.
				if (v1.isRefresh()) {
					data.clear();
				}
				root.info_StrModel info_model = new root.info_StrModel();
				JsonHelper.JSON(info_model, m.info);


				// 类型
				List<root.info_StrModel.special_typeList_StrArray> typelist = new ArrayList<>();
				JsonHelper.JSON(typelist, root.info_StrModel.special_typeList_StrArray.class, info_model.special_typeList);
				// A synthetic tag named "所有标签" with type_id 0 is appended after the server's tags,
				// so the last position is always this entry.
				root.info_StrModel.special_typeList_StrArray type = new root.info_StrModel.special_typeList_StrArray();
				type.setType_name("所有标签");
				typelist.add(type);
				// The tag grid gets a new adapter on every successful response.
				item_band_type(typelist);

				// 下面精华推荐
				List<root.info_StrModel.teethschool_newsList_StrArray> list = new ArrayList<>();
				JsonHelper.JSON(list, root.info_StrModel.teethschool_newsList_StrArray.class, info_model.teethschool_newsList);
				// More pages are allowed only when the news count reaches the page size, e.g. 10
				// of 10 gives true.
				v1.nextPage(list.size() >= v1.getPageSize());

				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
				}

			}

			@Override
			public void progress(int progress, int all) {
			}

			@Override
			public void finish() {
				// Ends the list's refreshing state and hides the loading layout.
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
						// Retry calls bindList, which creates a new adapter and starts a new
						// refresh.
						bindList();
					}
				});
			}
		});
	}

	/**
	 * Builds a new adapter over the given list and binds it to the tag grid; the click and view
	 * callbacks compare positions against list.size() to find the synthetic last entry.
	 */
	public void item_band_type(final List<root.info_StrModel.special_typeList_StrArray> list) {
		final V1Adapter<root.info_StrModel.special_typeList_StrArray> data = new V1Adapter<>(currContext, R.layout.home_school_head2);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.special_typeList_StrArray>() {
			@Override
			public void Item_Click(ViewHolder v, root.info_StrModel.special_typeList_StrArray src, int position) {
				// With 4 server tags plus the synthetic one, size is 5: position 4 opens
				// Home_scholl_category, and positions 0 to 3 open Home_School_itme with type_id
				// and type_name.
				if (position + 1 == list.size()) {
					Intent intent = new Intent(currContext, Home_scholl_category.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(currContext, Home_School_itme.class);
					intent.putExtra("type_id", src.type_id);
					intent.putExtra("type_name", src.type_name);
					startActivity(intent);
				}
			}

			@Override
			public void Item_View(ViewHolder v, root.info_StrModel.special_typeList_StrArray src, int position) {
				data.viewBinding.set(v.convertView, src);
				Log.d("xxx", "list.size()==" + list.size());
				// Only the synthetic last entry gets the suoyoubq icon; other tags keep what
				// viewBinding set.
				if ((position + 1) == list.size()) {
					v.getImage(R.id.icon_img).setImageResource(R.drawable.suoyoubq);

				}
			}
		});
		// Items are added before the adapter is bound to the grid view.
		data.add(list);
		data.bindTo(__.get(R.id.type_gridview));

	}

	/**
	 * Response shape for getteethschoolHomeInfo; info is a JSON string parsed again into
	 * info_StrModel.
	 */
	public static class root {
		public int state = 0;

		public String info = "";

		public static class info_StrModel {
			public String advList = "";

			public String special_typeList = "";

			public String teethschool_newsList = "";

			public static class advList_StrArray {
				public String url = "";

				public String pic = "";
			}

			public static class special_typeList_StrArray {
				public int type_id = 0;

				public String type_name = "";

				/**
				 * Used to name the synthetic tag appended in bindList_Date.
				 */
				public void setType_name(String type_name) {
					this.type_name = type_name;
				}
			}

			public static class teethschool_newsList_StrArray {
				public int news_id = 0;

				public String news_title = "";

				public String news_picture = "";

				public String news_release_time = "";

				public String news_url = "";
			}
		}
	}

}
