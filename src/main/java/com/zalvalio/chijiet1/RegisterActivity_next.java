/*
 * Second registration step. It takes the phone number passed as "user_name" and checks the two
 * password fields: neither empty, at least six characters, and equal. It then posts the number,
 * password and optional referee to the Register endpoint. A progress dialog stays up until the
 * request's finish callback; state 0 closes the screen with a success toast.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalvalio.utils.CommonUtily;

public class RegisterActivity_next extends BaseActivity {
	private String user_name;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.registeractivity_next);
		Bundle bundle = getIntent().getExtras();
		// RegisterActivity puts the verified phone number here before starting this screen.
		user_name = bundle.getString("user_name");
		__.setText(R.id.title, "完善资料");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		__.get("完成注册").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			String password1 = __.getText("密码1");
			String password2 = __.getText("密码2");
			String people = __.getText("推荐人");
			if(CommonUtily.isNull(password1)){
				showToast("请输入密码");
			}else if(password1.length()<6){
				showToast("密码不得少于六位");
			}else if(CommonUtily.isNull(password2)){
				showToast("请再次输入密码");
			}else if(!password1.equals(password2)){
				showToast("两次输入密码不一样");
			}else{
				register(password1,password2,people);
				
			}
				
			}
		});
	}
	@Override
	protected void _OnResume() {
		
	}
	
	private void register(String password1,String password2,String people){
		UtilHelper.showProgrssDialog("正在提交");
		
		HttpParams params = new HttpParams();
		params.put("user_name",user_name);
		// password2 equals password1 by the time the click handler calls register.
		params.put("password",password2);
		params.put("referee",people);
		Log.i("user_name", user_name+","+people);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url+"/SER/Register", params, new Connect.HttpListener() {

			@Override
			public void success(String response) {
				Info in = new Info();
				JsonHelper.JSON(in, response);
				switch (in.state) {
				case 0://注册成功
					
						Info.Info_user info = new Info.Info_user();
						//用户信息丢在info里面

						JsonHelper.JSON(info,in.info);
						RegisterActivity_next.this.finish();
						showToast("注册成功");
					break;
				default:
					showToast("注册失败");
					break;
				}
				
			}

			public void fail(int errcode, String errmsg) {
				// Shows the failure toast only when a network exists; finish handles the offline
				// message, so an offline failure shows just one toast.
				if(NetworkHelper.isNetworkConnected(currContext))
				showToast("注册失败");
				
			}

			@Override
			public void finish() {
				// Runs after success or failure, so the dialog is hidden on every outcome.
				hideProgressDialog();
				if(!NetworkHelper.isNetworkConnected(currContext))
				showToast("请检查网络是否连接!");
			}
			@Override
			public void progress(int current, int total) {}
		});}

	/**
	 * Shape of the Register reply: state is the result code, and info is a JSON string holding the
	 * user fields.
	 */
	public static class Info {
		public int state;
		public String info;
		public static class Info_user {
			public String head_portrait;
			public String user_name;
			public String nickname;
			}
		}
}
