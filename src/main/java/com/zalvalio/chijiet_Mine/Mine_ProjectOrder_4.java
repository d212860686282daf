/*
 * Shows the signed-in user's project orders fetched with state 3 as a paged, pull-to-refresh list,
 * and drives the follow-up actions on each row. Each server page is parsed into Info_Goods
 * records. Their prices, ids, lock and order styles, sub-order numbers, states and evaluation
 * flags go into parallel side lists, while their order_detail entries become the adapter's rows.
 * The row binder reads those side lists by adapter position to decide which buttons show and where
 * they lead: detail, edit, evaluation, or a balance-payment request that opens the payment screen
 * once the server creates a balance order.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;
import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods.Ordor;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/***
 * 已消费
 * **/
public class Mine_ProjectOrder_4 extends BaseFragment {
     V1Adapter<Info_Goods.Ordor> data;
    MyListViewV1 v1;
    /**
     * Side lists are filled in http_blogsBindData with one entry per Info_Goods, and Item_View
     * reads them by row position; a refresh clears them together with the adapter.
     */
    private List<Integer> list_int=new ArrayList<Integer>();
    private List<Float> payment_price=new ArrayList<Float>();    
	private List<Float> payment_all=new ArrayList<Float>();      //市场价
	private List<Integer> list_lock_state=new ArrayList<Integer>();  
	private List<Integer> list_order_style=new ArrayList<Integer>();
	private List<Integer> list_int_state=new ArrayList<Integer>(); 
	private List<String> list_order_no=new ArrayList<String>();   //子订单号
	private List<Integer> list_is_evaluted=new ArrayList<Integer>();  //1评价,0未评价
	MyTextFlowIndicator  indic;
	/**
	 * After every successful page, the indicator's tab 3 text is rewritten with the server total.
	 */
	public Mine_ProjectOrder_4(MyTextFlowIndicator indic) {
		this.indic=indic;
	}

	@Override
	public void _OnInit(View view) {
		// The loading layout stays up until the first request's finish callback hides it.
		showLoadingLayout();
		bindList_Order();
	}

