/*
 * Lists paid project orders page by page and lets the user book a visit or cancel a booking. Each
 * server order is split in two: its top-level fields go into five parallel lists, and its
 * order_detail items become the adapter rows, so a row position also indexes those lists. _OnInit
 * registers the customer-service SDK keys before it builds the list. Refresh and load-more post
 * the same request. Cancelling a booking opens a confirmation dialog and then the SDK's chat
 * screen; no server call is made.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.udesk.UdeskSDKManager;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods.Ordor;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 未消费: paid project orders (state 2). One not yet booked offers 预约申请; a booked one offers
 * 取消预约, which goes to customer service.
 * **/
public class Mine_ProjectOrder_3 extends BaseFragment {
	/**
	 * Rows are the Ordor items parsed from each order's order_detail; a row's position is also its
	 * index into the parallel lists below.
	 */
	V1Adapter<Info_Goods.Ordor> data;
	MyListViewV1 v1;
	/**
	 * Parallel to the adapter rows (one Ordor per order): cleared and appended together.
	 */
	private List<Integer> list_id = new ArrayList<Integer>();
	/**
	 * is_appointed for each order: 0 means not yet booked, and any other value is treated as
	 * booked.
	 */
	private List<Integer> list_yy_id = new ArrayList<Integer>();
	private List<String> list_order_no = new ArrayList<String>();
	/**
	 * payment_price is shown as app_value and is the amount handed to the detail screen;
	 * payment_all is shown as market_value.
	 */
	private List<Float> payment_price = new ArrayList<Float>();
	private List<Float> payment_all = new ArrayList<Float>();
	MyTextFlowIndicator indic;

	public String UDESK_DOMAIN = "YOUR_UDESK_DOMAIN";
	public String UDESK_SECRETKEY = "YOUR_UDESK_SECRET_KEY";

