/*
 * Payment-success screen that reads the 交易 extra (1 for a project payment, 0 for a goods payment)
 * and uses it to choose where its two buttons lead.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;

public class Pay_Play extends BaseActivity {
	
	
	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_projectorder_1_detail_pay_play);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		final int pay_state=bundle.getInt("交易");
		__.setText(R.id.title, "支付成功");
		__.get("返回首页").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home opens MainActivity with yema 2 for a project payment or 3 for a goods
				// payment; any other value opens nothing and only closes this screen.
				if (pay_state==1) {
					//项目缴费
					Intent intent=new Intent(currContext,MainActivity.class);
					intent.putExtra("yema", 2);//页码
					startActivity(intent);
				}else if (pay_state==0) {
					//产品缴费
					Intent intent=new Intent(currContext,MainActivity.class);
					intent.putExtra("yema", 3);//页码
					startActivity(intent);
				}
				finish();
			}
		});

		__.get("查看订单").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the home button, this leaves the success screen open beneath the order
				// list.
				if (pay_state==1) {
					//项目缴费
					Intent intent=new Intent(currContext,Mine_ProjectOrder.class);
					startActivity(intent);
				}else if (pay_state==0) {
					//产品缴费
					Intent intent=new Intent(currContext,Mine_GoodsOrder.class);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this screen
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning true consumes the key, so the user can leave only through the two buttons.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {
		
	}

	@Override
	protected void _OnResume() {
		
	}
	
}
