/*
 * Completes an appointment for a bought project item: on open it fetches the doctor, position and
 * hospital for the item and covers the screen with a loading layout until the request ends. A
 * failed fetch shows an error layout whose retry starts the fetch again. Submit requires a patient
 * name and sex, chosen from a two-item dialog, then posts them with the fetched doctor details and
 * the ids from the intent. The fetched values are kept in fields between the GET callback and
 * add_appointment.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Helper.AlertHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine_ProjectOrder_Subscription extends BaseActivity {

	int item_id,doctor_id;
	int item_order_id;
	String hospital,position;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_projectorder_subscription);
		showLoadingLayout();
		__.setText(R.id.title, "完善预约信息");
		__.setText(R.id.rightText, "提交");
		// The item id comes from the "项目id" extra and the order id from "item_order_id", each
		// defaulting to 0 when missing.
		item_id=getIntent().getIntExtra("项目id", 0);
		item_order_id=getIntent().getIntExtra("item_order_id", 0);
		get_appointment_order();
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are read from their views; CommonUtily.isNull rejects an empty name
				// or sex with a toast before anything is sent.
				String name=__.getText("患者姓名");
				String sex=__.getText("性别");
				if(CommonUtily.isNull(name)){
					showToast("请输入患者姓名");
					return ;
				}
				if(CommonUtily.isNull(sex)){
					showToast("请选择患者性别");
					return ;
				}
				add_appointment(name, sex);
			}
		});
		__.get("性别选择").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseSex();
			}
		});
	}
	/**
	 * Shows "男" and "女" as choices and writes the chosen value into the "性别" view that submit
	 * reads.
	 */
	private void chooseSex() {

		AlertHelper alertHelper = new AlertHelper(currContext);
		alertHelper.addItem("男");
		alertHelper.addItem("女");
		alertHelper.show(new AlertHelper.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String sex, String label) {
				__.setText("性别", sex);
			}
		});
	}
	@Override
	protected void _OnResume() {
		
	}
	@Override
	protected void _OnActivityResult(
			int requestCode, int resultCode, Intent data) {
		
	}
	public static class root {
		public int state = 0;
		public String info = "";
		/**
		 * Row shape of the JSON list carried inside info for the appointment lookup.
		 */
		public static class info_StrArray {
			public String item_name = "";
			public int doctor_id = 0;
			public String doctor_name = "";
			public String position = "";
			public String hospital = "";
		}
	}
	private void get_appointment_order() {
		Connect connect = new Connect(currContext);
		connect.get(CommonUtily.url + "/SER/get_appointment_order?" 
				+ "item_id=" +item_id
				, new Connect.HttpListener() {
					@Override
					public void success(String json) {
						root modle=new root();
						JsonHelper.JSON(modle, json);
						// info is parsed as a list and only its first row is used. If the list is
						// empty or the call fails, doctor_id stays 0 and position and hospital
						// stay null for submit.
						if(modle.state == 0){
							List<root.info_StrArray>  list=new ArrayList<root.info_StrArray>();
							JsonHelper.JSON(list, root.info_StrArray.class, modle.info);
							if(!list.isEmpty()){
								doctor_id=list.get(0).doctor_id;
								position=list.get(0).position;
								hospital=list.get(0).hospital;
							}
							
						}
					}

					@Override
					public void progress(int current, int total) {

					}

					@Override
					public void finish() {

						hideLoadingLayout();

					}

					@Override
					public void fail(int code, String message) {
						// Retry hides the error layout, shows the loading layout again and repeats
						// the same GET.
						showErrorLayout(new BaseLoading.LayoutListener() {
							@Override
							public void onClick() {

								hideErrorLayout();
								showLoadingLayout();
								get_appointment_order();

							}
						});
					}
				});


	}
	
	/**
	 * Posts the credentials, order and item ids, patient name and sex, the fetched doctor details,
	 * and the fixed detail "预约完成".
	 */
	private void add_appointment(String name,String sex) {
		showToast("正在提交");
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("item_order_id", item_order_id);
		params.put("name", name);
		params.put("sex", sex);
		params.put("item_id", item_id);
		params.put("doctor_id", doctor_id);
		params.put("detail", "预约完成");
		params.put("position", position);
		params.put("hospital", hospital);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url + "/SER/add_appointment", params, new Connect.HttpListener() {
			
			@Override
			public void success(String json) {
				root modle = new root();
				JsonHelper.JSON(modle, json);

				// The server message is shown and the screen closes without checking state.
				showToast(  modle.info);
				Mine_ProjectOrder_Subscription.this.finish();
				
			}
			
			@Override
			public void progress(int current, int total) {
			}
			
			@Override
			public void finish() {
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
					return;
				}
				
			}
			
			@Override
			public void fail(int code, String message) {
				
			}
		});
	}

}
