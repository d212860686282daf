/*
 * Builds a bottom popup around a grid of specifications. bindList creates a fresh adapter, resets
 * the selection to 0 and posts get_item_specification, whose success adds the rows. Tapping a
 * button only sets checkposition and redraws; the row drawn at that position then stores its id in
 * item_specification_id and writes its deposit, so both follow drawing rather than the tap itself.
 * showPopupWindow dims the activity to half alpha and the dismiss listener restores it, and the
 * caller reads getOrderID after onSureClick.
 */
package com.zalvalio.view;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing.root_project_specification;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing.root_project_specification.info_project_StrArray;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-anchored popup for choosing a project specification; the chosen one's deposit (预付款) is
 * shown, and the caller reacts to the confirm button through onPopBtnClickListener. A project is
 * always added once, so there is no quantity.
 */
public class MyPopupwindow_AddProject_Card implements OnClickListener {
	private Activity context;
	private MyGridView listview;
	private TextView tv_money;
	private LinearLayout sure;
	/**
	 * Recreated by every bindList call, so rows from a previous project are dropped.
	 */
	V1Adapter<info_project_StrArray> data;
	private PopupWindow popupWindow;
	onPopBtnClickListener listener;
	/**
	 * Index of the highlighted specification; the first one is selected once the list loads.
	 */
	private int checkposition = 0;
	/**
	 * Written only inside Item_View, never directly by a tap.
	 */
	private int item_specification_id = 0;

	public MyPopupwindow_AddProject_Card(Activity context) {
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.mine_xiangqing_project_cars, null);
		listview = (MyGridView) view.findViewById(R.id.guige_id);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		sure = (LinearLayout) view.findViewById(R.id.layout_sure_p);
		sure.setOnClickListener(this);

		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside touches dismiss a PopupWindow only when it has a background, hence the
		// transparent drawable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Restores full alpha however the popup closes: an outside touch, back, or dismiss().
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 透明度
			}
		});
	}

	public void showPopupWindow(View v) {
		if (null != popupWindow) {
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// Dims the whole activity window while the popup shows.
			backgroundAlpha(0.5f);
		}
	}

	/**
	 * 当弹出来，父视图变化 透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the confirm button does nothing.
		if (v.getId() == R.id.layout_sure_p && listener != null) {
			listener.onSureClick();
		}
	}

	/**
	 * The id of the selected specification; 0 until the list has been drawn.
	 */
	public int getOrderID() {
		return item_specification_id;
	}

	public void setOnPopBtnClickListener(MyPopupwindow_AddProject_Card.onPopBtnClickListener listener) {
		this.listener = listener;
	}

	public interface onPopBtnClickListener {
		void onSureClick();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void bindList(int item_id) {
		// Reset so that a new project starts on its first specification.
		checkposition = 0;
		data = new V1Adapter<info_project_StrArray>(context, R.layout.get_good_specification_item);
		data.bindTo(listview);
		data.bindListener(new V1AdapterListener<info_project_StrArray>() {

			@Override
			public void Item_Click(ViewHolder view, info_project_StrArray src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view, final info_project_StrArray src, final int position) {
				// e.g. name "A" with price 199 reads "A 199.00元".
				view.setText(R.id.button, src.item_specification_name + " " + CommonUtily.calculation(src.price) + "元");
				view.get(R.id.button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the index changes here; the redraw then updates
						// item_specification_id and the deposit text.
						checkposition = position;
						data.notifyDataSetChanged();
					}
				});
				// The selected row sets the id and the deposit text each time it is drawn.
				if (checkposition == position) {
					item_specification_id = src.item_specification_id;
					tv_money.setText("预付款：¥" + CommonUtily.calculation(src.yufu));
					view.get(R.id.button).setBackgroundResource(R.drawable.button_radius1);
				} else {
					view.get(R.id.button).setBackgroundResource(R.drawable.button_radius2);
				}
			}
		});
		listview.setFocusable(false);
		// The new adapter is passed along so the callback fills this exact instance.
		get_item_specification(item_id, data);
	}

	public void get_item_specification(int item_id, final V1Adapter<info_project_StrArray> data) {
		HttpParams params = new HttpParams();
		params.put("item_id", item_id);
		new Connect(context).post(CommonUtily.url + "/SER/get_item_specification", params, new HttpListener() {

			@Override
			public void success(String json) {
				root_project_specification root = new root_project_specification();
				JsonHelper.JSON(root, json);
				List<info_project_StrArray> list = new ArrayList<info_project_StrArray>();
				// root.info is JSON array text of specifications.
				JsonHelper.JSON(list, info_project_StrArray.class, root.info);
				// Adds to the empty adapter that bindList has just built.
				data.add(list);
				data.notifyDataSetChanged();
			}

			@Override
			public void progress(int progress, int sum) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int error, String msg) {

			}
		});
	}
}
