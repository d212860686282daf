/*
 * Lists the daily posts page by page, with pull-to-refresh and load-more, and opens a tapped post
 * in Home_WebView under its own title. bindList creates the adapter and list, and both list
 * callbacks send the current page to bindList_Date. That method parses the reply and clears the
 * old rows on a refresh. It then appends any items and reports to the list whether a full page
 * arrived. A failed request shows an error layout whose retry runs bindList again.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class Home_Tiezi extends BaseActivity
{
	/**
	 * Mirrors the response: info holds the post array as a JSON string, and User_Info matches one
	 * element's keys.
	 */
	public static class Info
	{
		public int state;
		public String info;
		public static class User_Info
		{
			public int id;
			public String web_url;
			public String pic;
			public String title;
			public String brief;
			public String release_time;
		}
	}
	
	
	
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.home_tiezi);
		showLoadingLayout();
		__.setText(com.beltadex.amap.R.id.title, "每日一贴");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bindList();
	}

	

	
	/**
	 * 绑定数据
	 */
	private void bindList()
	{
		
		
		final V1Adapter<Info.User_Info> data = new V1Adapter<Info.User_Info>(currContext, R.layout.home_school_item);
		data.bindListener(new V1Adapter.V1AdapterListener<Info.User_Info>()
		{
			@Override
			public void Item_Click(ViewHolder view, Info.User_Info src ,int position)
			{
				Intent intent=new Intent(currContext,Home_WebView.class);
				Bundle bundle=new Bundle();
				bundle.putString("网址", src.web_url);
				bundle.putString("title",src.title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			@Override
			public void Item_View(ViewHolder view, Info.User_Info src, int position)
			{
				// Rows are filled by view keys given as strings, so these names must match the ids
				// in the home_school_item layout.
				view.setText("news_title", src.title);
				view.setText("news_release_time", src.release_time);
				// A "/" is inserted between the base URL and pic, so pic is expected without a
				// leading slash.
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url+"/"+src.pic);			}
		});
		
		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewHome_TieziId);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		// setDoRefreshing is called here before the refresh listener is registered on the next
		// line.
		v1.setDoRefreshing();
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				bindList_Date(data, v1);
			}

			@Override
			public void onLoadMore()
			{
				bindList_Date(data, v1);
			}

		});
		
	}

	public void bindList_Date(final V1Adapter<Info.User_Info> data, final MyListViewV1 v1)
	{
		// Unlike the school list, this request carries only paging parameters and no user
		// credentials.
		String api = "/SER/get_dailyList?" + "pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex();
		Connect httpGet = new Connect(currContext);
		httpGet.get(CommonUtily.url + api, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				Info result = new Info();
				// 1.Json解析数据
				JsonHelper.JSON(result, response);
				// The old rows are cleared only after the reply parses and only on a refresh; a
				// load-more appends to them.
				if (v1.isRefresh())
				{
					data.clear();
				}
				List<Info.User_Info> list = new ArrayList<Info.User_Info>();
				JsonHelper.JSON(list, Info.User_Info.class, result.info);
				// If 20 items are requested and 20 come back, true is passed; if 12 come back,
				// false is passed.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0)
				{
					// 3.显示数据
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void progress(int position, int total)
			{
			}

			@Override
			public void finish()
			{
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode, String t)
			{
				showErrorLayout(new BaseLoading.LayoutListener()
				{
					@Override
					public void onClick()
					{
						hideErrorLayout();
						showLoadingLayout();
						// Retry calls bindList, which puts a fresh adapter on the list instead of
						// reusing the current one.
						bindList();
					}
				});
			}
		});
	}
	
	
	@Override
	protected void _OnResume()
	{
		
	}
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
}
