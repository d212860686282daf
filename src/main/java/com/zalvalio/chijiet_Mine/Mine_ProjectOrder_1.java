/*
 * Shows the signed-in user's project orders as a pull-to-refresh, load-more list and turns each
 * order's numeric state code into the buttons its row offers. bindList_Order builds the adapter
 * and list view, and both refresh and load-more call http_blogsBindData, which fetches a page,
 * fills nine per-order lists and appends the parsed order details to the adapter. The row binder
 * reads those lists by row position, so they are filled before the adapter is notified. Row
 * buttons open detail, edit, payment, appointment and evaluation screens, cancel an order, request
 * a balance-payment order, or start the customer-service chat, which relies on the chat SDK being
 * set up in _OnInit.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading.LayoutListener;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout.Mode;
import Fast.View.MyRefreshLayout.OnRefreshListener;
import Fast.View.MyTextFlowIndicator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.udesk.UdeskSDKManager;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods.Ordor;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_ProjectOrder_1 extends BaseFragment {
	/**
	 * Row adapter over the Ordor items parsed from each order's order_detail; it is rebuilt
	 * whenever bindList_Order runs, including after a failed load is retried.
	 */
	private V1Adapter<Ordor> data;
	private MyListViewV1 v1;
	MyTextFlowIndicator indic;
	public Dialog dialog;
	public Display display;
	/**
	 * State code per loaded order, read as list_int.get(position) in the row binder; the lists
	 * below follow the same pattern for the other per-order fields and are cleared together on
	 * refresh.
	 */
	private List<Integer> list_int = new ArrayList<Integer>();
	private List<Integer> list_id = new ArrayList<Integer>();
	private List<Integer> list_yy_id = new ArrayList<Integer>();
	private List<String> list_order_no = new ArrayList<String>();
	private List<Float> payment_price = new ArrayList<Float>();
	private List<Float> payment_all = new ArrayList<Float>();
	private List<Integer> list_lock_state = new ArrayList<Integer>();
	private List<Integer> list_order_style = new ArrayList<Integer>();
	private List<Integer> list_is_evaluted = new ArrayList<Integer>();
	
	/**
	 * Domain and key handed to the chat SDK's initApiKey in _OnInit before any chat is launched.
	 */
	public String UDESK_DOMAIN = "YOUR_UDESK_DOMAIN";
	public String UDESK_SECRETKEY = "YOUR_UDESK_SECRET_KEY";
	/**
	 * The indicator is only stored; nothing else here reads it.
	 */
	public Mine_ProjectOrder_1(MyTextFlowIndicator indic){
		this.indic = indic;
	}
	@Override
	public void _OnInit(View view) {
		// The loading layout stays up until the first request's finish callback hides it.
		showLoadingLayout();
		WindowManager windowManager = (WindowManager) currContext.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// The SDK must be initialised here because setUserInfo later assumes it is ready when the
		// chat button is pressed.
		UdeskSDKManager.getInstance().initApiKey(currContext,
				UDESK_DOMAIN, UDESK_SECRETKEY);
		bindList_Order();
	}
	
	private void bindList_Order() {
		data = new V1Adapter<Ordor>(currContext, R.layout.mine_projectorder_1_item);
		// Images are requested at 800 by 600 and show default_bd until loaded or on failure.
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1AdapterListener<Ordor>() {
			@Override
			public void Item_View(final ViewHolder view, final Ordor src,
					final int position) {
				Log.d("交易状态", "交易状态"+list_int.get(position));
				// Fills the row's views from the Ordor fields first, so the explicit setText calls
				// below override the bound prices with the order-level values.
				data.viewBinding.set(view.convertView, src);
				
				// Shows the order-level payment_price and payment_all, formatted by
				// CommonUtily.calculation, instead of the item's own app_value and market_value.
				view.setText("app_value", CommonUtily.calculation(payment_price.get(position)));
				view.setText("market_value", CommonUtily.calculation(payment_all.get(position)));
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
				
				view.get(R.id.mine_pay).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only opens the detail screen when this row has an order number; the
						// row's payment price is written into src.app_value before src is
						// serialised.
						if(list_order_no.get(position)!=null){
							Intent intent = new Intent(currContext, Mine_ProjectOrder_Detail.class);
							Bundle bundle = new Bundle();
							src.app_value = payment_price.get(position);// 详情显示并支付该行的金额
							bundle.putSerializable("shoplist", src);
							bundle.putString("order_no", list_order_no.get(position));
							bundle.putInt("支付状态", src.pay_state);
							bundle.putInt("項目id", list_id.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				
				// The edit screen receives the item id, the order number and the whole Ordor.
				view.get("编辑").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(currContext, Mine_ProjectOrder_Edit.class);
						Bundle bundle = new Bundle();
						bundle.putInt("project_id", src.item_id);
						bundle.putString("order_no", list_order_no.get(position));
						bundle.putSerializable("shoplist", src);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				// Each state code below sets the visibility of all five controls itself, because
				// list rows are reused and would otherwise keep the controls of the order
				// previously shown in that view.
				if(list_int.get(position)!=null){
					// State 1 offers 关闭订单, which calls cancel_item_order with the row's
					// item_order_id, and 支付, which opens Pay with the row's price in app_value and
					// its order number.
					if(1==list_int.get(position)){
						src.pay_state = 1;
						view.get("按钮1").setVisibility(View.VISIBLE);
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("完成状态").setVisibility(View.INVISIBLE);
						view.get("编辑").setVisibility(View.INVISIBLE);
						view.get("结算尾款").setVisibility(View.INVISIBLE);
						view.setText("按钮1", "关闭订单");
						view.setText("按钮2", "支付");
						view.get("按钮1").setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel_item_order(list_id.get(position));
							}
						});
						
						view.get("按钮2").setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(currContext,Pay.class);
								Bundle bundle = new Bundle();
								src.app_value = payment_price.get(position);
								bundle.putSerializable("pay", src);
								bundle.putString("order_no", list_order_no.get(position));
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
					
					// State 2 branches on is_appointed: 0 shows 预约申请, which opens the appointment
					// screen with the item id and item_order_id, and 1 shows 取消预约 behind a
					// confirmation dialog.
					if(2==list_int.get(position)){
						if(list_yy_id.get(position)==0){
							src.tuikuan_state = 1;
							view.get("按钮1").setVisibility(View.VISIBLE);
							view.get("按钮2").setVisibility(View.VISIBLE);
							view.get("完成状态").setVisibility(View.INVISIBLE);
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.INVISIBLE);
							view.setText("按钮1", "申请退款");
							view.setText("按钮2", "预约申请");
							view.get("按钮1").setOnClickListener(null);
							view.get("按钮2").setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(currContext,Mine_ProjectOrder_Subscription.class);
									intent.putExtra("项目id", src.item_id);
									intent.putExtra("item_order_id", list_id.get(position));
									startActivity(intent);
								}
							});
						}
						
						if(list_yy_id.get(position)==1){
							src.tuikuan_state = 2;
							view.get("按钮1").setVisibility(View.VISIBLE);
							view.get("按钮2").setVisibility(View.VISIBLE);
							view.get("完成状态").setVisibility(View.INVISIBLE);
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.INVISIBLE);
							view.setText("按钮1", "取消预约");
							view.setText("按钮2", "已预约");
							view.get("按钮2").setOnClickListener(null);
							view.get("按钮1").setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The confirmation dialog is shown before its title and texts
									// are set; its left button only dismisses it.
									final MakeSureDialog dialog = new MakeSureDialog(currContext);
									dialog.show();
									dialog.setTitleVisiable(View.GONE);
									dialog.setHeaderText("确定取消预约?");
									dialog.setOnLeftBtnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.setOnRightBtnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// Confirming dismisses the dialog and then opens the
											// customer-service chat through setUserInfo; no
											// request is sent from here.
											setUserInfo();
										}
									});
								}
							});
						}
					}
					
					// State 3 shows 已消费. lock_state 1 reveals 编辑 and lock_state 0 hides it, then
					// order_style decides the balance control: 4 makes it a 结算尾款 button that calls
					// create_item_order_retainage, and 3 shows 已结算 with no click action.
					if(3 ==list_int.get(position)){
						view.get("完成状态").setVisibility(View.VISIBLE);
						view.get("按钮1").setVisibility(View.INVISIBLE);
						view.get("按钮2").setVisibility(View.INVISIBLE);
						if(list_lock_state.get(position)==0){
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.INVISIBLE);
						}else if(1 ==list_lock_state.get(position)){
							view.get("编辑").setVisibility(View.VISIBLE);
							view.get("结算尾款").setVisibility(View.INVISIBLE);
						}
						if(4 == list_order_style.get(position)){
							view.setText("结算尾款", "结算尾款");
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.VISIBLE);
							view.get("结算尾款").setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									create_item_order_retainage(list_order_no.get(position),src,CommonUtily.calculation(payment_price.get(position)));
								}
							});
						}else if(3 == list_order_style.get(position)){
							view.setText("结算尾款", "已结算");
							view.get("结算尾款").setOnClickListener(null);
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.VISIBLE);
						}
						view.setText("完成状态", "已消费");
					}
					
					// States 4, 5 and 7 show only 按钮2 as a label (已退款, 已关闭, 退款中) with its click
					// listener removed.
					if(4 ==list_int.get(position)){
						view.get("按钮1").setVisibility(View.INVISIBLE);
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("完成状态").setVisibility(View.INVISIBLE);
						view.get("编辑").setVisibility(View.INVISIBLE);
						view.get("结算尾款").setVisibility(View.INVISIBLE);
						view.setText("按钮2", "已退款");
						view.get("按钮2").setOnClickListener(null);
					}
					
					if(5 ==list_int.get(position)){
						view.get("按钮1").setVisibility(View.INVISIBLE);
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("完成状态").setVisibility(View.INVISIBLE);
						view.get("编辑").setVisibility(View.INVISIBLE);
						view.get("结算尾款").setVisibility(View.INVISIBLE);
						view.setText("按钮2", "已关闭");
						view.get("按钮2").setOnClickListener(null);
					}
					
					// State 6 shows 已完成; when is_evaluted is 0, 按钮2 opens the evaluation screen
					// with the row's price in app_value, otherwise it reads 已评价 and does nothing.
					if(6 == list_int.get(position)){
						view.setText("完成状态", "已完成");
						if(list_is_evaluted.get(position)==0){
							view.setText("按钮2", "评价");
							view.get("完成状态").setVisibility(View.VISIBLE);
							view.get("按钮1").setVisibility(View.INVISIBLE);
							view.get("按钮2").setVisibility(View.VISIBLE);
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.VISIBLE);
							view.setText("结算尾款", "已结算");
							view.get("结算尾款").setOnClickListener(null);
							view.get("按钮2").setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(currContext,Mine_ProjectOrder_Evaluate.class);
									Bundle bundle = new Bundle();
									src.app_value = payment_price.get(position);
									bundle.putSerializable("shoplist", src);
									bundle.putString("item_order_no", list_order_no.get(position));
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}else{
							view.get("完成状态").setVisibility(View.VISIBLE);
							view.get("按钮1").setVisibility(View.INVISIBLE);
							view.get("按钮2").setVisibility(View.VISIBLE);
							
							view.setText("按钮2", "已评价");
							view.get("按钮2").setOnClickListener(null);
							view.get("编辑").setVisibility(View.INVISIBLE);
							view.get("结算尾款").setVisibility(View.INVISIBLE);
						}
					}
					
					if(7 ==list_int.get(position)){
						view.get("按钮1").setVisibility(View.INVISIBLE);
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("完成状态").setVisibility(View.INVISIBLE);
						view.get("编辑").setVisibility(View.INVISIBLE);
						view.get("结算尾款").setVisibility(View.INVISIBLE);
						view.setText("按钮2", "退款中");
						view.get("按钮2").setOnClickListener(null);
					}
				}
			}

			// Row taps are not handled; all actions come from the buttons bound above.
			@Override
			public void Item_Click(final ViewHolder holder, final Ordor src,
					final int position) {
			}
		});

		// Mode.Both turns on both pull-to-refresh and load-more, and both call the same loader;
		// the list view's refresh flag tells the loader whether to replace or append.
		v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		v1.setDoMode(Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				http_blogsBindData(data, v1);
			}

			@Override
			public void onLoadMore() {
				http_blogsBindData(data, v1);
			}
		});
		// Starts the first load by entering the refreshing state, which calls onRefresh.
		v1.setDoRefreshing();
	}
	
	/**
	 * Requests one page of orders for the stored user credentials with state 0, using the list
	 * view's current page size and index, and merges the result into the adapter and the per-order
	 * lists.
	 */
	public void http_blogsBindData(final V1Adapter<Ordor> data, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();

		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("state", 0);

		new Connect(currContext).post(CommonUtily.url + "/SER/get_myItemList", params, new HttpListener() {
			@Override
			public void success(String data1) {
				Info models = new Info();
				JsonHelper.JSON(models, data1);

				// A refresh clears the adapter and every per-order list together so that row
				// positions start again from zero; a load-more keeps them and appends.
				if (v1.isRefresh()) {
					data.clear();
					payment_price.clear();
					payment_all.clear();
					list_order_no.clear();
					list_yy_id.clear();
					list_int.clear();
					list_id.clear();
					list_lock_state.clear();
					list_order_style.clear();
					list_is_evaluted.clear();
				}
				List<Info_Goods> list = new ArrayList<Info_Goods>();
				// The response's info field is itself a JSON string holding the order array, so it
				// is parsed a second time.
				JsonHelper.JSON(list, Info_Goods.class, models.info);
				List<Ordor> list2 = new ArrayList<Ordor>();
				for (int i = 0; i < list.size(); i++) {
					payment_price.add(list.get(i).payment_price);
					payment_all.add(list.get(i).payment_all);
					list_order_no.add(list.get(i).order_no);
					list_int.add(list.get(i).state);
					list_id.add(list.get(i).item_order_id);
					list_yy_id.add(list.get(i).is_appointed);
					list_lock_state.add(list.get(i).lock_state);
					list_order_style.add(list.get(i).order_style);
					list_is_evaluted.add(list.get(i).is_evaluted);
					// Each order's order_detail string is parsed and appended to list2, while each
					// per-order list gets exactly one entry per order.
					JsonHelper.JSON(list2, Ordor.class, list.get(i).order_detail);
				}
				// A full page means more may follow: with a page size of 10, receiving 10 orders
				// enables the next page, while receiving 7 ends paging.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list2);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void finish() {
				// Runs after success or failure, hiding the first-load layout and ending the
				// refresh or load-more animation.
				hideLoadingLayout();
				v1.setDone();
			}

			@Override
			public void fail(int code, String data) {
				// The retry rebuilds the whole adapter and list binding through bindList_Order,
				// which triggers a fresh refresh.
				showErrorLayout(new LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindList_Order();
					}
				});
			}

			@Override
			public void progress(int progress, int max) {
			}
		});
	}
	
	/**
	 * Sends the item_order_id and the stored credentials to cancel_item_order behind a progress
	 * dialog, and shows the server's info text as a toast whatever the result.
	 */
	public void cancel_item_order(int order_id){
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("item_order_id", order_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/cancel_item_order", params,new HttpListener() {
			@Override
			public void success(String data) {
				User user = new User();
				JsonHelper.JSON(user, data);
				// State 0 is treated as success and reloads the list from the first page so the
				// cancelled order's new state is displayed.
				if (user.state == 0) {
					v1.setDoRefreshing();
					Mine_ProjectOrder_1.this.data.notifyDataSetChanged();
				}
				showToast(user.info);
			}

			@Override
			public void progress(int progress, int max) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
				// After the request ends, a toast asks the user to check the connection only when
				// the device reports no network.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int errorNo, String strMsg) {
			}
		});
	}
	
	/**
	 * Asks the server to create a balance-payment order for the given order number; on state 0 it
	 * opens Pay_WeiKuan with the returned retainage number as order_no, the server's price in
	 * src.app_value, and the row's formatted price string under payment_price.
	 */
	public void create_item_order_retainage(String oder_no,final Ordor src,final String payment_price){
		showProgrssDialog("正在获取");
		HttpParams params = new HttpParams();
		// Only the order number is sent; unlike the other requests here no credentials are added.
		params.put("item_order_no", oder_no);
		new Connect(currContext).post(CommonUtily.url + "/SER/create_item_order_retainage", params,new HttpListener() {
			@Override
			public void success(String data) {
				root modle = new root();
				JsonHelper.JSON(modle, data);
				if (modle.state == 0) {
					Intent intent = new Intent(currContext,Pay_WeiKuan.class);
					Bundle bundle = new Bundle();
					src.app_value = modle.payment_price;
					bundle.putSerializable("pay", src);
					bundle.putString("order_no", modle.retainage_no);
					bundle.putString("payment_price", payment_price);
					Log.d("尾款单号", "尾款单号="+modle.retainage_no);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void progress(int progress, int max) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int errorNo, String strMsg) {
			}
		});
	}
	
	//跳转在线客服
	public void setUserInfo() {
		// Registers the stored user name with the chat SDK, using it also as the sdk_token from
		// getUserInfo, before launching the chat screen.
		UdeskSDKManager.getInstance().setUserInfo(currContext,User_Common.getVerify(currContext).user_name,
				getUserInfo());
		UdeskSDKManager.getInstance().toLanuchChatAcitvity(currContext);
	}

	public Map<String, String> getUserInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("sdk_token", User_Common.getVerify(currContext).user_name);
		return info;
	}
	
	@Override
	public void _OnResume(){
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}
	
	@Override
	public void _OnRefresh(){
		// Reloads from the first page in the same way as on resume.
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
		
	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}

	/**
	 * Outer list response: info carries the order array as a JSON string that is parsed again into
	 * Info_Goods.
	 */
	public static class Info {
		public int total;
		public String info;

		/**
		 * One order; order_detail is a JSON string that parses into Ordor items, and the remaining
		 * fields are copied into the fragment's per-order lists.
		 */
		public static class Info_Goods {
			public int id;
			public int item_order_id;
			public String order_detail;
			public int is_appointed;
			public String order_no;
			public String row_number;
			public int state;
			public String user_id;
			public String order_time;
			public String payment_time;
			public float payment_price;
			public int lock_state = 0;
			public int order_style = 0;
			public int is_evaluted = 0;
			public float payment_all = 0f;

			/**
			 * Serializable so it can be placed in the Bundles sent to the detail, edit, payment
			 * and evaluation screens; pay_state and tuikuan_state are set by the row binder, not
			 * by the response.
			 */
			public static class Ordor implements Serializable {
				public int item_id;
				public String item_specification_name;
				public float market_value;
				public float app_value;
				public String name;
				public String pic;
				public String number;
				public int pay_state = 0;
				public int tuikuan_state = 0;
			}
		}
	}

	/**
	 * Response of cancel_item_order, where state 0 is treated as success and info is shown to the
	 * user.
	 */
	public static class User {
		public String info; // 错误/成功
		public int state; // 状态
	}
	/**
	 * Response of create_item_order_retainage; state 0 leads to the balance payment screen with
	 * retainage_no and payment_price.
	 */
	public static class root{
		public int state = 0;
		public String info = "";
		public String retainage_no = "";
		public float payment_price;
	}
}
