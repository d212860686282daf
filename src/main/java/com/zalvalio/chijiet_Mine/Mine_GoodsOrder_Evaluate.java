/*
 * Screen for posting a review. The header gets a title and a submit label, and both the left and
 * right header buttons close the activity. list_Bind fills the ml_evaluate list inside a row the
 * caller supplies with Mine_GoodsOrder_1 order items. Each row shows its app_value formatted by
 * CommonUtily.calculation and an image loaded from the base url plus pic.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.View.MyListView;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;

/**
 * 我发表评论
 * 
 */
public class Mine_GoodsOrder_Evaluate extends BaseActivity {

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_goodsorder_evaluate);

		__.setText(com.beltadex.amap.R.id.title, "发表评论");
		__.setText(R.id.rightText, "提交");

		// 返回
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击提交
		__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mine_GoodsOrder_Evaluate.this.finish();
			}
		});
	}

	public void list_Bind(ViewHolder view,
			ArrayList<com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor> arr) {
		final V1Adapter<com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor> data_mylist = new V1Adapter<com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor>(
				currContext, R.layout.mine_goodsorder_item_item);
		// The list is looked up in the passed row's views, not the activity layout, so the
		// caller's row layout must contain ml_evaluate.
		MyListView mylist = (MyListView) view.get(R.id.ml_evaluate);

		// The items are added before the adapter is bound and before its listener is set.
		data_mylist.add(arr);
		data_mylist.bindTo(mylist);
		data_mylist
				.bindListener(new V1Adapter.V1AdapterListener<com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor>() {

					@Override
					public void Item_View(
							ViewHolder view,
							com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor src,
							int position) {
						data_mylist.viewBinding.set(view.convertView, src);

						view.setText("app_value",
								CommonUtily.calculation(src.app_value));

						// The image URL is built as the base url, a slash, then the item's pic.
						data_mylist.imageHelper.displayImage(
								(ImageView) view.get(com.beltadex.amap.R.id.image),
								CommonUtily.url + "/" + src.pic);
					}

					@Override
					public void Item_Click(
							ViewHolder view,
							com.zalvalio.chijiet_Mine.Mine_GoodsOrder_1.Info.Info_Goods.Ordor src,
							int position) {

					}
				});
	}

	@Override
	protected void _OnResume() {

	}
}
