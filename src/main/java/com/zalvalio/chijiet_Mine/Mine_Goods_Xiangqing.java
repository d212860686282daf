/*
 * Shows one product's detail screen. The product id comes from the launching intent, and the
 * stored user name and password are sent with every request to the /SER endpoints. Two separate
 * posts to get_good_detail fill the banner and the name, prices, purchase limit, collect icon and
 * page URLs; the second post then builds the four-page pager that the tab indicator drives. The
 * add-to-cart popup reports its minus, plus and confirm buttons back here, where num holds the
 * chosen quantity. The cart badge is refreshed at start, on every resume and after each add.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyBannerView;
import Fast.View.MySwipeLayout;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;
import Fast.View.SwipeLayout.SwipeLayout;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.Shopping_Cart;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;
import com.zalvalio.view.MyPopupwindow_AddShopping_Card;
import com.zalvalio.view.MyPopupwindow_Share;

import java.util.ArrayList;
import java.util.List;

public class Mine_Goods_Xiangqing extends BaseActivity implements
		MyPopupwindow_AddShopping_Card.onPopBtnClickListener {
	/**
	 * Zero until _OnInit reads the "goods_id" extra; the detail, collect and add-to-cart requests
	 * and the review and recommendation pages all use this value.
	 */
	int good_id = 0;// 商品ID
	/**
	 * Filled from good_detail_url in the detail response and handed to the first pager page; it
	 * stays empty until that response is handled.
	 */
	public String detail_url = "";
	public String purchase_notice_url = "";
	private MyBannerView bannerview;
	/**
	 * Quantity pushed to the popup with setOrderCount; onLeftClick raises it back to 1 when it
	 * drops below, and onRightClick cuts it to the popup's maximum when it goes over.
	 */
	int num = 1;
	MyTextFlowIndicator indic;
	/**
	 * Created once in _OnInit and reused for every add-to-cart click; its maximum is set from the
	 * detail response.
	 */
	MyPopupwindow_AddShopping_Card myPopupwindow;
	@Override
	protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_goods_xiangqing);
		__.get(com.beltadex.R.id.right).setVisibility(View.INVISIBLE);
		// 初始化商品规格选择
		myPopupwindow = new MyPopupwindow_AddShopping_Card(this);
		myPopupwindow.setOnPopBtnClickListener(this);
		// 商品信息滑动
		swipeLayout000 = (MySwipeLayout) __.get(R.id.mySwipeLayout0000);
		swipeLayout000.setDragEdge(SwipeLayout.DragEdge.Bottom);
		Intent intent = getIntent();
		// Read before banner() and the detail request further down, since both send good_id.
		good_id = intent.getExtras().getInt("goods_id");
		Log.d("商品id", "商品id=" + good_id);
		__.setText(com.beltadex.amap.R.id.title, "商品详情");
		// The same refresh runs in _OnResume, so the badge updates after returning from the cart
		// screen.
		Card_total();// 购物车数
		// 头部回退
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 分享
		__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPopupwindow_Share myPopupwindow=new MyPopupwindow_Share(Mine_Goods_Xiangqing.this);
				myPopupwindow.showPopupWindow(v);
				
			}
		});
		// 加入购物车
		__.get("加入购物车").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myPopupwindow.showPopupWindow(v);
				// bindList gets the current good_id on every opening, so the popup is always tied
				// to this product.
				myPopupwindow.bindList(good_id);
			}
		});
		// 购物车
		__.get("购物车").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断是否登陆
				if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
					final MakeSureDialog dialog = new MakeSureDialog(currContext);
					dialog.show();
					dialog.setTitleVisiable(View.GONE);
					dialog.setHeaderText("您还未登陆，请先登录");
					dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.setOnRightBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							Intent intent = new Intent(currContext,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				} else {
					Intent mentIntent = new Intent(currContext,
							Shopping_Cart.class);
					startActivity(mentIntent);
				}
			}
		});
		// 收藏
		__.get("收藏").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				concern_goods();// 收藏方法
			}
		});
		// banner() and get_good_categorylist_StrArray() each post get_good_detail on their own;
		// the first uses only the picture list, the second the rest of the reply.
		banner();
		get_good_categorylist_StrArray();
		// init, run from the detail response, reads indic, so initIndic must have run before that
		// response is handled.
		initIndic();
		Log.d("detail_url", "detail_url=" + detail_url);
	}

	MySwipeLayout swipeLayout000;

	private void initIndic() {
		indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator2);
		// Tab order must match the page order built in init: details, reviews, purchase notice,
		// recommended.
		indic.addTab("详细介绍");
		indic.addTab("用户评价");
		indic.addTab("购买须知");
		indic.addTab("推荐产品");
		indic.setTextColor("#333333", "#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
		indic.setCursorColor("#FF5000");
		indic.setTextSize(14);
	}

	/** 获取广告 */
	public void banner() {
		bannerview = (MyBannerView) __.get(R.id.banner3);
		bannerview.imageHelper.setImageSize(800, 600);// 设置图片大小
		bannerview.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置CENTER_CROP
		/** 设置指示器颜色 */
		bannerview.setCircleActiveColor("#E3C153");// 活动-黄色
		bannerview.setCircleInActiveColor("#f3f3f3");// 不活动-白色
		bannerview.setCircleSeparationDp(15);// 图标间距
		bannerview.setCircleSizeDp(3);
		// Both callbacks are empty, so banner switches and taps do nothing.
		bannerview.setBannerListener(new MyBannerView.MyBannerListener() {
			@Override
			public void Item_Switch(View cover, int position) {
			}

			@Override
			public void Item_Click(View cover, int position) {
			}
		});
		getAdv();
	}

	public void getAdv() {
		// 获取接口数据
		HttpParams params = new HttpParams();
		params.put("good_id", good_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		Connect cn = new Connect(currContext);
		cn.post(CommonUtily.url
				+ "/SER/get_good_detail", params,
				new Connect.HttpListener() {
					@Override
					public void success(String arg0) {
						// The reply is decoded in three steps: the outer object gives info as a
						// string, info is decoded into info_StrModel, and its good_pics string
						// into a list of picture entries.
						root data = new root();
						JsonHelper.JSON(data, arg0);
						root.info_StrModel info = new root.info_StrModel();
						JsonHelper.JSON(info, data.info);
						List<root.info_StrModel.good_pics_StrArray> list = new ArrayList<root.info_StrModel.good_pics_StrArray>();
						JsonHelper.JSON(list, root.info_StrModel.good_pics_StrArray.class,
								info.good_pics);
						// Clearing first keeps a repeated call from appending the same pictures
						// twice; each pic path is prefixed with the server base URL.
						bannerview.clearImageUrl();
						for (int i = 0; i < list.size(); i++) {
							bannerview.addImageUrl(CommonUtily.url+ list.get(i).pic);
						}
						bannerview.notifyDataSetChanged();
					}

					@Override
					public void progress(int arg0, int arg1) {

					}

					@Override
					public void finish() {

					}

					// A failed request leaves the banner as it was.
					@Override
					public void fail(int arg0, String arg1) {

					}
				});
	}

	/** 获取购物车数量 */
	public void Card_total() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url + "/SER/get_shopping_cart2", params,
				new Connect.HttpListener() {
					@Override
					public void success(String arg0) {
						// Only total is used; it is written as text into the cart badge view.
						Mine_Goods_Xiangqing.Modle data = new Mine_Goods_Xiangqing.Modle();
						JsonHelper.JSON(data, arg0);
						__.setText(R.id.card, data.total + "");
					}

					@Override
					public void progress(int arg0, int arg1) {
					}

					@Override
					public void finish() {
					}

					@Override
					public void fail(int arg0, String arg1) {
					}
				});
	}

	private void get_good_categorylist_StrArray() {
		// The dialog is hidden in finish(), which is also where a lost network connection is
		// reported.
		showProgrssDialog("正在获取");
		// 获取接口数据
		HttpParams params = new HttpParams();
		params.put("good_id", good_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		Connect cn = new Connect(currContext);
		cn.post(CommonUtily.url+ "/SER/get_good_detail", params,
				new Connect.HttpListener() {
					@Override
					public void success(String arg0) {
						root data = new root();
						JsonHelper.JSON(data, arg0);
						root.info_StrModel info = new root.info_StrModel();
						JsonHelper.JSON(info, data.info);
						// For example, category "Fruit" and name "Apple" display as 【Fruit】Apple.
						__.setText("商品名称", "【" + info.good_category + "】"
								+ info.good_name);
						__.setText("app_value",
								CommonUtily.calculation(info.good_app_value));
						__.setText(
								"market_value",
								CommonUtily.calculation(info.good_market_value));
						// This maximum is the limit onRightClick clamps num to.
						myPopupwindow.setMaxCount(info.good_purchase_quantity);
						detail_url = info.good_detail_url;
						Log.d("URL", "URL=" + detail_url);
						purchase_notice_url = info.good_purchase_notice_url;
						// is_collect 0 shows the outline icon and 1 the filled one; any other
						// value leaves the icon as the layout set it.
						if(info.is_collect==0){
							__.setImageResource(R.id.soucang,
									R.drawable.iconshoucang2x);
						}else if(info.is_collect==1){
							__.setImageResource(R.id.soucang,
									R.drawable.icon_shoucang_s);
						}
						// The pager is built only here, inside the success callback, so without a
						// successful reply the tabs have no pages.
						init(detail_url, purchase_notice_url);
					}

					@Override
					public void progress(int arg0, int arg1) {

					}

					@Override
					public void finish() {
						hideProgressDialog();
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}

					@Override
					public void fail(int arg0, String arg1) {
					}
				});
	}

	/** 初始化数据及事件 */
	private void init(String detail_url, String purchase_notice_url) {
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		// The same fragment class serves the first and third pages, each with its own URL; the
		// other two pages take the product id.
		pageViews.add(new Mine_Goods_Xiangqing_Jieshao(detail_url));
		pageViews.add(new Mine_Goods_Xiangqing_Evaluate(good_id));
		pageViews.add(new Mine_Goods_Xiangqing_Jieshao(purchase_notice_url));
		pageViews.add(new Mine_Goods_Xiangqing_Tuijian(good_id));
		indic.requestLayout();
		MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPager2);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(this,
				pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The indicator set up in initIndic is attached here, after the adapter, together with the
		// swipe layout.
		viewPager.setFlowIndicator(indic);
		viewPager.setViewGroup(swipeLayout000);
	}

	@Override
	protected void _OnResume() {
		Card_total();
	}

	/**
	 * Shape of the get_good_detail reply: state plus info, where info is itself a JSON string
	 * decoded into info_StrModel. add_good_cart also parses its reply with this class and reads
	 * only info.
	 */
	public static class root {
		public static class info_StrModel {
			public String good_pic = "";
			/**
			 * JSON array text, decoded in getAdv into good_pics_StrArray entries.
			 */
			public String good_pics = "";
			public String good_name = "";
			public String good_category = "";
			/**
			 * Both prices go through CommonUtily.calculation before display.
			 */
			public float good_market_value = 0;
			public float good_app_value = 0;
			public String good_detail_url = "";
			public int good_purchase_quantity = 0;
			public String good_purchase_notice_url = "";
			public String recommend_good = "";
			public int is_collect = 0;

			public static class good_pics_StrArray {
				public String url = "";
				public String pic = "";
			}

			public static class recommend_good_StrArray {
				public int id = 0;
				public String name = "";
				public String pic = "";
				public String pics = "";
				public float market_value = 0;
				public float app_value = 0;
				public int purchase_quantity = 0;

				public static class pics_StrArray {
					public String url = "";
					public String pic = "";
				}
			}
		}

		public int state = 0;
		public String info = "";
	}

	/**
	 * Reply of get_shopping_cart2; Card_total reads only total.
	 */
	public static class Modle {
		public int total = 0;
		public int state = 0;
		public String info = "";
	}

	public static class root_specification {
		public static class info_StrArray {
			public int good_spcification_id = 0;
			public String good_specification_name = "";
			public float price;
		}

		public int total = 0;
		public String info = "";
	}

	/**
	 * Reply of collect_good: is_cancel 0 means the product is now collected and 1 that collecting
	 * was undone; info is shown as a toast.
	 */
	public static class root_project {
		public int state = 0;
		public String info = "";
		public int is_cancel = 0;
	}

	/**
	 * num starts at 1, as the popup's count does. A left click below 1 is clamped to 1, so the
	 * count never goes below 1 here.
	 */
	@Override
	public void onLeftClick() {
		// For example, num 1 and a click: num becomes 0, which is under 1, so a toast shows, num
		// returns to 1 and the popup shows 1.
		num--;
		if(1 >num){
			showToast("购买商品数量不得少于1件");
			num=1;
		}
		myPopupwindow.setOrderCount(num);
	}
	@Override
	public void onRightClick() {
		// For example, maximum 3 and num 3: num becomes 4, over 3, so a toast shows and num is set
		// back to 3. With a maximum of 0 from the detail response, one click sets num to 0.
		num++;
		if(myPopupwindow.getMaxCount()<num){
			showToast("超过购买限制");
			num=myPopupwindow.getMaxCount();
		}
		myPopupwindow.setOrderCount(num);
	}

	/**
	 * Without a stored user name the confirm button goes straight to login; otherwise the popup's
	 * getchex result decides between adding to the cart and a warning toast.
	 */
	@Override
	public void onSureClick() {
		// 判断是否登陆
		if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
			Intent intent = new Intent(currContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if(myPopupwindow.getchex()){
				add_good_cart();
			}else{
				showToast("商品件数有误");
			}
		}
	}
	/** 收藏商品 */
	private void concern_goods() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("good_id", good_id);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url
				+ "/SER/collect_good", params, new Connect.HttpListener() {
			@Override
			public void success(String arg0) {
				root_project rp = new root_project();
				JsonHelper.JSON(rp, arg0);
				// is_cancel(0 收藏、1 取消收藏)
				if (rp.is_cancel == 0) {
					// Filled icon for a newly collected product, matching the is_collect 1 icon
					// set from the detail response.
					__.setImageResource(R.id.soucang,
					R.drawable.icon_shoucang_s);
				} else {
					__.setImageResource(R.id.soucang,
							R.drawable.iconshoucang2x);
				}
				showToast(rp.info);
			}
			@Override
			public void fail(int arg0, String arg1) {
			}
			@Override
			public void finish() {
			}
			@Override
			public void progress(int arg0, int arg1) {
			}
		});
	}

	/** 加入购物车 */
	public void add_good_cart() {
		// The dialog opened here is closed by hideProgressDialog in finish().
		UtilHelper.showProgrssDialog("");
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("good_id", good_id);
		// Specification id and amount are read from the popup when the request is built, so they
		// reflect its selection at confirm time.
		params.put("good_specification_id", myPopupwindow.getOrderID());
		params.put("amount", myPopupwindow.getOrderCount());
		Log.d("商品数量", "商品数量" + myPopupwindow.getOrderID());
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url
				+ "/SER/add_good_cart2", params, new Connect.HttpListener() {
			@Override
			public void success(String arg0) {
				root modle = new root();
				JsonHelper.JSON(modle, arg0);
				showToast(modle.info);
				// After a successful add the badge count is fetched again and the popup is closed.
				Card_total();
				myPopupwindow.dismiss();
			}
			@Override
			public void progress(int arg0, int arg1) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
			}

			@Override
			public void fail(int arg0, String arg1) {
			}
		});
	}
}
