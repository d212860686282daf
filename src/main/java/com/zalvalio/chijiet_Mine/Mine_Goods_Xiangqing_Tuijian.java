/*
 * Shows a grid of goods recommended alongside one good. On init it GETs /SER/get_good_detail with
 * good_id and the user's stored name and password. It parses the reply three times: the outer
 * root, its info model, then info.recommend_good into recommend_good_StrArray items, which are
 * appended to the grid adapter. Tapping an item opens Mine_Goods_Xiangqing for that item's id.
 * Loading happens once per init, with no refresh or paging.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Http.Connect;
import Fast.View.MyGridView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Mine_Goods_Xiangqing_Tuijian extends BaseFragment {
	
    /**
     * Sent as the good_id query parameter of the detail request.
     */
    private int good_id;

	public Mine_Goods_Xiangqing_Tuijian(int good_id) {
	  this.good_id=good_id;	
	}

	@Override
	public int _InLayoutId() {
		return R.layout.mine_xiangqing_tuijian;
	}

	@Override
	public void _OnInit(View rootView) {
		Data_Gride();
	}

	private void Data_Gride(){
		MyGridView grid = (MyGridView)__.get(R.id.myGridView);
		_imageHelper.setImageSize(800, 600);
		final V1Adapter<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray> data = new V1Adapter<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray>(currContext, R.layout.shopping_gride3_item);
		data.bindTo(grid);
		data.bindListener(new V1Adapter.V1AdapterListener<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray>() {

			@Override
			public void Item_Click(ViewHolder view, Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray src, int position) {
				// Opens the detail screen again for the tapped recommendation, passing its id
				// under the "goods_id" extra.
				Intent intent=new Intent(currContext,Mine_Goods_Xiangqing.class);
				Bundle bundle=new Bundle();
				bundle.putInt("goods_id",src.id);
				intent.putExtras(bundle); 
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray src, int position) {
				data.viewBinding.set(view.convertView, src);
				// Both prices pass through CommonUtily.calculation before display, the app price
				// into app_value and the market price into market_value.
				view.setText("app_value", CommonUtily.calculation(src.app_value));
				view.setText("market_value", CommonUtily.calculation(src.market_value));//市场价
				// The picture URL is the base url, a "/", then pic.
				data.imageHelper.displayImage((ImageView)view.get(R.id.iamgeid), CommonUtily.url+"/"+src.pic);
				}
		});
		grid.setFocusable(false);
		get_good_categorylist_StrArray(data);
	  }
	
	private void get_good_categorylist_StrArray(final V1Adapter<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray> data) {

		// Query values are joined into the URL directly; the password goes through Uri.encode.
		new Connect(currContext).get(CommonUtily.url+"/SER/get_good_detail?"
				+ "good_id="+good_id
				+ "&user_name="+User_Common.getVerify(currContext).user_name
				+ "&password="+Uri.encode(User_Common.getVerify(currContext).password), new Connect.HttpListener() {

			@Override
			public void success(String result) {
				// Three-level parse: the reply becomes root, root.info becomes info_StrModel, and
				// its recommend_good text becomes the item list.
				Mine_Goods_Xiangqing.root detail=new Mine_Goods_Xiangqing.root();
				JsonHelper.JSON(detail, result);
				Mine_Goods_Xiangqing.root.info_StrModel info=new Mine_Goods_Xiangqing.root.info_StrModel();
				JsonHelper.JSON(info, detail.info);
				 List<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray> list=new ArrayList<Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray>();
				 JsonHelper.JSON(list,Mine_Goods_Xiangqing.root.info_StrModel.recommend_good_StrArray.class,info.recommend_good);
				 // Appends without clearing; this runs once per Data_Gride call, so one init
				 // yields one set of items.
				 data.add(list);
				 data.notifyDataSetChanged();
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				// Shows a network-check toast when the device reports no connection after the
				// request ends.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {

			}
		});
	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public void _OnResume() {

	}

}
