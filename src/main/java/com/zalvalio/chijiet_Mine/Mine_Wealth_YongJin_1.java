/*
 * Commission summary page. On init it posts the stored credentials to get_commission and, when the
 * state is 0, writes commission_sum, commission_no_clear and commission_is_clear into views with
 * the same ids. Other states, failures and progress are ignored, and neither _OnResume nor
 * _OnRefresh reloads the data.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;

import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

public class Mine_Wealth_YongJin_1 extends BaseFragment {
	@Override
	public void _OnInit(View view) {
		getYonjin();
	}

	@Override
	public void _OnResume() {

	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_wealth_yongjin_1;
	}
	
	public void getYonjin() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url+"/SER/get_commission", params, new HttpListener() {

			@Override
			public void success(String result) {
				root back = new root();
				JsonHelper.JSON(back, result);
				// Only state 0 counts as success; the info text is then parsed a second time into
				// info_StrModel.
				if(back.state == 0)	{
					root.info_StrModel info = new root.info_StrModel();
					JsonHelper.JSON(info, back.info);
					__.setText(R.id.commission_sum, info.commission_sum);
					__.setText(R.id.commission_no_clear, info.commission_no_clear);
					__.setText(R.id.commission_is_clear, info.commission_is_clear);
				}
				
			}

			@Override
			public void fail(int statusCode, String result) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void progress(int bytesWritten,
					int totalSize) {

			}
		});

	}
	/**
	 * Response envelope: a state code plus info as JSON text. The three amounts are kept as
	 * strings and shown exactly as sent.
	 */
	public static class root {
		public String info;
		public int state;

		public static class info_StrModel {
			
			public String commission_sum;
			public String commission_no_clear;
			public String commission_is_clear;
			
		}
	}
	
	
	
}
