/*
 * Lists the user's goods orders with server state 2, which tab 2 of a shared indicator labels as
 * awaiting receipt, with pull-to-refresh and load-more paging. _OnInit builds the row adapter and
 * starts a refresh. Each page from get_myGoodList is appended to the adapter and to list_id, whose
 * entries line up with rows by position. Here list_id holds order numbers rather than ids. Each
 * row offers a refund request, sent only after a confirmation dialog, and a confirm-receipt action
 * sent at once. A successful refund or confirmation reloads the list.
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

public class Mine_GoodsOrder_3 extends BaseFragment {
	
	/**
	 * Paged refresh list; its page index and size go into each request, and its refresh flag
	 * decides whether a reply replaces or extends the rows.
	 */
	private MyListViewV1 v1;
	private V1Adapter<Info_Goods> data;
	/**
	 * Order numbers in the same order as the adapter rows; refund_order and confirm_good both look
	 * up their argument here by row position.
	 */
	private List<String> list_id=new ArrayList<String>();
	
	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		bindList_Order();
	}
	
	/**
	 * One field shared by all rows, reset for each row before summing, so it is only meaningful
	 * while that row is being bound.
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
			public void Item_View(ViewHolder view,final Info_Goods src, final int position) {
				
				//订单明细
				ArrayList<Info_Goods.Ordor> arrayList=new ArrayList<Info_Goods.Ordor>();
				// Parses the order's nested order_detail JSON string into line items used for both
				// the total and the inner list.
				JsonHelper.JSON(arrayList,Info_Goods.Ordor.class, src.order_detail);
				
				money=0;
				for(int i=0;i<arrayList.size();i++){
					// Each line adds quantity times unit value: 3 × 2.0 plus 1 × 5.5 gives 11.5.
					money=money+arrayList.get(i).number * arrayList.get(i).app_value;
				}
				view.setText("合计", ("合计： ¥" + CommonUtily.calculation(money)));
				
				view.get(R.id.doodsorder_item_id).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike the state-1 list, only the order id is passed to the detail
						// screen.
						Intent intent =new Intent(currContext, Mine_GoodsOrder_Detail.class);
						Bundle bundle = new Bundle(); 
						bundle.putInt("good_order_id", src.good_order_id);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				list_Bind(view,arrayList);

				// Button 1 is made visible explicitly before being labelled for refunds.
				view.get("按钮1").setVisibility(View.VISIBLE);
				view.setText("按钮1", "申请退款");
				view.setText("按钮2", "确认收货");
				
				view.get("按钮1").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A refund is requested only from the right-hand button; the left one just
						// closes the dialog.
						final MakeSureDialog dialog=new MakeSureDialog(currContext);
						dialog.show();
						dialog.setTitleVisiable(View.GONE);
						dialog.setHeaderText("确定要退款?");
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
								// The order number comes from list_id at this row's position, not
								// from src.
								refund_order(list_id.get(position));
							}
						});
					}
				});
				
				view.get("按钮2").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Receipt is confirmed on a single tap, without a confirmation dialog.
						confirm_good(list_id.get(position));
					}
				});
				
			}
		});
		
		v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		// Both modes call http_blogsBindData, so pull-down and pull-up differ only in the list
		// view's refresh flag.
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
		// Starts the first load by firing onRefresh.
		v1.setDoRefreshing();
	}
	
	/*订单商品列表绑定*/
	public void list_Bind(ViewHolder view,ArrayList<Info_Goods.Ordor> arr){
		// A separate inner adapter per order keeps each row's line items apart.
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
				
				// Shows the unit value through CommonUtily.calculation in place of the bound
				// value.
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				// Builds the image URL from the server base, a slash and the item's pic path.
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
		// State 2 selects the orders this tab lists; the label below uses the server's count for
		// it.
		params.put("state", 2);
		new Connect(this.currContext).post(CommonUtily.url + "/SER/get_myGoodList", params, new Connect.HttpListener() {
			
			@Override
			public void success(String result) {
				// 解析JSON实体模型
				Info models = new Info();
				JsonHelper.JSON(models, result);
				
				// Tab 2's label shows the server's total count, which can exceed the rows loaded
				// so far.
				indic.setTextValue(2, "待收货("+models.total+")");
				
				// On a refresh both the rows and the order numbers are cleared before the new page
				// is added, keeping them aligned from index 0.
				if (v1.isRefresh()) {
					data.clear();
					list_id.clear();
				}
				
				List<Info_Goods> list = new ArrayList<Info_Goods>();
				JsonHelper.JSON(list, Info_Goods.class, models.info);
				
				for(int i=0;i<list.size();i++){
					// Order numbers are appended in reply order, matching the rows data.add
					// appends below.
					list_id.add(list.get(i).order_no);
				}
				
				// A reply as long as the page size allows another load-more; a shorter one ends
				// paging, e.g. 4 rows with page size 10.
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
				// Retry hides the error screen and rebuilds the list and adapter through
				// bindList_Order.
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
				// Runs for the request's end, stopping the refresh indicator and the loading
				// screen.
				v1.setDone();
				hideLoadingLayout();
			}
			
			@Override
			public void progress(int bytesWritten, int totalSize) {

			}
		});

	}
	
	//退款
	public void refund_order(String order_id){
		// Sends the order number, not an id, together with the stored login name and password.
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("order_no", order_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		
		new Connect(currContext).post(CommonUtily.url+"/SER/refund_order", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				
				User models = new User();
				JsonHelper.JSON(models,result );
				
				// State 0 counts as success and reloads the list; the server's info text is
				// toasted whatever the state.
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
				// After the request ends, a toast asks the user to check the network when no
				// connection is found.
				if(!NetworkHelper.isNetworkConnected(currContext)){
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}
	
	//确认收货
	public void confirm_good(String order_id){
		// Same request shape as the refund, posted to confirm_good with the order number.
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("order_no", order_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		
		new Connect(currContext).post(CommonUtily.url+"/SER/confirm_good", params, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				
				User models = new User();
				JsonHelper.JSON(models,result );
				
				// On success the list is reloaded from the server; the reply's info text is shown
				// either way.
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
				// Reports a lost connection once the request has ended.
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
	 * Reloads by starting a refresh on the list.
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
	 * Reply model shared by the refund and confirm requests: state 0 means success, info is the
	 * message to show.
	 */
	public static class User{
		public int state;
		public String info;
	}
	
	MyTextFlowIndicator indic;
	
	/**
	 * Receives the indicator from the host so loads can update tab 2's count.
	 */
	public Mine_GoodsOrder_3(MyTextFlowIndicator indic) {
		this.indic=indic;
	}
}
