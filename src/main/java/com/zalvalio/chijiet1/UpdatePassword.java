/*
 * Lets a user reset a password by phone. The get-code button checks the number, makes a four-digit
 * code on the device, sends it in an SMS request and starts a one-second countdown that re-enables
 * the button at zero. The submit button checks the phone, compares the entered code with the
 * stored code, and checks the new password's format before posting the password to the app server.
 * When the server returns success, the local user records are deleted, activities are logged out
 * and the login screen opens. The Timer thread never touches views itself: it posts UPDATE_UI to
 * mHandler, which updates the button on the main thread.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;
import Fast.Helper.AppHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_VER;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 * 修改密码要用到验证码
 */
public class UpdatePassword extends BaseActivity implements View.OnClickListener{
	
	// 手机号码
	private EditText phone;
	
	// 验证码
	private EditText myzm;
	
	// 新密码
	private EditText newpass;
	
	// 获取验证码
	private TextView getyzm;
	
	// 定时器
	private Timer mTimer;

	// 剩余60s重新获取
	private int restTime = 60;

	private String errorMsg = "";
	
	private final int UPDATE_UI = 1;

	private final int CONNECT_ERROR = 0;

	private final int REQUES_INFORMATION_SUC = 2;
	
////////////////////////////验证码参数/////////////////////
	//验证码
	private int yz = 0;
	//发送短信接口动作
	public static String action = "send" ;
	//发送时间
	public static String sendTime = "";
	//任务名称
    public static String taskName = "";
	//检测内容
	public static String checkcontent = "0";
	//手机号码总个数
	public static String mobilenumber = "1";
	//号码总数
	public static String countnumber = "1";
	//固话个数
    public static String telephonenumber = "0";
    
	/**
	 * Holds the entered code as a number. If the field is later left empty it keeps its old value,
	 * but the empty-code check rejects that case before any comparison.
	 */
	private int yzmnum;
	
