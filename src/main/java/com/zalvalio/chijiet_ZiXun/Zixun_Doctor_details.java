/*
 * Loads one doctor's detail with a single post that sends the doctor id and the stored user's name
 * and password. The answer fills the card, the profile, the project grid and the case list, and it
 * sets the follow button from is_concern. _OnInit creates both adapters before get_doctor_detail
 * runs, because its success fills data_project and data_anli. The follow button opens login when
 * no user name is stored; otherwise it posts concern_doctor, whose reply redraws the button
 * through showConcern. The two tab labels only switch the visibility of ll_project and ll_anli,
 * since both lists come from the same answer.
 */
package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseLoading;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;
import Fast.View.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.HomeBaseFrament_XiangQing;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生详情: the doctor's card with a follow button, the profile, and two tabs, the doctor's
 * projects and cases. The extra "id_doctor" names the doctor.
 */
public class Zixun_Doctor_details extends BaseActivity {

	/**
	 * 0 when the intent carries no "id_doctor" extra.
	 */
	private int id_doctor;
	private V1Adapter<root.info_StrModel.item_StrArray> data_project;
	private V1Adapter<root.info_StrModel.case_StrArray> data_anli;
	/**
	 * Whether the whole profile shows; it starts folded to three lines.
	 */
	private boolean all = false;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.zixun_doctor_details);
		showLoadingLayout();
		id_doctor = getIntent().getIntExtra("id_doctor", 0);
		__.setText(com.beltadex.amap.R.id.title, "医生详情");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get("关注").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getVerify gives a blank Verify rather than null when nobody is logged in, so
				// isNull catches both empty and whitespace-only names.
				if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
					startActivity(new Intent(currContext, LoginActivity.class));
				} else {
					concern_doctor();
				}
			}
		});
		__.get(R.id.tv_doctor_detail_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the fold; the label then names what the next tap will do.
				all = !all;
				((TextView) __.get(R.id.tv_docotor_detail_profile)).setMaxLines(all ? Integer.MAX_VALUE : 3);
				__.setText(R.id.tv_doctor_detail_all, all ? "收起" : "全部");
			}
		});
		__.get(R.id.tv_doctor_detail_xiangmu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only visibility changes; nothing is reloaded, because both panes are filled from
				// the one detail answer.
				__.get(R.id.ll_project).setVisibility(View.VISIBLE);
				__.get(R.id.ll_anli).setVisibility(View.GONE);
			}
		});
		__.get(R.id.tv_doctor_detail_anli).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				__.get(R.id.ll_project).setVisibility(View.GONE);
				__.get(R.id.ll_anli).setVisibility(View.VISIBLE);
			}
		});
		// Both adapters must exist before the request, since its success callback fills them.
		bindProject();
		bindAnli();
		get_doctor_detail();
	}

	// 项目
	private void bindProject() {
		MyGridView grid = (MyGridView) __.get(R.id.myGridViewDoctor);
		data_project = new V1Adapter<root.info_StrModel.item_StrArray>(currContext, R.layout.chijie_zixun_gridviewdoctor_item);
		data_project.imageHelper.setImageSize(800, 600);
		// bindTo attaches the adapter to the grid here, so no separate setAdapter call is made.
		data_project.bindTo(grid);
		data_project.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.item_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.item_StrArray src, int position) {
				Intent intent = new Intent(currContext, Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("project_id", src.item_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.item_StrArray src, int position) {
				view.setText(R.id.tv_doctor_detail_name_category, src.name);
				view.setText(R.id.tv_doctor_detail_app_value, "¥" + CommonUtily.calculation(src.app_value));
				view.setText(R.id.tv_doctor_detail_market_value, "¥" + CommonUtily.calculation(src.market_value));
				// pic is a server path joined to the base url with "/".
				data_project.imageHelper.displayImage((ImageView) view.get(R.id.iv_doctor_detail_xian_pic), CommonUtily.url + "/" + src.pic);
			}
		});
		grid.setFocusable(false);
	}

	// 案例
	private void bindAnli() {
		MyListView list = (MyListView) __.get(R.id.myListViewDoctorsDetail);
		data_anli = new V1Adapter<root.info_StrModel.case_StrArray>(currContext, R.layout.homebaseframent_01_item);
		data_anli.imageHelper.setImageSize(800, 600);
		data_anli.bindTo(list);
		data_anli.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.case_StrArray>() {
			@Override
			public void Item_Click(ViewHolder view, root.info_StrModel.case_StrArray src, int position) {
				Intent intent = new Intent(currContext, HomeBaseFrament_XiangQing.class);
				Bundle bundle = new Bundle();
				// The case page reads the id under the key "案例id", not "case_id".
				bundle.putInt("案例id", src.case_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void Item_View(ViewHolder view, root.info_StrModel.case_StrArray src, int position) {
				view.setText(R.id.tv_doctor_case_title, src.title);
				view.setText(R.id.tv_doctor_detail_category, src.category);
				view.setText(R.id.tv_doctor_detail_time, src.add_time);
				// Each case draws three images, the author's head and the before and after
				// pictures, each a server path joined with "/".
				data_anli.imageHelper.displayImage((ImageView) view.get(R.id.image_head), CommonUtily.url + "/" + src.head_portrait);
				data_anli.imageHelper.displayImage((ImageView) view.get(R.id.image_before), CommonUtily.url + "/" + src.pic_pro);
				data_anli.imageHelper.displayImage((ImageView) view.get(R.id.image_after), CommonUtily.url + "/" + src.pic_aft);
			}
		});
		list.setFocusable(false);
	}

	private void get_doctor_detail() {
		HttpParams params = new HttpParams();
		params.put("doctor_id", id_doctor);
		// When nobody is logged in, the blank Verify makes these two values empty strings.
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		new Connect(currContext).post(CommonUtily.url + "/SER/get_doctor_detail", params, new Connect.HttpListener() {
			@Override
			public void success(String json) {
				root models = new root();
				JsonHelper.JSON(models, json);
				if (models.state != 0) {
					showToast(models.info);
					return;
				}
				root.info_StrModel info = new root.info_StrModel();
				// info is JSON text, parsed a second time into the doctor object.
				JsonHelper.JSON(info, models.info);
				_imageHelper.displayImage((ImageView) __.get(R.id.mIv_doctor_detail), CommonUtily.url + "/" + info.head_portrait);
				__.setText(R.id.tv_doctor_fullname, info.full_name);
				// name holds the title (see the model), so this line reads title, two spaces, then
				// hospital.
				__.setText(R.id.tv_doctor_detail_name, info.name + "  " + info.hospital_name);
				__.setText(R.id.tv_docotor_detail_profile, info.profile);
				__.setText(R.id.tv_doctor_detail_personal_style, info.personal_style);
				showConcern(info.is_concern);

				List<root.info_StrModel.item_StrArray> items = new ArrayList<root.info_StrModel.item_StrArray>();
				JsonHelper.JSON(items, root.info_StrModel.item_StrArray.class, info.item_list);
				data_project.clear();
				data_project.add(items);
				data_project.notifyDataSetChanged();
				// The tab label carries the count, e.g. 4 projects give "项目(4)".
				__.setText(R.id.tv_doctor_detail_xiangmu, "项目(" + items.size() + ")");

				List<root.info_StrModel.case_StrArray> cases = new ArrayList<root.info_StrModel.case_StrArray>();
				JsonHelper.JSON(cases, root.info_StrModel.case_StrArray.class, info.case_list);
				// Clearing first makes each successful load replace the rows rather than add to
				// them.
				data_anli.clear();
				data_anli.add(cases);
				data_anli.notifyDataSetChanged();
				__.setText(R.id.tv_doctor_detail_anli, "案例(" + cases.size() + ")");
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void finish() {
				// Hides the loading layout shown in _OnInit or by a retry.
				hideLoadingLayout();
			}

			@Override
			public void fail(int code, String errorInfo) {
				showErrorLayout(new BaseLoading.LayoutListener() {
					@Override
					public void onClick() {
						hideErrorLayout();
						showLoadingLayout();
						// The retry calls the request directly, because this screen has no refresh
						// view.
						get_doctor_detail();
					}
				});
			}
		});
	}

	/**
	 * 0 shows "关注"; any other value shows "已关注".
	 */
	private void showConcern(int is_concern) {
		if (is_concern == 0) {
			((Button) __.get("关注")).setTextColor(getResources().getColor(R.color.app_color));
			((Button) __.get("关注")).setText("关注");
			__.get("关注").setBackgroundResource(R.drawable.button_write1);
		} else {
			((Button) __.get("关注")).setTextColor(getResources().getColor(com.beltadex.R.color.white));
			((Button) __.get("关注")).setText("已关注");
			__.get("关注").setBackgroundResource(R.drawable.button_write1_1);
		}
	}

	/**
	 * Posts a follow toggle; the button state then comes from is_cancel in the reply, not from a
	 * local flip.
	 */
	private void concern_doctor() {
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("doctor_id", id_doctor);
		new Connect(currContext).post(CommonUtily.url + "/SER/concern_doctor", params, new Connect.HttpListener() {
			@Override
			public void success(String response) {
				Concern_doctor concern_doctor = new Concern_doctor();
				JsonHelper.JSON(concern_doctor, response);
				// Only a state 0 reply redraws the button, while the info message is toasted in
				// both cases.
				if (concern_doctor.state == 0) {
					showConcern(concern_doctor.is_cancel);
				}
				showToast(concern_doctor.info);
			}

			@Override
			public void progress(int current, int total) {
			}

			@Override
			public void finish() {
			}

			// A failed call changes nothing on screen, so the button keeps its last state.
			@Override
			public void fail(int code, String errorInfo) {
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}

	/**
	 * The answer of concern_doctor: is_cancel 0 means not followed (any more), 1 followed.
	 */
	public static class Concern_doctor {
		/**
		 * state 0 marks success; info is the message that is always toasted.
		 */
		public int state = 0;
		public String info = "";
		public int is_cancel = 0;
	}

	/**
	 * Detail envelope: state 0 with info holding the doctor as JSON text; otherwise info is the
	 * message.
	 */
	public static class root {
		public int state = 0;
		public String info = "";

		public static class info_StrModel {
			public int id = 0;
			public String full_name = "";// 姓名
			public String name = "";// 职称
			public String head_portrait = "";
			public String hospital_name = "";
			public String profile = "";// 简介
			public String personal_style = "";// 个人风格
			public int is_concern = 0;// 1已关注 0未关注
			/**
			 * item_list and case_list are JSON array text, each parsed into its own row type.
			 */
			public String item_list = "";
			public String case_list = "";

			public static class item_StrArray {
				public int item_id = 0;
				public String name = "";
				public String pic = "";
				/**
				 * Prices as floats, formatted to two decimals by CommonUtily.calculation.
				 */
				public float app_value;
				public float market_value;
			}

			public static class case_StrArray {
				public int case_id = 0;
				public String title = "";
				public String category = "";
				public String head_portrait = "";
				public String pic_pro = "";
				public String pic_aft = "";
				public String add_time = "";
			}
		}
	}
}
