/*
 * Lists encyclopedia entries that match a keyword, page by page, with pull-to-refresh and
 * load-more. The keyword comes in the "keyword" extra and prefills the box. Each request sends the
 * box's current text along with the list view's page size and index. Refresh, load-more and the
 * search button all go through search_baike_word, which replaces rows on refresh and appends
 * otherwise. Tapping a row opens Zixun_BaiKe with the entry id.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class SouSuo_Result extends BaseActivity {
	private EditText et;
	private MyListViewV1 v1;
	V1Adapter<Search_baike_word.info_StrArray_search_baike_word> data;
	/**
	 * Set once from the intent and used only for highlighting. After the box is edited and
	 * searched again, names are still highlighted with this original word.
	 */
	private String keyword;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.chijie_zixun_sousuo);
		keyword = getIntent().getExtras().getString("keyword");
		et = (EditText) findViewById(R.id.edit);
		et.setText(keyword);
		et.setSelection(et.getText().length());
		CommonUtily.SoftInputMode(this);

		__.get("搜索").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing first removes stale rows at once. setDoRefreshing then fires onRefresh,
				// which requests page data for the edited text.
				data.clear();
				data.notifyDataSetChanged();
				v1.setDoRefreshing();
			}
		});
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SouSuo_Result.this.finish();
			}
		});

		bindList();
	}

	/**
	 * bindListView(绑定ListView)
	 */
	private void bindList() {
		data = new V1Adapter<Search_baike_word.info_StrArray_search_baike_word>(currContext,
				R.layout.item_zixun_sousuo);
		data.bindListener(new V1Adapter.V1AdapterListener<Search_baike_word.info_StrArray_search_baike_word>() {

			@Override
			public void Item_View(ViewHolder view, Search_baike_word.info_StrArray_search_baike_word src, int position) {
				TextView tv = new TextView(currContext);
				tv = (TextView) view.get(R.id.tv_sousuo_name);
				tv.setText(src.name);
				String sdf = tv.getText().toString();
				view.setText(R.id.tv_sousuo_prif, src.brief);

				// highlight the searched keyword in red
				if (src.name.indexOf(keyword) != -1) {
					int i0 = sdf.indexOf(keyword);
					int i1 = i0 + keyword.length();
					String str0 = sdf.substring(0, i0);
					String str1 = sdf.substring(i0, i1);
					String str2 = sdf.substring(i1, tv.getText().length());
					tv.setText(Html.fromHtml(str0 + "<font color=red>" + str1 + "</font>" + str2));
				}
			}

			@Override
			public void Item_Click(ViewHolder view, Search_baike_word.info_StrArray_search_baike_word src, int position) {
				Intent iBaiKe = new Intent(currContext, Zixun_BaiKe.class);
				iBaiKe.putExtra("biake_word_id", src.id);
				startActivity(iBaiKe);
			}
		});
		v1 = (MyListViewV1) __.get(R.id.mylistView_sousuo);
		// Both modes call the same method. What differs is the page index and isRefresh state that
		// v1 holds when the call is made.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				search_baike_word(data, v1);
			}

			@Override
			public void onLoadMore() {
				search_baike_word(data, v1);
			}
		});
		// Starts the first load right away, so results for the passed keyword show on open.
		v1.setDoRefreshing();
	}

	private void search_baike_word(final V1Adapter<Search_baike_word.info_StrArray_search_baike_word> data,
			final MyListViewV1 v1) {
		UtilHelper.showProgrssDialog("正在获取");
		HttpParams params = new HttpParams();
		params.put("keyword", et.getText().toString());
		// Both values are read from v1 at call time, so v1's paging state decides which page is
		// fetched.
		params.put("pageSize", Integer.valueOf(v1.getPageSize()));
		params.put("pageIndex", Integer.valueOf(v1.getPageIndex()));
		Connect connect = new Connect(currContext);
		String url = CommonUtily.url + "/SER/search_baike_word";
		connect.post(url, params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				Search_baike_word resModel = new Search_baike_word();
				JsonHelper.JSON(resModel, json);

				// The total count is shown even when this page returns no rows.
				__.setText(R.id.tv_zixun_sousuo_num, "共" + resModel.total + "条");

				// Only a refresh replaces the rows; load-more appends to what is already shown.
				if (v1.isRefresh())
					data.clear();
				List<Search_baike_word.info_StrArray_search_baike_word> list = new ArrayList<>();
				JsonHelper.JSON(list, Search_baike_word.info_StrArray_search_baike_word.class, resModel.info);
				// A page shorter than the page size is treated as the last. With pageSize 10, a
				// 7-row page stops load-more, while exactly 10 rows allows another request.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void fail(int resultCode, String resultMsg) {
			}

			@Override
			public void finish() {
				// Closes the dialog opened at the start of the request and ends the refresh or
				// load indicator.
				UtilHelper.hideProgressDialog();
				v1.setDone();
			}

			@Override
			public void progress(int max, int process) {
			}
		});
	}

	/**
	 * Shape of the search response: total is shown as the count label, and info is JSON array text
	 * parsed into info_StrArray_search_baike_word rows.
	 */
	public static class Search_baike_word {

		public static class info_StrArray_search_baike_word {
			public int row_number = 0;
			public int id = 0;
			public String name = "";
			public String brief = "";
		}

		public int total = 0;
		public String info = "";
	}

	@Override
	protected void _OnResume() {
	}

}
