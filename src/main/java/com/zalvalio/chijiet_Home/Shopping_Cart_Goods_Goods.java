/*
 * Shows the signed-in user's shopping cart goods as a list, lets the user pick rows and change
 * quantities, and sends the picked rows to the order screen. bindList builds the adapter and
 * starts a refresh, and the refresh runs bindList_Date, which posts the stored user name and
 * password and fills the adapter. The selected positions in hashSet, totalMoeney and check_all are
 * shared by every click handler. Each quantity or selection change rebuilds the total from hashSet
 * and then calls notifyDataSetChanged, so every row redraws its tick from the set.
 */
package com.zalvalio.chijiet_Home;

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

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 购物车-商品
 */
public class Shopping_Cart_Goods_Goods extends BaseFragment {

	/**
	 * Holds the cart rows in server order; the integers in hashSet are positions in this adapter,
	 * and each handler reads rows back through data.get(position).
	 */
	V1Adapter<root.info_StrModel.goodlist_StrArray> data;
	//订单实体bean
	root.info_StrModel.goodlist_StrArray orderEntity;
	/**
	 * List view with the goods header added; its refresh and load-more callbacks both call
	 * bindList_Date.
	 */
	MyListViewV1 v1;
	// 选中商品在列表中的位置
	HashSet<Integer>  hashSet =new HashSet<Integer>();
	/**
	 * Sum of amount times app_value over the positions in hashSet, rebuilt from zero after each
	 * change; for example, 3 × 12.5 plus 2 × 10 gives 57.5.
	 */
	float totalMoeney =0;
	// 全选标志
		private int check_all = 0;
	@Override
	public int _InLayoutId() {
		return R.layout.shopping_cart_goods_project;
	}

