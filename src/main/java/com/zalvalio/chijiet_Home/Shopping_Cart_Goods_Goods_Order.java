/*
 * Confirms a shopping-cart order before payment: it takes the chosen goods and total from the
 * launching intent, lists them, and fetches the user's default address and point balance from the
 * server. The shared fields address_id, use_point and is_point are filled by the address lookup,
 * by the address-picker result and by the points checkbox. Submitting reads those same fields into
 * a Good_Info, posts it as JSON and, on success, opens the payment screen. The state flag keeps a
 * picked address from being overwritten when the screen resumes.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyCheckBoxView;
import Fast.View.MyListView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Address2;
import com.zalvalio.chijiet_Mine.Pay_Goods;
import com.zalvalio.chijiet_Shoping.Coupon_Choose;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//确认订单
public class Shopping_Cart_Goods_Goods_Order extends BaseActivity {
	String money_jf;
	/**
	 * Stays 0 until the default-address lookup or the address picker sets it; it is sent as the
	 * order's address_id.
	 */
	int address_id = 0;
	/**
	 * Point balance from the default-address response; 100 points count as one unit of money
	 * through integer division.
	 */
	int use_point = 0;
	/**
	 * 0 until the checkbox is first tapped, then 1 when checked and 2 when unchecked; the server
	 * receives the value unchanged.
	 */
	int is_point = 0;

	MyCheckBoxView view;

	/**
	 * Set to false once an address is picked, so later _OnResume calls stop reloading the default
	 * address over the user's choice.
	 */
	private boolean state = true; // 地址返回表示

	// 收货地址选择返回
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from the address picker is handled; any other result leaves the
		// screen unchanged.
		switch (resultCode) {
		case 2:
			__.setText("receive_name", data.getStringExtra("姓名"));
			__.setText("phone", data.getStringExtra("电话"));
			__.setText("地址", data.getStringExtra("地址"));
			// Falls back to 1 if the picker returns no id extra.
			address_id = data.getIntExtra("地址id", 1);
			Log.d("address_id", "address_id=" + address_id);
			__.get("添加收货地址1").setVisibility(View.VISIBLE);
			__.get("添加收货地址").setVisibility(View.GONE);
			state = false;
			break;
		}

	}

	/**
	 * Total passed in by the cart screen; kept unchanged so the points deduction can be added or
	 * removed by recomputing from it.
	 */
	float totalMoney = 0;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.shopping_cart_goods_goods_order);
		Bundle b = getIntent().getExtras();
		// Unchecked cast of the serialized cart list; null if the extra is absent, which the check
		// before bindList covers.
		arrayList = (ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>) b.getSerializable("shoplist");

		totalMoney = b.getFloat("totalMoney", 0);
		Log.d("money", "money" + totalMoney);

		__.setText("总金额", CommonUtily.calculation(totalMoney));

		// The name field still holding its placeholder text means no address is loaded yet, so the
		// add-address row is shown instead of the address row.
		if (__.getText("receive_name").equals("姓名")) {
			__.get("添加收货地址1").setVisibility(View.GONE);
			__.get("添加收货地址").setVisibility(View.VISIBLE);
		} else {
			__.get("添加收货地址1").setVisibility(View.VISIBLE);
			__.get("添加收货地址").setVisibility(View.GONE);
		}

		view = (MyCheckBoxView) findViewById(R.id.chk11);
		view.setCheckBoxResource(R.drawable.test__fast_view_mycheckboxview_toggle_off, R.drawable.test__fast_view_mycheckboxview_toggle_on);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The toggle happens before the state is read, so the branch below follows the new
				// state.
				view.setCheckBoxToggle();
				if (view.getCheckBoxState()) { // 选中
					// Example: use_point 250 gives 250 / 100 = 2, so the discount shows 2 and the
					// total drops by 2; the remaining 50 points are not counted.
					__.setText("优惠", "- ¥ " + CommonUtily.calculation(use_point / 100));
					__.setText("总金额", CommonUtily.calculation(totalMoney - use_point / 100));
					is_point = 1;
				} else {
					__.setText("优惠", "- ¥0.00");
					__.setText("总金额", CommonUtily.calculation(totalMoney));
					is_point = 2;

				}
			}
		});

		init();
		getdefault_address();

		// An empty or missing list leaves the order list without an adapter.
		if (arrayList != null && arrayList.size() != 0) {
			bindList(arrayList);
		}

	}

	ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> arrayList;

	private void init() {
		__.setText(com.beltadex.amap.R.id.title, "订单确认");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Shopping_Cart_Goods_Goods_Order.this.finish();
			}
		});

		// 使用优惠券
		__.get("使用优惠券").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(currContext, Coupon_Choose.class));
			}
		});

		__.get("添加收货地址1").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Mine_Address2.class);
				// Request code 2; the result handler switches on the picker's result code, which
				// must also be 2.
				startActivityForResult(intent, 2);
			}
		});
		__.get("添加收货地址").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Mine_Address2.class);
				startActivityForResult(intent, 2);
			}
		});

		// 提交订单
		__.get("提交订单").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the list received at start-up, not a copy rebuilt from the screen.
				add_good_order(arrayList);
			}
		});

	}

	private void bindList(ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> arrylist) {
		MyListView listview = (MyListView) __.get(R.id.order_list);
		final V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> data = new V1Adapter<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>(currContext,
				R.layout.order_address_item);
		data.bindTo(listview);
		data.bindListener(new V1Adapter.V1AdapterListener<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray>() {

			@Override
			public void Item_View(ViewHolder view, Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray src, int position) {
				// Attaches the item to the row view before filling its fields.
				data.viewBinding.set(view.convertView, src);
				view.setText("名字", "【" + src.good_category + "】" + src.good_name);
				view.setText("规格", "规格：" + src.good_specification_name);
				view.setText("数量", "数量：" + src.amount);
				view.setText("单价", "¥" + CommonUtily.calculation(src.app_value));
				ImageView logo = (ImageView) view.get(com.beltadex.amap.R.id.image);
				// Image address is the server base URL joined to the item's relative pic path with
				// a slash.
				data.imageHelper.displayImage(logo, CommonUtily.url + "/" + src.pic);

			}

			@Override
			public void Item_Click(ViewHolder view, Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray src, int position) {

			}
		});
		// Turns off list focus, so rows do not take focus on this screen.
		listview.setFocusable(false);
		data.add(arrylist);
		data.notifyDataSetChanged();

	}

	/**
	 * Request body for order submission; JsonHelper turns it into the good_order_json parameter.
	 */
	public static class Good_Info {
		public List<Info> goods;
		public int address_id;
		public String coupon_no;
		public int is_point;
		public int use_point;

		public static class Info {
			public int good_num = 0;
			public int good_id = 0;
			public int good_specification_id = 0;
		}
	}

	/**
	 * Reply to the order submission; order_no stays empty unless the server sends one.
	 */
	public static class Info {
		public int state;
		public String info;
		public String order_no = "";

	}

	/**
	 * Copies amount, id and specification id from each cart item into a new list in the same
	 * order; an empty cart yields an empty list.
	 */
	private List<Good_Info.Info> getshop2(ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> arrayList) throws JSONException {

		List<Good_Info.Info> list1 = new ArrayList<Good_Info.Info>();
		for (int i = 0; i < arrayList.size(); i++) {
			Good_Info.Info info = new Good_Info.Info();
			info.good_num = arrayList.get(i).amount;
			info.good_id = arrayList.get(i).id;
			info.good_specification_id = arrayList.get(i).good_specification_id;
			list1.add(info);
		}
		Log.d("字符串", "字符串=" + list1);

		return list1;

	}

	/**
	 * Reply of the default-address call, whose info field is itself a JSON string parsed a second
	 * time into info_StrModel.
	 */
	public static class root {
		public int state = 0;
		public String info = "";

		public static class info_StrModel {
			public int coupon_number = 0;
			public int point = 0;
			public int id = 0;
			public String receive_name = "";
			public String phone = "";
			public String postcode = "";
			public String street = "";
			public int is_default = 0;
			public String province_name = "";
			public String city_name = "";
			public String area_name = "";

		}
	}

	// 获取默认地址
	public void getdefault_address() {
		Connect http = new Connect(currContext);
		// Credentials go in the query string; only the password is URL-encoded.
		http.get(CommonUtily.url + "/SER/getdefault_address?" + "user_name=" + User_Common.getVerify(currContext).user_name + "&password="
				+ Uri.encode(User_Common.getVerify(currContext).password), new Connect.HttpListener() {

			@Override
			public void fail(int arg0, String arg1) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void progress(int arg0, int arg1) {

			}

			@Override
			public void success(String arg0) {
				root modle = new root();
				JsonHelper.JSON(modle, arg0);
				root.info_StrModel info = new root.info_StrModel();
				JsonHelper.JSON(info, modle.info);
				// State 0 means an address came back; on any other state the screen keeps what it
				// already shows.
				if (modle.state == 0) {
					__.get("添加收货地址1").setVisibility(View.VISIBLE);
					__.get("添加收货地址").setVisibility(View.GONE);
					__.setText("receive_name", info.receive_name);
					__.setText("phone", info.phone);
					__.setText("地址", (info.province_name + info.city_name + info.area_name + info.street));
					__.setText("积分", info.point + "");
					__.setText("优惠券张数", info.coupon_number + "");
					address_id = info.id;
					// Point balance stored for the checkbox handler and for submission.
					use_point = info.point;

					// 积分抵扣
					__.setText("积分抵扣", "¥ " + CommonUtily.calculation(use_point / 100));
					Log.d("use_point", "use_point=" + use_point);
				}

			}
		});

	}

	public void add_good_order(ArrayList<Shopping_Cart_Goods_Goods.root.info_StrModel.goodlist_StrArray> arrayList2) {
		HttpParams params = new HttpParams();

		Good_Info info = new Good_Info();
		try {
			// If conversion throws, goods stays null and the order is still sent.
			info.goods = getshop2(arrayList2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		info.address_id = address_id;
		// Always sent empty; the coupon screen opened above does not feed a coupon number in here.
		info.coupon_no = "";
		info.is_point = is_point;
		info.use_point = use_point;

		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("good_order_json", JsonHelper.ToJSON(info));
		Log.d("字符串", "字符串=" + JsonHelper.ToJSON(info));
		Connect http = new Connect(currContext);
		http.post(CommonUtily.url + "/SER/add_good_order", params, new Connect.HttpListener() {

			@Override
			public void fail(int arg0, String arg1) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void progress(int arg0, int arg1) {

			}

			@Override
			public void success(String arg0) {
				Info info = new Info();
				JsonHelper.JSON(info, arg0);
				// On state 0 the payment screen gets the goods, the new order number and the total
				// as text.
				if (info.state == 0) {
					Intent intent = new Intent(currContext, Pay_Goods.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shoplist", arrayList);
					bundle.putString("order_no", info.order_no);
					// Takes the displayed total, so the payment screen sees the points deduction
					// if the checkbox is checked.
					bundle.putString("totalMoney", __.getText("总金额"));
					intent.putExtras(bundle);
					startActivity(intent);
					showToast("提交订单成功");
				} else {
					final MakeSureDialog dia = new MakeSureDialog(currContext);
					dia.show();
					dia.setBtnrightVisiable(View.GONE);
					dia.setHeaderVisiable(View.GONE);
					dia.setTitle("您还未选择收货地址，不能下单哦");
					dia.setBtn("知道了");
					dia.setOnLeftBtnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dia.dismiss();
						}
					});
				}
			}
		});

	}

	@Override
	protected void _OnResume() {
		// Skipped after an address was picked, so the manual choice is kept.
		if (state) {
			getdefault_address();
		}
	}
}
