/*
 * Shows a goods order's payment screen: it loads the order's line items and payable amount from
 * the server, lets the user pick Alipay or WeChat, and submits the payment through the chosen
 * channel. _OnInit reads good_order_id and order_no from the launching intent, wires the buttons
 * and calls bindlist, which builds the list adapter and hands it to get_myGood_detail to fill. The
 * detail response sets d_app_value, which aliPay later reads as the total fee. The state field,
 * set by the two method buttons, decides which payment routine the pay button runs, and a
 * successful Alipay payment opens Pay_Play with 交易 = 0.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.D3.Payment.D3PayListener;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class Pay_Pay_Pay_Goods extends BaseActivity {
	int good_order_id;

	/**
	 * Chosen payment method: 0 is Alipay and 1 is WeChat; the starting 2 matches neither, so
	 * tapping pay before choosing only shows a toast.
	 */
	public int state = 2;
	/**
	 * Static, so it outlives this screen; it is set to 1 only when the WeChat path starts.
	 */
	public static int states = 0;

	/**
	 * Payable amount parsed from the detail response; it holds 0.0 until get_myGood_detail
	 * succeeds, and aliPay passes it as the total fee.
	 */
	double d_app_value;
	String order_no;
	private IWXAPI api;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.pay_pay_pay_goods);
		__.setText(R.id.title, "");
		// WXpay uses api to hand the signed PayReq to the WeChat app.
		api = WXAPIFactory.createWXAPI(currContext, "YOUR_WECHAT_APP_ID");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt yields 0 if the extra is absent; this value is sent as good_order_id in the
		// detail request.
		good_order_id = bundle.getInt("good_order_id");
		order_no = bundle.getString("order_no");
		Log.d("good_order_id", "good_order_id=" + good_order_id);

		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Choosing Alipay marks image1 as chosen and image2 as not chosen; the WeChat handler does
		// the reverse, so only one indicator shows as chosen.
		__.get("支付宝").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state = 0;
				__.setImageResource(R.id.image1, R.drawable.choose_do);
				__.setImageResource(R.id.image2, R.drawable.choose_un);
			}
		});
		__.get("微信").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state = 1;
				__.setImageResource(R.id.image1, R.drawable.choose_un);
				__.setImageResource(R.id.image2, R.drawable.choose_do);
			}
		});
		__.get("支付").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 0) {
					aliPay();
				} else if (state == 1) {
					WXpay();
					// states is set right after the WeChat request is started, not when it
					// completes.
					states = 1;
				} else {
					showToast("请选择支付方式");
				}
			}
		});
		bindlist();
	}

	public void bindlist() {
		final V1Adapter<Info_.USer_info.User_info_Goods> data_mylist = new V1Adapter<Info_.USer_info.User_info_Goods>(
				currContext, R.layout.mine_goodsorder_detail_item);
		MyListView mylist = (MyListView) __.get(R.id.list_goods_pay);
		// The list is disabled and unfocusable and Item_Click is empty, so the rows only display
		// the items.
		mylist.setEnabled(false);
		data_mylist.bindTo(mylist);
		data_mylist
				.bindListener(new V1Adapter.V1AdapterListener<Info_.USer_info.User_info_Goods>() {

					@Override
					public void Item_Click(ViewHolder holder,
							Info_.USer_info.User_info_Goods src, int position) {
					}

					@Override
					public void Item_View(ViewHolder holder,
							Info_.USer_info.User_info_Goods src, int position) {
						// The explicit setText calls come after the binding call, so they decide
						// the final text of those fields.
						data_mylist.viewBinding.set(holder.convertView, src);
						holder.setText("app_value",
								CommonUtily.calculation(src.value));
						holder.setText("good_specification_name",
								src.good_specification_name);
						// The image URL is the server base from CommonUtily.url, then "/", then
						// the item's pic path.
						data_mylist.imageHelper.displayImage(
								(ImageView) holder.get(R.id.image), CommonUtily.url + "/"
										+ src.pic);
					}
				});
		mylist.setFocusable(false);
		// The adapter starts empty and is filled only when the detail request succeeds.
		get_myGood_detail(data_mylist);
	}

	public void get_myGood_detail(
			final V1Adapter<Info_.USer_info.User_info_Goods> data_mylist) {
		UtilHelper.showProgrssDialog("");
		HttpParams params = new HttpParams();
		params.put("good_order_id", good_order_id);
		// The stored user name and password are sent with every detail request.
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_myGood_detail", params,
				new Connect.HttpListener() {
					@Override
					public void success(String response) {
						Info_ info = new Info_();
						JsonHelper.JSON(info, response);
						// Any other state leaves the list empty and the pay button text unchanged,
						// with no message.
						if (info.state == 0) {
							Info_.USer_info user_info = new Info_.USer_info();
							JsonHelper.JSON(user_info, info.info);
							__.setText("支付", "支付  ¥"
									+ CommonUtily
											.calculation(user_info.payment_price));
							// Parsing the same formatted string that the button shows keeps the
							// charged amount equal to the displayed one.
							d_app_value = Double.parseDouble(CommonUtily
									.calculation(user_info.payment_price));
							List<Info_.USer_info.User_info_Goods> list = new ArrayList<Info_.USer_info.User_info_Goods>();
							// good_detail is itself a JSON string nested inside info, so it is
							// parsed a second time into the item list.
							JsonHelper.JSON(list, Info_.USer_info.User_info_Goods.class,
									user_info.good_detail);
							data_mylist.add(list);
							data_mylist.notifyDataSetChanged();
						}
					}

					@Override
					public void progress(int progress, int max) {

					}

					@Override
					public void finish() {
						hideProgressDialog();
						// The network toast depends only on connectivity when the request
						// completes, not on whether it succeeded.
						if (!NetworkHelper.isNetworkConnected(currContext))
							showToast("请检查网络是否连接!");
					}

					@Override
					public void fail(int ErrorNo, String Message) {

					}

				}

		);
	}

	private void aliPay() {
		Fast.D3.Payment.Alipay.Pay pay = new Fast.D3.Payment.Alipay.Pay(currContext);
		pay.setSubject("齿街-消费付款");
		pay.setBody("性感刺绣文胸3点式套装，好戏不是栋或许那个");
		pay.setOrderNo(order_no);
		pay.setTotalFee(d_app_value);
		// Only onPaySuccess acts; fail, error and cancel leave the user on this screen with no
		// feedback.
		pay.submit(new D3PayListener() {

			@Override
			public void onPaySuccess(String OrderNo) {
				Intent intent = new Intent(currContext, Pay_Play.class);
				Bundle bundle = new Bundle();
				// 交易 = 0 tells Pay_Play that this was a goods payment.
				bundle.putInt("交易", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onPayFail(String OrderNo) {

			}

			@Override
			public void onPayError(String OrderNo) {
			}

			@Override
			public void onPayCancel(String OrderNo) {

			}
		});
	}

	private void WXpay() {
		UtilHelper.showProgrssDialog("正在跳转");
		HttpParams params = new HttpParams();
		params.put("order_no", order_no);
		// type "good" tells the server which kind of order order_no refers to; Pay_Project sends
		// "item".
		params.put("type", "good");
		new Connect(currContext).post(CommonUtily.url + "/SER/AddWeiXinOrder", params,
				new Connect.HttpListener() {
					@Override
					public void success(String response) {
						Pay.WeixinEntity wx = new Pay.WeixinEntity();
						JsonHelper.JSON(wx, response);
						// The server supplies every signed field and the only constant is
						// packageValue "Sign=WXPay"; a nonzero state sends no request.
						if (wx.state == 0) {
							Pay.WeixinEntity.Weixin weixin = new Pay.WeixinEntity.Weixin();
							JsonHelper.JSON(weixin, wx.info);
							PayReq request = new PayReq();
							request.appId = weixin.appid;
							request.partnerId = weixin.partnerid;
							request.prepayId = weixin.prepayid;
							request.packageValue = "Sign=WXPay";
							request.nonceStr = weixin.noncestr;
							request.timeStamp = weixin.timestamp;
							request.sign = weixin.sign;
							// sendReq hands the request to the WeChat app, and this screen
							// receives no result here.
							api.sendReq(request);
						}
					}

					@Override
					public void progress(int progress, int max) {

					}

					@Override
					public void finish() {
						hideProgressDialog();
						if (!NetworkHelper.isNetworkConnected(currContext))
							showToast("请检查网络是否连接!");
					}

					@Override
					public void fail(int ErrorNo, String Message) {

					}

				}

		);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public static class Info_ {
		public int state;
		public String info;

		public static class USer_info {
			public String good_order_no;
			public String receive_man;
			public String receive_phone;
			public String receive_address;
			public String point_free;
			public String coupon_money;
			public float good_total;
			public float payment_price;
			public String good_detail;
			public String tracking_number;

			public static class User_info_Goods {
				public int good_id;
				public float value;
				public int number;
				public String name;
				public String good_specification_name;
				public String pic;
			}
		}
	}

	@Override
	protected void _OnResume() {

	}

}
