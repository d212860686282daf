/*
 * Payment screen for a project order, launched with a serialized cart item list, an order number
 * and the total as a string. _OnInit shows the items when the list is non-empty, puts the total on
 * the pay button, and wires the Alipay, WeChat and pay buttons through the same state field as
 * Pay_Pay_Pay_Goods. aliPay parses app_value as the fee and on success opens Pay_Play with 交易 = 1.
 * WXpay asks the server for signed WeChat parameters for the order with type "item" and hands them
 * to the WeChat app.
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
import com.zalvalio.chijiet_Home.Shopping_Cart_Goods_Goods;
import com.zalvalio.utils.CommonUtily;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class Pay_Project extends BaseActivity {

	/**
	 * 0 is Alipay and 1 is WeChat; 2 means nothing has been chosen yet, so the pay button only
	 * shows a toast.
	 */
	public int state = 2;
	public static int states = 0;

	/**
	 * The total as received in totalMoney; it is displayed as given and parsed only when Alipay
	 * runs.
	 */
	public String app_value="";
	private String order_no;

	private IWXAPI api;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.pay_goods);
		
		__.setText(R.id.title, "");
		api = WXAPIFactory.createWXAPI(currContext, "YOUR_WECHAT_APP_ID");
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Unchecked cast: the extra must hold an ArrayList of itemlist_StrArray, or be null.
		ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> arrylist = (ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>) bundle.getSerializable("shoplist");
		order_no=bundle.getString("order_no");
		app_value=bundle.getString("totalMoney");
		Log.d("app_value", "app_value="+app_value);
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With a null or empty list, bindList is skipped and the list view gets no adapter.
		if(arrylist!=null&&arrylist.size()!=0)
			bindList(arrylist);
		// Unlike the goods screen, the total is shown as received, without a ¥ sign or
		// calculation; for example, totalMoney "12.5" gives "支付 12.5".
		__.setText("支付", "支付 "+app_value);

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
					// states becomes 1 as soon as the WeChat request is started.
					states = 1;
				} else {
					showToast("请选择支付方式");
				}
			}
		});
	}

	private void bindList(
			ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> arrylist) {
		MyListView listview = (MyListView) __
				.get(R.id.pay_goods_list);
		final V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> data = new V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>(
				currContext, R.layout.order_p_address_item);
		data.bindTo(listview);
		data.bindListener(new V1Adapter.V1AdapterListener<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>() {

			@Override
			public void Item_Click(ViewHolder holder,
					Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, int position) {
			}

			@Override
			public void Item_View(ViewHolder holder,
					Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, int position) {
				data.viewBinding.set(holder.convertView, src);
				// The row title joins category and name with no separator; the price shows
				// yufu_price through calculation with a ¥ prefix.
				holder.setText("name", src.category+ src.name);
				holder.setText("value", "¥" + CommonUtily.calculation(src.yufu_price));
				data.imageHelper.displayImage(
						(ImageView) holder.get(R.id.image), CommonUtily.url + "/"
								+ src.pic);
			}
		});
		listview.setFocusable(false);
		// The list is filled once from the intent, and no network request is made for it.
		data.add(arrylist);
	}
	
	private void aliPay() {
		Fast.D3.Payment.Alipay.Pay pay = new Fast.D3.Payment.Alipay.Pay(currContext);
		pay.setSubject("齿街-消费付款");
		pay.setBody("性感刺绣文胸3点式套装，好戏不是栋或许那个");
		pay.setOrderNo(order_no);
		// parseDouble throws if totalMoney was absent or not numeric; for example, a null value
		// gives a NullPointerException.
		Double double1=Double.parseDouble(app_value);
		pay.setTotalFee(double1);
		pay.submit(new D3PayListener() {

			@Override
			public void onPaySuccess(String OrderNo) {
				Intent intent=new Intent(currContext, Pay_Play.class);
				Bundle bundle=new Bundle();
				// 交易 = 1 marks this as a project payment for Pay_Play.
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

			@Override
			public void onPayCancel(String OrderNo) {

			}
		});
	}

	private void WXpay() {
		UtilHelper.showProgrssDialog("正在跳转");
		HttpParams params = new HttpParams();
		params.put("order_no", order_no);
		// type "item" marks a project order for AddWeiXinOrder, where the goods screen sends
		// "good".
		params.put("type", "item");
		new Connect(currContext).post(CommonUtily.url + "/SER/AddWeiXinOrder", params,
				new Connect.HttpListener() {
					@Override
					public void success(String response) {
						Pay.WeixinEntity wx = new Pay.WeixinEntity();
						JsonHelper.JSON(wx, response);
						// Only state 0 builds and sends a PayReq, and other responses are ignored.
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
							api.sendReq(request);
						}
					}

					@Override
					public void progress(int progress, int max) {

					}

					@Override
					public void finish() {
						// The offline toast is shown after any completion if the device has no
						// network.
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
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	protected void _OnResume() {
		
	}

}
