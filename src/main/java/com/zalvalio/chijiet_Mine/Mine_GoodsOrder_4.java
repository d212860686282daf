package com.zalvalio.chijiet_Mine;

import Fast.View.MyTextFlowIndicator;

/**
 * Fragment for the 待评价 tab: the goods orders of state 4, with the buttons Mine_GoodsOrder_1 gives
 * that state.
 */
public class Mine_GoodsOrder_4 extends Mine_GoodsOrder_1 {

	public Mine_GoodsOrder_4(MyTextFlowIndicator indic) {
		// Filter 4, indicator slot 3; the count is added to 待评价.
		super(indic, 4, 3, "待评价");
	}
}