	/**
	 * The indicator is shared with the sibling tabs. This tab writes slot 2.
	 */
	public Mine_ProjectOrder_3(MyTextFlowIndicator indic) {
		this.indic = indic;
	}

	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		// Registered here, before any row can reach setUserInfo.
		UdeskSDKManager.getInstance().initApiKey(currContext, UDESK_DOMAIN, UDESK_SECRETKEY);
		bindList_Order();
	}

	private void bindList_Order() {
		data = new V1Adapter<Info_Goods.Ordor>(currContext, R.layout.mine_projectorder_1_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Info_Goods.Ordor>() {
			@Override
			public void Item_View(final ViewHolder view, final Ordor src, final int position) {
				// The field binding runs first; the two price texts then replace it with the
				// order-level amounts from the parallel lists.
				data.viewBinding.set(view.convertView, src);
				view.setText("app_value", CommonUtily.calculation(payment_price.get(position)));
				view.setText("market_value", CommonUtily.calculation(payment_all.get(position)));
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);

				view.get(R.id.mine_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(currContext, Mine_ProjectOrder_Detail.class);
						Bundle bundle = new Bundle();
						src.app_value = payment_price.get(position);// 详情显示并支付该行的金额
						bundle.putSerializable("shoplist", src);
						bundle.putString("order_no", list_order_no.get(position));
						// 支付状态 0 hides the pay bar on the detail screen.
						bundle.putInt("支付状态", 0);
						bundle.putInt("項目id", list_id.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				// Visibility is set on every bind because rows are recycled.
				view.get("按钮1").setVisibility(View.VISIBLE);
				view.get("按钮2").setVisibility(View.VISIBLE);
				view.get("完成状态").setVisibility(View.INVISIBLE);
				view.get("编辑").setVisibility(View.INVISIBLE);
				view.get("结算尾款").setVisibility(View.INVISIBLE);
				// is_appointed 0 gives 申请退款 with no action and 预约申请, which opens the booking
				// screen; any other value gives 取消预约, with a dialog, and an inert 已预约.
				if (list_yy_id.get(position) == 0) {
					// The branch taken is recorded on src (1 unbooked, 2 booked), so it travels
					// with src when the row opens the detail screen.
					src.tuikuan_state = 1;
					view.setText("按钮1", "申请退款");
					view.setText("按钮2", "预约申请");
					view.get("按钮1").setOnClickListener(null);
					view.get("按钮2").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(currContext, Mine_ProjectOrder_Subscription.class);
							intent.putExtra("项目id", src.item_id);
							// The booking screen gets the project id and this row's order id.
							intent.putExtra("item_order_id", list_id.get(position));
							startActivity(intent);
						}
					});
				} else {
					src.tuikuan_state = 2;
					view.setText("按钮1", "取消预约");
					view.setText("按钮2", "已预约");
					view.get("按钮2").setOnClickListener(null);
					view.get("按钮1").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final MakeSureDialog dialog = new MakeSureDialog(currContext);
							dialog.show();
							dialog.setTitleVisiable(View.GONE);
							dialog.setHeaderText("确定取消预约?");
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
									setUserInfo();
								}
							});
						}
					});
				}
			}

			@Override
			public void Item_Click(ViewHolder viewHolder, final Ordor src, final int position) {
			}
		});
		v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				http_blogsBindData(data, v1);
			}

			@Override
			public void onLoadMore() {
				http_blogsBindData(data, v1);
			}
		});
		v1.setDoRefreshing();
	}

	public void http_blogsBindData(final V1Adapter<Ordor> data, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		// state 2 selects the paid, not yet consumed orders for this tab.
		params.put("state", 2);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_myItemList", params, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				// On every page load, slot 2 gets the server's order count, e.g. 未消费(5).
				indic.setTextValue(2, "未消费(" + models.total + ")");
				// All six lists are cleared together so positions stay aligned.
				if (v1.isRefresh()) {
					data.clear();
					list_id.clear();
					list_yy_id.clear();
					list_order_no.clear();
					payment_price.clear();
					payment_all.clear();
				}
				List<Info_Goods> list = new ArrayList<Info_Goods>();
				JsonHelper.JSON(list, Info_Goods.class, models.info);
				List<Ordor> list_info = new ArrayList<Ordor>();
				for (int i = 0; i < list.size(); i++) {
					// Each order adds one entry to every parallel list and its detail items to
					// list_info; positions line up only while each order_detail holds exactly one
					// item.
					list_id.add(list.get(i).item_order_id);
					list_yy_id.add(list.get(i).is_appointed);
					list_order_no.add(list.get(i).order_no);
					payment_price.add(list.get(i).payment_price);
					payment_all.add(list.get(i).payment_all);
					JsonHelper.JSON(list_info, Ordor.class, list.get(i).order_detail);
				}
				// Another page is requested only after a full page, counted in orders, not rows.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list_info);
					data.notifyDataSetChanged();
				} else {
					v1.setEmptyView(R.layout.empty_spdd);
				}
			}

			@Override
			public void finish() {
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode, String result) {
				// The retry rebuilds the adapter and the list; the parallel lists keep their
				// entries until the next refresh clears them.
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindList_Order();
					}
				});
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
		});
	}

	//跳转在线客服
	public void setUserInfo() {
		Map<String, String> info = new HashMap<String, String>();
		// The user name is sent both as the sdk_token entry and as the user id before the chat
		// screen opens.
		info.put("sdk_token", User_Common.getVerify(currContext).user_name);
		UdeskSDKManager.getInstance().setUserInfo(currContext, User_Common.getVerify(currContext).user_name, info);
		UdeskSDKManager.getInstance().toLanuchChatAcitvity(currContext);
	}

	@Override
	public void _OnResume() {
		// Resuming reloads the list, so a booking made on the booking screen shows when the user
		// comes back.
		v1.setDoRefreshing();
	}

	@Override
	public void _OnRefresh() {
		v1.setDoRefreshing();
	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}
}
