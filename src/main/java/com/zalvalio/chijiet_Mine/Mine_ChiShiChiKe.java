/*
 * Shows a paged list of the signed-in user's text records from the server, with a header button
 * that opens the add screen. bindData builds a fresh adapter and routes the list's pull-down and
 * pull-up gestures to toggleTopicInfo. toggleTopicInfo requests one page with the stored
 * credentials, parses the reply in two passes and appends the rows. bindData runs from both
 * _OnInit and _OnResume, so returning from the add screen rebuilds and reloads the list.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 齿时齿刻
 */
public class Mine_ChiShiChiKe extends BaseActivity
{
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_chishichike);
		showLoadingLayout();
		__.setText(com.beltadex.amap.R.id.title, "齿时齿刻");
		__.setText(R.id.rightText, "添加");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(currContext, Mine_ChiShiChiKe_TianJia.class));
			}
		});
		bindData();
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void _OnResume()
	{
		bindData();
	}

	/**
	 * Each call makes a new adapter and sets it on the list view in place of the old one, so
	 * earlier rows are dropped rather than merged; the retry in the error layout relies on this.
	 */
	private void bindData()
	{
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext,
				R.layout.mine_chishichike_item);

		data.imageHelper.setImageSize(300, 300);
		data.imageHelper.setDefaultImageResId(R.drawable.default_img);

		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>()
		{
			@Override
			public void Item_Click(ViewHolder holder, root.info_StrArray src, int position)
			{

			}

			@Override
			public void Item_View(ViewHolder holder, root.info_StrArray src, int position)
			{
				data.viewBinding.set(holder.convertView, src);
			}
		});

		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewCHCKID);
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
		
		v1.setDoRefreshing();
	}

	public void toggleTopicInfo(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1)
	{
		// Credentials go in the query string through Uri.encode, so characters such as & or = in
		// them cannot split the parameters.
		String url = "/SER/get_chishichikeList?pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex() + "&user_name=" + Uri.encode(User_Common.getVerify(currContext).user_name) + "&password=" + Uri.encode(User_Common.getVerify(currContext).password);
		new Connect(currContext).get(CommonUtily.url + url, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				root s = new root();
				// On a pull-down refresh the old rows are cleared before parsing, so even an empty
				// reply leaves the list empty; on load-more the existing rows stay and the new
				// page is appended.
				if (v1.isRefresh())
				{
					data.clear();//下拉刷新时清除数据，如果上拉则不需要！
				}
				JsonHelper.JSON(s, response);

				List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
				// The reply's info field is itself JSON text holding the row array, so it is
				// parsed a second time into row objects.
				JsonHelper.JSON(list, root.info_StrArray.class, s.info);
				// A full page means more may exist: with a page size of 10, a reply of 10 rows
				// keeps load-more on, while 7 rows turn it off.
				v1.nextPage(list.size() >= v1.getPageSize());// 配置是否可以下一页

				if (list.size() > 0)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}
				else
				{
					v1.setEmptyView(R.layout.empty_csck);
				}
			}

			@Override
			public void progress(int progress, int max)
			{
			}

			@Override
			public void finish()
			{
				v1.setDone();
				hideLoadingLayout();
				if (!NetworkHelper.isNetworkConnected(currContext))
					showToast("请检查网络是否连接!");
			}

			@Override
			public void fail(int code, String msg)
			{
				// On failure the error layout offers a retry that hides the error, shows loading
				// and rebuilds and reloads the list through bindData.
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

	public static class Info
	{

	}

	public static class root
	{
		public int total = 0;
		public String info = "";
		public static class info_StrArray
		{
			public int row_number = 0;
			public String record_content = "";
			public String record_time = "";
		}
	}
}
