/*
 * Builds the consultation home: a grid of the city's doctors, a grid of 百科 words, a cart count,
 * and links to search, city choice, the full lists and conversations. _OnInit wires the header
 * clicks and starts three independent requests. Only the doctor request's finish hides the loading
 * layout, and only its failure shows the retry layout, whose retry reloads both grids. Resuming
 * rereads the city name and cart count; a refresh also reloads the doctors. The cart button checks
 * for a stored user name and asks the user to log in first when there is none.
 */
package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseFragment;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ChiJie.City_LocationActivity;
import com.zalvalio.chijiet_Home.Home_Baike;
import com.zalvalio.chijiet_Home.Shopping_Cart;
import com.zalvalio.chijiet_Home.SouSuo;
import com.zalvalio.chijiet_Home.SouSuo_Result.Search_baike_word;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctors.DoctorList;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询: the doctors of the chosen city and the 百科 words, each with a link to its full list.
 */
public class Zixun extends BaseFragment {

	/**
	 * Both adapters are created once in _OnInit; later requests clear and refill them.
	 */
	private V1Adapter<DoctorList.info_StrArray> data_doctor;
	private V1Adapter<Search_baike_word.info_StrArray_search_baike_word> data_baike;

	@Override
	public void _OnInit(View view) {
		showLoadingLayout();
		// The cart count is requested separately from the grids; its failure is ignored and the
		// badge keeps its old text.
		Card_total();
		// 购物车
		__.get(R.id.Right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the stored user name is reported missing, the dialog's right button goes to
				// login and the left one just closes it.
				if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
					final MakeSureDialog dialog = new MakeSureDialog(currContext);
					dialog.show();
					dialog.setTitleVisiable(View.GONE);
					dialog.setHeaderText("您还未登陆，请先登录");
					dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnRightBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(currContext, LoginActivity.class));
						}
					});
				} else {
					startActivity(new Intent(currContext, Shopping_Cart.class));
				}
			}
		});
		// 搜索百科
		__.get(R.id.Sousuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currContext, SouSuo.class);
				intent.putExtra("sousuo", 2);
				startActivity(intent);
			}
		});
		__.get(R.id.Left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, City_LocationActivity.class));
			}
		});
		__.get("更多医生").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Zixun_Doctors.class));
			}
		});
		__.get("更多百科").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Home_Baike.class));
			}
		});
		__.get("会话").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(currContext, Zixun_Huihua.class));
			}
		});
		Data_Doctor();
		Data_BaiKe();
	}

	// 医生
	private void Data_Doctor() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridView2);
		data_doctor = new V1Adapter<DoctorList.info_StrArray>(currContext, R.layout.chijie_zixun_grideview_item);
		data_doctor.imageHelper.setImageSize(800, 600);
		data_doctor.bindTo(grid);
		data_doctor.bindListener(new V1Adapter.V1AdapterListener<DoctorList.info_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, DoctorList.info_StrArray src, int position) {
				Intent intent = new Intent(currContext, Zixun_Doctor_details.class);
				// The doctor detail screen gets the id under "id_doctor".
				intent.putExtra("id_doctor", src.id);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, DoctorList.info_StrArray src, int position) {
				view.setText(R.id.tv_Doctor, src.full_name);
				data_doctor.imageHelper.displayImage((ImageView) view.get(R.id.mIv_Doctor), CommonUtily.url + "/" + src.head_portrait);
			}
		});
		// The grid is made non-focusable, and the request starts only after the adapter and
		// listener are set.
		grid.setFocusable(false);
		get_doctorList();
	}

	// 百科
	private void Data_BaiKe() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridView22);
		data_baike = new V1Adapter<Search_baike_word.info_StrArray_search_baike_word>(currContext,
				R.layout.chijie_zixun_grideview2_item);
		data_baike.bindTo(grid);
		data_baike.bindListener(new V1Adapter.V1AdapterListener<Search_baike_word.info_StrArray_search_baike_word>() {
			@Override
			public void Item_Click(ViewHolder view, Search_baike_word.info_StrArray_search_baike_word src, int position) {
				Intent intent = new Intent(currContext, Zixun_BaiKe.class);
				intent.putExtra("biake_word_id", src.id);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, Search_baike_word.info_StrArray_search_baike_word src, int position) {
				view.setText(R.id.tv_baike, src.name);
			}
		});
		grid.setFocusable(false);
		search_baike_word();
	}

	/**
	 * The first page of the city's doctors, most cases first, as Zixun_Doctors asks for it.
	 */
	private void get_doctorList() {
		HttpParams params = new HttpParams();
		params.put("city_code", User_Common.getcity(currContext).city_code);
		params.put("item_category_id", 0);
		params.put("attr", 1);
		// Only the first page of 8 is fetched; this screen has no load-more.
		params.put("pageSize", 8);
		params.put("pageIndex", 1);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_doctorList", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				DoctorList doctorList = new DoctorList();
				JsonHelper.JSON(doctorList, json);
				List<DoctorList.info_StrArray> list = new ArrayList<DoctorList.info_StrArray>();
				JsonHelper.JSON(list, DoctorList.info_StrArray.class, doctorList.info);
				// Clearing first makes a refresh replace the doctors instead of appending to them.
				data_doctor.clear();
				data_doctor.add(list);
				data_doctor.notifyDataSetChanged();
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void finish() {
				// The 百科 and cart requests never touch the loading layout; only this one hides it.
				hideLoadingLayout();
			}

			@Override
			public void fail(int code, String errorInfo) {
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						// The retry reloads both grids but not the cart count.
						hideErrorLayout();
						showLoadingLayout();
						get_doctorList();
						search_baike_word();
					}
				});
			}
		});
	}

	/**
	 * An empty keyword lists every word, as Home_Baike does.
	 */
	private void search_baike_word() {
		HttpParams params = new HttpParams();
		params.put("keyword", "");
		// Twelve words from the first page fill the grid.
		params.put("pageSize", 12);
		params.put("pageIndex", 1);
		new Connect(currContext).post(CommonUtily.url + "/SER/search_baike_word", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Search_baike_word search_baike_word = new Search_baike_word();
				JsonHelper.JSON(search_baike_word, response);
				List<Search_baike_word.info_StrArray_search_baike_word> list = new ArrayList<Search_baike_word.info_StrArray_search_baike_word>();
				JsonHelper.JSON(list, Search_baike_word.info_StrArray_search_baike_word.class, search_baike_word.info);
				data_baike.clear();
				data_baike.add(list);
				data_baike.notifyDataSetChanged();
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void finish() {
			}

			// Failures here are silent; the grid keeps its current items.
			@Override
			public void fail(int code, String errorInfo) {
			}
		});
	}

	// 购物车的商品总数
	public void Card_total() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Modle modle = new Modle();
				JsonHelper.JSON(modle, response);
				// The badge shows the server total as text, e.g. 3.
				__.setText(R.id.card, "" + modle.total);
			}

			@Override
			public void progress(int Max, int Min) {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int id, String error) {
			}
		});
	}

	@Override
	public void _OnResume() {
		// The city may have changed on the city screen, so its name and the cart count are reread
		// on every resume; the grids are not reloaded here.
		__.setText("城市", User_Common.getcity(currContext).city_name);
		Card_total();
	}

	@Override
	public void _OnRefresh() {
		// A refresh reloads the doctors for the current city but leaves the 百科 grid as it is.
		__.setText("城市", User_Common.getcity(currContext).city_name);
		Card_total();
		get_doctorList();
	}

	@Override
	public int _InLayoutId() {
		return R.layout.chijie_zixun;
	}

	/**
	 * Filled from the cart response; only total is read.
	 */
	public static class Modle {
		public int total = 0;
		public int state = 0;
		public String info = "";
	}
}
