/*
 * Shows a pageable list of the user's goods orders, filtered by the server state given to the
 * constructor. _OnInit builds the row adapter and the list, then starts a refresh. Pull-to-refresh
 * and load-more both go through http_blogsBindData, which posts the list's current page and then
 * replaces or appends rows. Each row parses its order_detail JSON into line items, sums them into
 * a total, binds a nested product list and picks its buttons from the order state. Button actions
 * end in order_action, which reloads through the v1 field, so bindList_Order must have run first.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the all-orders tab: it lists goods orders fetched with state 0 and offers on each
 * row what its own state allows (1 close or pay, 2 refund or confirm receipt, 4 evaluate). The
 * 待评价 and 已完成 tabs are this list with another state. It also holds the goods-order model
 * that the sibling tabs read.
 */
public class Mine_GoodsOrder_1 extends BaseFragment {

	/**
	 * Set in bindList_Order; order_action and _OnRefresh use it to start a reload, so it is null
	 * until _OnInit has run.
	 */
	private MyListViewV1 v1;
	/**
	 * Adapter for the outer order rows; bindList_Order builds a new one each time it runs,
	 * including after a retry from the error layout.
	 */
	private V1Adapter<Info.Info_Goods> data;
	/**
	 * Tab indicator shared with the other order tabs; this fragment writes only the slot given by
	 * tab.
	 */
	MyTextFlowIndicator indic;
	/**
	 * The list filter sent as "state", the tab it counts into and that tab's label; tab 0 (全部)
	 * keeps its label without a count.
	 */
	private int state, tab;
	private String label;

	/**
	 * The 全部 tab sends state 0 as the filter, and tab 0 leaves the indicator label untouched.
	 */
	public Mine_GoodsOrder_1(MyTextFlowIndicator indic) {
		this(indic, 0, 0, "全部");
	}

	/**
	 * Package-private so each per-state subclass can pick its filter, indicator slot and label,
	 * e.g. state 4, slot 3, 待评价.
	 */
	Mine_GoodsOrder_1(MyTextFlowIndicator indic, int state, int tab, String label) {
		this.indic = indic;
		this.state = state;
		this.tab = tab;
		this.label = label;
	}

	@Override
	public void _OnInit(View view) {
		// The loading layout stays up until the first request's finish callback hides it.
		showLoadingLayout();
		bindList_Order();
	}

