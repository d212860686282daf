/*
 * Shows the user's project cart as a refreshable list in which one row at a time is checked for
 * payment, then hands the checked rows and their prepaid total to the order screen. bindList
 * builds the adapter and the row callbacks, then starts a refresh that runs bindList_project,
 * which posts the stored credentials and fills the adapter. checkposition, hashSet and totalMoeney
 * are shared by row binding, the reload reset and the settle button. Binding the checked row adds
 * its position and sets the total, and binding any other row removes its position. Deleting a row
 * posts to the server and, on success, starts the same reload.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyRefreshLayout.OnRefreshListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Shopping_Cart_Goods_Project extends BaseFragment {
	MyListViewV1 v1;
	/**
	 * Prepaid amount of the checked row. It is set when that row is bound, reset to 0 on reload,
	 * and sent to the order screen as the total.
	 */
	float totalMoeney = 0.0f;
	/**
	 * Adapter positions to submit. The set is filled and emptied during row binding, not on click,
	 * so it only reflects rows the list has bound since the last selection change.
	 */
	HashSet<Integer> hashSet = new HashSet<>();
	V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> data;
	/**
	 * Position of the single checked row. Because it starts at 0, the first row is checked once
	 * the list loads.
	 */
	int checkposition = 0;

	@Override
	public int _InLayoutId() {
		return R.layout.shopping_cart_goods;
	}

	@Override
	public void _OnInit(View rootView) {
		showLoadingLayout();
		bindList();
		// 点击结算
		__.get("结算").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty set means no bound row is checked, for example before the first load
				// finishes.
				if (hashSet.size() != 0) {
					ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> arrylist = new ArrayList<>();
					Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray orderEntity;
					Iterator<Integer> iterator = hashSet.iterator();
					while (iterator.hasNext()) {
						int position = iterator.next();
						// Positions index the adapter directly, so a stored position only matches
						// the rows that were loaded when it was added.
						orderEntity = data.get(position);
						Log.d("position", "position=" + position);
						if (orderEntity != null) {
							arrylist.add(orderEntity);
						}
					}
					Intent intent = new Intent(currContext, Shopping_Cart_Goods_Project_Order.class);
					Bundle bundle = new Bundle();
					// The list goes into the bundle as a Serializable, and the order screen casts
					// it back to an ArrayList of the same row type.
					bundle.putSerializable("project_list", arrylist);
					bundle.putFloat("totalMoney", totalMoeney);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showToast("您还没有选择服务项目");
				}
			}
		});
	}

	private void bindList() {
		// This method creates a new adapter on every call. _OnRefresh, _OnResume and the error
		// retry all call it, so each call replaces the previous rows and their handlers.
		data = new V1Adapter<>(currContext, R.layout.shopping_cart_goods_item);
		data.bindListener(new V1AdapterListener<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>() {
			@Override
			public void Item_View(final ViewHolder view, final Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, final int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText("value", "¥" + CommonUtily.calculation(src.yufu_price));
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
				view.get("预付款").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final MakeSureDialog dia = new MakeSureDialog(currContext);
						dia.show();
						dia.setBtnrightVisiable(View.GONE);
						dia.setHeaderText("什么是预付款?");
						dia.setTitle("预付款是项目预约金，在你支付预约金之后，再前往机构支付其余部分。");
						dia.setBtn("知道了");
						dia.setOnLeftBtnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						});
					}
				});
				view.get("选择付款").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// Clearing the set and then rebinding makes the check exclusive: the
						// rebind adds only the new checkposition and marks every other bound row
						// unchecked. For example, tapping row 2 while row 0 is checked empties the
						// set, then binding row 2 adds 2 and sets the total to that row's
						// yufu_price.
						hashSet.clear();
						checkposition = position;
						data.notifyDataSetChanged();

					}
				});

				// 选择付款
				if (checkposition == position) {
					// 选中当前项并更新总价
					totalMoeney = data.get(checkposition).yufu_price;
					// The price label shows the same value that is stored in totalMoeney, so the
					// total on screen matches the total sent to the order screen.
					__.setText("总价", "¥" + CommonUtily.calculation(data.get(checkposition).yufu_price));
					hashSet.add(checkposition);
					view.setImageResource(R.id.shoppingCarImageId, R.drawable.choose_do);
				} else {
					// 未选中，从集合里移除
					hashSet.remove(position);
					view.setImageResource(R.id.shoppingCarImageId, R.drawable.choose_un);
				}
				view.get("删除").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final MakeSureDialog dia = new MakeSureDialog(currContext);
						dia.show();
						dia.setTitleVisiable(View.GONE);
						dia.setHeaderText("确定删除订单?");
						dia.setOnLeftBtnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						});
						dia.setOnRightBtnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
								// The id sent is this row's item_shopping_id, captured when the
								// row was bound.
								delete_item_cart(src.item_shopping_id);
							}
						});
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, int position) {
				Intent intent = new Intent(currContext, Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("project_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		v1 = (MyListViewV1) __.get(R.id.mylistViewSCGoodsId);
		v1.addHeaderView(__.get(R.id.chijie_home_shoppingcart_head));
		v1.setDoMode(MyRefreshLayout.Mode.Disabled);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh and load-more send the same request. Only a refresh clears the rows, so
				// a load-more appends whatever the server returns after the current rows.
				bindList_project(data, v1);
			}

			@Override
			public void onLoadMore() {
				bindList_project(data, v1);
			}
		});
		// Starting a refresh here is what sends the first request, through onRefresh.
		v1.setDoRefreshing();
	}

	public void bindList_project(final V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> data, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		// The response carries an info field that is parsed again into info_StrModel, and its
		// itemlist is then parsed into rows.
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Shopping_Cart_Goods_Goods.root modle = new Shopping_Cart_Goods_Goods.root();
				JsonHelper.JSON(modle, response);
				if (v1.isRefresh()) {
					data.clear();
					// 重新加载后，选中和总价从头开始
					hashSet.clear();
					totalMoeney = 0;
					checkposition = 0;
					__.setText("总价", "¥0.00");
				}
				Shopping_Cart_Goods_Goods.root.info_StrModel info = new Shopping_Cart_Goods_Goods.root.info_StrModel();
				JsonHelper.JSON(info, modle.info);
				List<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> list = new ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>();
				JsonHelper.JSON(list, Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray.class, info.itemlist);
				// A full page means more rows may follow. For example, with a page size of 10,
				// receiving 10 rows enables load-more and receiving 7 disables it.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
					// The project heading only shows when this response brought at least one row.
					__.get(R.id.ll_project_head).setVisibility(View.VISIBLE);
				} else {
					__.get(R.id.ll_project_head).setVisibility(View.GONE);
				}
			}

			@Override
			public void progress(int done, int total) {
			}

			@Override
			public void finish() {
				// Ends the refresh indicator and hides the loading layout that _OnInit shows.
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int code, String message) {
				// The retry hides the error layout, shows the loading layout again and rebuilds
				// the list through bindList.
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindList();
					}
				});
			}
		});
	}

	// 删除条目
	public void delete_item_cart(int item_id) {
		UtilHelper.showProgrssDialog("正在删除");
		HttpParams params = new HttpParams();
		params.put("item_shopping_id", item_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/delete_item_cart", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				User user = new User();
				JsonHelper.JSON(user, response);
				// State 0 means the delete succeeded, and the reload then moves the check back to
				// the first row. The server's message is shown either way.
				if (user.state == 0) {
					v1.setDoRefreshing();
					data.notifyDataSetChanged();
				}
				showToast(user.info);
			}

			@Override
			public void progress(int done, int total) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
				// The network check runs after the request ends, so this toast appears whenever
				// the device is offline at that moment.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int code, String message) {
			}
		});
	}

	@Override
	public void _OnRefresh() {
		bindList();
	}

	@Override
	public void _OnResume() {
		bindList();
	}

	/**
	 * Shape of the delete response: state is 0 on success, and info is the message shown to the
	 * user.
	 */
	public static class User {
		public int state;
		public String info;
	}
}
