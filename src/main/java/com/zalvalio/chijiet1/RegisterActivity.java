/*
 * First registration step. The 获取验证码 button checks the phone number, disables itself and calls
 * getZhuce, which posts the number to check_account. If the number is new, getYzm stores a
 * four-digit code in yz and sends it by SMS, and a one-second Timer drives a 60-second countdown
 * on mTvYzm through mHandler. The 注册 button compares the typed code with yz; on a match it passes
 * the number to RegisterActivity_next and closes.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalio.utils.CommonUtily;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private EditText mobileEt;
	private EditText yzmEt;
	private TextView mTvYzm;
	private String yzm; 			//用户输入的验证码
 	/**
 	 * Parsed from yzm on each register click; an empty field leaves the previous value in place.
 	 */
 	private int yzmnum;
	private int yz = 0;	//本地生成的验证码
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.register);
		__.setText(R.id.title, "注册");
		mTvYzm = (TextView) __.get(R.id.tv_yzm);
		mobileEt = (EditText) __.get(R.id.user_nameID);
		yzmEt = (EditText) __.get(R.id.passwordID);

		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		__.get("立即登录").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		__.get("获取验证码").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// matches() requires the whole input to be a 1, then one of 3, 4, 5, 7 or 8, then
				// nine digits: 11 digits in all, so a number starting 12 or holding 10 digits is
				// rejected.
				String telRegex = "[1][34578]\\d{9}";  
				Pattern p = Pattern.compile(telRegex);  
				Matcher m = p.matcher(mobileEt.getText().toString());
				if(CommonUtily.isNull(mobileEt.getText())){
					showToast("请输入手机号");
				}
				else if(!m.matches()){
					showToast("请输入正确的手机号");
				}else{
					__.get("获取验证码").setEnabled(false);
					getZhuce();
				}
			}
		});
		__.get("注册").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telRegex = "[1][34578]\\d{9}";  
				Pattern p = Pattern.compile(telRegex);  
				Matcher m = p.matcher(mobileEt.getText());
				yzm = yzmEt.getText().toString();
				if(!yzm.equals(""))
					yzmnum = Integer.parseInt(yzm);
				if(CommonUtily.isNull(mobileEt.getText().toString())){
					showToast("请输入手机号");
				}
				else if(!m.matches()){
					showToast("请输入正确的手机号");
				}else if(CommonUtily.isNull(yzmEt.getText().toString())){
					showToast("请输入验证码");
				}else if(yz == 0 || yz != yzmnum){
					showToast("请输入正确的验证码");
				}else{
					Intent intent = new Intent(currContext, RegisterActivity_next.class);
					intent.putExtra("user_name", mobileEt.getText().toString());
					startActivity(intent);
					finish();
				}
				
				
			}
		});
	}
	@Override
	protected void _OnResume() {
		
	}
	private Timer mTimer;
	private final int UPDATE_UI = 1;
	/**
	 * Seconds left on the resend countdown; reset to 60 before each new timer starts.
	 */
	private int restTime = 60;
	
	
	//监测是否已经注册。
	private void getZhuce(){

		HttpParams params = new HttpParams();
		params.put("user_name",mobileEt.getText());

		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url+"/SER/check_account", params, new Connect.HttpListener() {

			@Override
			public void success(String response) {
				Check_account in = new Check_account();
				JsonHelper.JSON(in, response);
				// A state of 0 from check_account means the number is already registered;
				// re-enabling the button lets the user enter another number. Any other state
				// continues to the SMS step.
				if(in.state==0){//已经注册过
					showToast("该手机号已注册过。");
					__.get("获取验证码").setEnabled(true);
					}else{
						 getYzm();

						//计时器
				             restTime = 60;
				             // The timer starts with no delay and fires every 1000 ms; each tick
				             // posts UPDATE_UI and then decrements restTime, and the handler
				             // cancels the timer once it reads 0.
				             mTimer = new Timer();
				             mTimer.schedule(new TimerTask() {
				            	 
				                 @Override
				                 public void run() {
				                mHandler.sendEmptyMessage(UPDATE_UI);
				                 restTime--;
				                 }
				             }, 0, 1000);//每1000ms更新数据  	   
					}
			
			}
			public void progress(int current, int total) {}
			@Override
			public void finish() {}
			@Override
			public void fail(int errcode, String errmsg) {}
		});
	
}
	
	
	
	//获取短信验证码的网络连接

	public static String sendTime="";
	public static String taskName="";
	public static String checkcontent="0";
	public static String mobilenumber="1";
	public static String countnumber="1";
	public static String telephonenumber="0";
	public static String action="send";
	private void getYzm(){
		// The code is stored before sending so the register click can compare against it even
		// while the request is in flight.
		yz = testRandom1();
		HttpParams params = new HttpParams();
		params.put("action", action);
		params.put("userid","YOUR_SMS_USER_ID" );
		params.put("account","YOUR_SMS_ACCOUNT");
		params.put("password","YOUR_SMS_PASSWORD");		
		params.put("mobile",mobileEt.getText().toString());//接收短信的手机号
		params.put("content","【示例应用】您的验证码为："+yz+"，如非本人操作请忽略该信息！");
		params.put("sendTime",sendTime);//定时发送时间
		params.put("taskName",taskName);
		params.put("checkcontent",checkcontent);
		params.put("mobilenumber",mobilenumber);
		params.put("countnumber",countnumber);
		params.put("telephonenumber",telephonenumber);
		
		Connect connect = new Connect(currContext);
		connect.post("http://xtx.telhk.cn:8080/sms.aspx", params, new Connect.HttpListener() {

			@Override
			public void success(String response) {
			
			}
			public void progress(int current, int total) {}
			@Override
			public void finish() {}
			@Override
			public void fail(int errcode, String errmsg) {}
		});
	}
				private int testRandom1(){
				SecureRandom rand = new SecureRandom();
				// nextInt(8999) gives 0–8998, so the result falls in 1000–9998 and always has four
				// digits.
				int randNum = rand.nextInt(8999)+1000;	
				return randNum;
				}
				
	   
	 /**
	  * Created with the activity, this handler applies timer ticks to the view, which the Timer
	  * thread cannot touch directly.
	  */
	 private Handler mHandler = new Handler()  
     {
           @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
                {
  
                  case UPDATE_UI:
           	   mTvYzm.setText(restTime + "s后重新获取");
           	   // At 0 the timer is cancelled and cleared so the next getZhuce starts a fresh one;
           	   // the view is re-enabled and relabelled 重新发送.
           	   if(restTime == 0){
           		   if(mTimer != null)
           		{
           			   mTimer.cancel();
           			   mTimer = null;
           		}
           		   mTvYzm.setEnabled(true);
           		
           		   mTvYzm.setText("重新发送");
           	   		}
           	   break;
          
                 }
             }
         };
	
		
		/**
		 * JSON target for the check_account reply; state starts at 0, the value read as already
		 * registered.
		 */
		public static class Check_account {
		public int state=0;
		public String info="";
		}
	   
}
