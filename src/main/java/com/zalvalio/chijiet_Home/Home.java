/*
 * Builds the home screen: a banner, a featured activity, a cart counter, shortcut buttons that
 * open other screens, and a tabbed pager of case lists. _OnInit sets up the tab indicator, then
 * starts three requests: case categories, cart total and index info. The categories response fills
 * pageViews and the indicator tabs, and only then is the pager built over them. The index-info
 * response fills the banner and stores the first activity's id and name in state and goods_name,
 * which the activity-details button later sends. _OnResume and _OnRefresh both re-show the stored
 * city name and re-request the cart total.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyBannerView;
import Fast.View.MyScrollableLayout;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ChiJie.Chijie_Service;
import com.zalvalio.chijiet_ChiJie.City_LocationActivity;
import com.zalvalio.chijiet_Shoping.Shopping_Goods;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctors;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

public class Home extends BaseFragment {

	private MyViewPager vpager;
	private MyFragmentPagerAdapter adapter;
	MyScrollableLayout layout;
	/**
	 * Pages of the pager, in the same order as the indicator tabs, so a pager position also picks
	 * the matching fragment for the scrollable layout.
	 */
	ArrayList<BaseFragment> pageViews;
	MyTextFlowIndicator indic;
	/**
	 * Name and id of the first running activity, set by getAdv; until its response arrives, or if
	 * it lists no activities, they stay null and 0.
	 */
	String goods_name;
	int state;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void _OnInit(View view) {

		// init must run first because the categories success handler calls indic.clearTabs and
		// pageViews.add, which would hit null fields otherwise.
		init();
		get_case_category();
		Card_total();
		// 购物车
		__.get(R.id.Right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user with no stored user name gets a login prompt instead of the cart; the
				// left button only closes the prompt, and the right one closes it and opens the
				// login screen.
				if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
					final MakeSureDialog dialog = new MakeSureDialog(currContext);
					dialog.show();
					dialog.setTitleVisiable(View.GONE);
					dialog.setHeaderText("您还未登陆，请先登录");
					dialog.setOnLeftBtnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnRightBtnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(currContext, LoginActivity.class));
						}
					});

				} else {
					startActivity(new Intent(currContext, Shopping_Cart.class));
				}
			}
		});
		// 搜索
		__.get(R.id.Sousuo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, SouSuo.class);
				intent.putExtra("sousuo", 1);
				startActivity(intent);
			}
		});
		banner();
		// 跳转至项目
		__.get("项目").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Chijie_Service.class);
				
				Bundle bundle =new Bundle();
				// Category ids of 0, plus the all-items label, open the service list without any
				// category filter.
				bundle.putInt("item_id", 0);
				bundle.putInt("first_category",0);
				bundle.putString("item_name", "全部项目");			
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		});
		// 跳转至商品
		__.get("商品").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Shopping_Goods.class);
				Bundle bundle =new Bundle();
				bundle.putInt("goods_id",0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 跳转至医生
		__.get("医生").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Zixun_Doctors.class);
				startActivity(intent);
			}
		});
		// 跳转至百科
		__.get("百科").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Home_Baike.class);
				startActivity(intent);
			}
		});
		// 跳转至活动详情
		__.get("活动详情").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Home_Goods.class);
				Bundle bundle =new Bundle();
				// Sends whatever getAdv last stored, so a tap before the index response arrives
				// passes id 0 and a null name.
				bundle.putInt("商品活动id", state);
				bundle.putString("goods_name", goods_name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});		
		// 跳转至儿牙学校
		__.get("儿牙学校").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Home_School.class);
				startActivity(intent);
			}
		});
		// 跳转至每日一贴
		__.get("每日一贴").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Home_Tiezi.class);
				startActivity(intent);
			}
		});
		// 跳转至城市选择
		__.get(R.id.Left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, City_LocationActivity.class);
				startActivity(intent);
			}
		});

	}

	// 广告条
	private MyBannerView bannerView;
	/**
	 * Styles the banner and then calls getAdv; bannerView has to be assigned first because the
	 * getAdv success handler adds images to it.
	 */
	public void banner() {
		bannerView = (MyBannerView) __.get(R.id.banner3);

		// Images are requested at 800 by 600 and centre-cropped to fill the banner.
		bannerView.imageHelper.setImageSize(800, 600);
		bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bannerView.setCircleActiveColor("#E3C153");// 被选中的颜色.
		bannerView.setCircleInActiveColor("#f3f3f3");// 未被选中的颜色
		bannerView.setCircleSeparationDp(15);// 小圆点的圆心间距.
		bannerView.setCircleSizeDp(3);// 小圆点的直径

		// Both banner callbacks are empty, so tapping or switching a banner image does nothing.
		bannerView.setBannerListener(new MyBannerView.MyBannerListener() {

			@Override
			public void Item_Switch(View view, int position) {}

			@Override
			public void Item_Click(View view, int position) {}

		});
		getAdv();
	}

	// 轮播图和限时活动
	public void getAdv() {
		// The response is nested JSON: the top-level info string is parsed again into
		// info_StrModel, and its advertlist and activityList strings are each parsed as arrays.
		new Connect(currContext).get(CommonUtily.url + "/SER/get_indexInfo", new Connect.HttpListener() {

			@Override
			public void success(String json) {
				root models = new root();
				JsonHelper.JSON(models, json);

				// 轮播图
				root.info_StrModel model2 = new root.info_StrModel();
				JsonHelper.JSON(model2, models.info);
				List<root.info_StrModel.advertlist_StrArray> advertlist = new ArrayList<root.info_StrModel.advertlist_StrArray>();
				JsonHelper.JSON(advertlist, root.info_StrModel.advertlist_StrArray.class, model2.advertlist);
				int j = advertlist.size();
				for (int i = 0; i < j; i++) {
					// Each pic path is appended to CommonUtily.url as is, with no separator added.
					bannerView.addImageUrl(CommonUtily.url + advertlist.get(i).pic);// 添加图片.
				}
				// Called once after every URL has been added, so the banner redraws a single time.
				bannerView.notifyDataSetChanged();// 通知更新数据UI.

				List<root.info_StrModel.activityList_StrArray> advertlist2 = new ArrayList<root.info_StrModel.activityList_StrArray>();
				JsonHelper.JSON(advertlist2, root.info_StrModel.activityList_StrArray.class, model2.activityList);

				// Only the first activity is shown; with none running, nothing is.
				if (advertlist2.size() > 0) {
					// Unlike banner images, the cover path is joined to the base URL with a slash.
					_imageHelper.displayImage((ImageView) __.get(R.id.pic), CommonUtily.url + "/" + advertlist2.get(0).cover);

					state = advertlist2.get(0).id;
					goods_name = advertlist2.get(0).name;
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int statusCode, String json) {

			}
		});
	}

	// 获取购物车商品总数
	public void Card_total() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {

			@Override
			public void success(String json) {
				Modle modle = new Modle();
				JsonHelper.JSON(modle, json);
				__.setText(R.id.card, modle.total + "");
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String json) {

			}
		});
	}

	/**
	 * Binds the scrollable layout and creates the page list; the indicator gets 80dp tabs with a
	 * cursor of the same width along the bottom edge.
	 */
	private void init() {
		layout = (MyScrollableLayout) __.get(R.id.scrollableLayout1);
		pageViews = new ArrayList<BaseFragment>();
		indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator);
		indic.setScrollWitdhDP(80);
		indic.setCursorWidthDP(80);
		indic.setCursorColor("#FF5000");
		indic.setTextColor("#333333", "#FF5000");
		indic.setTextSize(14);
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
	}

	/**
	 * Posts with no parameters. On success the tabs are cleared, the case-sharing page with
	 * category id 0 is always added first, and then one page is added per returned category. For
	 * example, categories 5 and 7 give pages with ids 0, 5 and 7 and three tabs.
	 */
	private void get_case_category() {
		HttpParams params = new HttpParams();
		new Connect(currContext).post(CommonUtily.url + "/SER/get_case_category", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Home_ models = new Home_();
				JsonHelper.JSON(models, result);
				List<Home_.info_StrArray> list = new ArrayList<Home_.info_StrArray>();
				JsonHelper.JSON(list, Home_.info_StrArray.class, models.info);

				indic.clearTabs();

				pageViews.add(new HomeBaseFrament(0));
				indic.addTab("案例分享");

				// An empty category list leaves only the leading case-sharing page.
				if (list.size() == 0 || list == null) {
				} else {
					for (int i = 0, a = list.size(); i < a; i++) {
						pageViews.add(new HomeBaseFrament(list.get(i).item_category_id));
						indic.addTab(list.get(i).category);
					}
				}
				// Re-layout after the tabs change, then build the pager over the finished page
				// list.
				indic.requestLayout();
				viewPager();// 下面的ViewPager
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				// The loading layout is hidden in finish, not in success.
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode, String result) {}

		});

	}

	/**
	 * Wraps pageViews in a pager adapter. When a page is selected, its fragment becomes the
	 * scrollable layout's current container, so vertical scrolling follows the visible list.
	 */
	private void viewPager() {
		vpager = (MyViewPager) __.get(R.id.myViewPager);

		adapter = new MyFragmentPagerAdapter(this, pageViews);// pageViews
		vpager.setAdapter(adapter);
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				layout.getHelper().setCurrentScrollableContainer(pageViews.get(position));

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Swiping between pages is turned off; page changes come through the indicator bound on
		// the next line.
		vpager.setSliderEnabled(false);
		vpager.setFlowIndicator(indic);

		// get(0) always exists, because the categories handler adds the leading page before
		// calling this method.
		layout.getHelper().setCurrentScrollableContainer(pageViews.get(0));
		layout.setOnScrollListener(new MyScrollableLayout.OnScrollListener() {

			@Override
			public void onScroll(int currentY, int maxY) {

				// Logs only; scroll position has no other effect here.
				Log.d("xxx", String.format("int currentY %d, int maxY %d", currentY, maxY));
			}
		});
	}

	@Override
	public void _OnResume() {
		// Refreshes the city label each time the fragment resumes, so a city chosen on the
		// location screen shows up on return.
		__.setText("城市", User_Common.getcity(currContext).city_name);
		Card_total();
	}

	/*
	 * 下拉刷新触发事件
	 */
	@Override
	public void _OnRefresh() {
		__.setText("城市", User_Common.getcity(currContext).city_name);
		Card_total();
	}

	@Override
	public int _InLayoutId() {
		return R.layout.chijie_home;
	}

	// 案例分享
	public static class Home_ {

		public int total = 0;// 无用
		public String info = "";

		public static class info_StrArray {
			public int item_category_id = 0;// 分类Id
			public String category = "";// 分类名
		}
	}

	// 广告条
	public static class root {
		public int state = 0;
		public String info = "";

		public static class info_StrModel {
			public String advertlist = "";
			public String activity_item = "";
			public String activityList = "";

			public static class advertlist_StrArray {
				public int id = 0;
				public String pic = "";
			}

			public static class activity_item_StrArray {
				public int id = 0;
				public String name = "";
				public String pic = "";
				public String begin_time = "";
				public String end_time = "";
				public String cover = "";

				public static class pic_StrArray {
					public String url = "";
					public String pic = "";
				}
			}

			public static class activityList_StrArray {
				public int id = 0;
				public String name = "";
				public String pic = "";
				public String begin_time = "";
				public String end_time = "";
				public String cover = "";

				public static class pic_StrArray {
					public String url = "";
					public String pic = "";
				}
			}

		}
	}

	/**
	 * Cart-count response; only total is read.
	 */
	public static class Modle {
		public int total = 0;
		public int state = 0;
		public String info = "";
	}
}
