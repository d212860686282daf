/*
 * Lists the user's goods orders that the server returns for state 1, which this fragment labels as
 * unpaid on tab 1 of a shared indicator, with pull-to-refresh and load-more paging. _OnInit builds
 * the row adapter and starts a refresh, which makes the first request. Each request posts to
 * get_myGoodList and appends the returned page to both the adapter and list_id, which stay in step
 * by row position. Each row parses its order_detail JSON into line items, shows their summed
 * total, binds them to a nested list, and offers cancel and pay buttons. A successful cancel
 * reloads the list.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info;
import com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

public class Mine_GoodsOrder_2 extends BaseFragment {
	
	/**
	 * Paged refresh list; its page index, page size and refresh flag drive every request made in
	 * http_blogsBindData.
	 */
	private MyListViewV1 v1;
	private V1Adapter<Info_Goods> data;
	/**
	 * Order ids kept in the same order as the adapter's rows, so a row position picks the id
	 * passed to cancel_good_order; it is cleared together with the adapter on a refresh.
	 */
	private List<Integer> list_id=new ArrayList<Integer>();
	
	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		bindList_Order();
	}
	
	/**
	 * Shared by all rows and reset at the start of each Item_View, so it holds only the total of
	 * the row currently being bound.
	 */
	private float money=0;
	
	/*绑定*/
	private void bindList_Order(){
		
		data = new V1Adapter<Info_Goods>(this.currContext, R.layout.mine_goodsorder_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Mine_GoodsOrder_1.Info.Info_Goods>() {

			@Override
			public void Item_Click(ViewHolder view, Info_Goods src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view,final Info_Goods src,final int position) {
				
				//订单明细
				ArrayList<Info_Goods.Ordor> arrayList=new ArrayList<Info_Goods.Ordor>();
				// order_detail is a JSON string inside the order; parsing it here feeds both the
				// row total and the inner item list.
				JsonHelper.JSON(arrayList,Info_Goods.Ordor.class, src.order_detail);
				
				money=0;
				for(int i=0;i<arrayList.size();i++){
					// The total is quantity times unit value, summed as a float: items of 2 × 3.5
					// and 1 × 10 give 17.0.
					money=money+arrayList.get(i).number * arrayList.get(i).app_value;
				}
				view.setText("合计", ("合计： ¥" + CommonUtily.calculation(money)));
				
				view.get(R.id.doodsorder_item_id).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(currContext, Mine_GoodsOrder_Detail.class);
						Bundle bundle = new Bundle(); 
						
						bundle.putInt("good_order_id", src.good_order_id);
						bundle.putString("order_no", src.order_no);
						bundle.putInt("支付状态", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				list_Bind(view,arrayList);

				view.get("按钮1").setVisibility(View.VISIBLE);
				view.setText("按钮1", "关闭订单");
				view.setText("按钮2", "支付");
				
				view.get("按钮1").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The cancel request is sent only from the right-hand dialog button; the
						// left one just closes the dialog.
						final MakeSureDialog dialog=new MakeSureDialog(currContext);
						dialog.show();
						dialog.setTitleVisiable(View.GONE);
						dialog.setHeaderText("确定取消订单?");
						dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setOnRightBtnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Takes the id from list_id by row position rather than from src,
								// which depends on list_id matching the adapter order.
								cancel_good_order(list_id.get(position));
							}
						});
					}
				});
				
				// Opens the payment screen with the order's id and number taken from this row's
				// item.
				view.get("按钮2").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(currContext, Pay_Pay_Pay_Goods.class);
						Bundle bundle = new Bundle(); 
						bundle.putInt("good_order_id", src.good_order_id);
						bundle.putString("order_no", src.order_no);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
			}
		});
		
		v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		// Both enables pull-down refresh and pull-up load-more, and the two share one request
		// method.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
		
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
		// Starting a refresh here fires onRefresh, which performs the first load.
		v1.setDoRefreshing();
	}
	
	/*订单商品列表绑定*/
	public void list_Bind(ViewHolder view,ArrayList<Info_Goods.Ordor> arr){
		// A new adapter is built for each parent row, so each order's inner list holds only its
		// own line items.
		final V1Adapter<Info_Goods.Ordor> data_mylist = new V1Adapter<Info_Goods.Ordor>(this.currContext,
				R.layout.mine_goodsorder_item_item);
		MyListView mylist = (MyListView) view.get(R.id.listid);
		data_mylist.add(arr);
		data_mylist.bindTo(mylist);
		
		data_mylist.bindListener(new V1Adapter.V1AdapterListener<Info_Goods.Ordor>() {
			@Override
			public void Item_Click(ViewHolder view, Info_Goods.Ordor src, int position) {
				
			}
			
			@Override
			public void Item_View(ViewHolder view, Info_Goods.Ordor src, int position) {
				data_mylist.viewBinding.set(view.convertView, src);
				
				// Replaces the value set by the view binding for this field with the text from
				// CommonUtily.calculation.
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				// The image URL is the server base, a slash, then the item's pic path.
				data_mylist.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
			}
		});
	}
	
	/*数据绑定*/
	public void http_blogsBindData(final V1Adapter<Info_Goods> data, final MyListViewV1 v1) {
		HttpParams params = new HttpParams();
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		// State 1 selects which orders the server returns; the tab label below counts the same
		// set.
		params.put("state", 1);
		new Connect(this.currContext).post(CommonUtily.url + "/SER/get_myGoodList", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				// 解析JSON实体模型
				Info models = new Info();
				JsonHelper.JSON(models, result);
				
				// Tab 1's label shows the server-reported total, not the number of rows loaded so
				// far.
				indic.setTextValue(1, "未付款("+models.total+")");
				
				// On a pull-down refresh the old rows and ids are dropped, so the new page
				// replaces the list instead of extending it.
				if (v1.isRefresh()) {
					list_id.clear();
					data.clear();
				}
				
				List<Info_Goods> list = new ArrayList<Info_Goods>();
				JsonHelper.JSON(list, Info_Goods.class, models.info);
				
				for(int i=0;i<list.size();i++){
					list_id.add(list.get(i).good_order_id);
				}
				
				// A full page means more may follow: with page size 10, a reply of 10 rows allows
				// load-more, while 7 marks the last page.
				v1.nextPage(list.size() >= v1.getPageSize());
				if (list == null || list.size() <= 0) {
					if(v1!=null){
						v1.setEmptyView(R.layout.empty_spdd);
					}
					
				} else {
					data.add(list);
					data.notifyDataSetChanged();
				}
			}
			
			@Override
			public void fail(int statusCode, String result) {
				// Retry rebuilds the whole list with a new adapter through bindList_Order instead
				// of repeating only the request.
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						bindList_Order();
					}
				});
			}
			
			@Override
			public void finish() {
				// Ends the refresh or load-more animation and hides the initial loading screen.
				v1.setDone();
				hideLoadingLayout();
			}
			
			@Override
			public void progress(int bytesWritten, int totalSize) {

			}
		});

	}
	
	public void cancel_good_order(int order_id){
		// Posts the order id with the stored login name and password; the progress dialog is
		// hidden in finish.
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("good_order_id", order_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		
		new Connect(currContext).post(CommonUtily.url+"/SER/cancel_good_order", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				
				User models = new User();
				JsonHelper.JSON(models,result );
				
				// State 0 counts as success and reloads the list from the server; the server's
				// info message is toasted in either case.
				if(models.state==0){
					v1.setDoRefreshing();
					data.notifyDataSetChanged();
				}
				
				showToast(models.info);

			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				hideProgressDialog();
				// Once the request ends, a lost connection is reported by toast.
				if(!NetworkHelper.isNetworkConnected(currContext)){
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}

	@Override
	public void _OnResume() {
	}
	
	/**
	 * Reloads from the server by starting a refresh.
	 */
	@Override
	public void _OnRefresh() {
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}
	
	/**
	 * Reply model for the cancel request: state 0 on success, info as the message to show.
	 */
	public static class User{
		public int state;
		public String info;
	}
	
	MyTextFlowIndicator indic;
	
	/**
	 * The indicator comes from the host, so this fragment can update tab 1's count.
	 */
	public Mine_GoodsOrder_2(MyTextFlowIndicator indic) {
		this.indic=indic;
	}
}
