package com.zalvalio.chijiet_Mine;

import Fast.View.MyTextFlowIndicator;

/**
 * Fragment for the 已完成 tab: the goods orders of state 5, with the buttons Mine_GoodsOrder_1 gives
 * that state.
 */
public class Mine_GoodsOrder_5 extends Mine_GoodsOrder_1 {

	public Mine_GoodsOrder_5(MyTextFlowIndicator indic) {
		// Filter 5, indicator slot 4; the count is added to 已完成.
		super(indic, 5, 4, "已完成");
	}
}
