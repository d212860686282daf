/*
 * Shows the WeChat Pay result. onCreate builds the screen and passes the launching intent to the
 * WeChat API, which calls onResp with the result; onNewIntent does the same when an existing
 * instance is reused. onResp shows success or failure, sets the project and goods booleans from
 * the static states fields of five payment classes, and then resets all five to 0. The two buttons
 * use those booleans to open either the main screen with a yema extra or the matching order list.
 * The back key is consumed, so the user leaves through the buttons.
 */
package com.zalvalio.chijiet1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_GoodsOrder;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder;
import com.zalvalio.chijiet_Mine.Pay;
import com.zalvalio.chijiet_Mine.Pay_Goods;
import com.zalvalio.chijiet_Mine.Pay_Pay_Pay_Goods;
import com.zalvalio.chijiet_Mine.Pay_Project;
import com.zalvalio.chijiet_Mine.Pay_WeiKuan;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * <p> 微信支付展示结果的回调页面 </p>
 */
public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {
	private IWXAPI api;
	ImageView iv_pay;
	TextView tv_pay,tv_mid;
	int pay_state;
	// 本次支付是项目（含尾款）还是商品
	boolean project, goods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_wx_resoult);
		iv_pay = (ImageView) findViewById(R.id.iv_pay);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_mid =(TextView) findViewById(R.id.title);
		tv_mid.setText("支付结果");

		findViewById(R.id.back_home_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If both flags are set, both intents start; if neither is set, the screen just
				// closes.
				if(project){
				Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
				// The yema extra is 2 after a project payment and 3 after a goods payment.
				intent.putExtra("yema", 2);
				startActivity(intent);
				}
				if(goods){
					Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
					intent.putExtra("yema", 3);
					startActivity(intent);
				}
				
				finish();

			}
		});
		findViewById(R.id.showoder_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(project){
					startActivity(new Intent(WXPayEntryActivity.this,
							Mine_ProjectOrder.class));
				}
				if(goods){
				startActivity(new Intent(WXPayEntryActivity.this,
						Mine_GoodsOrder.class));
				}
				finish();

			}
		});
		// handleIntent reads the WeChat callback from the intent and calls onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");		
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current before the new result is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 counts as success; any other code shows the failure image and text.
		if (resp.errCode == 0) {
			tv_pay.setText("支付成功");
			iv_pay.setImageResource(R.drawable.icon_done);
		} else {
			tv_pay.setText("支付失败");
			iv_pay.setImageResource(R.drawable.pay_flase);
		}
		// 结果已处理：记下本次支付的种类，清除各支付页的标志
		project = 1 == Pay_Project.states || 1 == Pay.states || 1 == Pay_WeiKuan.states;
		goods = 1 == Pay_Goods.states || 1 == Pay_Pay_Pay_Goods.states;
		// After this reset, a later result arrives with both booleans false unless a payment class
		// sets its states field again.
		Pay_Project.states = Pay.states = Pay_WeiKuan.states = Pay_Goods.states = Pay_Pay_Pay_Goods.states = 0;

	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){  
        // Returning true consumes the back press, so this screen is left through its two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getAction() == KeyEvent.ACTION_DOWN) {  
            return true;
           
        }  
        return super.onKeyDown(keyCode, event);  
    }

}
