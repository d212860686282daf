/*
 * Lists the goods the user has browsed in a paged pull-to-refresh list fed by the
 * get_good_browsing GET endpoint. blogsBindData builds the adapter and list view. Each row shows
 * bound fields and an image loaded from the server, and tapping a row opens Mine_Goods_Xiangqing
 * with the goods id. Refresh and load-more both run http_blogsBindData. It shows a progress
 * dialog, requests the current page, and appends the parsed rows or shows an empty layout. The
 * dialog is hidden and the list's loading state ends in finish.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine_ZuJi_Goods extends BaseFragment {
	
	@Override
	public void _OnInit(View view) {
		blogsBindData();
	}
	
	private void blogsBindData(){
		final V1Adapter<Info.Info_Goods> data = new V1Adapter<>(currContext, R.layout.chijie_mine_item);
		data.bindListener(new V1Adapter.V1AdapterListener<Info.Info_Goods>() {
			@Override
			public void Item_Click(ViewHolder view, Info.Info_Goods src, int position) {
				final Intent intent = new Intent(currContext,Mine_Goods_Xiangqing.class);
				final Bundle bundle = new Bundle();
				// The id travels in a Bundle under "goods_id", so the detail screen must read that
				// key.
				bundle.putInt("goods_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			@Override
			public void Item_View(ViewHolder view, Info.Info_Goods src, int position) {
				// Hides the ididdidi view in every row of the chijie_mine_item layout.
				view.get(R.id.ididdidi).setVisibility(View.INVISIBLE);
				data.viewBinding.set(view.convertView, src);
				// The image URL is the server base, a slash, then the relative pic path from the
				// reply.
				data.imageHelper.displayImage((ImageView)view.get(R.id.imageID1111), CommonUtily.url+"/"+src.pic);
			}
		});
		final MyListViewV1 v1 = (MyListViewV1)__.get(R.id.mylistViewZuJi2Id);
		v1.setDoRefreshing();
		v1.setAdapter(data);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				http_blogsBindData(data, v1);
			}
			
			@Override
			public void onLoadMore() {
				http_blogsBindData(data, v1);
			}
		});
	}
	
	//获取浏览过的商品列表
	public  void http_blogsBindData(final V1Adapter<Info.Info_Goods> data, final MyListViewV1 v1){
		// A progress dialog opens on every page request and is dismissed by hideProgressDialog in
		// finish.
		UtilHelper.showProgrssDialog("正在获取");	
		// User name and password both go through Uri.encode, so reserved characters cannot break
		// the query.
		String params ="user_name="+Uri.encode(User_Common.getVerify(currContext).user_name)+"&password="+Uri.encode(User_Common.getVerify(currContext).password)+"&pageSize="+v1.getPageSize()+"&pageIndex="+v1.getPageIndex();
		new Connect(currContext).get(CommonUtily.url+"/SER/get_good_browsing?"+params, new Connect.HttpListener() {
			
			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				// Clearing happens after parsing but before appending, so a refresh replaces the
				// old rows and load-more adds to them.
				if (v1.isRefresh()) data.clear();
				List<Info.Info_Goods> list =  new ArrayList<Info.Info_Goods>();
				JsonHelper.JSON(list, Info.Info_Goods.class,models.info);
				// A page with fewer rows than the page size ends paging.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
				}else{
					// An empty reply, on either refresh or load-more, swaps in the empty-history
					// layout.
					v1.setEmptyView(R.layout.empty_wdzj);	
				}
			}
			
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			
			@Override
			public void fail(int statusCode, String result) {
			}
			
			@Override
			public void finish() {
				v1.setDone();
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}
		});
	}
	
	@Override
	public void _OnResume() {
	}
	
	@Override
	public void _OnRefresh() {
	}
	
	@Override
	public int _InLayoutId() {
		return R.layout.mine_zuji_goods;
	}
	public static class Info{

		/**
		 * A JSON array kept as text and parsed separately into Info_Goods rows.
		 */
		public String info;
		public int state;
		public static class Info_Goods{
			public int id;
			public String pic;
			public String name;
			public String market_value;
			public String app_value;
		}
	}
}
