/*
 * Shows one appointment's details for the id and state passed in by the appointment list. _OnInit
 * reads both extras and then calls addConttext. addConttext posts the login and appointment id to
 * get_my_appointment. The reply is parsed twice: first the envelope root, then its info string
 * into root.info. The status label and the visibility of the clinic, address, time and code rows
 * depend on the passed-in state, not on the reply.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

public class Mine_YuYue_Xiangqing extends BaseActivity implements View.OnClickListener {

	private int yuyueid;
	private int state;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_yuyue_xiangqing);
		// -1 marks a missing extra. It is still sent as appointment_id and matches neither state
		// branch.
		yuyueid=getIntent().getIntExtra("id", -1);
		state=getIntent().getIntExtra("state", -1);
		__.setText(R.id.title, "预约详情");
		Log.d("xxx", yuyueid+"yuyueid");
		__.get(R.id.left).setOnClickListener(this);
		addConttext();
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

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
		default:
			break;
		}
	}
	private void addConttext() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("appointment_id",yuyueid);
		new Connect(currContext).post(CommonUtily.url+"/SER/get_my_appointment",params , new Connect.HttpListener() {

			@Override
			public void progress(int bytesWritten, int totalSize) {}

			@Override
			public void success(String result) {
					root back = new root();
					JsonHelper.JSON(back, result);
					// The label comes from the intent's state: 2 shows "已预约", 1 shows "未同意", and
					// anything else (including -1) shows "审核中".
					if (state==2) {
						__.setText(R.id.state,"已预约");
						
					}
					else if (state==1) {__.setText(R.id.state,"未同意");}
					else {__.setText(R.id.state,"审核中");}
					
					// An envelope state of 0 is the only case that fills the fields. Any other
					// value shows only the failure toast.
					if (back.state==0) {
						root.info info = new root.info();
						JsonHelper.JSON(info, back.info);

						// Only approved appointments (state 2) show the clinic, address and
						// visit-time rows and the verification code. Every other state hides those
						// rows and the contact row.
						if (state==2) {
							
							__.get(R.id.zhengsuo_name).setVisibility(View.VISIBLE);
							__.get(R.id.address_name).setVisibility(View.VISIBLE);
							__.get(R.id.jiuzheng_time).setVisibility(View.VISIBLE);
							__.setText(R.id.contact_no, "预约验证码："+info.code);
						} else {
							__.get(R.id.zhengsuo_name).setVisibility(View.GONE);
							__.get(R.id.address_name).setVisibility(View.GONE);
							__.get(R.id.jiuzheng_time).setVisibility(View.GONE);
							__.get(R.id.contact_no_layout).setVisibility(View.GONE);
							
						}
						
						__.setText(R.id.visit_time, info.visit_time);
						__.setText(R.id.apply_time,info.apply_time);
						__.setText(R.id.item_name,info.item_name);
						__.setText(R.id.doctor_name,info.doctor_name);
						__.setText(R.id.detail,info.detail);
						__.setText(R.id.position,info.position);
						__.setText(R.id.hospital,info.hospital);
						__.setText(R.id.guige,info.item_specification_name);
					}else {
						showToast("获取详细信息失败。");
					}
			}

			@Override
			public void fail(int statusCode, String result) {

			}

			@Override
			public void finish() {

			}
		});
	}

	public static class root{
		public int state;
		/**
		 * info is nested JSON text, parsed separately into root.info.
		 */
		public String info;
		public static class info{
			public String code;
			public String visit_time;
			public String contact_no;
			public String apply_time;
			public String item_name;
			public String detail;
			public String doctor_name;
			public String hospital;
			public String position;
			public String item_specification_name;
			public int state;
		}
	}
}
