/*
 * Lets the user request an Alipay withdrawal on one screen. _OnInit binds the three input fields
 * and shows the "sum" extra with a 元 suffix. A tap on the submit button checks name, account and
 * amount in that order and shows a toast for the first empty one. Only when all three are filled
 * does tiXian post the amount and account, with the stored login credentials, to the
 * apply_withdraw endpoint.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

/**
 * 支付宝提现界面
 *
 */
public class Mine_Zfb_Tixian extends BaseActivity implements View.OnClickListener{
	private EditText mEtJine;
	private EditText mEtZfbName;
	private EditText mEtZfbZh;
	private String sum;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.chijie_mine_zfb_tixian);
		// getExtras() returns null for an intent started without extras, so the caller must supply
		// the "sum" extra.
		sum = getIntent().getExtras().getString("sum");
		mEtJine = (EditText) __.get(R.id.et_zfb_jine);
		mEtZfbName = (EditText) __.get(R.id.et_zfb_name);
		mEtZfbZh = (EditText) __.get(R.id.et_zfb_zhanghao);
		
		__.get(R.id.bt_tixian_zfb).setOnClickListener(this);
		__.get(R.id.left).setOnClickListener(this);
		__.setText(R.id.title, "支付宝");
		__.setText(R.id.tv_sum_zfb, sum+"元");
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left://左返回箭头
			this.finish();
			break;
		case R.id.bt_tixian_zfb:
			if (TextUtils.isEmpty(mEtZfbName.getText().toString())) {
				this.showToast("请填写支付宝姓名");
			}else if (TextUtils.isEmpty(mEtZfbZh.getText().toString())) {
				this.showToast("请填写支付宝账号");
			}
			else if (TextUtils.isEmpty(mEtJine.getText().toString())) {
				this.showToast("请填写提取金额");
			}
			else {
				tiXian();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 支付宝提现
	 */
	private void tiXian() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password",User_Common.getVerify(currContext).password);
		params.put("money", mEtJine.getText().toString().trim());
		params.put("withdraw_account", mEtZfbZh.getText().toString());
		// Sent as a fixed value on every request from this screen.
		params.put("withdraw_to", 2);
		new Connect(currContext).post(CommonUtily.url+"/SER/apply_withdraw", params, new Connect.HttpListener() {
			
			@Override
			public void success(String result) {
				// The reply is parsed into Mine_Address_Add.Info, and a state of 0 counts as
				// success.
				Mine_Address_Add.Info info = new Mine_Address_Add.Info();
				JsonHelper.JSON(info, result);
				showToast(info.state == 0 ? "提取成功" : "提取失败");
			}
			
			@Override
			public void progress(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void fail(int statusCode, String result) {
				showToast("提取失败");
			}
			
			@Override
			public void finish() {
				// The qualified this is needed because a plain finish() here would call the
				// listener's own finish method.
				Mine_Zfb_Tixian.this.finish();
			}
		});
	}
}
