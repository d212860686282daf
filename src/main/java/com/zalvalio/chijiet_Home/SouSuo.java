/*
 * Shows a search screen with a text box, a grid of hot keywords fetched from the server, and the
 * stored search history for the current user. Pressing search, or tapping a hot keyword, opens a
 * results screen chosen by the "sousuo" extra and adds the keyword to history if it is not already
 * stored. Tapping a history row always opens SouSuo_Result, and a confirm dialog can wipe the
 * stored history and empty the list. _OnInit reads the extra before it builds the grid and the
 * list, because their click handlers read flag.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.View.MyGridView;
import Fast.View.MyListView;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe_All;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.Keywords_VER;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

public class SouSuo extends BaseActivity {
	private EditText et;
	/**
	 * Target picked by the "sousuo" extra: 1 opens Zixun_BaiKe_All and 2 opens SouSuo_Result. Any
	 * other value opens nothing, but the keyword is still saved to history.
	 */
	private int flag;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.sousuo);
		// The starting intent must carry an extras bundle. getInt returns 0 when the key is
		// absent, and 0 matches neither branch.
		flag = getIntent().getExtras().getInt("sousuo");
		CommonUtily.SoftInputMode(this);

		et = (EditText) findViewById(R.id.edit);

		__.get("搜索").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					Intent iSousuo = new Intent(currContext, Zixun_BaiKe_All.class);
					iSousuo.putExtra("keyword", et.getText().toString());
					startActivity(iSousuo);
				} else if (flag == 2) {
					Intent iSousuo = new Intent(currContext, SouSuo_Result.class);
					iSousuo.putExtra("keyword", et.getText().toString());
					startActivity(iSousuo);
				}

				// The keyword is saved only when no stored entry for the current user name is
				// equal to it. equals is case-sensitive, so "Tea" and "tea" are both kept, and an
				// empty box is saved once as an empty keyword.
				User_Model.YunY ver = new User_Model.YunY();
				ver.keywords = __.getText(R.id.edit);
				ArrayList<User_Model.YunY> yunyList = User_Common.getYunY(currContext,
						User_Common.getVerify(currContext).user_name);
				boolean isIn = false;
				for (int i = 0; i < yunyList.size(); i++) {
					if (yunyList.get(i).keywords.equals(__.getText(R.id.edit))) {
						isIn = true;
						break;
					}
				}
				if (!isIn) {
					Keywords_VER user_ver = new Keywords_VER(currContext);
					user_ver.save(ver);
				}
			}
		});
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SouSuo.this.finish();
			}
		});
		commentData();
		bindList();
	}

	/**
	 * Grid and adapter for hot keywords. get_hot_keyword fills the adapter asynchronously once
	 * commentData has bound it.
	 */
	MyGridView myGridView;
	V1Adapter<Get_hot_keyword.info_StrArray_get_hot_keyword> data_get_hot_keyword;

	private void commentData() {
		myGridView = (MyGridView) __.get(R.id.myGrideViewSouSuo);
		data_get_hot_keyword = new V1Adapter<Get_hot_keyword.info_StrArray_get_hot_keyword>(currContext,
				R.layout.sousuo_gride_item);
		data_get_hot_keyword.bindTo(myGridView);
		data_get_hot_keyword
				.bindListener(new V1Adapter.V1AdapterListener<Get_hot_keyword.info_StrArray_get_hot_keyword>() {

					@Override
					public void Item_View(ViewHolder view, Get_hot_keyword.info_StrArray_get_hot_keyword src,
							int position) {
						view.setText(R.id.texthot, src.keyword);

					}

					// Same flow as the search button, but it uses the tapped keyword instead of
					// the box text, with the same flag routing and duplicate check before saving.
					@Override
					public void Item_Click(ViewHolder view, Get_hot_keyword.info_StrArray_get_hot_keyword src,
							int position) {
						if (flag == 1) {
							Intent iSousuo = new Intent(currContext, Zixun_BaiKe_All.class);
							iSousuo.putExtra("keyword", src.keyword);
							startActivity(iSousuo);
						} else if (flag == 2) {
							Intent iSousuo = new Intent(currContext, SouSuo_Result.class);
							iSousuo.putExtra("keyword", src.keyword);
							startActivity(iSousuo);
						}

						User_Model.YunY ver = new User_Model.YunY();
						ver.keywords = src.keyword;
						Log.i("arg1.keyword", src.keyword);
						ArrayList<User_Model.YunY> yunyList = User_Common.getYunY(currContext,
								User_Common.getVerify(currContext).user_name);
						boolean isIn = false;
						for (int i = 0; i < yunyList.size(); i++) {
							if (yunyList.get(i).keywords.equals(src.keyword)) {
								isIn = true;
								break;
							}
						}
						if (!isIn) {
							Keywords_VER user_ver = new Keywords_VER(currContext);
							user_ver.save(ver);
						}
					}
				});

		// The request starts only after the adapter is bound to the grid and has its listener, so
		// the cells render when the response arrives.
		get_hot_keyword(data_get_hot_keyword);
	}

	private void bindList() {
		MyListView myListView = (MyListView) __.get(R.id.myListViewSouSuo);
		final V1Adapter<User_Model.YunY> data = new V1Adapter<User_Model.YunY>(currContext,
				R.layout.sousuo_listview_item);
		data.bindTo(myListView);
		data.bindListener(new V1Adapter.V1AdapterListener<User_Model.YunY>() {

			@Override
			public void Item_View(ViewHolder view, User_Model.YunY src, int position) {
				view.setText("历史", src.keywords);
			}

			// History taps ignore flag and always open SouSuo_Result.
			@Override
			public void Item_Click(ViewHolder view, User_Model.YunY src, int position) {
				Intent iSousuo = new Intent(currContext, SouSuo_Result.class);
				iSousuo.putExtra("keyword", src.keywords);
				startActivity(iSousuo);
			}
		});

		// History is read once here. Nothing in this class adds later saves to this adapter, so
		// keywords searched on this screen appear only when it is built again.
		ArrayList<User_Model.YunY> ys = User_Common.getYunY(currContext, User_Common.getVerify(currContext).user_name);
		Log.d("list历史", "list历史=" + ys);
		data.add(ys);
		__.get("清除所有").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MakeSureDialog dialog = new MakeSureDialog(currContext);
				dialog.show();
				dialog.setTitleVisiable(View.GONE);
				dialog.setHeaderText("确定清除所示历史？");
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
						(new Keywords_VER(currContext)).deleteWhere("1==1");
						data.clear();
						data.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void get_hot_keyword(final V1Adapter<Get_hot_keyword.info_StrArray_get_hot_keyword> data_get_hot_keyword) {
		Connect connect = new Connect(currContext);
		// Plain GET with no parameters. Only success touches the grid, so a failure leaves it
		// empty.
		final String url = CommonUtily.url + "/SER/get_hot_keyword";
		connect.get(url, new Connect.HttpListener() {

			@Override
			public void success(String json) {
				final Get_hot_keyword resModel = new Get_hot_keyword();
				JsonHelper.JSON(resModel, json);
				List<Get_hot_keyword.info_StrArray_get_hot_keyword> list = new ArrayList<>();
				// info holds the keyword array as JSON text, so it is parsed a second time into
				// typed items.
				JsonHelper.JSON(list, Get_hot_keyword.info_StrArray_get_hot_keyword.class, resModel.info);
				// Pads the grid toward 12 cells with copies of the first keyword, placed ahead of
				// the real ones. For example, with 3 keywords i runs from 3 to 11 and adds 9
				// copies, then the next loop adds the 3, giving 12. With no keywords, or with 12
				// or more, this loop adds nothing.
				for (int i = list.size(); i > 0 && i < 12; i++) {
					data_get_hot_keyword.add(list.get(0));
				}
				// Adds at most the first 12 keywords, so the grid has 12 cells whenever any
				// keyword arrives and none when the list is empty.
				for (int j = 0; j < 12 && j < list.size(); j++) {
					data_get_hot_keyword.add(list.get(j));
				}
				data_get_hot_keyword.notifyDataSetChanged();
			}

			@Override
			public void fail(int resultCode, String resultMsg) {

			}

			@Override
			public void finish() {
			}

			@Override
			public void progress(int max, int process) {
			}
		});

	}

	/**
	 * Shape of the hot-keyword response: a total count and info, the JSON array text that is
	 * parsed separately into info_StrArray_get_hot_keyword items.
	 */
	public static class Get_hot_keyword {

		public static class info_StrArray_get_hot_keyword {
			public int id = 0;
			public String keyword = "";
			public int search_number = 0;
		}

		public int total = 0;
		public String info = "";
	}

	@Override
	protected void _OnResume() {
	}

}
