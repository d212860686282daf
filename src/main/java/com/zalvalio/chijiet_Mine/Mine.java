/*
 * A fragment showing the user's name and avatar above a list of recommended projects, and opening
 * another screen for each menu entry. _OnInit builds the list by calling blogsBindData. It then
 * judges login by whether the cached nickname passes CommonUtily.isNull, and only when logged in
 * does it call get_userInfo to refresh the name and avatar. The list's refresh and load-more
 * callbacks both call http_blogsBindData, which appends one page of results to the shared adapter.
 * _OnResume and _OnRefresh run the user fetch again and rebuild the list with a new adapter. The
 * checkbox flag goes to Mine_Set and comes back through onActivityResult.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyCircleImageView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine extends BaseFragment {
	/**
	 * It starts false, is sent to Mine_Set as the "checkbox" extra, and is replaced only by the
	 * value that screen returns.
	 */
	private boolean checkbox;// 开关是否打开
	/**
	 * Assigned in _OnInit and used by _OnResume to reset the placeholder avatar, so _OnInit must
	 * have run first.
	 */
	private MyCircleImageView img;
	/**
	 * Always set to 0 before Mine_Set starts; onActivityResult does not check it.
	 */
	private int requestCode;

	@Override
	public int _InLayoutId() {
		return R.layout.chijie_mine;
	}

	@Override
	public void _OnInit(View view) {
		blogsBindData();

		img = (MyCircleImageView) __.getImage(R.id.head_portraitId);
		if (CommonUtily.isNull(User_Common.getVerify(currContext).nickname)) {
			__.setText(__.get(R.id.name), "您还没有登录，请登录");
			img.setImageResource(R.drawable.mrtx);
			__.get(R.id.title_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(currContext,
									LoginActivity.class);
							startActivity(intent);
						}
					});
		} else {
			// The cached nickname is shown at once, and get_userInfo overwrites it with the
			// server's nickname and avatar when the reply arrives.
			get_userInfo();
			__.setText(__.get(R.id.name),
					User_Common.getVerify(currContext).nickname);
		}
		// The fallback avatar for the fragment's image helper; get_userInfo sets it again just
		// before loading the real avatar.
		_imageHelper.setDefaultImageResId(R.drawable.mrtx);
		__.get(R.id.mine_message).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_Message.class));
			}
		});
		__.get(R.id.mine_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCode = 0;
				Intent iset = new Intent(currContext, Mine_Set.class);
				iset.putExtra("checkbox", checkbox);
				// The current switch state travels out under "checkbox" and is expected back under
				// the same key in onActivityResult.
				startActivityForResult(iset, requestCode);
			}
		});
		// The entries from here on are found by string keys instead of ids, and each opens its
		// screen with no extras.
		__.get("个人信息").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_Informathion.class));
			}
		});
		__.get("我的收藏").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_SouCang.class));
			}
		});
		__.get("我的关注").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_GuanZhu.class));
			}
		});
		__.get("我的足迹").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_ZuJi.class));
			}
		});
		__.get("项目订单").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_ProjectOrder.class));
			}
		});
		__.get("商品订单").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_GoodsOrder.class));
			}
		});

		__.get("护齿档案").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_File.class));
			}
		});
		
		__.get("齿时齿刻").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_ChiShiChiKe.class));
			}
		});

		__.get("我的财富").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_Wealth.class));
			}
		});
		
		__.get("我的预约").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_YuYue.class));
			}
		});
		
		__.get("地址管理").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Mine_Address.class));
			}
		});
	}

	// 为listview绑定数据
	private void blogsBindData() {
		// Declared final so that Item_View can use this adapter's imageHelper for the row
		// pictures.
		final V1Adapter<Info.Info_User> data = new V1Adapter<Info.Info_User>(
				currContext, R.layout.chijie_mine_item);
		data.imageHelper.setDefaultImageResId(R.drawable.default_bd);
		data.bindListener(new V1Adapter.V1AdapterListener<Info.Info_User>() {

			@Override
			public void Item_Click(ViewHolder view, Info.Info_User src, int position) {
				Intent intent = new Intent(currContext,
						Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the row's item_id under the key "project_id".
				bundle.putInt("project_id", src.item_id);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}

			@Override
			public void Item_View(ViewHolder view, Info.Info_User src, int position) {
				// The title puts the category in brackets before the name; category "A" and name
				// "B" give "【A】B".
				view.setText("name", "【" + src.item_category + "】"
						+ src.item_name);
				view.setText("full_name", src.doctor);
				view.setText(R.id.tv_baike_hospital, src.doctor_hospital);
				// Both prices are formatted by CommonUtily.calculation, and only the app price
				// gets the "起" suffix.
				view.setText("app_value",
						CommonUtily.calculation(src.item_app_value) + "起");
				view.setText("market_value",
						CommonUtily.calculation(src.item_market_value));
				// The picture URL is the base url, a slash, then item_pic; for item_pic "p.jpg"
				// that is url + "/p.jpg".
				data.imageHelper.displayImage(
						(ImageView) view.get(R.id.imageID1111), CommonUtily.url
								+ "/" + src.item_pic);
			}
		});

		final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewId);
		v1.addHeaderView(__.get(R.id.mine_head1));
		v1.addHeaderView(__.get(R.id.mine_head2));
		v1.setDoPull(false);
		v1.setDoMode(MyRefreshLayout.Mode.Disabled);
		v1.setAdapter(data);
		// Refresh and load-more run the same request, which tells them apart through
		// v1.isRefresh() and the list's page index.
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
		v1.setDoRefreshing();
	}

	// 请求列表数据
	public void http_blogsBindData(final V1Adapter<Info.Info_User> data,
			final MyListViewV1 v1) {
		// The password goes through Uri.encode, so characters such as & or = cannot split the
		// query string.
		UtilHelper.showProgrssDialog("");
		new Connect(currContext)
				.get(CommonUtily.url
						+ "/SER/get_guess?user_name="
						+ User_Common.getVerify(currContext).user_name
						+ "&password="
						+ Uri.encode(User_Common.getVerify(currContext).password)
						+ "&pageSize=" + v1.getPageSize() + "&pageIndex="
						+ v1.getPageIndex(), new Connect.HttpListener() {
					@Override
					public void success(String result) {
						Info in = new Info();
						// The reply is parsed twice: first into the state and info envelope, then
						// info alone into a list of rows.
						JsonHelper.JSON(in, result);
						if (v1.isRefresh()) {
							// On a refresh the old rows are cleared before the new page goes in,
							// so results are not duplicated.
							data.clear();
						}
						List<Info.Info_User> list = new ArrayList<Info.Info_User>();
						JsonHelper.JSON(list, Info.Info_User.class, in.info);
						// More pages are flagged only when the server returns more rows than the
						// page size; with pageSize 10, a reply of 10 rows gives false.
						v1.nextPage(list.size() > v1.getPageSize());
						if (list.size() > 0) {
							data.add(list);
							data.notifyDataSetChanged();
						} else {
							// An empty page hides the whole rl_cainixihuan section, on a load-more
							// as well as on a refresh.
							__.get(R.id.rl_cainixihuan).setVisibility(View.GONE);
						}
					}

					@Override
					public void progress(int bytesWritten, int totalSize) {

					}

					@Override
					public void finish() {
						// The list leaves its refreshing state and the dialog closes here, so both
						// happen whatever the reply was; the network check only adds a toast.
						v1.setDone();
						hideProgressDialog();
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
	public void _OnResume() {
		// The login check runs again on every resume, so the name shown follows the cached
		// nickname at that moment.
		if (CommonUtily.isNull(User_Common.getVerify(currContext).nickname)) {
			__.setText(__.get(R.id.name), "您还没有登录，请登录");
			img.setImageResource(R.drawable.mrtx);
			__.get(R.id.title_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(currContext,
									LoginActivity.class);
							startActivity(intent);
						}
					});
		} else {

			__.setText(__.get(R.id.name),
					User_Common.getVerify(currContext).nickname);
		}
		// Unlike _OnInit, the user fetch runs here whether or not a nickname is cached, and the
		// list is rebuilt with a fresh adapter.
		get_userInfo();
		blogsBindData();

	}

	@Override
	public void _OnRefresh() {
		get_userInfo();
		blogsBindData();
	}

	/**
	 * Posts the stored credentials and, only when state is 0, parses info into Info1.userInfo to
	 * update the avatar and name.
	 */
	public void get_userInfo() {
		UtilHelper.showProgrssDialog("正在获取个人信息");
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url
				+ "/SER/get_userInfo", params, new Connect.HttpListener() {
			@Override
			public void success(String result) {

				Info in = new Info();
				// The envelope is read with Info rather than Info1; both have the same state and
				// info fields.
				JsonHelper.JSON(in, result);
				if (in.state == 0) {
					Info1.userInfo user_info = new Info1.userInfo();
					JsonHelper.JSON(user_info, in.info);

					_imageHelper.setDefaultImageResId(R.drawable.mrtx);
					_imageHelper.displayImage(
							__.getImage(R.id.head_portraitId), CommonUtily.url
									+ "/" + user_info.head_portrait);
					Log.i("user_info.head_portrait---------", CommonUtily.url
							+ "/" + user_info.head_portrait);
					__.setText(__.get(R.id.name), user_info.nickname);
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {
				hideProgressDialog();
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
				}
			}

			@Override
			public void fail(int statusCode, String result) {

			}
		});
	}

	/**
	 * Reply envelope in which info holds raw JSON text that is parsed in a second pass.
	 */
	public static class Info {
		public int state;
		public String info;

		/**
		 * One recommended project row; the two prices are floats that are formatted by
		 * CommonUtily.calculation for display.
		 */
		public static class Info_User {

			public int item_id;
			public String item_name;
			public String item_category;
			public String doctor;
			public String doctor_hospital;
			public float item_market_value;
			public float item_app_value;
			public String item_pic;
		}

	}

	/**
	 * Only its nested userInfo is used here, as the target of the second parse in get_userInfo.
	 */
	public static class Info1 {
		public int state;
		public String info;

		public static class userInfo {
			public String nickname;
			public String head_portrait;
			public String birthday;
			public String sex;
			public String full_name;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent leaves the flag as it is, and a missing extra also keeps it because the
		// current value is passed as the default.
		if (data != null) checkbox = data.getBooleanExtra("checkbox", checkbox);
	}

}
