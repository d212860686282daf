/*
 * Lets the user settle the remaining balance of an order by Alipay or WeChat. _OnInit reads the
 * serialized order, the order number and the payment price from the launching intent's extras and
 * fills the summary views. It then wires two option areas that set the state selector and a pay
 * button that dispatches on that selector. The Alipay path charges d_app_value through the payment
 * library and opens Pay_Play on success. The WeChat path first asks the server for signed prepay
 * data, then hands a PayReq to the WeChat API object created at init.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.D3.Payment.D3PayListener;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Pay_WeiKuan extends BaseActivity {

	Mine_ProjectOrder_1.Info.Info_Goods.Ordor oder;
	private String order_no;
	/**
	 * Holds the chosen payment method: 0 for Alipay, 1 for WeChat. Starting at 2 makes the pay
	 * button show a prompt until one of the two options is tapped.
	 */
	public int state = 2;
	public String app_value = "";
	double d_app_value;
	private String payment_price;
	/**
	 * Static, so the value outlives this activity instance. It is set to 1 right after the WeChat
	 * request is started.
	 */
	public static int states = 0;
	private IWXAPI api;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_projectorder_1_detail_pay);
		__.setText(com.beltadex.amap.R.id.title, "结算尾款");

		api = WXAPIFactory.createWXAPI(currContext, "YOUR_WECHAT_APP_ID");
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with a bundle holding a "pay" Serializable.
		oder = (Mine_ProjectOrder_1.Info.Info_Goods.Ordor) bundle.getSerializable("pay");
		order_no = bundle.getString("order_no");

		payment_price = bundle.getString("payment_price");

		Log.d("订单id", "订单id=" + order_no);
		__.setText("name", oder.name);

		__.setText("app_value", payment_price);
		// The pay label and the charged amount both come from
		// CommonUtily.calculation(oder.app_value), while the "app_value" view above shows
		// payment_price from the extras.
		__.setText("支付", "支付 ¥" + CommonUtily.calculation(oder.app_value));
		__.setText("规格", "已选择：" + oder.item_specification_name);
		// parseDouble throws NumberFormatException if calculation returns text that is not a
		// number.
		d_app_value = Double.parseDouble(CommonUtily.calculation(oder.app_value));
		_imageHelper.displayImage((ImageView) __.get("pic"), CommonUtily.url + "/" + oder.pic);

		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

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
					states = 1;
				} else {
					showToast("请选择支付方式");
				}

			}
		});
	}

	// 支付宝支付
	private void aliPay() {
		// The amount is d_app_value, fixed when the screen was built. Only the success callback
		// leads anywhere; cancel, fail and error leave the user on this screen.
		Fast.D3.Payment.Alipay.Pay pay = new Fast.D3.Payment.Alipay.Pay(currContext);

		pay.setSubject("齿街-消费付款");
		pay.setBody("性感刺绣文胸3点式套装，好戏不是栋或许那个");
		pay.setOrderNo(order_no);
		pay.setTotalFee(d_app_value);
		pay.submit(new D3PayListener() {

			@Override
			public void onPayCancel(String OrderNo) {
			}

			@Override
			public void onPaySuccess(String OrderNo) {

				Intent intent = new Intent(currContext, Pay_Play.class);
				Bundle bundle = new Bundle();
				// The only data handed to Pay_Play is the "交易" flag set to 1.
				bundle.putInt("交易", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onPayFail(String OrderNo) {
			}

			@Override
			public void onPayError(String OrderNo) {
			}

		});
	}

	// 微信支付
	private void WXpay() {
		// The dialog stays up until the request's finish() callback hides it.
		UtilHelper.showProgrssDialog("正在跳转");
		HttpParams params = new HttpParams();
		params.put("order_no", order_no);
		params.put("type", "item_remain");

		// The server reply is a JSON wrapper whose info field is itself JSON text, so it is
		// decoded twice: once into WeixinEntity, then info into Weixin.
		new Connect(currContext).post(CommonUtily.url + "/SER/AddWeiXinOrder", params, new Connect.HttpListener() {

			@Override
			public void success(String response) {
				WeixinEntity weixinEntity = new WeixinEntity();
				JsonHelper.JSON(weixinEntity, response);
				// Only state 0 builds a payment request; any other state ends with nothing shown
				// apart from finish() hiding the dialog.
				if (weixinEntity.state == 0) {
					WeixinEntity.Weixin weixin = new WeixinEntity.Weixin();
					JsonHelper.JSON(weixin, weixinEntity.info);
					PayReq request = new PayReq();
					// Every PayReq field except packageValue is copied unchanged from the server
					// reply, including sign.
					request.appId = weixin.appid;
					request.partnerId = weixin.partnerid;
					request.prepayId = weixin.prepayid;
					request.packageValue = "Sign=WXPay";// 微信商家根据文档填空
					request.nonceStr = weixin.noncestr;
					request.timeStamp = weixin.timestamp;
					request.sign = weixin.sign;
					api.sendReq(request);
				}
			}

			@Override
			public void progress(int Max, int Min) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
				// The network check runs inside finish and only shows a toast; it does not retry
				// the request.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
					return;
				}
			}

			@Override
			public void fail(int id, String error) {

			}
		});
	}

	@Override
	protected void _OnResume() {
	}
	/**
	 * JSON shape of the AddWeiXinOrder reply; info holds nested JSON text that is decoded into
	 * Weixin.
	 */
	public static class WeixinEntity {
		public int state;
		public String info;

		public static class Weixin {
			public String appid = "";
			public String noncestr = "";
			public String packages = "";
			public String partnerid = "";
			public String prepayid = "";
			public String sign = "";
			public String timestamp = "";
		}
	}
}
