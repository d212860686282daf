/*
 * Shows one case's detail page: _OnInit reads the case id from the launching intent, wires the
 * back and follow buttons, then starts three requests whose replies may arrive in any order.
 * get_item_case_detail fills the doctor header, the before and after images and the follow button,
 * and stores the doctor id that concern_doctor later posts. Data_List with
 * get_good_categorylist_StrArray loads the history records, and each record binds its own picture
 * grid through list_Bind. get_list with List_bindData loads the related projects into the list
 * that also carries both headers. Each response is parsed twice: JsonHelper fills a root class
 * whose info is a JSON array string, and then fills a list from that string.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;
import Fast.View.MyListView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.HomeBaseFrament_XiangQing.root_Jilu.info_StrArray.pic_StrArray;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.chijiet_ZiXun.ShowImageActivity;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class HomeBaseFrament_XiangQing extends BaseActivity
{
	/**
	 * Read from the intent extras in _OnInit before any loader runs; the detail, history and
	 * project requests all send it.
	 */
	private int case_id;
	/**
	 * Server total from the last history reply, shown in the record label.
	 */
	private int sazi;
	/**
	 * Set from the first detail row; until that reply arrives it is 0, and 0 is what
	 * concern_doctor would post.
	 */
	private int id_doctor=0;

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.homebaseframent_01_xiangqing);
		showLoadingLayout();
		Intent intent=getIntent();
		// getInt returns 0 when the key is absent, so a missing id turns into requests for case 0.
		case_id=intent.getExtras().getInt("案例id");

		Log.d("案例id", "案例id+"+case_id);
		__.setText(com.beltadex.amap.R.id.title, "案例详情");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		__.get("关注").setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				concern_doctor();
			}
		});
		// The three loaders are started back to back and do not wait for each other; each one
		// fills its own views.
		get_item_case_detail();//案例详情接口
		Data_List();//历史记录list
		get_list();//项目列表数据
	}
	private void get_item_case_detail()
	{
		Connect connect = new Connect(currContext);
		HttpParams params=new HttpParams();
		params.put("item_case_id", case_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		connect.post(CommonUtily.url+"/SER/get_item_case_detail", params, new Connect.HttpListener()
		{

			@Override
			public void success(String response)
			{

				// info is parsed again into a list, and only its first row feeds the header.
				root modle=new root();
				JsonHelper.JSON(modle, response);
				final List<root.info_StrArray> list=new ArrayList<root.info_StrArray>();
				JsonHelper.JSON(list, root.info_StrArray.class, modle.info);
				if(list.size()!=0&&list!=null)
				{
					// Kept so a later tap on the follow button targets this case's doctor.
					id_doctor=list.get(0).doctor_id;
					// Image paths in the reply are relative and are joined to the server base with
					// a slash, so a path 'a.jpg' becomes url + '/a.jpg'.
					_imageHelper.displayImage((ImageView)__.get(R.id.image_head), CommonUtily.url+"/"+list.get(0).doctor_head_portrait);
					_imageHelper.displayImage((ImageView)__.get(R.id.image_before), CommonUtily.url+"/"+list.get(0).pic_pro);
					_imageHelper.displayImage((ImageView)__.get(R.id.image_after), CommonUtily.url+"/"+list.get(0).pic_aft);
					// The click handlers capture the final list and read its first row again on
					// each tap.
					__.get(R.id.image_before).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							Intent intent=new Intent(currContext,ShowImageActivity.class );
							intent.putExtra("imgUrl", CommonUtily.url+"/"+list.get(0).pic_pro);
							startActivity(intent);
						}
					});
					__.get(R.id.image_after).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							Intent intent=new Intent(currContext,ShowImageActivity.class );
							intent.putExtra("imgUrl", CommonUtily.url+"/"+list.get(0).pic_aft);
							startActivity(intent);
						}
					});
					__.setText("名字", list.get(0).doctor_full_name);
					__.setText("案例", "发布了"+list.get(0).case_no+"个案例");
					__.setText("标题", list.get(0).title);
					__.setText("分类", list.get(0).category);
					// is_concern 1 gives the followed style (white text, filled background) and 0
					// gives the unfollowed style; any other value leaves the button as laid out.
					if (1==list.get(0).is_concern)
					{

						((Button)__.get("关注")).setTextColor(getResources().getColor(com.beltadex.R.color.white));
						((Button)__.get("关注")).setText("已关注");
						__.get("关注").setBackgroundResource(R.drawable.button_write1_1);
					}else if (list.get(0).is_concern==0) {
						((Button)__.get("关注")).setTextColor(getResources().getColor(R.color.app_color));
						__.get("关注").setBackgroundResource(R.drawable.button_write1);
						((Button)__.get("关注")).setText("关注");
					}
				}

			}

			@Override
			public void progress(int bytesWritten, int totalSize)
			{
			}

			// If the request fails, the header views keep their layout defaults.
			@Override
			public void fail(int statusCode, String result)
			{
			}

			@Override
			public void finish()
			{
			}
		});
	}
	/**
	 * Puts the history adapter on the list inside the second header and starts its single request.
	 */
	private void Data_List()
	{
		MyListView listview=(MyListView)__.get(R.id.mylistView_head2);
		final V1Adapter<root_Jilu.info_StrArray> data=new V1Adapter<root_Jilu.info_StrArray>(currContext, R.layout.home_listview_xiangqing_item);
		data.bindTo(listview);
		data.bindListener(new V1Adapter.V1AdapterListener<root_Jilu.info_StrArray>()
		{

			@Override
			public void Item_Click(ViewHolder view, root_Jilu.info_StrArray src, int position)
			{
			}

			@Override
			public void Item_View(ViewHolder view, root_Jilu.info_StrArray src, int position)
			{
				// A record's pic field is itself a JSON array string, so it is parsed each time
				// the row is bound.
				ArrayList<pic_StrArray> arrayList=new ArrayList<root_Jilu.info_StrArray.pic_StrArray>();
				JsonHelper.JSON(arrayList, pic_StrArray.class, src.pic);
				list_Bind(view,arrayList);
				view.setText("标题", src.detail);
				view.setText("时间", src.add_time);
			}
		});
		get_good_categorylist_StrArray(data,listview);
	}
	/**
	 * Builds a new grid adapter for each bound history row and fills it with that row's pictures;
	 * tapping a picture opens it full size.
	 */
	private void list_Bind(ViewHolder view,ArrayList<pic_StrArray> arr)
	{
		MyGridView grid=(MyGridView)view.get(R.id.mygridView);
		_imageHelper.setImageSize(800, 600);
		final V1Adapter<pic_StrArray> data=new V1Adapter<root_Jilu.info_StrArray.pic_StrArray>(currContext, R.layout.home_listview_xiangqing_grid_item);
		data.bindTo(grid);
		data.bindListener(new V1Adapter.V1AdapterListener<pic_StrArray>()
		{

			@Override
			public void Item_Click(ViewHolder view, pic_StrArray src, int position)
			{
				Intent intent=new Intent(currContext,ShowImageActivity.class );
				intent.putExtra("imgUrl", CommonUtily.url+"/"+src.pic);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, pic_StrArray src, int position)
			{
				data.imageHelper.displayImage((ImageView)view.get(R.id.image_id), CommonUtily.url+"/"+src.pic);
			}
		});
		data.add(arr);
		data.notifyDataSetChanged();
	}
	/**
	 * Asks once for the first page of up to 20 records; this list has no refresh or load-more.
	 */
	private void get_good_categorylist_StrArray(final V1Adapter<root_Jilu.info_StrArray> data,final MyListView v1)
	{
		// Closed in finish, after both success and failure.
		UtilHelper.showProgrssDialog("");
		HttpParams params=new HttpParams();
		params.put("item_case_id", case_id);
		params.put("pageSize", 20);
		params.put("pageIndex", 1);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url+"/SER/get_item_history", params, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{

				root_Jilu root=new root_Jilu();
				JsonHelper.JSON(root, response);
				// This is the server's count, so the label can show more records than the 20
				// requested.
				sazi=root.total;
				__.setText("记录", "共"+sazi+"条记录");
				List<root_Jilu.info_StrArray> list=new ArrayList<root_Jilu.info_StrArray>();
				JsonHelper.JSON(list, root_Jilu.info_StrArray.class, root.info);
				// When no rows come back, the whole record section is hidden.
				if(list.size()!=0&&list!=null)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}else {
					__.get(R.id.sazi_view).setVisibility(View.GONE);
				}

			}

			@Override
			public void progress(int bytesWritten, int totalSize)
			{
			}

			@Override
			public void fail(int statusCode, String result)
			{
			}

			@Override
			public void finish()
			{
				hideProgressDialog();
				// When the device is offline, the user is also told to check the connection.
				if (!NetworkHelper.isNetworkConnected(currContext))
					showToast("请检查网络是否连接!");
			}
		});

	}

	/**
	 * Builds the project list and hosts both header views, so this list view is the scrolling
	 * container for the whole page. Calling it again on retry keeps the headers, as the list
	 * ignores a header it already holds.
	 */
	private void get_list()
	{

		// Images load at 800x600, and default_bd is shown until an image loads.
		final V1Adapter<root_List.info_StrArray> data=new V1Adapter<root_List.info_StrArray>(currContext, R.layout.chijie_mine_item);

		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);//设置默认图对应的ID
		data.bindListener(new V1Adapter.V1AdapterListener<root_List.info_StrArray>()
		{

			@Override
			public void Item_Click(ViewHolder view, root_List.info_StrArray src, int position)
			{
				Intent intent=new Intent(currContext,Mine_Project_Xiangqing.class );
				Bundle bundle=new Bundle();
				bundle.putInt("project_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root_List.info_StrArray src, int position)
			{
				data.viewBinding.set(view.convertView, src);
				// The category is shown in brackets before the name, so category 'A' with name 'B'
				// reads '【A】B'.
				view.setText("name", "【"+src.category+"】"+src.name);
				view.setText("doctor_position", src.hospital);
				// Both prices are formatted by CommonUtily.calculation, and the app price gets the
				// '起' suffix.
				view.setText("app_value", CommonUtily.calculation(src.app_value)+"起");
				view.setText("market_value", CommonUtily.calculation(src.market_value));

				data.imageHelper.displayImage((ImageView)view.get(R.id.imageID1111), CommonUtily.url+"/"+src.pic);
			}
		});
		final MyListViewV1 v1 = (MyListViewV1)__.get(R.id.mylistViewv1);
		v1.addHeaderView(__.get(R.id.homebaseframent_01_xiangqing_head1));
		v1.addHeaderView(__.get(R.id.homebaseframent_01_xiangqing_head2));
		// The request sends no page index and answers every row, so the list only refreshes.
		v1.setDoMode(MyRefreshLayout.Mode.OnlyRefresh);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				List_bindData(data,v1);
			}
			@Override
			public void onLoadMore()
			{
				List_bindData(data,v1);
			}
		});
		// Starts the first refresh, which calls List_bindData.
		v1.setDoRefreshing();
	}
	/**
	 * Fetches the case's projects with a GET that carries the case id in the query string, then
	 * adds them to the adapter.
	 */
	public void List_bindData(final V1Adapter<root_List.info_StrArray> data, final MyListViewV1 v1)
	{
		Connect connect = new Connect(currContext);
		String url=CommonUtily.url+"/SER/get_case_item?"+"item_case_id="+case_id;
		connect.get(url, new Connect.HttpListener()
		{
			public void success(String result)
			{
				root_List models=new root_List();
				JsonHelper.JSON(models, result);
				// The adapter is only cleared on a refresh.
				if (v1.isRefresh())
					data.clear();
				List<root_List.info_StrArray> list=new ArrayList<root_List.info_StrArray>();
				JsonHelper.JSON(list, root_List.info_StrArray.class, models.info);
				// More is allowed only when a full page came back: with a page size of 10, 10 rows
				// allow more and 9 do not.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0)
				{
					data.add(list);
					data.notifyDataSetChanged();
				}else {
					// An empty result hides the project section.
					__.get(R.id.ll_Project).setVisibility(View.GONE);
				}
			}
			public void finish()
			{
				// Ends the refresh state and hides the page-wide loading layout shown by _OnInit
				// or by a retry.
				v1.setDone();
				hideLoadingLayout();
			}
			public void progress(int bytesWritten, int totalSize)
			{
			}
			public void fail(int statusCode, String result)
			{

				// The retry calls get_list, which builds a new adapter and starts a new refresh.
				showErrorLayout(new BaseLoading.LayoutListener(){
					@Override
					public void onClick()
					{
						hideErrorLayout();
						showLoadingLayout();
						get_list();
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

	/**
	 * Posts a follow toggle for the stored doctor and restyles the button from the reply.
	 */
	private void concern_doctor()
	{
		Connect connect = new Connect(currContext);
		HttpParams params=new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("doctor_id", id_doctor);
		connect.post(CommonUtily.url+"/SER/concern_doctor", params, new Connect.HttpListener()
		{

			@Override
			public void finish()
			{
			}

			@Override
			public void success(String response)
			{
				Zixun_Doctor_details.Concern_doctor concern_doctor=new Zixun_Doctor_details.Concern_doctor();
				JsonHelper.JSON(concern_doctor, response);
				// is_cancel 0 returns the button to the unfollowed style; any other value shows
				// the followed style.
				if (concern_doctor.is_cancel==0) {
					((Button)__.get("关注")).setTextColor(getResources().getColor(R.color.app_color));
					((Button)__.get("关注")).setText("关注");
					__.get("关注").setBackgroundResource(R.drawable.button_write1);

				}else {
					((Button)__.get("关注")).setTextColor(getResources().getColor(com.beltadex.R.color.white));
					__.get("关注").setBackgroundResource(R.drawable.button_write1_1);
					((Button)__.get("关注")).setText("已关注");
				}
				// The server's info message is shown as a toast in both branches.
				showToast(concern_doctor.info);
			}

			@Override
			public void progress(int bytesWritten, int totalSize)
			{
			}

			@Override
			public void fail(int statusCode, String result)
			{
			}
		});
	}
	/**
	 * Detail reply: info holds a JSON array string that is parsed into info_StrArray rows.
	 */
	public static class root
	{
		public String info="";
		public static class info_StrArray
		{
			public int doctor_id=0;
			public String doctor_full_name="";
			public String doctor_head_portrait="";
			public int zan=0;
			public int case_no=0;
			public int is_concern=0;
			public String category="";
			public String title="";
			public String pic_pro="";
			public String pic_aft="";
			public String add_time="";
			public int baike_word_ids=0;
			public String baike_word_name="";
		}

	}
	/**
	 * History reply: total is the record count, info is a JSON array string of records, and each
	 * record's pic is another array string of pic_StrArray.
	 */
	public static class root_Jilu
	{
		public int total=0;
		public String info="";
		public static class info_StrArray
		{
			public int row_number=0;
			public String detail="";
			public String pic="";
			public static class pic_StrArray
			{
				public String pic="";
			}
			public String add_time="";

		}
	}
	/**
	 * Project reply for List_bindData; the binder reads only id, name, category, pic, hospital and
	 * the two prices.
	 */
	public static class root_List
	{
		public int total=0;
		public String info="";
		public static class info_StrArray
		{
			public int id=0;
			public String name="";
			public String category="";
			public String pic="";
			public float market_value=0;
			public float app_value=0;
			public String full_name="";
			public String hospital="";
			public String release_time="";
			public int sale_no=0;
		}

	}

}
