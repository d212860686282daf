/*
 * Shows one project order from the intent extras: the serialized Ordor under "shoplist", an
 * optional order number and a pay state. The pay bar appears only for pay state 1. Its click
 * forwards the same Ordor and order number to Pay.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder_1.Info.Info_Goods.Ordor;
import com.zalvalio.utils.CommonUtily;

/**
 * 项目订单详情: the ordered project ("shoplist"), its order number and, for an unpaid order
 * ("支付状态" 1), the pay bar that opens Pay.
 */
public class Mine_ProjectOrder_Detail extends BaseActivity {

	Ordor oder;
	String order_no;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_projectorder_1_detail);
		Bundle bundle = getIntent().getExtras();
		// The caller must put an Ordor under "shoplist"; the text bindings below read from it.
		oder = (Ordor) bundle.getSerializable("shoplist");
		// The tabs of consumed and refunded orders send no order number.
		order_no = bundle.getString("order_no");
		// Bundle.getInt gives 0 when the key is absent, which hides the pay bar.
		int pay_state = bundle.getInt("支付状态");

		__.setText(com.beltadex.amap.R.id.title, "项目订单详情");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.setText("name", oder.name);
		__.setText("item_specification_name", oder.item_specification_name);
		// Both prices come from the Ordor; the 未消费 tab replaces app_value with the order's payment
		// price before sending it.
		__.setText("app_value", "¥" + CommonUtily.calculation(oder.app_value));
		__.setText("market_value", "¥" + CommonUtily.calculation(oder.market_value));
		_imageHelper.displayImage((ImageView) __.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + oder.pic);
		if (order_no == null) {
			__.get(R.id.oder_no).setVisibility(View.GONE);
		} else {
			__.setText(R.id.oder_no, "订单编号：" + order_no);
		}

		__.get(R.id.LL_id).setVisibility(pay_state == 1 ? View.VISIBLE : View.GONE);
		// The listener is set even when the bar is hidden; a view that is gone takes no clicks.
		__.get(R.id.LL_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, Pay.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pay", oder);
				bundle.putString("order_no", order_no);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}
}
