/*
 * Shows one encyclopedia word with its brief, its web page and the projects that treat it, all
 * loaded by a single post keyed on the intent's word id. _OnInit wires the back and 全部 buttons and
 * then calls bindList, which sets up the list adapter and starts a refresh. The refresh listener
 * calls get_baike_word_detail; its success fills the header and replaces the rows, and its finish
 * ends the refresh and hides the loading layout. word_name stays empty until the first successful
 * answer, so tapping 全部 before that passes an empty keyword to Zixun_BaiKe_All.
 */
package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科: one word (extra "biake_word_id") with its brief, its page, and the projects that treat
 * it; "全部" searches everything for the word.
 */
public class Zixun_BaiKe extends BaseActivity {

	/**
	 * Stays 0 when the intent carries no extra, and is then sent to the server as is.
	 */
	private int baike_word_id;
	private String word_name = "";
	V1Adapter<root.info_StrModel.item_StrArray> data;
	private MyListViewV1 v1;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.zixun_baike);
		showLoadingLayout();
		baike_word_id = getIntent().getIntExtra("biake_word_id", 0);
		__.setText(com.beltadex.amap.R.id.title, "百科详情");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get(R.id.tv_baike_quanbu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Zixun_BaiKe_All.class);
				// Passes the name from the last successful answer, so the search box opens with
				// that word in it.
				intent.putExtra("keyword", word_name);
				startActivity(intent);
			}
		});
		bindList();
	}

	private void bindList() {
		data = new V1Adapter<root.info_StrModel.item_StrArray>(currContext, R.layout.chijie_mine_item);
		data.imageHelper.setImageSize(800, 600);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.item_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.item_StrArray src, int position) {
				Intent intent = new Intent(currContext, Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				// The project page reads its id from the "project_id" int extra.
				bundle.putInt("project_id", src.item_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.item_StrArray src, int position) {
				view.setText(R.id.tv_baike_item, src.name);
				view.setText(R.id.tv_baike_fullname, src.full_name);
				view.setText(R.id.tv_baike_hospital, src.hospital);
				// app_value shows as a starting price, e.g. 1234.5 becomes "¥1234.50起";
				// market_value gets no suffix.
				view.setText(R.id.tv_baike_app_value, "¥" + CommonUtily.calculation(src.app_value) + "起");
				view.setText(R.id.tv_baike_market_value, "¥" + CommonUtily.calculation(src.market_value));
				// pic is a server path with no leading slash, so one is inserted between the base
				// url and it.
				data.imageHelper.displayImage(view.getImage(R.id.imageID1111), CommonUtily.url + "/" + src.pic);
			}
		});
		v1 = (MyListViewV1) __.get(R.id.mylistViewBaiKeId);
		// The header layout with the word name, brief and web page sits above the project rows.
		v1.addHeaderView(__.get(R.id.zixun_baike_headId));
		// One answer holds the word and all its projects, so there is no load-more.
		v1.setDoMode(MyRefreshLayout.Mode.OnlyRefresh);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				get_baike_word_detail();
			}

			@Override
			public void onLoadMore() {
				// Load-more is off under the mode set above; if it does fire, it runs the same
				// full reload.
				get_baike_word_detail();
			}
		});
		// Starts a refresh, which is how the first request is made; the retry in fail uses the
		// same path.
		v1.setDoRefreshing();
	}

	private void get_baike_word_detail() {
		HttpParams params = new HttpParams();
		params.put("baike_word_id", baike_word_id);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_baike_word_detail", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				root models = new root();
				// The envelope carries state and info; on success info is itself JSON text and is
				// parsed a second time below.
				JsonHelper.JSON(models, json);
				// On a nonzero state, info holds a message and the screen keeps its previous
				// contents.
				if (models.state != 0) {
					showToast(models.info);
					return;
				}
				root.info_StrModel info = new root.info_StrModel();
				JsonHelper.JSON(info, models.info);
				word_name = info.name;
				__.setText(R.id.tv_baike_wordname, info.name);
				__.setText(R.id.tv_baike_brirf, info.brief);
				((WebView) __.get(R.id.wv_baike)).loadUrl(CommonUtily.url + info.url);

				List<root.info_StrModel.item_StrArray> list = new ArrayList<root.info_StrModel.item_StrArray>();
				// item_list is JSON array text, parsed into item_StrArray rows.
				JsonHelper.JSON(list, root.info_StrModel.item_StrArray.class, info.item_list);
				// The project bar shows only when some project treats the word.
				__.get(R.id.ll_baike_item).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
				// Clearing first makes each refresh replace the rows instead of appending a second
				// copy.
				data.clear();
				data.add(list);
				data.notifyDataSetChanged();
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void finish() {
				// Ends the refresh indicator and hides the loading layout shown in _OnInit or by a
				// retry.
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int code, String errorInfo) {
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						// Retries through the refresh listener, which calls get_baike_word_detail
						// again.
						v1.setDoRefreshing();
					}
				});
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}

	/**
	 * Reply envelope: state 0 means success and info then holds the word as JSON text; any other
	 * state makes info the message that is toasted.
	 */
	public static class root {
		public int state = 0;
		public String info = "";

		public static class info_StrModel {
			public int id = 0;
			public String name = "";// 词条
			public String brief = "";// 简介
			public String url = "";// 详情页，以"/"开头
			/**
			 * JSON array text of projects, parsed separately into item_StrArray.
			 */
			public String item_list = "";

			public static class item_StrArray {
				public int item_id = 0;
				public String name = "";
				public String full_name = "";// 医生
				public String hospital = "";
				public String pic = "";
				/**
				 * Prices as floats, formatted to two decimals by CommonUtily.calculation.
				 */
				public float app_value;
				public float market_value;
			}
		}
	}
}
