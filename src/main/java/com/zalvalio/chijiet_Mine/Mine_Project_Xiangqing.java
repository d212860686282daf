/*
 * Shows the detail screen for one project whose id comes from the "project_id" intent extra.
 * _OnInit wires the title bar, the info, cart and favourite buttons and the tab indicator, and
 * starts two requests: the cart count and, through banner(), the project detail. The detail reply
 * fills the text fields, favourite icon and banner images, then calls init with the two URLs it
 * carried to build the three-page pager. The add-to-cart popup calls back onSureClick, which posts
 * the spec chosen in the popup and then refreshes the cart count, as _OnResume also does.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.D3.D3Platform;
import Fast.D3.D3ShareListener;
import Fast.Dialog.MyShareDialog;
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
import android.net.Uri;
import android.os.Bundle;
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
import com.zalvalio.view.MyPopupwindow_AddProject_Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the popup listener so that confirming in the add-to-cart popup lands in onSureClick
 * on this activity.
 */
public class Mine_Project_Xiangqing extends BaseActivity implements
		MyPopupwindow_AddProject_Card.onPopBtnClickListener {

	/**
	 * Created and styled in banner() before the detail request is sent, so the success callback
	 * can append image URLs to it.
	 */
	private MyBannerView bannerview;
	/**
	 * 项目ID
	 */
	int item_id;
	/**
	 * Built in _OnInit; its getOrderID() supplies the specification id sent by add_item_cart, and
	 * it is dismissed after a successful add.
	 */
	MyPopupwindow_AddProject_Card myPopupwindow;
	/**
	 * Assigned before banner() sends the detail request, because init hands it to the pager once
	 * that request succeeds.
	 */
	MySwipeLayout swipeLayout000;
	/**
	 * Tab strip that init attaches to the pager; its tab order must match the page order built in
	 * init.
	 */
	MyTextFlowIndicator indic;
	// 介绍
	public String detail_url = "";
	// 须知
	public String purchase_notice_url = "";

	/**
	 * No activity results are handled here.
	 */
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		// The layout must be set before any __ lookup below, since every view is found inside it.
		setContentView(R.layout.mine_xiangqing);
		myPopupwindow = new MyPopupwindow_AddProject_Card(
				this);
		myPopupwindow.setOnPopBtnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the starting intent to carry extras; if the "project_id" key is absent, getInt
		// yields 0 and that id is sent in every request.
		item_id = bundle.getInt("project_id");
		__.setText(com.beltadex.amap.R.id.title, "项目详情");
		// Fetches the cart badge count at once; _OnResume fetches it again each time the screen
		// returns.
		Card_total();
		__.get(com.beltadex.R.id.left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// Opens the share dialog; fenxiang replaces this listener on its first run.
		__.get(com.beltadex.R.id.right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fenxiang();
					}
				});
		swipeLayout000 = (MySwipeLayout) __.get(R.id.mySwipeLayout0000);
		// Lets the swipe layout be dragged from its bottom edge; the same layout is later given to
		// the pager.
		swipeLayout000.setDragEdge(SwipeLayout.DragEdge.Bottom);
		// Configures the banner and also sends the detail request, so the text fields, images and
		// pager all depend on this call.
		banner();
		// Shows a one-button dialog that explains the prepayment; the right button is hidden, so
		// only the left button closes it.
		__.get("预付款").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MakeSureDialog dia = new MakeSureDialog(currContext);
				dia.show();
				dia.setBtnrightVisiable(View.GONE);
				dia.setHeaderText("什么是预付款?");
				dia.setTitle("预付款是项目预约金，在你支付预约金之后，再前往机构支付其余部分。");
				dia.setBtn("知道了");
				dia.setOnLeftBtnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dia.dismiss();
					}
				});
			}
		});
		__.get("加入购物车").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the popup first, then loads the specification list for this project into
				// it.
				myPopupwindow.showPopupWindow(v);
				myPopupwindow.bindList(item_id);

			}
		});
		// 购物车
		__.get("购物车").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否登陆
				if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
					final MakeSureDialog dialog = new MakeSureDialog(
							currContext);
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
							startActivity(new Intent(currContext,
									LoginActivity.class));
						}
					});
				} else {
					startActivity(new Intent(currContext, Shopping_Cart.class));
				}
			}
		});
		// Toggles the favourite state on the server; the icon is updated from the reply in
		// concern_doctor.
		__.get("收藏").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				concern_doctor();
			}
		});
		// Sets up the tabs last in _OnInit; init reads indic only after the detail request
		// succeeds.
		initIndic();
	}

	public void banner() {
		bannerview = (MyBannerView) __.get(R.id.banner3);
		// Asks the banner's image helper for 800 by 600 images, cropped to fill by CENTER_CROP.
		bannerview.imageHelper.setImageSize(800, 600);
		bannerview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bannerview.setCircleActiveColor("#E3C153");
		bannerview.setCircleInActiveColor("#f3f3f3");
		bannerview.setCircleSeparationDp(15);
		bannerview.setCircleSizeDp(3);
		// Clicks and page switches on banner items are received but do nothing.
		bannerview.setBannerListener(new MyBannerView.MyBannerListener() {
			@Override
			public void Item_Click(View view, int position) {
			}

			@Override
			public void Item_Switch(View view, int position) {
			}
		});
		http_getAdv();
	}

	// 红色点的数量
	public void Card_total() {
		// Posts the stored login to get_shopping_cart2 and writes the returned total into the
		// R.id.card badge; on failure the badge keeps its old text.
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2",
				params, new Connect.HttpListener() {
					@Override
					public void success(String json) {
						// total defaults to 0, so a reply without that field shows "0" on the
						// badge.
						Modle modle = new Modle();
						JsonHelper.JSON(modle, json);
						// 商品总数
						__.setText(R.id.card, modle.total + "");
					}

					@Override
					public void finish() {

					}

					@Override
					public void fail(int code, String message) {

					}

					@Override
					public void progress(int progress, int max) {

					}
				});
	}

	// 滑动标题
	private void initIndic() {
		// Three tabs in the same order as the pages in init: detail, reviews, purchase notice.
		indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator2);
		indic.addTab("详细介绍");
		indic.addTab("用户评价");
		indic.addTab("购买须知");
		indic.setTextColor("#333333", "#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
		indic.setCursorColor("#FF5000");
		indic.setTextSize(14);
	}

	public void http_getAdv() {
		// The progress dialog shown here is hidden in the listener's finish callback.
		UtilHelper.showProgrssDialog("");
		// Sends item_id, user_name and the password as query parameters; only the password is
		// URI-encoded.
		new Connect(currContext).get(CommonUtily.url + "/SER/get_item_detail?" + "item_id=" + item_id+"&user_name="+User_Common.getVerify(currContext).user_name+"&password="+Uri.encode(User_Common.getVerify(currContext).password),
				new Connect.HttpListener() {
					@Override
					public void success(String json) {
						// The reply's info field is itself a JSON string, so it is parsed a second
						// time into info_StrModel.
						root moedle = new root();
						JsonHelper.JSON(moedle, json);
						root.info_StrModel model = new root.info_StrModel();
						JsonHelper.JSON(model, moedle.info);
						// 项目名称
						__.setText("项目名称", "【" + model.item_category + "】"
								+ model.item_name);
						// 网价
						__.setText("app_value",
								CommonUtily.calculation(model.item_app_value));
						// 市场价
						__.setText("market_value",
								CommonUtily.calculation(model.item_market_value));
						// 图片
						_imageHelper.displayImage((ImageView) __.get(R.id.iamgeid), CommonUtily.url
								+ "/" + model.doctor_pic);
						// 医生名字
						__.setText("医生名字", model.item_doctor);
						// 医生职称
						__.setText("医生职称", model.doctor_position);
						// 详细介绍
						detail_url = model.item_detail_url;
						// 购买须知
						purchase_notice_url = model.item_purchase_notice;

						// is_collect 0 shows the outline icon and 1 the filled one; any other
						// value leaves the layout's icon unchanged.
						if(model.is_collect==0){
							__.setImageResource(R.id.soucang,R.drawable.iconshoucang2x);
						}else if(model.is_collect==1){
							__.setImageResource(R.id.soucang,R.drawable.icon_shoucang_s);
						}

						List<root.info_StrModel.item_pics_StrArray> list_jiaocheng = new ArrayList<root.info_StrModel.item_pics_StrArray>();
						// item_pics is a JSON array string; each pic is appended to the base URL
						// with no separator added, unlike doctor_pic above, which is joined with
						// "/".
						JsonHelper.JSON(list_jiaocheng,
								root.info_StrModel.item_pics_StrArray.class,
								model.item_pics);
						for (int i = 0; i < list_jiaocheng.size(); i++) {
							bannerview.addImageUrl(CommonUtily.url
									+ list_jiaocheng.get(i).pic);
						}
						// Notified once, after every image URL has been added.
						bannerview.notifyDataSetChanged();
						// The pager is built only after a successful detail reply, because its
						// first and third pages need the two URLs returned here.
						init(detail_url, purchase_notice_url);
					}

					@Override
					public void finish() {
						// Runs after success or failure; the toast appears only when no network is
						// connected at that moment.
						hideProgressDialog();
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}

					@Override
					public void fail(int code, String message) {

					}

					@Override
					public void progress(int progress, int max) {

					}
				});
	}

	/**
	 * 初始化
	 */
	private void init(String detail_url, String purchase_notice_url) {
		// Page order is detail page, reviews for item_id, then purchase notice, matching the tabs
		// added in initIndic.
		ArrayList<BaseFragment> pageViews = new ArrayList<BaseFragment>();
		pageViews.add(new Mine_Goods_Xiangqing_Jieshao(detail_url));
		pageViews.add(new Mine_Project_Xiangqing_Evaluate(item_id));
		// Reuses the detail-page fragment type to show the purchase-notice URL.
		pageViews.add(new Mine_Goods_Xiangqing_Jieshao(purchase_notice_url));
		final MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPager2);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int position) {
			}
		});
		// Links the pager to the tab indicator and to the swipe layout set up in _OnInit.
		viewPager.setFlowIndicator(indic);
		viewPager.setViewGroup(swipeLayout000);
	}

	// 分享
	private void fenxiang() {
		// The share content is fixed: a set image, link, title and description, none of them taken
		// from the project.
		final MyShareDialog dlg = new MyShareDialog(currContext);
		dlg.setImageUrl(CommonUtily.url + "/upload/20160906/201609061818000000.jpg");
		dlg.setUrl("http://download.example:8008/down/down.html");
		dlg.setTitle("【牙乐】牙问题  上牙乐");
		dlg.setDescription("下载APP并注册，得1000元大礼包，名额有限，先到先得");
		// Share outcomes are only logged under the "xxx" tag.
		dlg.setD3ShareListener(new D3ShareListener() {

			@Override
			public void onError(D3Platform platform, String err) {
				Log.d("xxx", "onError:" + platform.name() + "," + err);
			}

			@Override
			public void onComplete(D3Platform platform) {
				Log.d("xxx", "onComplete:" + platform.name());
			}

			@Override
			public void onCancel(D3Platform platform) {
				Log.d("xxx", "onCancel:" + platform.name());
			}
		});
		// Rebinds the right button so later taps show this same dialog instead of building a new
		// one each time.
		__.get(com.beltadex.R.id.right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.show();
					}
				});
		// Shows the dialog for the tap that called fenxiang.
		dlg.show();
	}

	@Override
	protected void _OnResume() {
		Card_total();
	}

	@Override
	public void onSureClick() {
		// Confirmation from the popup; a logged-out user is sent to the login screen instead of
		// adding to the cart.
		if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
			startActivity(new Intent(currContext, LoginActivity.class));
		} else {
			add_item_cart();
		}
	}

	// 收藏
	private void concern_doctor() {
		// Toggles the favourite on the server with the same login query as the detail request,
		// then shows the reply's info text as a toast.
		new Connect(currContext).get(CommonUtily.url + "/SER/collect_item?user_name="
				+ User_Common.getVerify(currContext).user_name + "&password="
				+ Uri.encode(User_Common.getVerify(currContext).password) + "&item_id=" + item_id,
				new Connect.HttpListener() {

					@Override
					public void success(String json) {
						root_project rp = new root_project();
						JsonHelper.JSON(rp, json);
						// is_cancel 0 means the item is now a favourite (filled icon); any other
						// value means it was removed (outline icon).
						if(rp.is_cancel==0){
							__.setImageResource(R.id.soucang,R.drawable.icon_shoucang_s);
						}else{
							__.setImageResource(R.id.soucang,R.drawable.iconshoucang2x);
						}
						showToast(rp.info);
					}

					@Override
					public void fail(int code, String message) {
					}

					@Override
					public void finish() {
					}

					@Override
					public void progress(int progress, int max) {
					}
				});

	}


	public void add_item_cart() {
		// The progress dialog is hidden in finish, whether the post succeeds or fails.
		UtilHelper.showProgrssDialog("");
		HttpParams params = new HttpParams();
		// 用户名
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		// 密码
		params.put("password", User_Common.getVerify(currContext).password);
		// 项目id
		params.put("item_id", item_id);
		// 规格id
		params.put("item_specification_id", myPopupwindow.getOrderID());
		// 商品数量
		params.put("amount", 1);
		// Logs the specification id, although the label says quantity.
		Log.d("商品数量", "商品数量" + myPopupwindow.getOrderID());
		new Connect(currContext).post(CommonUtily.url + "/SER/add_item_cart",
				params, new Connect.HttpListener() {
					@Override
					public void success(String json) {
						root modle = new root();
						JsonHelper.JSON(modle, json);
						showToast(modle.info);
						// Refreshes the badge count after a successful add, then closes the popup.
						Card_total();
						myPopupwindow.dismiss();
					}

					@Override
					public void finish() {
						hideProgressDialog();
					}

					@Override
					public void fail(int code, String message) {

					}

					@Override
					public void progress(int progress, int max) {

					}
				});
	}

	// 请求红色的点
	public static class Modle {
		/**
		 * 购物车商品总数
		 */
		public int total = 0;
		/**
		 * 状态
		 */
		public int state = 0;
		/**
		 * 提示信息 务必请初始化它
		 */
		public String info = "";
	}

	// 请求
	public static class root {
		/**
		 * 状态
		 */
		public int state = 0;
		/**
		 * 提示信息 务必请初始化它
		 */
		public String info = "";

		/**
		 * Parsed from the string in root.info; the detail screen reads the name, category, prices,
		 * doctor fields, URLs, pictures and is_collect.
		 */
		public static class info_StrModel {
			/**
			 * 项目的id
			 */
			public int item_id = 0;
			/**
			 * 项目名称
			 */
			public String item_name = "";
			/**
			 * 类型
			 */
			public String item_category = "";
			/**
			 * 表示类型id
			 */
			public int item_category_id = 0;
			/**
			 * 项目首图
			 */
			public String item_pic = "";
			/**
			 * 项目别的图
			 */
			public String item_pics = "";
			/**
			 * 市场价格
			 */
			public float item_market_value = 0;
			/**
			 * app项目价格
			 */
			public float item_app_value = 0;
			/**
			 * 医生名字
			 */
			public String item_doctor = "";
			/**
			 * 医生id
			 */
			public int doctor_id = 0;
			/**
			 * 医生头像
			 */
			public String doctor_pic = "";
			/**
			 * 医生医院
			 */
			public String doctor_hospital = "";
			/**
			 * 医生职位
			 */
			public String doctor_position = "";
			/**
			 * 表示项目详情的网址
			 */
			public String item_detail_url = "";
			/**
			 * 表示项目须知的网址
			 */
			public String item_purchase_notice = "";
			/**
			 * 是否收藏 0不是 1是
			 */
			public int is_collect = 0;
			/**
			 * 是否关注
			 */
			public int is_concern = 0;

			/**
			 * One entry of the item_pics array; only pic is used, appended to the base URL for the
			 * banner.
			 */
			public static class item_pics_StrArray {
				/**
				 * 网址
				 */
				public String url = "";
				/**
				 * 路径
				 */
				public String pic = "";
			}
		}
	}
	/**
	 * Reply of collect_item; is_cancel decides which favourite icon is shown.
	 */
	public static class root_project {
		/**
		 * 状态
		 */
		public int state = 0;
		/**
		 * 提示信息 务必请初始化它
		 */
		public String info = "";
		/**
		 * 0表示收藏，其他表示取消收藏
		 */
		public int is_cancel = 0;
	}
	/**
	 * Shape of a specification list reply: a count and an info message, with the nested type
	 * holding one specification's id, name, price and prepayment.
	 */
	public static class root_project_specification {
		/**
		 * 表示个数
		 */
		public int total = 0;
		/**
		 * 提示信息 务必请初始化它
		 */
		public String info = "";
		public static class info_project_StrArray {
			/**
			 * 规格id
			 */
			public int item_specification_id = 0;
			/**
			 * 规格name
			 */
			public String item_specification_name = "";
			/**
			 * 规格price
			 */
			public float price;
			/**
			 * 规格预付款
			 */
			public float yufu;
		}
	}
}
