/*
 * Shows the signed-in user's collected projects as a paged list and opens a detail screen when a
 * row is tapped. blogsBindData wires a V1Adapter to the list view. Pull-to-refresh and load-more
 * both call http_blogsBindData, which posts the stored credentials with the list's page size and
 * page index, then adds the parsed rows. The list view's refresh flag and page counter decide
 * whether old rows are cleared and which page is requested next.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout.Mode;
import Fast.View.MyRefreshLayout.OnRefreshListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_SouCang_Project.Info.Info_Goods;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏--项目
 * 
 */
public class Mine_SouCang_Project extends BaseFragment {

	@Override
	public void _OnInit(View view) {
		blogsBindData();
	}

	// 数据绑定
	private void blogsBindData() {
		// The adapter and list are final locals captured by every listener below, so all callbacks
		// act on this same pair.
		final MyListViewV1 v1 = (MyListViewV1) __
				.get(R.id.mylistViewSouCang1Id);
		final V1Adapter<Info_Goods> data = new V1Adapter<Mine_SouCang_Project.Info.Info_Goods>(
				currContext, R.layout.chijie_mine_item);

		data.bindTo(v1);
		data.bindListener(new V1AdapterListener<Info_Goods>() {
			@Override
			public void Item_Click(ViewHolder view, Info_Goods src, int position) {
				Intent intent = new Intent(currContext,
						Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				// Only the row's id goes to the detail screen, under the key "project_id".
				bundle.putInt("project_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			@Override
			public void Item_View(ViewHolder view, Info_Goods src, int position) {
				// viewBinding fills the row from src first; the image is loaded separately because
				// its URL is the server base joined to the relative pic path.
				data.viewBinding.set(view.convertView, src);
				data.imageHelper.displayImage((ImageView) view
						.get(R.id.imageID1111), CommonUtily.url + "/"
						+ src.pic);

			}
		});
		v1.setDoRefreshing();
		// With both modes on, onRefresh and onLoadMore run the same request, and the list's own
		// page index tells them apart.
		v1.setDoMode(Mode.Both);
		v1.setOnRefreshListener(new OnRefreshListener() {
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

	// 请求网络加载数据
	public void http_blogsBindData(final V1Adapter<Info_Goods> data,
			final MyListViewV1 v1) {
		UtilHelper.showProgrssDialog("正在获取");
		String url = new StringBuilder()
				.append(CommonUtily.url)
				.append("/SER/get_my_itemcollect").toString();
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("pageSize", String.valueOf(v1.getPageSize()));
		params.put("pageIndex", String.valueOf(v1.getPageIndex()));
		new Connect(currContext).post(url, params, new HttpListener() {

			@Override
			public void success(String result) {

				Info models = new Info();

				JsonHelper.JSON(models, result);
				// A refresh drops the old rows before new ones are added, while a load-more keeps
				// them and appends.
				if (v1.isRefresh())
					data.clear();
				List<Info_Goods> list = new ArrayList<Info_Goods>();
				// The rows arrive as a JSON text inside info, so they are parsed a second time
				// into Info_Goods objects.
				JsonHelper.JSON(list, Info_Goods.class, models.info);
				// More pages stay enabled only when this page came back full: with a page size of
				// 10, ten rows keep paging and seven end it.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list.size() > 0) {
					data.add(list);
					data.notifyDataSetChanged();
				} else {
					v1.setEmptyView(R.layout.empty_wdsc);
				}

			}

			@Override
			public void fail(int statusCode, String result) {

			}

			@Override
			public void finish() {
				// Runs after success or failure alike, so the refresh state and progress dialog
				// are always cleared; the toast appears only when no network is connected.
				v1.setDone();
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext))
					showToast("请检查网络是否连接!");
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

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
		return R.layout.mine_soucang_project;
	}

	/**
	 * Response envelope: a state code plus info, which carries the row array as JSON text.
	 */
	public static class Info {

		public int state;
		public String info;

		public static class Info_Goods {

			public int id;
			public String name;
			public String app_value;
			public String market_value;
			public String full_name;
			public String pic;
			public String hospital;

		}

	}

}
