/*
 * Shows the details of one goods order. The order id, order number and a pay state come from the
 * launching intent, and the pay state decides whether the pay row and the pay-time line are shown.
 * bindlist sets up the goods list adapter and posts the id, together with the stored user
 * credentials, to the get_myGood_detail endpoint. A reply with state 0 is decoded in three passes:
 * the outer Info_, then its info string into USer_info, then that object's good_detail string into
 * a list of User_info_Goods that fills the adapter. Tapping the pay row opens Pay_Pay_Pay_Goods
 * with the same id and order number.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品订单详情
 *
 */
public class Mine_GoodsOrder_Detail extends BaseActivity {

	/**
	 * Read once in _OnInit, then sent in the detail request and passed on to the payment screen.
	 */
	int good_order_id;
	String order_no;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_goodsorder_detail);
		showLoadingLayout();

		Bundle bundle = getIntent().getExtras();
		// If an extra is missing, Bundle.getInt gives 0 and getString gives null.
		good_order_id = bundle.getInt("good_order_id");
		order_no = bundle.getString("order_no");

		// A state of 0 hides the pay row. A state of 1 hides the pay time and shows the pay row.
		// Any other value leaves the layout defaults as they are.
		int pay_state = bundle.getInt("支付状态");

		if (pay_state == 0) {
			__.get(R.id.LL_id).setVisibility(View.GONE);
		}
		if (pay_state == 1) {
			__.get(R.id.pay_time).setVisibility(View.GONE);
			__.get(R.id.LL_id).setVisibility(View.VISIBLE);
		}

		__.setText(com.beltadex.amap.R.id.title, "商品订单详情");
		// 返回
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The detail request starts inside bindlist, so the list adapter exists before any reply
		// can fill it.
		bindlist();

		__.get(R.id.LL_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Pay_Pay_Pay_Goods.class);
				Bundle bundle = new Bundle();
				bundle.putInt("good_order_id", good_order_id);
				bundle.putString("order_no", order_no);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	public void bindlist() {
		final V1Adapter<Info_.USer_info.User_info_Goods> data_mylist = new V1Adapter<Info_.USer_info.User_info_Goods>(
				currContext, R.layout.mine_goodsorder_detail_item);
		MyListView mylist = (MyListView) __.get(R.id.list_goods);

		// Disabled and not focusable, the list only displays rows, and Item_Click below is empty
		// anyway.
		mylist.setEnabled(false);

		data_mylist.bindTo(mylist);
		data_mylist.bindListener(new V1Adapter.V1AdapterListener<Info_.USer_info.User_info_Goods>() {

			@Override
			public void Item_View(ViewHolder view, Info_.USer_info.User_info_Goods src, int position) {
				data_mylist.viewBinding.set(view.convertView, src);
				// The raw float value goes through CommonUtily.calculation before it is shown.
				view.setText("app_value",
						CommonUtily.calculation(src.value));
				view.setText("good_specification_name",
						src.good_specification_name);
				// The image URL is the base url, a slash, then pic; a pic of "a.jpg" gives url +
				// "/a.jpg".
				data_mylist.imageHelper
						.displayImage(
								(ImageView) view.get(com.beltadex.amap.R.id.image),
								CommonUtily.url + "/" + src.pic);
			}

			@Override
			public void Item_Click(ViewHolder view, Info_.USer_info.User_info_Goods src, int position) {

			}
		});
		mylist.setFocusable(false);
		// 加载数据
		get_myGood_detail(data_mylist);
	}

	public void get_myGood_detail(
			final V1Adapter<Info_.USer_info.User_info_Goods> data_mylist) {
		HttpParams params = new HttpParams();
		params.put("good_order_id", good_order_id);
		// 验证用户
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);

		new Connect(currContext).post(CommonUtily.url + "/SER/get_myGood_detail", params,
				new Connect.HttpListener() {

					@Override
					public void success(String result) {
						Info_ info = new Info_();
						JsonHelper.JSON(info, result);
						// Only state 0 fills the screen. For any other state the fields stay at
						// their layout defaults, though finish still hides the loading layout.
						if (info.state == 0) {
							Info_.USer_info user_info = new Info_.USer_info();
							JsonHelper.JSON(user_info, info.info);

							// A tracking number that CommonUtily.isNull flags shows the
							// placeholder text instead of a number.
							if (CommonUtily.isNull(user_info.tracking_number)) {
								__.setText("货运单号", "货运单号：暂无");
							} else {
								__.setText("货运单号", "货运单号："
										+ user_info.tracking_number);
							}
							__.setText("收货人姓名", user_info.receive_man);
							__.setText("收货人手机号码",
									user_info.receive_phone);
							__.setText("收货人地址", user_info.receive_zone
									+ " " + user_info.receive_address);

							__.setText("积分抵扣", user_info.point_free);
							__.setText("优惠券抵扣", user_info.coupon_money);
							// Both the pay line and the actual-pay line show payment_price; the
							// total line uses good_total instead.
							__.setText("支付",
									"支付  ¥"
											+ CommonUtily
													.calculation(user_info.payment_price));
							__.setText("实际支付",
									"¥"
											+ CommonUtily
													.calculation(user_info.payment_price));

							__.setText("合计", "¥"
									+ CommonUtily
											.calculation(user_info.good_total));
							__.setText(R.id.oder_no, "订单编号："
									+ user_info.good_order_no);
							__.setText(R.id.add_time, "下单时间："
									+ user_info.order_time);
							__.setText(R.id.pay_time, "支付时间："
									+ user_info.payment_time);
							// good_detail holds a JSON array as a string, so it needs its own
							// parse into this list.
							List<Info_.USer_info.User_info_Goods> list = new ArrayList<Info_.USer_info.User_info_Goods>();
							JsonHelper.JSON(list,
									Info_.USer_info.User_info_Goods.class, user_info.good_detail);

							// notifyDataSetChanged redraws the list with the rows just added.
							data_mylist.add(list);
							data_mylist.notifyDataSetChanged();
						}

					}

					@Override
					public void progress(int progress, int max) {

					}

					@Override
					public void finish() {
						// This hides the loading layout shown in _OnInit. The network toast
						// appears only when no connection is detected.
						hideLoadingLayout();
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}

					@Override
					public void fail(int errorCode, String errorInfo) {

					}
				});
	}

	/**
	 * Mirrors the reply shape: info and good_detail are JSON strings that are decoded in separate
	 * passes, not nested objects.
	 */
	public static class Info_ {
		public int state;
		public String info;

		public static class USer_info {
			public String good_order_no;
			public float good_total;
			public float payment_price;
			public String tracking_number;
			public String receive_man;
			public String receive_phone;
			public String receive_zone;
			public String receive_address;
			public String coupon_money;
			public String point_free;
			public String order_time;
			public String payment_time;
			public String good_detail;

			public static class User_info_Goods {
				public String name;
				public int good_id;
				public float value;
				public String good_specification_name;
				public int number;
				public String pic;
			}
		}
	}

	@Override
	protected void _OnResume() {

	}
}
