/*
 * Confirms an order for the cart rows passed in by the cart screen, shows them with the prepaid
 * total, and lets the user apply account points before submitting. _OnInit reads the extras, wires
 * the points toggle and the buttons, and calls getdefault_address, which loads the point balance
 * and coupon count into use_point and the labels. The points toggle uses use_point and totalMoney
 * to redraw the discount and the total. add_item_order sends is_point, use_point and the ids
 * captured while rows were bound, and on success opens the payment screen with the total text as
 * displayed.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyCheckBoxView;
import Fast.View.MyListView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Pay_Project;
import com.zalvalio.chijiet_Shoping.Coupon_Choose;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;

public class Shopping_Cart_Goods_Project_Order extends BaseActivity {

	/**
	 * Together with item_specification_id, this is overwritten each time a row is bound, so it
	 * holds the id of the last row bound.
	 */
	int item_shopping_id;
	ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> arrayList;
	/**
	 * Prepaid total from the cart screen, which defaults to 0 when the extra is missing.
	 */
	float totalMoney = 0.0f;
	// 商品规格id
	int item_specification_id;
	// 是否使用积分：初始为0，选中为1，取消为2
	int is_point = 0;
	// 使用的积分
	int use_point = 0;
	/**
	 * Points toggle. Its state decides is_point and the discount that is shown.
	 */
	MyCheckBoxView view;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.shopping_cart_goods_project_order);
		Bundle extras = this.getIntent().getExtras();
		// A missing project_list extra leaves this null, and the list is then not bound.
		arrayList = (ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>) extras.getSerializable("project_list");
		totalMoney = extras.getFloat("totalMoney", 0);
		__.setText("总金额", CommonUtily.calculation(totalMoney));
		Log.d("totalMoney", "totalMoney=" + totalMoney);
		__.setText(com.beltadex.amap.R.id.title, "订单确认");
		__.get(com.beltadex.R.id.left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view = (MyCheckBoxView) this.findViewById(R.id.chk111);
		// 设置自定义样式选框
		view.setCheckBoxResource(R.drawable.test__fast_view_mycheckboxview_toggle_off, R.drawable.test__fast_view_mycheckboxview_toggle_on);
		// use_point / 100 is integer division. For example, 250 points gives a discount of 2 and a
		// total of totalMoney - 2, while 99 points gives 0. If the toggle is tapped before
		// getdefault_address returns, use_point is still 0 and no discount appears.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 切换选框的状态
				view.setCheckBoxToggle();
				// 获取选框的状态
				// false为非选中状态，true为选中状态
				if (view.getCheckBoxState()) {
					// 优惠
					__.setText("优惠", "- ¥ " + CommonUtily.calculation(use_point / 100));
					// 总金额
					__.setText("总金额", CommonUtily.calculation(totalMoney - use_point / 100));
					// 使用积分
					is_point = 1;
				} else {
					// 优惠
					__.setText("优惠", "- ¥0.00");
					// 总金额
					__.setText("总金额", CommonUtily.calculation(totalMoney));
					// 不使用积分
					is_point = 2;
				}
			}
		});
		// 使用优惠券
		__.get("使用优惠券").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Coupon_Choose.class));
			}
		});
		// 提交订单
		__.get("提交订单").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_item_order();
			}
		});
		// The balance request runs while the rows are bound, and use_point stays 0 until it
		// returns.
		getdefault_address();
		if (arrayList != null && arrayList.size() != 0) {
			bindList(arrayList);
		}
	}

	private void bindList(ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> arrylist) {
		MyListView listview = (MyListView) __.get(R.id.order_p_list);
		V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray> data = new V1Adapter<>(currContext, R.layout.order_p_address_item);
		data.bindTo(listview);
		data.bindListener(new V1AdapterListener<Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray>() {
			@Override
			public void Item_View(final ViewHolder view, final Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, final int position) {
				data.viewBinding.set(view.convertView, src);
				// Each bind overwrites the order ids, so with several rows add_item_order sends
				// the ids of whichever row the list bound last.
				item_specification_id = src.item_specification_id;
				item_shopping_id = src.id;
				view.setText("name", "【" + src.category + "】" + src.name);
				view.setText("value", CommonUtily.calculation(src.yufu_price));
				data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + src.pic);
			}

			@Override
			public void Item_Click(ViewHolder view, Shopping_Cart_Goods_Goods.root.info_StrModel.itemlist_StrArray src, int position) {
			}
		});
		listview.setFocusable(false);
		data.add(arrylist);
		data.notifyDataSetChanged();
	}

	public void add_item_order() {
		UtilHelper.showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		// 优惠券号
		params.put("coupon_no", "");
		// 是否使用积分
		params.put("is_point", is_point);
		// 积分
		params.put("use_point", use_point);
		// item_id takes the field item_shopping_id, which row binding fills from src.id.
		params.put("item_id", item_shopping_id);
		params.put("item_specification_id", item_specification_id);
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/add_item_order", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Info info = new Info();
				JsonHelper.JSON(info, response);
				// State 0 opens the payment screen with the server's order number. The server's
				// message is shown as a toast in every case.
				if (info.state == 0) {
					Intent intent = new Intent(currContext, Pay_Project.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shoplist", arrayList);
					bundle.putString("order_no", info.order_no);
					// The payment screen receives the total as the displayed text, so it includes
					// the points discount only if the toggle was on when the response arrived.
					bundle.putString("totalMoney", __.getText("总金额"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				showToast(info.info);
			}

			@Override
			public void progress(int done, int total) {
			}

			@Override
			public void finish() {
				hideProgressDialog();
			}

			@Override
			public void fail(int code, String message) {
			}
		});
	}

	@Override
	protected void _OnResume() {
	}

	public void getdefault_address() {
		// The credentials go in the query string, so each value is URL-encoded with Uri.encode.
		new Connect(currContext).get(CommonUtily.url + "/SER/getdefault_address?" + "user_name=" + Uri.encode(User_Common.getVerify(currContext).user_name) + "&password=" + Uri.encode(User_Common.getVerify(currContext).password), new Connect.HttpListener() {
			@Override
			public void success(String response) {
				root modle = new root();
				JsonHelper.JSON(modle, response);
				root.info_StrModel info = new root.info_StrModel();
				// info arrives as a nested JSON string and is parsed a second time into
				// info_StrModel.
				JsonHelper.JSON(info, modle.info);
				if (modle.state == 0) {
					__.setText("积分", info.point + "");
					__.setText("优惠券张数", info.coupon_number + "");
					__.setText("积分抵扣", "" + CommonUtily.calculation(info.point / 100));
					// The whole balance is offered for use. The deduction label divides it by 100,
					// so 250 points shows 2.
					use_point = info.point;
				}
			}

			@Override
			public void progress(int done, int total) {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int code, String message) {
			}
		});
	}

	/**
	 * Response of getdefault_address. Besides state and the info string, info_StrModel carries the
	 * point balance, the coupon count and the default address fields, but only point and
	 * coupon_number are read here.
	 */
	public static class root {
		public int state = 0;
		public String info = "";

		public static class info_StrModel {
			// 优惠券张数
			public int coupon_number = 0;
			// 用户账户积分信息
			public int point = 0;
			public int id = 0;
			// 收件人
			public String receive_name = "";
			// 手机号
			public String phone = "";
			// 邮编
			public String postcode = "";
			// 详细地址
			public String street = "";
			// 是否默认地址
			public int is_default = 0;
			// 省份名称
			public String province_name = "";
			// 城市名称
			public String city_name = "";
			// 区域名称
			public String area_name = "";
		}
	}

	/**
	 * Response of add_item_order: state 0 means the order was created, and order_no is passed on
	 * to the payment screen.
	 */
	public static class Info {
		public int state;
		public String info;
		public String order_no = "";
	}
}
