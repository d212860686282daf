/*
 * Cash screen that shows the user's cash balance and a paged list of cash records, and starts
 * either a withdrawal or a login. bindData sets up the list. Each refresh or load-more calls
 * toggleTopicInfo, which posts credentials and paging values, writes the formatted balance to the
 * sum view, stores it in sum, and appends records. The withdraw button hands that stored balance
 * to TiXianActivity.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout.Mode;
import Fast.View.MyRefreshLayout.OnRefreshListener;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Mine_Wealth_XianJin extends BaseActivity implements OnClickListener {
	/**
	 * Balance text from the last successful response; null until one arrives. It is passed on as
	 * the "sum" extra.
	 */
	private String sum;
	private String sj;
	/**
	 * False until the first _OnResume, which only sets it; each later resume triggers a refresh.
	 */
	private boolean dataBound;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_wealth_xianjin);
		__.setText(com.beltadex.amap.R.id.title, "我的现金");
		__.get(R.id.tixian).setOnClickListener(this);
		__.get(com.beltadex.R.id.left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		bindData();

	}

	@Override
	protected void _OnResume() {
		// The list bound in _OnInit is refreshed each time the screen returns, for example after
		// a withdrawal.
		if (dataBound) {
			((MyListViewV1) __.get(R.id.mylistViewXianJinID)).setDoRefreshing();
		} else {
			// The first resume is skipped because bindData in _OnInit has already called
			// setDoRefreshing.
			dataBound = true;
		}
	}

	@Override
	protected void _OnActivityResult(int arg0, int arg1, android.content.Intent arg2) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian:
			// An empty stored user name counts as logged out. The login screen then starts as a
			// new task with the current task cleared.
			if (TextUtils.isEmpty(User_Common.getVerify(currContext).user_name)) { // checkout
																					// login
				showToast("请先登录账户");
				Intent intent = new Intent(currContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Intent intent = new Intent(currContext, TiXianActivity.class);
				intent.putExtra("sum", sum);
				startActivity(intent);

			}

			break;
		default:
			break;

		}

	}

	private void bindData() {
		final V1Adapter<root.info_StrModel.sum_record_StrArray> data = new V1Adapter<root.info_StrModel.sum_record_StrArray>(
				currContext, R.layout.mine_wealth_xianjin_item);
		data.imageHelper.setImageSize(300, 300);
		data.imageHelper
				.setDefaultImageResId(R.drawable.default_img);
		data.bindListener(new V1AdapterListener<root.info_StrModel.sum_record_StrArray>() {
			@Override
			public void Item_View(ViewHolder holder, root.info_StrModel.sum_record_StrArray src, int position) {

				data.viewBinding.set(holder.convertView, src);
				holder.setText("money",
						CommonUtily.calculation(src.money));
				// Codes 1 to 5 map to labels; any other code sets no transaction_mode text here.
				if (src.transaction_mode == 1) {
					holder.setText(R.id.transaction_mode, "退款");
				} else if (src.transaction_mode == 2) {
					holder.setText(R.id.transaction_mode, "佣金");
				} else if (src.transaction_mode == 3) {
					holder.setText(R.id.transaction_mode, "提现");
				} else if (src.transaction_mode == 4) {
					holder.setText(R.id.transaction_mode, "购物");
				} else if (src.transaction_mode == 5) {
					holder.setText(R.id.transaction_mode, "提现失败");
				}
				
				// data must hold at least 16 characters: the first ten go to the date field and
				// characters 10 to 15 go to the time field.
				holder.setText("data",src.data.substring(0, 10));
				holder.setText("time",src.data.substring(10, 16));

			}

			@Override
			public void Item_Click(ViewHolder holder, root.info_StrModel.sum_record_StrArray item, int position) {

			}
		});
		final MyListViewV1 v1 = (MyListViewV1) __
				.get(R.id.mylistViewXianJinID);

		v1.setDoRefreshing();
		// The view found by "title_layout" is added as the list header.
		v1.addHeaderView(__.get("title_layout"));
		v1.setDoMode(Mode.Both);
		v1.setAdapter(data);

		v1.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				toggleTopicInfo(data, v1);

			}

			@Override
			public void onLoadMore() {
				toggleTopicInfo(data, v1);

			}
		});

	}

	public void toggleTopicInfo(final V1Adapter<root.info_StrModel.sum_record_StrArray> data,
			final MyListViewV1 v1) {

		String url = "/SER/get_my_sum";
		HttpParams params = new HttpParams();
		params.put("pageSize", String.valueOf(v1.getPageSize()));
		params.put("pageIndex", String.valueOf(v1.getPageIndex()));
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);

		new Connect(currContext).post(CommonUtily.url + url, params, new HttpListener() {

			@Override
			public void success(String result) {
				root s = new root();
				// On a refresh the old rows are cleared before parsing, so a load-more simply
				// appends.
				if (v1.isRefresh()) {
					data.clear();
				}

				JsonHelper.JSON(s, result);
				root.info_StrModel info = new root.info_StrModel();
				// The JSON is nested. root.info is JSON text holding info_StrModel, whose
				// sum_record is JSON text holding the record array, so the response is parsed
				// three times.
				JsonHelper.JSON(info, s.info);
				List<root.info_StrModel.sum_record_StrArray> listsum = new ArrayList<root.info_StrModel.sum_record_StrArray>();
				JsonHelper.JSON(listsum,
						root.info_StrModel.sum_record_StrArray.class, info.sum_record);
				
				// At least two decimals and no grouping: in a dot-decimal locale a sum of 1234.5
				// becomes "1234.50", not "1,234.5".
				NumberFormat nf = NumberFormat.getInstance();
                nf.setMinimumFractionDigits(2);
                nf.setGroupingUsed(false);
                
                sj = String.valueOf(nf.format(info.sum));
               
                // sum1 holds the same text as sj and is only logged next to the raw float.
                String sum1 = String.valueOf(nf.format(info.sum));
              
				Log.i("info.sum", info.sum+","+sum1);
				
				__.setText(R.id.sum, sj);
				sum = sj;

				// Paging continues only when this page came back full, for example 10 records for
				// a page size of 10.
				v1.nextPage(listsum.size() >= v1.getPageSize() ? true : false);

				if (listsum.size() > 0) {
					data.add(listsum);
					data.notifyDataSetChanged();
				}

			}

			@Override
			public void fail(int statusCode, String result) {

			}

			@Override
			public void finish() {
				// Clears the refresh state and dialog whether the request succeeded or failed.
				v1.setDone();
				hideProgressDialog();

			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}
		});

	}

	/**
	 * Response envelope: total plus info, which carries the balance and records as JSON text.
	 */
	public static class root {

		public int total = 0;
		public String info = "";

		public static class info_StrModel {

			public float sum = 0.00f;
			public String sum_record = "";

			public static class sum_record_StrArray {

				public int row_number = 0;
				public String data = "";
				public float money = 0.00f;
				public int transaction_mode;
			}

		}

	}

}
