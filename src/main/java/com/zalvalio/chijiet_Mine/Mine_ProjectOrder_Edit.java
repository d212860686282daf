package com.zalvalio.chijiet_Mine;

import com.zalvalio.chijiet1.R;

/**
 * 编辑: for a consumed order that the clinic unlocked (lock_state 1), the user writes the same
 * review as Mine_ProjectOrder_Evaluate (stars, text, photos). The order number comes as
 * "order_no".
 */
public class Mine_ProjectOrder_Edit extends Mine_ProjectOrder_Evaluate {

	@Override
	protected void _OnInit() {
		super._OnInit();
		// This is read after super._OnInit(), so it overrides anything the parent set there.
		item_order_no = getIntent().getExtras().getString("order_no");
		__.setText(R.id.title, "编辑");
	}
}
