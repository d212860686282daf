/*
 * Shows the user's case history as a paged list and opens a detail screen for a tapped case.
 * bindData sets up the adapter and the refresh listener, and toggleTopicInfo fetches one page with
 * the stored credentials and appends the rows. Item_Click hands the chosen row and its parsed
 * picture list to Mine_File_Xiangqing as Serializable extras. This list is built only in _OnInit,
 * so it does not reload on resume.
 */
package com.zalvalio.chijiet_Mine;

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
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 护齿档案
 */
public class Mine_File extends BaseActivity
{
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_file);
		showLoadingLayout();
		__.setText(com.beltadex.amap.R.id.title, "护齿档案");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bindData();
	}

	private void bindData()
	{
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext,
				R.layout.mine_file_item);

		data.imageHelper.setImageSize(300, 300);
		data.imageHelper.setDefaultImageResId(R.drawable.default_img);

		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>()
		{
			@Override
			public void Item_Click(ViewHolder holder, root.info_StrArray item, int position)
			{
				List<root.info_StrArray.pic_StrArray> list_pic = new ArrayList<root.info_StrArray.pic_StrArray>();
				// The row's pic field is JSON text listing picture paths; it is decoded on each
				// tap, not when the list loads.
				JsonHelper.JSON(list_pic, root.info_StrArray.pic_StrArray.class, item.pic);
				
				//点击详情
				Intent intent = new Intent(currContext, Mine_File_Xiangqing.class);
				Bundle bundle = new Bundle();//设置bundle数据集合
				// Mine_File_Xiangqing reads both extras by these keys, so they must match there.
				// putSerializable needs the list, an ArrayList, and the row types to be
				// Serializable.
				bundle.putSerializable("user", item);
				bundle.putSerializable("user_pic", (Serializable)list_pic);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder holder, root.info_StrArray src, int position)
			{
				data.viewBinding.set(holder.convertView, src);
				// Keeps the first 10 characters of visit_time; a value shorter than 10 characters
				// throws StringIndexOutOfBoundsException while the row is bound.
				String time = src.visit_time.substring(0, 10);
				holder.setText(R.id.visit_time, time);
			}
		});

		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewFileId);
		v1.setDoRefreshing();
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				toggleTopicInfo(data, v1);
			}

			@Override
			public void onLoadMore()
			{
				toggleTopicInfo(data, v1);
			}
		});

	}

	public void toggleTopicInfo(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1)
	{
		String url = "/SER/get_case_history?pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex() + "&user_name=" + User_Common.getVerify(currContext).user_name + "&password=" + Uri.encode(User_Common.getVerify(currContext).password);
		new Connect(currContext).get(CommonUtily.url + url, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				root s = new root();
				// A refresh clears the old rows before the new page is parsed, while load-more
				// keeps them and appends.
				if (v1.isRefresh())
				{
					data.clear();//下拉刷新时清除数据，如果上拉则不需要！
				}
				JsonHelper.JSON(s, response);

				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				JsonHelper.JSON(list, root.info_StrArray.class, s.info);
				// More pages are allowed only when a full page came back, for example 10 rows for
				// a page size of 10; fewer rows end paging.
				v1.nextPage(list.size() >= v1.getPageSize());// 配置是否可以下一页

				if (list.size() > 0)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}
				else
				{
					// An empty page shows the case-history empty layout, whether it came from a
					// refresh or from load-more.
					v1.setEmptyView(R.layout.empty_hcda);
				}
			}

			@Override
			public void progress(int progress, int max)
			{
			}

			@Override
			public void finish()
			{
				hideLoadingLayout();
				v1.setDone();
			}

			@Override
			public void fail(int code, String msg)
			{
				// Retry hides the error view, shows the loading view and rebuilds the whole list
				// through bindData.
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

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void _OnResume()
	{


	}

	public static class root
	{
		public int total = 0;
		public String info = "";
		/**
		 * Serializable so that a row can travel in an Intent bundle to the detail screen; pic
		 * keeps its JSON text undecoded.
		 */
		public static class info_StrArray implements Serializable
		{
			public int row_number = 0;
			public String sex = "";
			public int age = 0;
			public String visit_time = "";
			public String position = "";
			public String item_name = "";
			public String detail = "";
			public String pic = "";
			public String doctor_advice = "";
			public String doctor_name = "";
			public static class pic_StrArray implements Serializable
			{
				public String pic = "";
			}
		}
	}
}
