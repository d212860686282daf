/*
 * Signs the user in either with a phone number and password or through QQ, Weibo or WeChat
 * authorization. Phone login posts the credentials to /SER/LoginInfo. For third-party login,
 * biaoji records which platform was tapped, and onComplete passes the returned openid, nickname
 * and avatar to Sharelogin, which posts them to /SER/third_login. When the response has state 0,
 * both paths parse the nested info JSON, replace all stored User_VER records with one new Verify,
 * register the user name as the push alias and open MainActivity.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;
import Fast.D3.D3OAuthListener;
import Fast.D3.D3Platform;
import Fast.D3.D3UserInfo;
import Fast.D3.OAuth.QQ;
import Fast.D3.OAuth.SinaWeibo;
import Fast.D3.OAuth.WeiXin;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;
import com.zalvalio.utils.User_VER;

public class LoginActivity extends BaseActivity implements View.OnClickListener,D3OAuthListener{
	/**
	 * The platform tapped last: 1 is QQ, 2 is Weibo and 3 is WeChat. It is 0 before any tap and
	 * selects oauth_name in Sharelogin.
	 */
	private int biaoji=0;
	private int flg=0;
	private QQ qq;
	private SinaWeibo weibo;
	private WeiXin weixin;
	@Override
	protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
		
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.login);
		__.setText(R.id.title, "登录");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//注册
		__.get("我要注册").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(currContext,RegisterActivity.class));
			}
		});
		//忘记密码
		__.get("忘记密码").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(currContext,UpdatePassword.class));
			}
		});
		//登录
		__.get("登录").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user_name=__.getText("用户名");
				String password=__.getText("密码");
				// The checks run in order, so only the first empty field is reported.
				if (CommonUtily.isNull(user_name)) {
					showToast("请输入手机号");
				} else if(CommonUtily.isNull(password)) {
					showToast("请输入密码");
				} else {
					LoginInfo(user_name,password);
				}
			}
		});
		
		//QQ、微博、微信授权登录
		qq = new QQ(currContext);
		weibo=new SinaWeibo(currContext);
		weixin=new WeiXin(currContext);
		
		// The three authorization views go to onClick below, which is why the activity itself
		// implements View.OnClickListener.
		__.get(R.id.qq_login).setOnClickListener(this);
		__.get(R.id.weibo).setOnClickListener(this);
		__.get(R.id.weixin_login).setOnClickListener(this);
	}

	@Override
	protected void _OnResume() {
		
	}


	@Override
	public void onCancel(D3Platform platform) {
		Log.d(getClass().getName(), "onCancel:" + platform.name());
	}

	@Override
	public void onComplete(D3Platform platform, D3UserInfo userInfo) {
		
		String openid = userInfo.openid;
		String nickname = userInfo.nickname;
		String avatar = userInfo.avatar;
		String birthday = "2016/08/18 00:00:00";
		Log.d("生日", "生日="+birthday);
		// Only openid, nickname and avatar reach the server, because Sharelogin never adds
		// birthday to its parameters.
		Sharelogin(openid, nickname, avatar,birthday);
		
		Log.d(getClass().getName(), "onComplete:" + platform.name());
	}

	@Override
	public void onError(D3Platform platform) {
		Log.d(getClass().getName(), "onError:" + platform.name());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_login:
			biaoji=3;
			// biaoji is set before login starts, so Sharelogin, reached later through onComplete,
			// knows the platform.
			weixin.login(LoginActivity.this);
			break;
		case R.id.weibo:
			biaoji=2;
			weibo.login(LoginActivity.this);
			break;
		case R.id.qq_login:
			biaoji=1;
			qq.login(LoginActivity.this);
			break;
		default:
			break;
		}
	}
	/**
	 * 手机号登录
	 */
	private void LoginInfo(final String user_name,final String password) {
		UtilHelper.showProgrssDialog("正在登录");
		HttpParams params = new HttpParams();
		params.put("user_name", user_name);
		params.put("password", password);
		new Connect(currContext).post(CommonUtily.url
				+ "/SER/LoginInfo?", params,new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Login lo = new Login();
				JsonHelper.JSON(lo, result);
				// state 0 means success. info is itself a JSON string, so it is parsed a second
				// time into Login_Info.
				if (lo.state == 0) {
					Login.Login_Info info =new Login.Login_Info();
					JsonHelper.JSON(info, lo.info);
					User_Model.Verify ver = new User_Model.Verify();
					ver.user_name = user_name;
					ver.password = password;
					ver.birthday = info.birthday;
					ver.head_portrait = info.head_portrait;
					ver.nickname = info.nickname;
					ver.sum = info.sum;
					// flg is 1 for a phone login and 0 for a third-party login.
					ver.flg = 1;
					ver.commission = info.commission;
					ver.point = info.point;
					ver.phone = info.phone;
					User_VER user_ver = new User_VER(currContext);
					// Deleting every row first keeps exactly one signed-in user stored.
					user_ver.deleteWhere("1=1");
					user_ver.save(ver);
					Log.d("名字1",
							"名字1=" + User_Common.getVerify(currContext).nickname);
					// The alias is read back from storage, which now holds the record saved just
					// above.
					JPushInterface.setAliasAndTags(currContext, //极光推送
							User_Common.getVerify(currContext).user_name, null,null);
					startActivity(new Intent(currContext, MainActivity.class));
					showToast("登录成功");
				} else {
					showToast("登录失败,请重试");
				}

			}

			@Override
			public void progress(int current, int total) {

			}

			@Override
			public void fail(int errorCode, String errorMsg) {

			}

			@Override
			public void finish() {
				// Hides the dialog shown at the start of LoginInfo and, if the device is offline,
				// tells the user to check the network.
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}
		});
	}
	/**
	 * 手机号登录
	 */
	public static class Login {
		public int state;
		public String info;

		public static class Login_Info {
			public String phone,birthday,head_portrait,nickname,sum,commission,point;
		}
	}
	//新浪、腾讯、微信登录
	public void Sharelogin(String openid,final String nickname,String headpic,String birthday) {
		HttpParams params = new HttpParams();
		// When biaoji is still 0, no oauth_name is sent at all.
		if (biaoji==1) {
			params.put("oauth_name", "qq");
		} else if (biaoji==2) {
			params.put("oauth_name", "sina");
		} else if (biaoji==3) {
			params.put("oauth_name","weixin");
		}
		params.put("oauth_openid", openid);
		params.put("head_portrait", headpic);
		params.put("nick_name", nickname);
		Log.d("params",
				"params=" + params);
		new Connect(currContext).post(CommonUtily.url
				+ "/SER/third_login", params,new Connect.HttpListener() {

			@Override
			public void success(String result) {
				root rt = new root();
				JsonHelper.JSON(rt, result);
				if (rt.state == 0) {
					root.info info2 = new root.info();
					JsonHelper.JSON(info2, rt.info);
					User_Model.Verify ver = new User_Model.Verify();
					ver.user_name = info2.user_name;
					ver.password = info2.password;
					ver.birthday = info2.birthday;
					ver.flg = 0;
					ver.head_portrait = info2.head_portrait;
					ver.nickname = info2.nickname;
					ver.sum = info2.sum;
					ver.commission = info2.commission;
					ver.point = info2.point;
					User_VER user_ver = new User_VER(currContext);
					user_ver.deleteWhere("1=1");
					user_ver.save(ver);
					Log.d("名字1",
							"名字1=" + User_Common.getVerify(currContext).nickname);
					JPushInterface.setAliasAndTags(currContext, //极光推送
							User_Common.getVerify(currContext).user_name, null,null);
					startActivity(new Intent(currContext, MainActivity.class));
					showToast("登录成功");
				}
			}
			@Override
			public void progress(int current, int total) {

			}

			@Override
			public void fail(int errorCode, String errorMsg) {

			}

			@Override
			public void finish() {

			}
		});
	}

	/**
	 * Response shape for third_login. Unlike Login_Info, it carries user_name and password, which
	 * become the stored credentials.
	 */
	public static class root {
		public int state;
		public String info;

		public static class info {
			public String user_name,password,birthday,head_portrait,nickname,sum,commission,point;
		}
	}
}
