/*
 * Checkout screen for a shopping cart. It takes the cart rows, the order number and the total as a
 * string from the intent, lists the rows, and lets the user pay the total with Alipay or WeChat.
 * Payment choice works as in Pay: state starts at 2 for none, the two option rows set it to 0 or 1
 * and swap the check images, and the pay button dispatches on it. The WeChat path posts the order
 * with type good and reuses Pay.WeixinEntity to build the PayReq. The Alipay path parses the total
 * only when payment starts.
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

public class Pay_Goods extends BaseActivity{
    /**
     * WeChat API handle made in _OnInit and used by WXpay to send the payment request.
     */
    private IWXAPI api;
    private String order_no;
    /**
     * 0 means Alipay, 1 means WeChat and 2 means nothing chosen yet; while it is 2, the pay button
     * only shows a toast.
     */
    private int state = 2;
    /**
     * A separate static from Pay.states, set to 1 when the WeChat path starts.
     */
    public static int  states = 0;
    /**
     * The total is kept as the string passed under totalMoney; it is shown as it is and parsed to
     * double only in aliPay.
     */
    private String app_value;

    @Override
    protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
    }

    @Override
    protected void _OnInit() {
        setContentView(R.layout.pay_goods);
        __.setText(com.beltadex.amap.R.id.title, "");
        api = WXAPIFactory.createWXAPI(currContext, "YOUR_WECHAT_APP_ID");
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();

        // Read under the key shoplist; a null result is handled by the check below.
        ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> shoplist1 =
                (ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>) bundle
                        .getSerializable("shoplist");
        order_no = bundle.getString("order_no");
        app_value = bundle.getString("totalMoney");
        Log.d("app_value","app_value="+app_value);
        __.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty cart skips binding, which leaves the list empty while the total and the
        // pay buttons still work.
        if (shoplist1!=null&&shoplist1.size()!=0){
            bindList(shoplist1);
        }
        // The total is shown exactly as received, without the CommonUtily.calculation formatting
        // that the unit prices get.
        __.setText("支付","支付 ¥"+app_value);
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
    private void bindList(ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> arrylist) {
        // The list is looked up by id in the content view, so bindList must run after
        // setContentView.
        final MyListView listview = (MyListView) __.get(R.id.pay_goods_list);
        final V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> data = new V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>(
                currContext, R.layout.order_address_item);
        data.bindTo(listview);
        data.bindListener(new V1Adapter.V1AdapterListener<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>() {
            @Override
            public void Item_Click(ViewHolder view,
                                   Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray src,
                                   int position) {

            }

            @Override
            public void Item_View(ViewHolder view, Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray src,
                                  int position) {

                // viewBinding fills the row from src, and the setText calls below then set the
                // four labels.
                data.viewBinding.set(view.convertView, src);
                // The category goes in brackets before the name; for example, category A and name
                // B give 【A】B.
                view.setText("名字","【"+src.good_category+ "】"+src.good_name);
                view.setText("数量","数量:"+src.amount);
                view.setText("规格","规格:"+src.good_specification_name);
                // The unit price goes through CommonUtily.calculation, unlike the total at the top
                // of the screen.
                view.setText("单价","¥"+CommonUtily.calculation(src.app_value));
                data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),
                        CommonUtily.url + "/" + src.pic);
            }
        });
        listview.setFocusable(false);
        // Rows are added once, since this screen has no paging or refresh.
        data.add(arrylist);

    }

    private void aliPay() {
        Fast.D3.Payment.Alipay.Pay pay = new Fast.D3.Payment.Alipay.Pay(currContext);
        pay.setSubject("齿街-消费付款");
        pay.setBody("性感刺绣文胸3点式套装，好戏不是栋或许那个");
        pay.setOrderNo(order_no);
        // Parsed here at payment time, so a missing or non-numeric totalMoney only throws once
        // Alipay is chosen and paid.
        double d_app_value = Double.parseDouble(app_value);
        pay.setTotalFee(d_app_value);
        pay.submit(new D3PayListener() {
            @Override
            public void onPaySuccess(String OrderNo) {
                Intent intent = new Intent(currContext,Pay_Play.class);
                Bundle bundle = new Bundle();
                // 0 marks the cart flow for Pay_Play; Pay sends 1 for a single item.
                bundle.putInt("交易",0);//这里的values就是我们要传的值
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
        // good marks a cart order; Pay sends item for a single item.
        params.put("type","good");

        Connect connect = new Connect(currContext);
        connect.post(CommonUtily.url+"/SER/AddWeiXinOrder",params,new Connect.HttpListener() {
            @Override
            public void success(String result) {
                //JSON转实体
                Pay.WeixinEntity weixinEntity = new Pay.WeixinEntity();
                JsonHelper.JSON(weixinEntity, result);

                // Only a state of 0 leads to a PayReq, and the nested info string is parsed in a
                // second pass.
                if (weixinEntity.state==0){

                    Pay.WeixinEntity.Weixin weixin = new Pay.WeixinEntity.Weixin();
                    JsonHelper.JSON(weixin,weixinEntity.info);
                    PayReq req = new PayReq();
                    req.appId=weixin.appid;
                    req.partnerId=weixin.partnerid;
                    req.prepayId=weixin.prepayid;
                    // Fixed package value, not the packages field of the reply.
                    req.packageValue="Sign=WXPay";
                    req.nonceStr=weixin.noncestr;
                    req.timeStamp=weixin.timestamp;
                    req.sign=weixin.sign;
                    api.sendReq(req);
                }

            }

            @Override
            public void progress(int bytesWritten, int totalSize) {
            }

            @Override
            public void finish() {
                // Closes the dialog opened at the start of WXpay and warns when the device reports
                // no network.
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext))
                    showToast("请检查网络是否连接!");
            }

            @Override
            public void fail(int statusCode, String result) {
            }
        });

    }

    @Override
    protected void _OnResume() {
    }



}
