/*
 * Shows the evaluations for one item, whose id is given to the constructor, in a list that
 * supports both pull-to-refresh and load-more. bindList_Evaluate builds the row adapter and routes
 * both gestures to http_bindData, which posts the item id and the list's paging state. The
 * response's info text is parsed into info_StrArray records, which replace the rows on refresh or
 * are appended on load-more. Each row shows or hides the nickname, trims the time, loads the
 * avatar, sets five star images from the score, and fills a nested grid with the record's
 * comma-separated pictures.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;

public class Mine_Project_Xiangqing_Evaluate extends BaseFragment {

	@Override
	public int _InLayoutId() {
		return R.layout.mine_xiangqing_evaluate;
	}
    /**
     * Sent as item_id in every request; it is set only by the constructor.
     */
    private int item_id;
	public Mine_Project_Xiangqing_Evaluate(int item_id) {
		this.item_id = item_id;
	}
	@Override
	public void _OnInit(View view) {
		bindList_Evaluate();
	}	
	private void bindList_Evaluate() {
		final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(
				currContext, R.layout.mine_xiangqing_evaluate_item);
		data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
			public void Item_Click(ViewHolder view, root.info_StrArray src,
					int position) {

			}

			public void Item_View(ViewHolder view, root.info_StrArray src,
					int position) {
				// A new grid adapter is built on every bind, so a recycled row's grid is refilled
				// for the current record.
				list_Bind(view, src);
				// A no_name of 1 shows the nickname, and 2 hides it while keeping its space; any
				// other value leaves the visibility the recycled view already had.
				if (src != null) {
					if (src.no_name== 1) {
						view.get("nickname").setVisibility(View.VISIBLE);
					}
					if (src.no_name== 2) {
						view.get("nickname").setVisibility(View.INVISIBLE);
					}
				}
				
				data.viewBinding.set(view.convertView, src);
				// Keeps the first ten characters, so time must be at least ten characters long.
				view.setText("time",src.time.substring(0,10));
				// The avatar URL is the server base, a slash, and the relative head_portrait path.
				data.imageHelper.displayImage((ImageView)view.get(R.id.head_portrait_picid), CommonUtily.url+"/"+src.head_portrait);
				if (src != null) {
					// A point of n from 0 to 5 fills image1 to image n and empties the rest; for
					// example, 3 fills image1 to image3 and leaves image4 and image5 empty. Values
					// outside 0 to 5 leave the stars as the recycled view had them.
					if (src.point== 0) {
						view.setImageResource(R.id.image1, R.drawable.star_empty);
						view.setImageResource(R.id.image2, R.drawable.star_empty);
						view.setImageResource(R.id.image3, R.drawable.star_empty);
						view.setImageResource(R.id.image4, R.drawable.star_empty);
						view.setImageResource(R.id.image5, R.drawable.star_empty);
					}
					if (src.point == 1) {
						view.setImageResource(R.id.image1, R.drawable.star_full);
						view.setImageResource(R.id.image2, R.drawable.star_empty);
						view.setImageResource(R.id.image3, R.drawable.star_empty);
						view.setImageResource(R.id.image4, R.drawable.star_empty);
						view.setImageResource(R.id.image5, R.drawable.star_empty);
					}
					if (src.point == 2) {
						view.setImageResource(R.id.image1, R.drawable.star_full);
						view.setImageResource(R.id.image2, R.drawable.star_full);
						view.setImageResource(R.id.image3, R.drawable.star_empty);
						view.setImageResource(R.id.image4, R.drawable.star_empty);
						view.setImageResource(R.id.image5, R.drawable.star_empty);
					}
					if (src.point== 3) {
						view.setImageResource(R.id.image1, R.drawable.star_full);
						view.setImageResource(R.id.image2, R.drawable.star_full);
						view.setImageResource(R.id.image3, R.drawable.star_full);
						view.setImageResource(R.id.image4, R.drawable.star_empty);
						view.setImageResource(R.id.image5, R.drawable.star_empty);
					}
					if (src.point== 4) {
						view.setImageResource(R.id.image1, R.drawable.star_full);
						view.setImageResource(R.id.image2, R.drawable.star_full);
						view.setImageResource(R.id.image3, R.drawable.star_full);
						view.setImageResource(R.id.image4, R.drawable.star_full);
						view.setImageResource(R.id.image5, R.drawable.star_empty);
					}
					if (src.point== 5) {
						view.setImageResource(R.id.image1, R.drawable.star_full);
						view.setImageResource(R.id.image2, R.drawable.star_full);
						view.setImageResource(R.id.image3, R.drawable.star_full);
						view.setImageResource(R.id.image4, R.drawable.star_full);
						view.setImageResource(R.id.image5, R.drawable.star_full);
					}
				}
				
			}
		});

		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewEvaluateId);
		// Both gestures call the same http_bindData, and the list's isRefresh tells the response
		// handler whether to replace or append.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				http_bindData(data, v1);
			}

			@Override
			public void onLoadMore() {
				http_bindData(data, v1);
			}
		});
		// Nothing else in this fragment requests data, so the first page depends on this call
		// reaching the refresh listener.
		v1.setDoRefreshing();
	}

	private void http_bindData(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {
		UtilHelper.showProgrssDialog("");
		HttpParams params = new HttpParams();
		params.put("item_id", item_id);
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		new Connect(currContext).post(
				CommonUtily.url+ "/SER/get_item_evaluation",params, new Connect.HttpListener() {
					public void success(String result) {
						root model = new root();
						JsonHelper.JSON(model, result);
						// On a refresh the old rows are dropped so page one replaces them; on
						// load-more the new rows are appended.
						if (v1.isRefresh()) {
							data.clear();
						}
						// Reassigned for each response; the field holds only the latest page.
						arrayList = new ArrayList<root.info_StrArray>();
						JsonHelper.JSON(arrayList,root.info_StrArray.class, model.info);
						// A full page means more may follow; with pageSize 10, 10 rows keep paging
						// open and 7 rows end it.
						v1.nextPage(arrayList.size() >= v1.getPageSize());
						if (arrayList.size() > 0) {
							data.add(arrayList);
							data.notifyDataSetChanged();
						}
					}

					public void progress(int bytesWritten, int totalSize) {
					}

					// Runs whatever the outcome, ending the refresh or load state and hiding the
					// dialog; the toast appears only when no network is connected.
					public void finish() {
						v1.setDone();
						hideProgressDialog();
						if (!NetworkHelper.isNetworkConnected(currContext)) {
							showToast("请检查网络是否连接!");
						}
					}

					@Override
					public void fail(int statusCode, String result) {

					}
				});
	}
	ArrayList<root.info_StrArray> arrayList;
	private void list_Bind(ViewHolder view, root.info_StrArray src) {
		// 图片路径按逗号分割
		MyGridView grid = (MyGridView) view.get(R.id.mygridView);
		final V1Adapter<String> data = new V1Adapter<String>(currContext,R.layout.home_listview_xiangqing_grid_item);
		// Images in the grid are requested at 800 by 600, with default_img as the placeholder.
		data.imageHelper.setImageSize(800,600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_img);
		data.bindTo(grid);
		data.bindListener(new V1Adapter.V1AdapterListener<String>() {
			public void Item_Click(ViewHolder view, String pic, int position) {
			}
			public void Item_View(ViewHolder view, String src, int position) {
				data.imageHelper.displayImage((ImageView)view.get(R.id.image_id), CommonUtily.url+"/"+src);
			}
		});
		// Empty pieces are skipped, so "a.jpg,,b.jpg" yields two images and an empty pic yields
		// none.
		String[] str = src.pic.split(",");
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			if(str[i].length()>0) list.add(str[i]);
		}
		data.add(list);
		data.notifyDataSetChanged();
	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public void _OnResume() {

	}
	
	/**
	 * Holds the response envelope; info is JSON text that is parsed a second time into
	 * info_StrArray records.
	 */
	public static class root{
		public int total=0;
		public String info="";
		public static class info_StrArray{
			public int row_number = 0;
			public int point = 0;
			public String evaluation = "";
			public String pic = "";
			public int no_name = 0;
			public String time = "";
			public String item_specification_name = "";
			public String nickname="";
			public String head_portrait="";
			
		}
	}
	

}
