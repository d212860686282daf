/*
 * Fetches the user's point total from get_point with the stored credentials and writes it into the
 * R.id.point text view. The reply is read into point, and its point string is stripped of wrapper
 * characters before display; nothing is shown when the field is missing.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

public class Mine_Wealth_jifen_1 extends BaseFragment {
	/**
	 * Reply holder whose point string may still carry JSON wrapper text around the number.
	 */
	public static class point {
		public String point;
	}
	public static class Info {

	}

	@Override
	public void _OnInit(View view) {
		addConttext();
	}

	@Override
	public void _OnResume() {

	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_wealth_jifen1;
	}

	private void addConttext() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_point", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				point back = new point();
				JsonHelper.JSON(back, json);
				// A missing point field leaves the view as it was.
				if (back.point == null) {
					return;
				}
				// strip the JSON wrapper around the point value
				Log.d("xxx", back.point.replace("{", "").replace("}", "").replace("point",""));
				// Example: {"point":"120"} loses its braces to give "point":"120", then the word
				// point to give "":"120", then the quotes to give :120, then the colon to give
				// 120; any other "point" inside the value is removed as well.
				__.setText(R.id.point, back.point.replace("{", "").replace("}", "").replace("point", "").replace("\"", "").replace(":", ""));

			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void fail(int code, String message) {
			}

			@Override
			public void finish() {
			}

		});
	}

}
