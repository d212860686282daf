/*
 * Lists encyclopedia words with refresh and load-more. bindList builds the adapter and the list,
 * and both gestures call search_baike_word, which posts an empty keyword with the list's current
 * page size and index. A refresh replaces the rows, a load-more appends, and tapping a row opens
 * Zixun_BaiKe with that word's id.
 */
package com.zalvalio.chijiet_Home;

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
import android.view.View;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.SouSuo_Result.Search_baike_word;
import com.zalvalio.chijiet_Home.SouSuo_Result.Search_baike_word.info_StrArray_search_baike_word;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class Home_Baike extends BaseActivity
{
	/**
	 * Used by the callbacks; bindList replaces it each time it runs, including on retry.
	 */
	V1Adapter<info_StrArray_search_baike_word> data;
	private MyListViewV1 v1;

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_guanzhu);
		showLoadingLayout();
		__.setText(com.beltadex.amap.R.id.title, "百科知识列表");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bindList();
	}
	private void bindList()
	{
		data = new V1Adapter<Search_baike_word.info_StrArray_search_baike_word>(
				currContext, R.layout.item_zixun_sousuo);
		data.bindListener(new V1Adapter.V1AdapterListener<Search_baike_word.info_StrArray_search_baike_word>()
		{
			@Override
			public void Item_Click(ViewHolder view, info_StrArray_search_baike_word item, int position)
			{
				Intent iBaiKe=new Intent(currContext,Zixun_BaiKe.class);
				iBaiKe.putExtra("biake_word_id", item.id);
				startActivity(iBaiKe);
			}
			@Override
			public void Item_View(ViewHolder view, info_StrArray_search_baike_word item, int position)
			{
				// The name and the brief fill the row's two text views.
				TextView	V=new TextView(currContext);
				V=(TextView)view.get(R.id.tv_sousuo_name);
				V.setText(item.name);
				view.setText(R.id.tv_sousuo_prif, item.brief);
			}
		});
		v1 = (MyListViewV1) __.get(R.id.mylistViewID);
		// Load-more also fires when the list is scrolled to the bottom.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setDoLoadMoreWhenBottom(true);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				search_baike_word(data,v1);
			}
			@Override
			public void onLoadMore()
			{
				search_baike_word(data,v1);
			}
		});
		v1.setDoRefreshing();
	}
	/**
	 * Reads paging from v1, so one method serves both refresh and load-more.
	 */
	private void search_baike_word(final V1Adapter<Search_baike_word.info_StrArray_search_baike_word> data,final MyListViewV1 v1)
	{
		HttpParams params=new HttpParams();
		params.put("keyword", "");
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url+"/SER/search_baike_word",params, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				Search_baike_word search_baike_word=new Search_baike_word();
				JsonHelper.JSON(search_baike_word, response);
				// Shows the server's total rather than the number of rows loaded.
				__.setText(R.id.tv_zixun_sousuo_num, "共"+search_baike_word.total+"条");
				if (v1.isRefresh())
					data.clear();
				List<info_StrArray_search_baike_word> list = new ArrayList<Search_baike_word.info_StrArray_search_baike_word>();
				JsonHelper.JSON(list,info_StrArray_search_baike_word.class, search_baike_word.info);
				// A short page, with fewer rows than the page size, stops further load-more.
				v1.nextPage(list.size() >= v1.getPageSize());
				if(list.size() >0)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void fail(int statusCode, String result)
			{
				// The retry rebuilds the adapter and listeners through bindList and starts a new
				// refresh.
				showErrorLayout(new BaseLoading.LayoutListener(){
					@Override
					public void onClick()
					{
						hideErrorLayout();
						showLoadingLayout();
						bindList();
					}
				});
			}
			@Override
			public void finish()
			{
				// Ends the refresh or load-more state and hides the loading layout shown at start
				// or on retry.
				v1.setDone();
				hideLoadingLayout();
			}
			@Override
			public void progress(int bytesWritten, int totalSize)
			{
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
