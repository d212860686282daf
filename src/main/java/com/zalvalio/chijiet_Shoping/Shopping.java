/*
 * Shopping home tab: a fragment that shows an ad banner, three product grids and a cart count.
 * _OnInit starts the cart-count request and wires the cart, search, more-goods and city buttons.
 * It then creates and binds the three grid adapters, and only after that calls banner(), whose
 * getAdv request returns one JSON payload that fills the banner and all three adapters. The
 * data_kq, data_word and data_goods fields are shared between the setup methods and that callback,
 * so the adapters must exist before getAdv runs. Resume and refresh only re-request the cart
 * count, and resume also updates the city label.
 */
package com.zalvalio.chijiet_Shoping;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyBannerView;
import Fast.View.MyGridView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ChiJie.City_LocationActivity;
import com.zalvalio.chijiet_Home.Home_Goods;
import com.zalvalio.chijiet_Home.Shopping_Cart;
import com.zalvalio.chijiet_Home.SouSuo;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

public class Shopping extends BaseFragment {

	private MyBannerView bannerView;

	/**
	 * Adapters are created by the Data_* methods and filled later by getAdv; each grid's item
	 * click opens a different detail screen.
	 */
	private V1Adapter<root.info_StrModel.activitylist_StrArray> data_goods;
	private V1Adapter<root.info_StrModel.good_categorylist_StrArray> data_kq;
	private V1Adapter<root.info_StrModel.countrylist_StrArray> data_word;

