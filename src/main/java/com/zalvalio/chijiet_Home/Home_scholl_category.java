/*
 * Fetches the school categories from the server and lists them by name; tapping a row opens
 * `Home_School_itme` with that category's id and name. The loading layout shown in `_OnInit` is
 * hidden in the request's `finish` callback. On failure an error layout offers a retry, which
 * rebuilds the list through `bindList`. The server's `info` field is read as a string and parsed a
 * second time into category rows.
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
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class Home_scholl_category extends BaseActivity
{
	/**
	 * Both fields are replaced each time `bindList` runs, including after a retry from the error
	 * layout.
	 */
	V1Adapter<root.info_StrArray> data;
	MyListViewV1 listView;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.activity_scholl_category);
		// Stays visible until the first request reaches `finish`.
		showLoadingLayout();
		__.setText(com.beltadex.amap.R.id.title, "儿牙学校");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Home_scholl_category.this.finish();
			}
		});
	    bindList();
	}

	private void bindList()
	{
		data = new V1Adapter<root.info_StrArray>(currContext,
				R.layout.item_scholl_category);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>()
		{
			@Override
			public void Item_View(ViewHolder view, root.info_StrArray src,
					int position)
			{
				view.setText(R.id.tv_name_school_category, src.name);
			}

			@Override
			public void Item_Click(ViewHolder view, root.info_StrArray src,
					int position)
			{
				Intent intent = new Intent(currContext, Home_School_itme.class);
				intent.putExtra("type_id", src.id);
				intent.putExtra("type_name", src.name);
				startActivity(intent);
			}
		});
		listView = (MyListViewV1) __.get(R.id.mylistview);
		// Only pull-to-refresh is enabled on this list.
		listView.setDoMode(MyRefreshLayout.Mode.OnlyRefresh);
		listView.setAdapter(data);
		listView.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// isRefresh() in success decides whether old rows are cleared.
				getteethschool_TypeList(data, listView);
			}

			@Override
			public void onLoadMore()
			{
				getteethschool_TypeList(data, listView);
			}
		});
		// Asks the list to refresh. The fetch itself runs from the refresh listener set just
		// above.
		listView.setDoRefreshing();
		
	}

	 /**
	  * The adapter and list are passed in as parameters, so the callbacks work on the instances
	  * that were current when the request began.
	  */
	 private void getteethschool_TypeList(final V1Adapter<root.info_StrArray> data ,final MyListViewV1 listView)
	    {
	        new Connect(currContext).get(CommonUtily.url + "/SER/getteethschool_TypeList", new Connect.HttpListener()
	        {
	            @Override
	            public void success(String json)
	            {
	                root rootData = new root();
	                // First pass: reads the top-level object, leaving `info` as raw JSON text.
	                JsonHelper.JSON(rootData, json);
	                 // A refresh replaces the rows; the request has no page argument, so the
	                 // list has no load-more.
	                 if (listView.isRefresh())
	                   data.clear();
	                 List<root.info_StrArray> lists = new ArrayList<root.info_StrArray>();
	                 // Second pass: parses that `info` text as an array of `info_StrArray` into
	                 // `lists`. The result is then appended to the adapter.
	                 JsonHelper.JSON(lists, root.info_StrArray.class, rootData.info);
	                 data.add(lists);
	                 data.notifyDataSetChanged();
	            }

	            @Override
	            public void progress(int current, int total)
	            {

	            }

	            @Override
	            public void finish()
	            {
	                // Runs after both success and failure handling in this flow. It ends the
	                // list's refresh state and removes the loading layout.
	                listView.setDone();
	                hideLoadingLayout();
	            }

	            @Override
	            public void fail(int code, String message)
	            {
	                // The error layout's retry hides it, shows loading
	                // and rebuilds the adapter through bindList.
	                showErrorLayout(new BaseLoading.LayoutListener()
	                {
	                    @Override
	                    public void onClick() {
	                        hideErrorLayout();
	                        showLoadingLayout();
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

	/**
	 * Top-level response shape. `info` holds the category array as a string, and `info_StrArray`
	 * is the shape of each array element. Only `id` and `name` are used by this screen.
	 */
	public static class root
	{
		public String info = "";
		public static class info_StrArray
		{
			public int id = 0;
			public String name = "";
			public String picture = "";
		}
	}
}