	/**
	 * Shows the loading layout before bindList so it stays up until the first request's finish
	 * callback hides it.
	 */
	@Override
	public void _OnInit(View rootView) {
		showLoadingLayout();
		bindList();
		
		//结算
		__.get("结算").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected a toast is shown and no screen is opened.
				if(hashSet.size()!=0){
					 // HashSet iteration order is unspecified, so the order screen can get rows in
					 // a different order than the list shows.
					 Iterator<Integer>it = hashSet.iterator();
					 ArrayList<root.info_StrModel.goodlist_StrArray> arrylist = new ArrayList<root.info_StrModel.goodlist_StrArray>();
		             while(it.hasNext()){
		            	 int i=it.next();
		            	 root.info_StrModel.goodlist_StrArray data1=data.get(i);
		            	 Log.d("position", "position="+i);
		            	 if(data1!=null){
		            		 arrylist.add(data1);
		            	 }
		             }
		             Intent intent = new Intent(currContext,Shopping_Cart_Goods_Goods_Order.class);
		             Bundle bundle = new Bundle();
			         // The ArrayList can go into the Bundle because goodlist_StrArray is
			         // Serializable; the total passed is the last computed one and is not summed
			         // again here.
			         bundle.putSerializable("shoplist", arrylist);
			         bundle.putFloat("totalMoney",totalMoeney);
			         Log.d("money", "money"+totalMoeney);
			         intent.putExtras(bundle);
			         startActivity(intent);
				}else{
					showToast("您还没有选择商品");
				}
			}
		});
		//全选
		__.get("全选").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between 0 (none) and 1 (all), so each press reverses the previous state.
				check_all = (check_all == 0) ? 1 : 0;
				if (check_all == 1) {
					__.setImageResource(R.id.choose, R.drawable.choose_do);
					//选中
					totalMoeney=0;
                      // Selects positions 0 to count−1 and sums every row into the total, which
                      // starts again from zero.
                      for(int i=0;i<data.getCount();i++){
                    	   hashSet.add(i);
                    	   totalMoeney=totalMoeney+data.get(i).amount*data.get(i).app_value;
						}
                      __.setText("总价", "¥"+CommonUtily.calculation(totalMoeney));
				} else {
					__.setImageResource(R.id.choose, R.drawable.choose_un);
					__.setText("总价", "¥0.0");
					// Removing each index from 0 to count−1 leaves the set empty, matching the
					// zero total shown above.
					for(int i=0;i<data.getCount();i++){
						hashSet.remove(i);
   					}
				}
				// Rebinds the rows so Item_View redraws each tick from the updated set.
				data.notifyDataSetChanged();
			}
		});
		
		
	}

	/**
	 * 获取商品
	 */
	private void bindList() {
		// A new adapter is built on each call, and this runs on init, on refresh, on resume and on
		// error retry.
		this.data =  new V1Adapter<root.info_StrModel.goodlist_StrArray>(currContext, R.layout.shopping_cart_goods_goods_item);
		this. data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.goodlist_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.goodlist_StrArray src, int arg2) {
				//商品详情
				Intent intent = new Intent(currContext,Mine_Goods_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			@Override
			public void Item_View(final ViewHolder view, final root.info_StrModel.goodlist_StrArray src,final int itemPosition) {
				// checkon is taken from hashSet on every bind, so a rebound or reused row shows
				// the current selection, not a stale flag.
				src.checkon = hashSet.contains(itemPosition);
				if (src.checkon == true) {
					view.setImageResource(R.id.shoppingCarImageId,R.drawable.choose_do);
				} else {
					view.setImageResource(R.id.shoppingCarImageId,R.drawable.choose_un);
				}
				data.viewBinding.set(view.convertView, src);
				view.setText("amount", ""+src.amount);
				view.setText("app_value", "¥" + CommonUtily.calculation(src.app_value));
				//更改图片
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
				//减
				view.get("数量减").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Changing the quantity also selects the row, so its new amount is counted
						// in the total.
						src.checkon = true;
						hashSet.add(itemPosition);
						src.amount--;
						// Keeps the quantity at least 1; pressing minus at 1 goes to 0, is set
						// back to 1 and shows a toast.
						if (1 > src.amount) {
							src.amount = 1;
							showToast("购买商品不得小于1件");
						}
						//把选中商品的钱都求出来
						totalMoeney=0;
						// Rebuilds the total from all selected rows, not just this one, so rows
						// selected earlier keep their current amounts.
						Iterator<Integer>it = hashSet.iterator();
			             while(it.hasNext()){
			            	 int i=it.next();
			            	 totalMoeney=totalMoeney+data.get(i).amount*data.get(i).app_value;
			             }
						__.setText("总价", "¥"+CommonUtily.calculation(totalMoeney));
						data.notifyDataSetChanged();
					}
				});
				//加
				view.get("数量加").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						src.checkon = true;
						hashSet.add(itemPosition);
						src.amount++;
						// Keeps the quantity at most 10; pressing plus at 10 goes to 11 and is set
						// back to 10.
						if (10 < src.amount) {
							src.amount = 10;
							showToast("购买商品不得多于10件");
						}
						totalMoeney=0;
						Iterator<Integer>it = hashSet.iterator();
			             while(it.hasNext()){
			            	 int i=it.next();
			            	 totalMoeney=totalMoeney+data.get(i).amount*data.get(i).app_value;
			             }
						__.setText("总价", "¥"+CommonUtily.calculation(totalMoeney));
						data.notifyDataSetChanged();
					}
				});
				//复选框
				view.get("选择付款").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("索引", "索引="+itemPosition);
						// Toggles this row and adds or removes its position so that the set and
						// the flag agree before the total is rebuilt.
						src.checkon = !src.checkon;
						if (src.checkon) {
							view.setImageResource(R.id.shoppingCarImageId,R.drawable.choose_do);
							hashSet.add(itemPosition);
						} else {
							hashSet.remove(itemPosition);
							view.setImageResource(R.id.shoppingCarImageId,R.drawable.choose_un);
						}
						totalMoeney=0;
						Iterator<Integer>it = hashSet.iterator();
			             while(it.hasNext()){
			            	 int i=it.next();
			            	 totalMoeney=totalMoeney+data.get(i).amount*data.get(i).app_value;
			             }
						__.setText("总价", "¥"+CommonUtily.calculation(totalMoeney));
						data.notifyDataSetChanged();
					}
				});
				//删除
				view.get("删除").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Left button only closes the dialog; right button closes it and deletes
						// using the cart row id, not the goods id.
						final MakeSureDialog dia = new MakeSureDialog(currContext);
						dia.show();
						dia.setTitleVisiable(View.GONE);
						dia.setHeaderText("确定删除商品?");
						dia.setOnLeftBtnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dia.dismiss();

							}
						});
						dia.setOnRightBtnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dia.dismiss();
								//调用接口删除商品
								delete_good_cart(src.good_shopping_id);
							}
						});
					}
				});
			}
		});
		
		// The adapter and refresh listener are set up before setDoRefreshing is called.
		v1 = (MyListViewV1) __.get(R.id.mylistViewSCGoodsGoodsId);
		v1.addHeaderView(__.get(R.id.chijie_home_shoppingcart_goods_head));
		v1.setDoMode(MyRefreshLayout.Mode.Disabled);
		v1.setAdapter(data);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				bindList_Date( data,v1);
			}
			@Override
			public void onLoadMore() {
				bindList_Date( data,v1);
			}
		});
		v1.setDoRefreshing();
	}

	/**
	 * 下拉-获取购物车信息
	 */
	public void bindList_Date(final V1Adapter<root.info_StrModel.goodlist_StrArray> data, final MyListViewV1 v1) {
		// Credentials are read from User_Common on each request and sent as POST fields.
		HttpParams params = new HttpParams();
		//user_name:用户名
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		//password：密码
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {

			@Override
			public void success(String json) {
				// The reply is parsed in three steps: first the outer envelope, then its info
				// string as info_StrModel, and then that model's goodlist string as the row list.
				root modle = new root();
				JsonHelper.JSON(modle, json);
				// Only a refresh clears the rows and resets selection, total and the select-all
				// icon; load-more appends, and existing positions stay valid.
				if (v1.isRefresh()) {
					data.clear();
					// 重新加载后，选中、总价和全选从头开始
					hashSet.clear();
					totalMoeney = 0;
					check_all = 0;
					__.setImageResource(R.id.choose, R.drawable.choose_un);
					__.setText("总价", "¥0.0");
				}
				root.info_StrModel info = new root.info_StrModel();
				JsonHelper.JSON(info, modle.info);
				final List<root.info_StrModel.goodlist_StrArray> list = new ArrayList<root.info_StrModel.goodlist_StrArray>();
				JsonHelper.JSON(list, root.info_StrModel.goodlist_StrArray.class, info.goodlist);
				// A full page means more rows may exist; with page size 10, getting 10 rows allows
				// another load, and getting 7 does not.
				v1.nextPage(list.size() >= v1.getPageSize());

				if(list.size()>0){
					data.add(list);
					data.notifyDataSetChanged();
					// The goods header is shown only when this reply returned rows.
					__.get(R.id.ll_good_head).setVisibility(View.VISIBLE);
				}else{
					__.get(R.id.ll_good_head).setVisibility(View.GONE);
				}
			}
			@Override
			public void progress(int value, int max) {
			}

			@Override
			public void finish() {
				// Runs on success and failure alike, ending the refresh spinner and the loading
				// layout.
				v1.setDone();
				hideLoadingLayout();
			}

			@Override
			public void fail(int error, String msg) {
				// Retry goes through bindList, which builds a fresh adapter and refreshes again.
				showErrorLayout(new BaseLoading.LayoutListener() {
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
	
	/**
	 * 删除我的购物的商品
	 * @param goods_id  购物车中商品id
	 */
	public void  delete_good_cart(int goods_id){
		// The progress dialog opened here is closed in finish.
		UtilHelper.showProgrssDialog("正在删除");
		HttpParams params = new HttpParams();
	 		params.put("good_shopping_id",goods_id );
			params.put("user_name", User_Common.getVerify(currContext).user_name);
			params.put("password", User_Common.getVerify(currContext).password);
			new Connect(currContext).post(CommonUtily.url + "/SER/delete_good_cart", params, new Connect.HttpListener() {
				@Override
				public void success(String json) {
					User user = new User();
					JsonHelper.JSON(user, json);
					// State 1 reloads the cart so the deleted row disappears; the server's info
					// text is shown as a toast in all cases.
					if (user.state == 1) {
						v1.setDoRefreshing();
						data.notifyDataSetChanged();
					}
					showToast(user.info);
				}

				@Override
				public void progress(int value, int max) {
				}

				@Override
				public void finish() {
					hideProgressDialog();
					// Once the request is done, a missing network connection adds a hint to check
					// it.
					if (!NetworkHelper.isNetworkConnected(currContext)) {
						showToast("请检查网络是否连接!");
					}
				}

				@Override
				public void fail(int error, String msg) {
					showToast("移除商品失败");
				}
			});
	}

	/**
	 * Both refresh and resume rebuild the adapter and reload from the server, so the cart is
	 * fetched again each time the page comes back.
	 */
	@Override
	public void _OnRefresh() {
		bindList();
		data.notifyDataSetChanged();
	}

	@Override
	public void _OnResume() {
		bindList();
		data.notifyDataSetChanged();
	}

	/**
	 * Reply of the delete call: state 1 means success, and info is the message shown to the user.
	 */
	public static class User {
		public int state;
		public String info;
	}

	/**
	 * Outer envelope of the cart reply; info carries a JSON string that is parsed again into
	 * info_StrModel.
	 */
	public static class root {
		public int total = 0;
		public int state = 0;
		public String info = "";
		/**
		 * goodlist and itemlist are themselves JSON array strings; this fragment parses only
		 * goodlist.
		 */
		public static class info_StrModel {
			/*
			 * { "goodlist": "商品数据", "itemlist": "美食数据" }
			 */
			//"商品数据"
			public String goodlist = "";
			//"美食数据"
			public String itemlist = "";

			 /** "good_shopping_id": "购物车商品id", 
			 *  "id": "商品id",
			 *  "pic": "商品图片", 
			 *  "good_category": "商品类别",
				"good_name": "商品名称",
				"app_value": "商品价格",
				"good_specification_id": "商品规格",// good_specification表的id 
				"good_specification_name": "商品规格代号",　good_specification表的name
				"amount": "商品数量"*/
			public static class goodlist_StrArray implements Serializable{
				public int good_shopping_id = 0;
				public int id = 0;
				public String pic = "";
				public String good_category = "";
				public String good_name = "";
				/**
				 * Unit price; the row's cost is app_value multiplied by amount.
				 */
				public float app_value = 0;
				public int good_specification_id = 0;
				public String good_specification_name = "";
				/**
				 * Kept between 1 and 10 by the minus and plus buttons.
				 */
				public int amount = 0 ;

				/**
				 * Not among the listed JSON keys; this screen sets it from hashSet when binding
				 * and flips it on taps.
				 */
				public boolean checkon = false;
			}
			/**	
			 * "item_shopping_id": "购物车美食id", 
			 * "id": "美食id", 
			 * "pic": "美食图片",
			 * "category": "美食类别", 
			 * "name": "美食名称", 
			 * "yufu_price": "美食价格",
			 * "item_specification_id": "商品规格", //		 item_specification表的id 
			 * "item_specification_name": "商品规格代号", // item_specification表的name
			 * "amount": "商品数量"*/
			public static class itemlist_StrArray implements Serializable{
				/**
				 * Food row of the itemlist array, shaped like a goods row but keyed by
				 * item_shopping_id and priced by yufu_price.
				 */
				public int item_shopping_id = 0;
				public int id = 0;
				public String pic = "";
				public String category = "";
				public String name = "";
				public float yufu_price = 0;
				public int item_specification_id = 0;
				public String item_specification_name = "";
				public int amount = 0;
			}


		}
	}

}