	@Override
	public void _OnInit(View view) {
		// The loading layout covers the fragment until getAdv's finish() hides it.
		showLoadingLayout();
		Card_total();

		__.get(R.id.Right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user name counts as logged out. The cart opens only when a name is
				// present; otherwise a dialog offers a route to LoginActivity.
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

		__.get(R.id.Sousuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext,SouSuo.class);
				intent.putExtra("sousuo",1);
				startActivity(intent);
			}
		});


		// 口腔卖礼
		Data_KouQiangKuLi();
		// 异国美物
		Data_World();
		// 掌上珍藏
		Data_ZhangChang();
		// 轮播图
		banner();

		__.get("更多商品").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Shopping_Goods.class);
				Bundle bundle = new Bundle();
				// goods_id 0 is passed for the "more goods" entry, whereas the category grid
				// passes the clicked item's good_id.
				bundle.putInt("goods_id", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		__.get(R.id.Left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, City_LocationActivity.class);
				startActivity(intent);
			}
		});

	}

	// 轮播图广告
	public void banner() {
		// Each call re-applies the banner settings and fetches again, which the retry in getAdv's
		// fail handler relies on.
		bannerView = (MyBannerView) __.get(R.id.banner3);
		bannerView.imageHelper.setImageSize(800, 600);
		bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bannerView.setCircleActiveColor("#E3C153");
		bannerView.setCircleInActiveColor("#f3f3f3");
		bannerView.setCircleSeparationDp(15);
		bannerView.setCircleSizeDp(3);
		bannerView.setBannerListener(new MyBannerView.MyBannerListener() {
			@Override
			public void Item_Click(View v, int position) {
			}

			@Override
			public void Item_Switch(View v, int position) {
			}
		});
		getAdv();
	}

	/**
	 * Runs only after the three Data_* methods have built their adapters, because success adds to
	 * all three of them.
	 */
	public void getAdv() {
		new Connect(currContext).get(CommonUtily.url + "/SER/get_qq_info", new Connect.HttpListener() {

			@Override
			public void success(String response) {
				root root1 = new root();
				// The response wraps JSON in strings at two levels. info is JSON text decoded into
				// info_StrModel, and each of its list fields is JSON text decoded into a typed
				// list.
				JsonHelper.JSON(root1, response);

				root.info_StrModel info = new root.info_StrModel();
				JsonHelper.JSON(info, root1.info);
				List<root.info_StrModel.advertlist_StrArray> list = new ArrayList<root.info_StrModel.advertlist_StrArray>();
				JsonHelper.JSON(list, root.info_StrModel.advertlist_StrArray.class, info.advertlist);

				for (int i = 0; i < list.size(); i++) {
					// Banner images are queued one by one, and notifyDataSetChanged below makes
					// the banner show them.
					bannerView.addImageUrl(CommonUtily.url + list.get(i).pic);
				}
				bannerView.notifyDataSetChanged();

				// 口腔卖礼
				final List<root.info_StrModel.good_categorylist_StrArray> list_kq = new ArrayList<root.info_StrModel.good_categorylist_StrArray>();
				JsonHelper.JSON(list_kq, root.info_StrModel.good_categorylist_StrArray.class, info.good_categorylist);
				data_kq.add(list_kq);
				data_kq.notifyDataSetChanged();

				// 异国美物
				List<root.info_StrModel.countrylist_StrArray> list_word = new ArrayList<root.info_StrModel.countrylist_StrArray>();
				JsonHelper.JSON(list_word, root.info_StrModel.countrylist_StrArray.class, info.countrylist);
				data_word.add(list_word);
				data_word.notifyDataSetChanged();
				// 掌上珍藏
				List<root.info_StrModel.activitylist_StrArray> list_goods = new ArrayList<root.info_StrModel.activitylist_StrArray>();
				JsonHelper.JSON(list_goods, root.info_StrModel.activitylist_StrArray.class, info.activitylist);
				data_goods.add(list_goods);
				data_goods.notifyDataSetChanged();
			}

			@Override
			public void progress(int Max, int Min) {
			}

			@Override
			public void finish() {
				// Hides the loading layout that _OnInit showed.
				hideLoadingLayout();
			}

			@Override
			public void fail(int id, String error) {
				// The retry calls banner(), not just getAdv(), so the banner settings and listener
				// are applied again before the new request.
				showErrorLayout(new BaseLoading.LayoutListener() {
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						banner();
					}
				});
			}
		});
	}

	// 购物车的商品总数.
	public void Card_total() {
		HttpParams params = new HttpParams();
		// Credentials are read from the stored verify record on every call, and the count is
		// requested even when the user name is empty. fail is empty, so a failed request leaves
		// the previous count text in place.
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Modle modle = new Modle();
				JsonHelper.JSON(modle, response);
				// Prefixing "" turns the int total into text for setText.
				__.setText(R.id.card, "" + modle.total);

			}

			@Override
			public void progress(int Max, int Min) {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int id, String error) {
			}
		});

	}

	// 口腔卖礼
	private void Data_KouQiangKuLi() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridViewshopping);
		data_kq = new V1Adapter<root.info_StrModel.good_categorylist_StrArray>(currContext,
				R.layout.shopping_grideview1_item);
		data_kq.imageHelper.setImageSize(800, 600);
		data_kq.bindTo(grid);
		// Item_View binds the row through viewBinding, then loads the image from url + "/" +
		// good_pic. A click opens Shopping_Goods with that category's good_id.
		data_kq.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.good_categorylist_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.good_categorylist_StrArray src, int position) {
				Intent intent = new Intent(currContext, Shopping_Goods.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", src.good_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.good_categorylist_StrArray src, int position) {
				data_kq.viewBinding.set(view.convertView, src);
				data_kq.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),
						CommonUtily.url + "/" + src.good_pic);
			}
		});
		grid.setFocusable(false);
	}

	// 异国美物
	private void Data_World() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridView);
		data_word = new V1Adapter<root.info_StrModel.countrylist_StrArray>(currContext,
				R.layout.shopping_grideview2_item);
		data_word.imageHelper.setImageSize(800, 600);
		data_word.bindTo(grid);
		// A click opens Shopping_Words_Goods with the country's id under "words_id".
		data_word.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.countrylist_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.countrylist_StrArray src, int position) {
				Intent intent = new Intent(currContext, Shopping_Words_Goods.class);
				Bundle bundle = new Bundle();
				bundle.putInt("words_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.countrylist_StrArray src, int position) {
				data_word.viewBinding.set(view.convertView, src);
				// The country label is the name with "馆" appended.
				view.setText("国家", src.name + "馆");
				data_word.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),
						CommonUtily.url + "/" + src.pic);
			}
		});

		grid.setFocusable(false);
	}

	// 掌上珍藏
	private void Data_ZhangChang() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridView3shopping);
		data_goods = new V1Adapter<root.info_StrModel.activitylist_StrArray>(currContext,
				R.layout.shopping_grideview3_item);
		data_goods.imageHelper.setImageSize(800, 600);
		data_goods.bindTo(grid);
		// A click passes the activity's id and name to Home_Goods. The grid shows the cover image,
		// while picname is not used here.
		data_goods.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.activitylist_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.activitylist_StrArray src, int position) {
				Intent intent = new Intent(currContext, Home_Goods.class);
				Bundle bundle = new Bundle();
				bundle.putInt("商品活动id", src.id);
				bundle.putString("goods_name",src.name);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.activitylist_StrArray src, int position) {
				data_goods.viewBinding.set(view.convertView, src);
				data_goods.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),
						CommonUtily.url + "/" + src.cover);
			}
		});

		grid.setFocusable(false);
	}

	@Override
	public void _OnResume() {
		// The city label is refreshed on every resume, so a change to the stored city appears when
		// the tab comes back.
		__.setText("城市", User_Common.getcity(currContext).city_name);
		Card_total();
	}

	@Override
	public void _OnRefresh() {
		// A refresh only updates the cart count; the banner and grids keep the data from the first
		// load.
		Card_total();

	}

	@Override
	public int _InLayoutId() {
		return R.layout.chijie_shopping;
	}

	@Override
	public View getScrollableView() {
		// Before the first init has run, no grid is looked up and null is returned.
		if (_isHasInitOnce) {
			return __.get(R.id.myGridView3shopping);
		} else {
			return null;
		}
	}

	/**
	 * JSON model for get_qq_info. info and the list fields of info_StrModel hold JSON text, not
	 * nested objects, and each is decoded in its own step.
	 */
	public static class root {
		public int state;
		public String info;

		public static class info_StrModel {

			public String advertlist;
			public String countrylist;
			public String activitylist;
			public String good_categorylist;

			public static class advertlist_StrArray {
				public int id;
				public String pic;
			}

			public static class countrylist_StrArray {
				public int sort;
				public int id;
				public String name;
				public String pic;

			}

			public static class activitylist_StrArray {
				public int id;
				public String name;
				public String cover;
				public String begin_time;
				public String end_time;
				public String picname;

				public static class pic_StrArray {
					public String pic;
					public String url;
				}
			}

			public static class good_categorylist_StrArray {

				public int good_id;
				public String good_name;
				public String good_description;
				public String good_pic;
			}
		}
	}

	/**
	 * Reply model of get_shopping_cart2; Card_total reads only total.
	 */
	public static class Modle {
		public int total = 0;
		public int state = 0;
		public String info = "";
	}

}