	private void bindList_Order() {
		// Each call builds a new adapter and listener, so the retry from the error layout rebuilds
		// the list from scratch.
		data = new V1Adapter<Info_Goods.Ordor>(currContext, R.layout.mine_projectorder_1_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Info_Goods.Ordor>() {
			@Override
			public void Item_View(final ViewHolder view, final Ordor src,final int position) {
			    // For every row, 按钮1 is hidden and 完成状态 is shown before the state checks below
			    // adjust them.
			    view.get("按钮1").setVisibility(View.GONE);
				view.get("完成状态").setVisibility(View.VISIBLE);	
				view.setText("按钮2", "评价");
				view.get(R.id.mine_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(currContext, Mine_ProjectOrder_Detail.class);	
        				Bundle bundle = new Bundle();   
        				src.app_value = payment_price.get(position);// 详情显示并支付该行的金额
        				bundle.putSerializable("shoplist", src);  
        				bundle.putInt("支付状态", 0); 
        				bundle.putInt("項目id", list_int.get(position)); 
        				intent.putExtras(bundle);   
        				startActivity(intent);
			   }
			});				
				view.get("编辑").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {				
						Intent intent=new Intent(currContext, Mine_ProjectOrder_Edit.class);
						Bundle bundle = new Bundle();
						bundle.putInt("project_id", src.item_id);
						bundle.putString("order_no", list_order_no.get(position));
						bundle.putSerializable("shoplist", src);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// Visibility is decided in three passes that overwrite each other: lock_state
				// first, then order_style, then state. For example, lock_state 1 with order_style
				// 4 first shows 编辑, then hides it and shows 结算尾款 with a click that requests a
				// balance order.
				if(list_lock_state.get(position)==0){//不可编辑
					view.get("编辑").setVisibility(View.INVISIBLE);
					view.get("结算尾款").setVisibility(View.INVISIBLE);
				}else if (1==list_lock_state.get(position)) {
					view.get("编辑").setVisibility(View.VISIBLE);
					view.get("结算尾款").setVisibility(View.INVISIBLE);
				}
				if (4==list_order_style.get(position)) {//4 结算尾款  3已结算
					view.get("编辑").setVisibility(View.INVISIBLE);
					view.get("结算尾款").setVisibility(View.VISIBLE);
					view.setText("结算尾款", "结算尾款");
					view.get("结算尾款").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
						// The row price is formatted before it is passed on, so the payment screen
						// receives it as text, separate from the amount the server returns.
						create_item_order_retainage(list_order_no.get(position),src,CommonUtily.calculation(payment_price.get(position)));
						}
					});
				}else if (3==list_order_style.get(position)) {
					view.get("编辑").setVisibility(View.INVISIBLE);
					view.get("结算尾款").setVisibility(View.VISIBLE);
					view.setText("结算尾款", "已结算");
					view.get("结算尾款").setOnClickListener(null);
				}
				// State 3 hides both buttons. State 6 keeps 按钮2 visible: it opens the evaluation
				// screen when is_evaluted is 0, and otherwise shows 已评价 with no click.
				if (3==list_int_state.get(position)) {//消费
					view.get("按钮1").setVisibility(View.INVISIBLE);
					view.get("按钮2").setVisibility(View.INVISIBLE);
					view.setText("完成状态", "已消费");
				}else if (6==list_int_state.get(position)) {
					view.setText("完成状态", "已完成");
					if (0==list_is_evaluted.get(position)) {
						view.get("按钮1").setVisibility(View.INVISIBLE);	
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("按钮2").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							Intent intent=new Intent(currContext, Mine_ProjectOrder_Evaluate.class);
							Bundle bundle = new Bundle();
							src.app_value=payment_price.get(position);//app_value实付款
							bundle.putSerializable("shoplist", src);
							bundle.putString("item_order_no",list_order_no.get(position));
							intent.putExtras(bundle);
							startActivity(intent);							
							}
						});	
					}else{
						view.setText("按钮2", "已评价");
						view.get("按钮2").setOnClickListener(null);
						view.get("按钮1").setVisibility(View.INVISIBLE);
						view.get("按钮2").setVisibility(View.VISIBLE);
						view.get("结算尾款").setVisibility(View.INVISIBLE);
					}
				}
				
				// The two price setText calls run after the binding, so the formatted side-list
				// values are the last thing written to app_value and market_value.
				data.viewBinding.set(view.convertView, src);
				view.setText("app_value",CommonUtily.calculation(payment_price.get(position)));
				view.setText("market_value",CommonUtily.calculation(payment_all.get(position)));
				// The image URL is the server base, a slash, then the order's pic path.
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),CommonUtily.url + "/" + src.pic);
			}

			@Override
			public void Item_Click(ViewHolder viewHolder, final Ordor src,final int position) {				
			}
		});
	    v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		// Refresh and load-more send the same request; the list's page index and refresh flag tell
		// the server and the success handler which page it is.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setAdapter(data);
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
	/***
	 * 获取交易进度列表
	 * **/
	public void http_blogsBindData(final V1Adapter<Ordor> data, final MyListViewV1 v1) {
		// Paging comes from the list and the login from stored verify data; state 3 selects which
		// orders the server returns.
		HttpParams params = new HttpParams();
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());		
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("state", 3);
		new Connect(currContext).post((CommonUtily.url+"/SER/get_myItemList"),params, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				indic.setTextValue(3, "已消费(" + models.total + ")");
				// On a refresh, every side list and the adapter are cleared together, so row
				// positions start from zero again; on load-more the new page is appended.
				if (v1.isRefresh()){					
					payment_price.clear(); 
					payment_all.clear();
					list_int.clear();
					list_lock_state.clear();
					list_order_style.clear();
					list_order_no.clear();
					list_int_state.clear();
					list_is_evaluted.clear();//1评价,0未评价
					data.clear();
				}				
				    List<Info_Goods> list=new ArrayList<Info_Goods>();
					JsonHelper.JSON(list, Info_Goods.class, models.info);	
					List<Info_Goods.Ordor> list_info = new ArrayList<Info_Goods.Ordor>();
					// Each Info_Goods adds one entry to every side list, while its order_detail
					// JSON is parsed and appended to list_info, which becomes the adapter rows.
					for (int i = 0; i < list.size(); i++) {
					    payment_price.add(list.get(i).payment_price);		
					    payment_all.add(list.get(i).payment_all);
					    list_int.add(list.get(i).item_order_id);	
					    list_lock_state.add(list.get(i).lock_state);
					    list_order_style.add(list.get(i).order_style);
					    list_order_no.add(list.get(i).order_no);
					    list_int_state.add(list.get(i).state);
					    list_is_evaluted.add(list.get(i).is_evaluted);//1评价,0未评价
					    JsonHelper.JSON(list_info,Info_Goods.Ordor.class, list.get(i).order_detail);						
					}				
					// More pages are allowed only when the server returned at least as many rows as
					// the page size.
					v1.nextPage(list.size()>=v1.getPageSize());
					// An empty page, whether from a refresh or a load-more, shows the empty layout
					// and adds nothing.
					if (list.size() > 0) {
						data.add(list_info);
						data.notifyDataSetChanged();
					} else {
						v1.setEmptyView(R.layout.empty_spdd);
					}				
			}
			@Override
			public void finish() {
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int statusCode,String result) {
				// Retry hides the error layout, shows loading again and rebuilds the adapter and
				// list through bindList_Order.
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
			public void progress(int bytesWritten, int totalSize) {
				
			}
		});
	}
	/***
	 * 生成尾款单并跳转支付
	 * **/
	public void create_item_order_retainage(String oder_no,final Ordor src,final String payment_price){
		// The dialog stays up until finish closes it.
		showProgrssDialog("正在获取");
		HttpParams params = new HttpParams();
		params.put("item_order_no", oder_no);//子订单号
		new Connect(currContext).post((CommonUtily.url+"/SER/create_item_order_retainage"),params, new Connect.HttpListener() {
			@Override
			public void success(String result) {	
				root modle=new root();				
			    JsonHelper.JSON(modle, result);	
			    // Only state 0 opens the payment screen; any other state leaves the user where
			    // they are once the dialog closes.
			    if(modle.state==0){
			    	Intent intent=new Intent(currContext, Pay_WeiKuan.class);	
					Bundle bundle = new Bundle();   
					// src.app_value is replaced by the amount the server returned for the balance
					// order, while payment_price in the bundle keeps the formatted row price.
					src.app_value=modle.payment_price;
					bundle.putSerializable("pay", src);   
					bundle.putString("order_no", modle.retainage_no); 
					bundle.putString("payment_price", payment_price);    
					Log.d("尾款单号", "尾款单号="+modle.retainage_no);	
					intent.putExtras(bundle);   
					startActivity(intent); 
			    }		
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {
				hideProgressDialog();
				// A toast is shown only when the device has no network at the moment the call
				// finishes, whatever the outcome.
				if (!NetworkHelper.isNetworkConnected(currContext))
					showToast("请检查网络是否连接!");
			}
			@Override
			public void fail(int statusCode, String result) {
			
			}
		});		
	}
	@Override
	public void _OnRefresh() {
		v1.setDoRefreshing();	
		data.notifyDataSetChanged();
	}
	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}
	@Override
	public void _OnResume() {
		// This is the same step as _OnRefresh, so coming back to this fragment puts the list back
		// into refreshing and redraws the current rows.
		v1.setDoRefreshing();
		data.notifyDataSetChanged();
	}
	/**
	 * Holds the response of create_item_order_retainage: retainage_no is the balance order number
	 * passed to the payment screen, and payment_price its amount.
	 */
	public static class root {	
		public int state=0;// 0成功
		public float payment_price; //交易金额        
		public String info="";
		public String retainage_no="";
	}
	
}
