/*
 * Shows the user's project orders fetched with state 4, labelled as refunds, as a paged,
 * pull-to-refresh list. Each page's Info_Goods records add their paid price, market price and item
 * order id to parallel side lists, and their order_detail entries become adapter rows. A row's
 * only action is opening the order detail screen; 按钮1 is hidden and 按钮2 just shows 已退款.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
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
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods.Ordor;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine_ProjectOrder_5 extends BaseFragment {
    V1Adapter<Info_Goods.Ordor> data;
    MyListViewV1 v1;
    /**
     * Side lists get one entry per Info_Goods and are read by row position in Item_View; a refresh
     * clears them along with the adapter.
     */
    private List<Integer> list_int=new ArrayList<Integer>();
    private List<Float> payment_price=new ArrayList<Float>();    
	private List<Float> payment_all=new ArrayList<Float>();      //市场价
	MyTextFlowIndicator  indic;
	
	/**
	 * Tab 4 of this indicator shows the refund total after each successful page.
	 */
	public Mine_ProjectOrder_5(MyTextFlowIndicator indic) {
		this.indic = indic;	
	}

	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		bindList_Order();
	}

	private void bindList_Order() {
		// Each call builds a new adapter and listener, so the retry from the error layout starts
		// the list over.
		data = new V1Adapter<Info_Goods.Ordor>(currContext, R.layout.mine_projectorder_1_item);
		data.imageHelper.setImageSize(800, 600);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Info_Goods.Ordor>() {
			@Override
			public void Item_View(final ViewHolder view, final Ordor src,final int position) {	
				view.get(R.id.mine_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(currContext, Mine_ProjectOrder_Detail.class);	
        				Bundle bundle = new Bundle();   
        				src.app_value = payment_price.get(position);// 详情显示并支付该行的金额
        				bundle.putSerializable("shoplist", src);  
        				bundle.putInt("支付状态", 0); 
        				// The detail screen gets the item order id from the side list at this
        				// row's position, with payment state 0.
        				bundle.putInt("項目id", list_int.get(position)); 
        				intent.putExtras(bundle);   
        				startActivity(intent);
				}
				});
			    // Neither button gets a click listener here; 按钮2 only carries the refund label.
			    view.get("按钮1").setVisibility(View.GONE);
				view.setText("按钮2", "已退款");
				// The formatted side-list prices are written after the binding, so they are the
				// final text of app_value and market_value.
				data.viewBinding.set(view.convertView, src);
				view.setText("app_value",CommonUtily.calculation(payment_price.get(position)));
				view.setText("market_value",CommonUtily.calculation(payment_all.get(position)));
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image),CommonUtily.url + "/" + src.pic);
			}

			@Override
			public void Item_Click(ViewHolder viewHolder, final Ordor src,final int position) {	
			}
		});
	    v1 = (MyListViewV1) __.get(R.id.mylistViewOrder1Id);
		// Refresh and load-more send the same request; the list's page index and refresh flag
		// decide which page comes back and whether old rows are cleared.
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
		HttpParams params = new HttpParams();
		params.put("pageSize", v1.getPageSize());
		params.put("pageIndex", v1.getPageIndex());		
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		// State 4 selects the orders this tab lists.
		params.put("state", 4);
		new Connect(currContext).post((CommonUtily.url+"/SER/get_myItemList"),params, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Info models = new Info();
				JsonHelper.JSON(models, result);
				indic.setTextValue(4, "退款单(" + models.total + ")");
				// A refresh clears the side lists and adapter together so positions restart from
				// zero; load-more appends instead.
				if (v1.isRefresh()){					
					payment_price.clear(); 
					payment_all.clear();
					list_int.clear();
					data.clear();
				}				
				    List<Info_Goods> list=new ArrayList<Info_Goods>();
					JsonHelper.JSON(list, Info_Goods.class, models.info);	
					List<Info_Goods.Ordor> list_info = new ArrayList<Info_Goods.Ordor>();
					// Every Info_Goods adds one entry to each side list, while its order_detail
					// JSON is parsed and appended to list_info for the adapter.
					for (int i = 0; i < list.size(); i++) {
					    payment_price.add(list.get(i).payment_price);		
					    payment_all.add(list.get(i).payment_all);	
					    list_int.add(list.get(i).item_order_id);
					    JsonHelper.JSON(list_info,Info_Goods.Ordor.class, list.get(i).order_detail);						
					}				
					// Another page is allowed only when a full page came back.
					v1.nextPage(list.size()>=v1.getPageSize());
					// An empty page shows the empty layout and leaves the adapter unchanged.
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
				// Retry swaps the error layout for loading and rebuilds the list through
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
			public void progress(int bytesWritten, int totalSize) {
				
			}
		});
	}
	@Override
	public void _OnRefresh() {
		// Puts the list back into refreshing and redraws the current rows.
		v1.setDoRefreshing();	
		data.notifyDataSetChanged();
	}
	@Override
	public int _InLayoutId() {
		return R.layout.mine_projectorder_1;
	}
	@Override
	public void _OnResume() {
		
	}
}