	/*绑定*/
	private void bindList_Order() {
		data = new V1Adapter<Info.Info_Goods>(this.currContext, R.layout.mine_goodsorder_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Info.Info_Goods>() {

			@Override
			public void Item_Click(ViewHolder view, Info.Info_Goods src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view, final Info.Info_Goods src, int position) {
				//订单明细
				ArrayList<Info.Info_Goods.Ordor> arrayList = new ArrayList<Info.Info_Goods.Ordor>();
				JsonHelper.JSON(arrayList, Info.Info_Goods.Ordor.class, src.order_detail);
				// The row total is the sum of quantity times unit price over the line items, e.g.
				// 2 × 99.5 + 1 × 30 = 229; an empty detail array gives 0.
				float money = 0;
				for (int i = 0; i < arrayList.size(); i++) {
					money = money + arrayList.get(i).number * arrayList.get(i).app_value;
				}
				view.setText("合计", ("合计： ¥" + CommonUtily.calculation(money)));

				// Tapping the order area opens the detail screen with the order id and order
				// number.
				view.get(R.id.doodsorder_item_id).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(currContext, Mine_GoodsOrder_Detail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("good_order_id", src.good_order_id);
						bundle.putString("order_no", src.order_no);
						// Only an unpaid order shows the pay bar of the detail screen.
						bundle.putInt("支付状态", src.state == 1 ? 1 : 0);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				// The nested list is rebuilt on every bind because rows are recycled and each
				// order carries its own items.
				list_Bind(view, arrayList);
				bindButtons(view, src);
			}
		});

		v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		// Mode.Both turns on both pull-to-refresh and load-more; both handlers send the same
		// request, and the list's page index decides which page comes back.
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

	/**
	 * Rows are recycled, so every state sets both buttons' visibility, text and listener.
	 */
	private void bindButtons(ViewHolder view, final Info.Info_Goods src) {
		// Reset first: button 1 is hidden and both listeners are cleared, so states 3, 5 and any
		// other value show only button 2's text, with no action behind it.
		view.get("按钮1").setVisibility(View.GONE);
		view.get("按钮1").setOnClickListener(null);
		view.get("按钮2").setOnClickListener(null);
		switch (src.state) {
		// Unpaid: closing asks for confirmation, and paying opens the goods payment screen with
		// the id and order number.
		case 1:
			view.get("按钮1").setVisibility(View.VISIBLE);
			view.setText("按钮1", "关闭订单");
			view.setText("按钮2", "支付");
			view.get("按钮1").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeSure("确定取消订单?", "/SER/cancel_good_order", "good_order_id", src.good_order_id + "");
				}
			});
			view.get("按钮2").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(currContext, Pay_Pay_Pay_Goods.class);
					Bundle bundle = new Bundle();
					bundle.putInt("good_order_id", src.good_order_id);
					bundle.putString("order_no", src.order_no);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			break;
		// Refund is confirmed by a dialog and keyed by order number; confirming receipt posts at
		// once, with no dialog.
		case 2:
			view.get("按钮1").setVisibility(View.VISIBLE);
			view.setText("按钮1", "申请退款");
			view.setText("按钮2", "确认收货");
			view.get("按钮1").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeSure("确定要退款?", "/SER/refund_order", "order_no", src.order_no);
				}
			});
			view.get("按钮2").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					order_action("/SER/confirm_good", "order_no", src.order_no);
				}
			});
			break;
		case 3:
			view.setText("按钮2", "退款中");
			break;
		case 4:
			// The evaluation screen is opened without any order data.
			view.setText("按钮2", "评价");
			view.get("按钮2").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(currContext, Mine_GoodsOrder_Evaluate.class));
				}
			});
			break;
		case 5:
			view.setText("按钮2", "已完成");
			break;
		// Any state outside 1 to 5, including 0, is shown as closed.
		default:
			view.setText("按钮2", "已关闭");
			break;
		}
	}

	/*订单商品列表绑定*/
	public void list_Bind(ViewHolder view, ArrayList<Info.Info_Goods.Ordor> arr) {
		// A new item adapter is built for every bound row and attached to that row's inner list
		// view.
		final V1Adapter<Info.Info_Goods.Ordor> data_mylist = new V1Adapter<Info.Info_Goods.Ordor>(this.currContext,
				R.layout.mine_goodsorder_item_item);
		MyListView mylist = (MyListView) view.get(R.id.listid);
		data_mylist.add(arr);
		data_mylist.bindTo(mylist);
		data_mylist.bindListener(new V1Adapter.V1AdapterListener<Info.Info_Goods.Ordor>() {
			@Override
			public void Item_Click(ViewHolder view, Info.Info_Goods.Ordor src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view, Info.Info_Goods.Ordor src, int position) {
				data_mylist.viewBinding.set(view.convertView, src);
				// The price text is set after the field binding, so the formatted value is the one
				// shown.
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				data_mylist.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
			}
		});
	}

	/*数据绑定*/
	public void http_blogsBindData(final V1Adapter<Info.Info_Goods> data, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();
		// Page size and index come from the list, which moves them on through nextPage, so one
		// call serves both refresh and load-more.
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("state", state);
		new Connect(this.currContext).post(CommonUtily.url + "/SER/get_myGoodList", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				// With tab 3, label 待评价 and a total of 3, the slot reads 待评价(3).
				if (tab != 0) {
					indic.setTextValue(tab, label + "(" + models.total + ")");
				}
				// A refresh replaces the rows; load-more appends to them.
				if (v1.isRefresh()) {
					data.clear();
				}
				List<Info.Info_Goods> list = new ArrayList<Info.Info_Goods>();
				JsonHelper.JSON(list, Info.Info_Goods.class, models.info);
				// Only a full page allows another load: with pageSize 10, 10 items keep load-more
				// on and 7 turn it off.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() <= 0) {
					// An empty page sets the empty layout and adds no rows.
					v1.setEmptyView(R.layout.empty_spdd);
				} else {
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void fail(int statusCode, String result) {
				// The error layout's retry rebuilds the adapter and the list from scratch and
				// loads again.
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
			public void finish() {
				// Ends the list's refreshing state and hides the first-load layout.
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}
		});
	}

	/**
	 * Only the right button runs the action; the left button just closes the dialog.
	 */
	private void makeSure(String question, final String api, final String key, final String value) {
		final MakeSureDialog dialog = new MakeSureDialog(currContext);
		dialog.show();
		dialog.setTitleVisiable(View.GONE);
		dialog.setHeaderText(question);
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
				order_action(api, key, value);
			}
		});
	}

	/**
	 * Sends one order action (close, refund, confirm receipt) and reloads the list when the
	 * server answers state 0; its message shows either way.
	 */
	public void order_action(String api, String key, String value) {
		// The progress dialog is hidden in finish. fail is empty, so a failed request shows at
		// most the network toast from finish.
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put(key, value);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + api, params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				// State 0 means the action succeeded; the reload runs through v1 with the tab's
				// own filter, and the server message is shown either way.
				if (models.state == 0) {
					v1.setDoRefreshing();
				}
				showToast(models.info);
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				hideProgressDialog();
				// Checked after every request, so an offline device still gets a hint.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}

	@Override
	public void _OnResume() {
	}

	@Override
	public void _OnRefresh() {
		// Reloads through the list, so _OnInit must already have set v1.
		v1.setDoRefreshing();
	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_goods_order_1;
	}

	/**
	 * Filled by JsonHelper field by field: info holds the JSON array of Info_Goods (or an action's
	 * message), and order_detail the JSON array of Ordor.
	 */
	public static class Info {
		/**
		 * state is 0 when an action succeeds; total is the order count shown on the tab.
		 */
		public int state;
		public int total;
		public String info;

		public static class Info_Goods {
			public int good_order_id;
			public String order_no;
			public int state;
			public String order_time;
			public float payment_price;
			public String order_detail;

			/**
			 * One line item; number × app_value is its share of the row total.
			 */
			public static class Ordor {
				public int good_id;
				public String name;
				public String pic;
				public float app_value;
				public int number;
				public String good_specification_name;
			}
		}
	}
}
