/*
 * Fragment for the "未付款" tab: it lists the user's orders fetched with state 1, page by page, with
 * pull-to-refresh and load-more. Each response gives a list of orders. For every order, the loader
 * stores its price, total, id and order number in four parallel lists and parses its order_detail
 * into adapter rows. It also rewrites tab 1 of the shared indicator with the response total. Each
 * row shows the stored prices and has three click targets: one opens the detail screen, "按钮1"
 * cancels the order and "按钮2" opens payment. A successful cancel refreshes the list.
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
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine_ProjectOrder_2 extends BaseFragment  {
	
	/**
	 * Rows are the detail items of each order, using the model types declared in
	 * Mine_ProjectOrder_1.
	 */
	private V1Adapter<Mine_ProjectOrder_1.Info.Info_Goods.Ordor> data;

	private MyListViewV1 v1;
	
	/**
	 * These four lists are filled one entry per order in the same loop and cleared together on
	 * refresh. KEYBTN_1Btn reads them by the row position.
	 */
	private List<Integer> list_int=new ArrayList<Integer>();
	private List<String> list_order_no=new ArrayList<String>();

	private List<Float> payment_price=new ArrayList<Float>();
	private List<Float> payment_all=new ArrayList<Float>();
    
	MyTextFlowIndicator indic;

	/**
	 * The indicator is shared with the activity; this fragment writes only index 1.
	 */
	public Mine_ProjectOrder_2(MyTextFlowIndicator indic)
	{
		this.indic=indic;
	}
	
	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}

	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		bindList_Order();

	}
	
	private void bindList_Order()
	{

		data =rAdapter_Order();

		v1 = (MyListViewV1)__.get(R.id.mylistViewOrder1Id);
		
		// In Both mode, pull-to-refresh and load-more each call the same loader, which tells them
		// apart through isRefresh.
		v1.setDoMode(MyRefreshLayout.Mode.Both);

		v1.setAdapter(data);

		// Starts the first load.
		v1.setDoRefreshing();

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
	
	private V1Adapter<Mine_ProjectOrder_1.Info.Info_Goods.Ordor> rAdapter_Order() {
		
		V1Adapter<Mine_ProjectOrder_1.Info.Info_Goods.Ordor> adapter = new V1Adapter<Mine_ProjectOrder_1.Info.Info_Goods.Ordor>(currContext, R.layout.mine_projectorder_1_item);
			adapter.imageHelper.setImageSize(800, 600);
			adapter.imageHelper.setDefaultImageResId(R.drawable.default_bd);		 
			adapter.bindListener(new V1Adapter.V1AdapterListener<Mine_ProjectOrder_1.Info.Info_Goods.Ordor>(){
	
				@Override
				public void Item_Click(ViewHolder view,	final Mine_ProjectOrder_1.Info.Info_Goods.Ordor src, final int position) {
					
				}
	
				@Override
				public void Item_View(ViewHolder view,final Mine_ProjectOrder_1.Info.Info_Goods.Ordor src, final int position) {
					
					KEYBTN_1Btn(view,src, position);
					
				}
				 
			});
			
			return adapter;
	}
	

	
	 
	                        
	public  void http_blogsBindData(final V1Adapter<Mine_ProjectOrder_1.Info.Info_Goods.Ordor> data, final MyListViewV1 v1) {

		HttpParams params = new HttpParams();
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());
		params.put("user_name",User_Common.getVerify(currContext).user_name);
		params.put("password",User_Common.getVerify(currContext).password);
		// State 1 asks for the unpaid orders that this tab shows.
		params.put("state", 1);

        new Connect(currContext).post(CommonUtily.url+"/SER/get_myItemList",params,new Connect.HttpListener() {
        
			@Override
			public void success(String result) {

				Mine_ProjectOrder_1.Info models=new Mine_ProjectOrder_1.Info();
				JsonHelper.JSON(models,result);
				
				// The response total becomes the tab count; for example, total 4 gives "未付款(4)".
				indic.setTextValue(1, "未付款("+models.total+")");

				// On a refresh, the lists and adapter are emptied so the first page replaces old
				// rows; on load-more, new rows are appended.
				if (v1.isRefresh()) { 
					payment_price.clear();
					payment_all.clear();
					list_int.clear();
					list_order_no.clear();
					data.clear();
				}
				
				List<Mine_ProjectOrder_1.Info.Info_Goods> list=new ArrayList<Mine_ProjectOrder_1.Info.Info_Goods>();
				JsonHelper.JSON(list,Mine_ProjectOrder_1.Info.Info_Goods.class,models.info);
				List<Mine_ProjectOrder_1.Info.Info_Goods.Ordor> list2=new ArrayList<Mine_ProjectOrder_1.Info.Info_Goods.Ordor>();
				for(int i=0;i<list.size();i++)
				{
					// The prices, id and order number are added in the same iteration, which keeps
					// index i aligned across all four lists.
					payment_price.add(Float.valueOf(list.get(i).payment_price));
					payment_all.add(Float.valueOf(list.get(i).payment_all));
					list_int.add(Integer.valueOf(list.get(i).item_order_id));
					list_order_no.add(list.get(i).order_no);

					// order_detail is JSON text, parsed into the row list for this order.
					JsonHelper.JSON(list2,Mine_ProjectOrder_1.Info.Info_Goods.Ordor.class,list.get(i).order_detail);
				}

				// With a page size of 10, a full page of 10 allows another load, while 7 marks the
				// last page.
				v1.nextPage(list.size() >= v1.getPageSize());
				
				if(list.size()>0)
				{
				  data.add(list2);
				  data.notifyDataSetChanged();
				}else
				{
				  // An empty page shows the empty layout instead of adding rows.
				  v1.setEmptyView(R.layout.empty_spdd);
				}

			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
				
			}
			@Override
			public void finish() {
				// Ends both the list's refresh indicator and the fragment's loading layout.
				v1.setDone();
				hideLoadingLayout();
			}
			@Override
			public void fail(int statusCode, String result) {
				// Retry calls bindList_Order, which creates a new adapter and listener before
				// reloading.
				showErrorLayout(new BaseLoading.LayoutListener() {      
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
			            bindList_Order();
					}
				});
			}
		});	
	} 
	
	
	@Override
	public void _OnResume() {
		// Each resume asks the list to refresh, so orders paid or cancelled elsewhere are
		// reloaded.
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}

	@Override
	public void _OnRefresh() {
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}

	
	

 

	/**
	 * 添加按钮样式
	 */
	private void KEYBTN_1Btn(final ViewHolder view,
			final Mine_ProjectOrder_1.Info.Info_Goods.Ordor src,
			final int position) {
	                
		view.setText("按钮1", "关闭订单" );
		view.setText("按钮2", "支付" );
		
		// Fills the row's views from the fields of src.
		data.viewBinding.set(view.convertView, src);
		
		// Prices come from the per-order lists at this position, formatted by
		// CommonUtily.calculation.
		view.setText("app_value", CommonUtily.calculation(payment_price.get(position)));
		view.setText("market_value", CommonUtily.calculation(payment_all.get(position)));
		
		data.imageHelper.displayImage((ImageView)view.get(com.beltadex.amap.R.id.image), CommonUtily.url+"/"+src.pic);                     
			
		//------------查看详情--------------
		view.get(R.id.mine_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_order_no.get(position)!=null){
				Intent intent = new Intent(currContext,	Mine_ProjectOrder_Detail.class);
				Bundle bundle = new Bundle();
				// app_value is overwritten with the stored price before src is serialized, so the
				// next screen receives that amount.
				src.app_value = payment_price.get(position);// 详情显示并支付该行的金额
				bundle.putSerializable("shoplist", src);
				bundle.putString("order_no", list_order_no.get(position));
				// The next screen reads these extras by these exact keys.
				bundle.putInt("支付状态", 1);
				bundle.putInt("項目id", list_int.get(position));
                intent.putExtras(bundle);
                startActivity(intent);}
			}
		});
		// ---------按钮1：关闭订单--------
		view.get("按钮1").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends this row's stored order id to the cancel request.
				cancel_item_order(list_int.get(position));
			}
		});
		// ---------按钮2--------
		view.get("按钮2").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(currContext,	Pay.class);
				Bundle bundle = new Bundle();
				// As with the detail link, the payment screen receives the stored price in
				// app_value together with the order number.
				src.app_value=payment_price.get(position);
				bundle.putSerializable("pay", src);
				bundle.putString("order_no", list_order_no.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
			}
		});
		
	}

	public void cancel_item_order(int order_id) {
		// The dialog stays up until the request's finish callback hides it.
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("item_order_id", order_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/cancel_item_order", params, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Mine_ProjectOrder_1.User user = new Mine_ProjectOrder_1.User();
				JsonHelper.JSON(user, result);
				// Only state 0 triggers a reload, but the server's message is shown either way.
				if (user.state == 0) {
					v1.setDoRefreshing();
					data.notifyDataSetChanged();
				}
				showToast(user.info);
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
				// After each request, a missing connection produces an extra toast.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}
 
	
 
}
