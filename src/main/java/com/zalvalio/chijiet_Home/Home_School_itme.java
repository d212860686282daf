/*
 * Shows a paged, pull-to-refresh list of news items for one news type and opens a tapped item in
 * Home_WebView. _OnInit reads the type id and name from the launching intent, titles the screen
 * and calls bindData to wire an adapter and list. Pull-down refresh and load-more both go to
 * toggleTopicInfo, which requests one page using the stored user credentials. On success it clears
 * the rows if this is a refresh, then appends the parsed page. On failure it shows an error layout
 * whose retry rebuilds everything through bindData.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Home_School_itme extends BaseActivity implements View.OnClickListener
{
	private int type_id=0;
	private String type_name;
	@Override
	protected void _OnInit()
	{
		super.setContentView(R.layout.home_school_item_activity);
		showLoadingLayout();
		// A missing extra leaves type_id at 0, and 0 is then sent as the type filter in every
		// request.
		type_id = getIntent().getIntExtra("type_id", 0);
		// May be null when the extra is absent; it is used only as the screen title.
		type_name = getIntent().getStringExtra("type_name");
		__.get(com.beltadex.R.id.left).setOnClickListener(this);
		__.setText(com.beltadex.amap.R.id.title,type_name);
		bindData();
	}

	@Override
	protected void _OnResume()
	{
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case com.beltadex.R.id.left:
			finish();
			break;
		default:
			break;
		}
	}
	private void bindData()
	{
		// Declared final so the anonymous listeners below can reach the same adapter that is later
		// filled by toggleTopicInfo.
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext, R.layout.home_school_item_act);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>()
		{
			
			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src ,int position)
			{
				Intent intent=new Intent(currContext,Home_WebView.class);
				Bundle bundle=new Bundle();
				// The key must match the one Home_WebView reads, and news_url must be a
				// server-relative path because Home_WebView prefixes CommonUtily.url.
				bundle.putString("网址", src.news_url);
				bundle.putString("title", "资讯详情");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src, int position)
			{
				data.viewBinding.set(view.convertView, src);
				// news_picture is appended to the base URL with no separator, so the server's path
				// string alone decides how the two join.
				_imageHelper.displayImage(view.getImage(R.id.school_item_img), CommonUtily.url+src.news_picture);
			}
		});
		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistview);
		// Both callbacks below are registered because this mode lets the list fire either a
		// refresh or a load-more.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Refresh and load-more share one request; the list's current page index is what
				// makes them fetch different pages.
				toggleTopicInfo(data, v1);
			}

			@Override
			public void onLoadMore()
			{
				toggleTopicInfo(data, v1);
			}

		});
		v1.setDoRefreshing();

	}
	public void toggleTopicInfo(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1)
	{
		// Only the password is percent-encoded with Uri.encode; the user name and numbers are
		// concatenated as they are.
		String api = "/SER/getteethschool_NewsList?pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex() + "&teethschool_news_type_id="+type_id+"&user_name="+User_Common.getVerify(currContext).user_name
				+"&password="+Uri.encode(User_Common.getVerify(currContext).password);
		Log.d("xxx", "type_id==" + type_id+"user_name=="+User_Common.getVerify(currContext).user_name);
		Connect httpGet = new Connect(currContext);
		httpGet.get(CommonUtily.url + api, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				root result = new root();
				// Clearing happens only on refresh, so a load-more page is appended after the rows
				// already shown.
				if (v1.isRefresh())
				{
					data.clear();
				}
				// Parsing takes two steps: the outer object first, then its info field, which
				// holds the item array as a JSON string.
				JsonHelper.JSON(result, response);
				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				JsonHelper.JSON(list, root.info_StrArray.class, result.info);
				// With a page size of 10, a reply of 10 items passes true and a reply of 7 passes
				// false.
				v1.nextPage(list.size() >= v1.getPageSize());
				// An empty page leaves the adapter untouched and skips the redraw.
				if (list.size() > 0)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void progress(int position, int total)
			{}

			@Override
			public void finish()
			{
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode, String t)
			{
				// Retry calls bindData, which builds a new adapter and sets it on the list in
				// place of the old one.
				showErrorLayout(new BaseLoading.LayoutListener()
				{
					@Override
					public void onClick()
					{
						hideErrorLayout();
						showLoadingLayout();
						bindData();
					}
				});
			}
		});
	}
	
	/**
	 * Field names must match the response's JSON keys so JsonHelper can fill them; the initial
	 * values are defaults for the new object.
	 */
	public static class root
    {
        public int total = 0;
        public String info="";
        public String sub_picture="";
        public static class info_StrArray
        {
            public int row_number = 0;
            public int news_id = 0;
            public String news_title="";
            public int type_id=0;
            public String type_name="";
            public String news_picture = "";
            public String jianyao = "";
            public String news_release_time="";
            public String news_url="";
        }
    }
	
}