	/**
	 * Inflates the layout, keeps the three inputs, and sends the back, get-code and submit clicks
	 * to onClick.
	 */
	@Override
	protected void _OnInit() {
		setContentView(R.layout.updatepassword);
		__.setText(R.id.title, "修改密码");
		getyzm = (TextView)__.get(R.id.getyzm);
		getyzm.setOnClickListener(this);
		
		phone = (EditText)__.get(R.id.phone);
		myzm = (EditText)__.get(R.id.et_yzm);
		newpass = (EditText)__.get(R.id.et_newpass);
		
		__.get(R.id.left).setOnClickListener(this);
		__.get(R.id.update_pwd).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.getyzm:
			// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
			// The same pattern is used again on submit.
			String telRegex = "[1][34578]\\d{9}";// 手机号格式
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(phone.getText().toString());
			// The empty check comes before the pattern check so the two cases show different
			// toasts.
			if (CommonUtily.isNull(phone.getText().toString())) {
				showToast("请输入手机号");
			} else if (!m.matches()) {
				showToast("请输入正确的手机号");
			} else {
				// Only the handler re-enables this, when the countdown reaches zero, so no second
				// SMS can be requested within the 60 seconds.
				getyzm.setEnabled(false);
				getZhuce();
			}
			break;
		case R.id.update_pwd:
			String telphone = phone.getText().toString();// 手机号码
			String yzm = myzm.getText().toString();// 验证码
			String newpas = newpass.getText().toString();// 新密码
				String telRegex1 = "[1][34578]\\d{9}";// 手机号格式
				Pattern p1 = Pattern.compile(telRegex1);
				Matcher m1 = p1.matcher(telphone);
				
				// Needs at least six ASCII letters or digits; any other character makes the match
				// fail.
				String telRegex2 = "[0-9A-Za-z]{6,}";// 密码格式
				Pattern p2 = Pattern.compile(telRegex2);
				Matcher m2 = p2.matcher(newpas);
    			// Parsed before the checks because the else-if chain compares numbers. An empty
    			// field skips parsing and is caught by the empty-code branch.
    			if(!yzm.equals("")){
	    			yzmnum = Integer.parseInt(yzm);	
    			}
    			
				if (CommonUtily.isNull(telphone)) {
					showToast("请输入手机号");
				} else if (!m1.matches()) {
					showToast("请输入正确的手机号");
				} else if (CommonUtily.isNull(yzm)) {
					showToast("请输入验证码");
				}else if (yz == 0 || yz != yzmnum) {
					// yz 为 0 表示尚未获取验证码
					showToast("请输入正确的验证码");
				}else if (CommonUtily.isNull(newpas)) {
					showToast("请输入新密码");
				} else if (!m2.matches()) {
					showToast("请输入正确的新密码");
				} else {
					// Reached only after all six checks pass in order: phone present, phone
					// format, code present, code equals yz, password present, password format.
					update_userPassword(newpas);
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 修改密码内容
	 */
	private void update_userPassword(String new_password) {
		// The dialog is hidden in the listener's finish callback.
		UtilHelper.showProgrssDialog("正在修改");
		HttpParams params = new HttpParams();
		// The phone field is read again here at send time.
		params.put("user_name", phone.getText().toString());
		params.put("new_password", new_password);
		new Connect(currContext).post(
				CommonUtily.url + "/SER/update_userPassword", params,
				new Connect.HttpListener() {

					@Override
					public void success(String response) {
						Info info = new Info();
						// Fills Info from the response JSON. Only state 0 is acted on; any other
						// state leaves the screen as it is.
						JsonHelper.JSON(info, response);
						if (info.state == 0) {
							//修改密码成功后，数据库数据全部删除并且跳到登录页面，从新登录
							new User_VER(currContext).deleteWhere("1=1");
							// Closes this screen, logs out the activity stack, then opens login so
							// the user signs in with the new password.
							UpdatePassword.this.finish();
							AppHelper.logoutActivity(currContext);
							startActivity(new Intent(currContext,LoginActivity.class));
						}	
					}

					@Override
					public void progress(int current, int total) {
					}

					@Override
					public void finish() {
						hideProgressDialog();
						// fail is empty, so this network toast is the only error feedback the user
						// gets.
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}

					@Override
					public void fail(int code, String message) {

					}
				});
	}
	
	
	
	
	/**
	 * Holds the parsed update response; only state is read.
	 */
	public static class Info {
		public int state;
		public String info;
	}
	/**
	 * 开启定时器获取验证码
	 */
	private void getZhuce() {

		// The code is made and the SMS is requested before the countdown starts.
		getYzm();

		// Reset on every send so a resend counts down from 60 again.
		restTime = 60;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so the view update goes through mHandler.
				// With a delay of 0, the first tick fires at once and then repeats every 1000 ms.
				mHandler.sendEmptyMessage(UPDATE_UI);
				restTime--;
			}
		}, 0, 1000);
	}
	/**
	 * 获取验证码
	 */
	private void getYzm() {
		// Kept in yz so that submit can compare the user's entry with the code put into the SMS
		// text.
		yz = testRandom1();
		HttpParams params = new HttpParams();
		  params.put("action", action);
		  params.put("userid","YOUR_SMS_USERID");
		  params.put("account", "YOUR_SMS_ACCOUNT");
		  params.put("password", "YOUR_SMS_PASSWORD");
		  params.put("mobile", phone.getText().toString());
		  params.put("content", "【示例商城】您的验证码为：" + yz + "，如非本人操作请忽略该信息！");
		  params.put("sendTime", sendTime);
		  params.put("taskName", taskName);
		  params.put("checkcontent", checkcontent);
		  params.put("mobilenumber", mobilenumber);
		  params.put("countnumber", countnumber);
		  params.put("telephonenumber", telephonenumber);
		// Every callback is empty, so a failed send shows nothing and the countdown runs anyway.
		new Connect(currContext).post("http://xtx.telhk.cn:8080/sms.aspx",
				params, new Connect.HttpListener() {

					@Override
					public void success(String response) {
					}

					@Override
					public void fail(int code, String message) {
					}

					@Override
					public void finish() {
					}

					@Override
					public void progress(int current, int total) {
					}
				});
	}

	/**
	 * 产生1000-9998的4位数的随机数
	 */
	private int testRandom1() { 
		// nextInt(8999) returns 0 to 8998, so the result runs from 1000 to 9998 and always has
		// four digits.
		int i = (new SecureRandom().nextInt(8999) + 1000);
		return i;
	}
	

	/**
	 * Built in a field initializer on the activity's thread, so handleMessage runs on the main
	 * thread and may change views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case CONNECT_ERROR:
				showToast("无法连接服务器");
				break;

			case REQUES_INFORMATION_SUC:
				finish();
				break;
				
			case UPDATE_UI:
				getyzm.setText(restTime + "s后重新获取");
				// At zero the timer is cancelled and set to null, and the button becomes clickable
				// again with resend text.
				if (restTime == 0) {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					getyzm.setEnabled(true);
					getyzm.setText("重新发送");
				}
				break;
			case -1:
				showToast("验证码错误");
				break;

			case 3:
				showToast(errorMsg);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void _OnResume() {
		
	}

	@Override
	protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
		
	}
}
