/*
 * Shows a bottom-anchored popup where the user picks one product specification from a grid and
 * enters a purchase quantity, checking it against a maximum. The constructor inflates the layout
 * and forwards clicks on the left, right and confirm views to the registered
 * onPopBtnClickListener. A TextWatcher re-validates the quantity on every edit and keeps the
 * result in chex. bindList fills the grid from a server request, and the row rendered as selected
 * stores its id for getOrderID. Showing the popup dims the activity window to half alpha, and any
 * dismissal restores it.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing.root_specification;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing.root_specification.info_StrArray;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

public class MyPopupwindow_AddShopping_Card implements OnClickListener {
	private Activity context;
	private MyGridView listview;
	private TextView tx_left, tx_right, tv_num;
	private EditText tx_center;
	private LinearLayout sure;
	/**
	 * Created anew by each bindList call and null before the first one.
	 */
	V1Adapter<root_specification.info_StrArray> data;
	private PopupWindow popupWindow;
	onPopBtnClickListener listener;
	/**
	 * Index of the selected grid row; starting at 0 means the first specification is selected as
	 * soon as the data renders.
	 */
	private int checkposition = 0;
	/**
	 * Written only as a side effect of Item_View drawing the selected row, so it stays 0 until the
	 * list has been fetched and rendered.
	 */
	private int good_specification_id = 0;
	/**
	 * Result of the latest quantity validation; getchex combines it with a non-empty check.
	 */
	boolean chex = true;

	public MyPopupwindow_AddShopping_Card(Activity context) {
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.mine_xiangqing_shopping_cars, null);
		listview = (MyGridView) view.findViewById(R.id.guige_id);
		tx_left = (TextView) view.findViewById(R.id.tx_left);
		tx_center = (EditText) view.findViewById(R.id.tx_center);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		tx_right = (TextView) view.findViewById(R.id.tx_right);
		sure = (LinearLayout) view.findViewById(R.id.layout_sure);
		tx_left.setOnClickListener(this);
		tx_right.setOnClickListener(this);
		sure.setOnClickListener(this);
		// Set before the watcher is attached, so the initial "1" is not validated; the cursor goes
		// to the end of the text.
		tx_center.setText("1");
		tx_center.setSelection(tx_center.getText().length());
		tx_center.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field skips validation, so chex keeps its previous value;
				// a quantity or maximum that cannot be parsed clears chex.
				if (!TextUtils.isEmpty(tx_center.getText().toString())) {
					try {
					// The maximum is parsed from tv_num each time. For example, 5 against a
					// maximum of 3 shows the toast and clears chex. A non-numeric tv_num throws
					// and also clears chex.
					if (Integer.parseInt(tx_center.getText().toString()) > Integer.parseInt(tv_num
							.getText().toString())) {
						Toast.makeText(context, "超过购买限制", 0).show();
						chex = false;
					} else if (Integer.parseInt(tx_center.getText().toString()) < 0) {
						Toast.makeText(context, "购买商品不得小于0件", 0).show();
						chex = false;
					} else {
						chex = true;
					}
					} catch (NumberFormatException e) {
						chex = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A non-null background lets the outside-touchable popup close on taps outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Runs on every kind of dismissal (an outside tap, back, or dismiss()), so the dimming
		// from showPopupWindow is always undone.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 透明度
			}
		});
	}

	public void showPopupWindow(View v) {
		if (null != popupWindow) {
			// Placed at the bottom of the window that holds v, then the whole activity window is
			// dimmed.
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.5f);
		}
	}
	/**
	 * 当弹出来，父视图变化 透明度
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the entire activity window behind the popup, not just to one view.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		context.getWindow().setAttributes(lp);
	}
	@Override
	public void onClick(View v) {
		// Only forwards the click; changing the quantity is up to the listener, for example
		// through setOrderCount.
		switch (v.getId()) {
		case R.id.tx_left:
			if (listener != null) {
				listener.onLeftClick();
			}
			break;
		case R.id.tx_right:
			if (listener != null) {
				listener.onRightClick();
			}
			break;
		case R.id.layout_sure:
			if (listener != null) {
				listener.onSureClick();
			}
			break;
		}
	}

	public void setOrderCount(int num) {
		tx_center.setText(num + "");
	}

	public void setMaxCount(int num) {
		tv_num.setText(num + "");
	}

	/**
	 * Throws NumberFormatException if setMaxCount was never given a number and the text is not an
	 * integer.
	 */
	public int getMaxCount() {
		return Integer.parseInt(tv_num.getText().toString());
	}

	/**
	 * The empty check is needed because the watcher leaves chex unchanged when the field is
	 * cleared.
	 */
	public boolean getchex() {
		return chex && !TextUtils.isEmpty(tx_center.getText());
	}

	/**
	 * Throws on empty or non-numeric text, cases for which getchex returns false.
	 */
	public int getOrderCount() {
		return Integer.parseInt(tx_center.getText().toString());
	}

	public int getOrderID() {
		return good_specification_id;
	}

	public void setOnPopBtnClickListener(MyPopupwindow_AddShopping_Card.onPopBtnClickListener listener) {
		this.listener = listener;
	}

	public interface onPopBtnClickListener {
		void onSureClick();

		void onLeftClick();

		void onRightClick();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Each call creates a new adapter and sends a new request, but checkposition is not reset.
	 */
	public void bindList(int good_id) {

		data = new V1Adapter<root_specification.info_StrArray>(context,
				R.layout.get_good_specification_item);
		data.bindTo(listview);
		data.bindListener(new V1AdapterListener<root_specification.info_StrArray>() {

			@Override
			public void Item_Click(ViewHolder view,
					info_StrArray src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view, final info_StrArray src,
					final int position) {
				view.setText(R.id.button,
						src.good_specification_name + " "
								+ CommonUtily.calculation(src.price) + "元");
				view.get(R.id.button).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Re-rendering every row moves the highlight and makes the newly
								// selected row write its id into good_specification_id.
								checkposition = position;
								data.notifyDataSetChanged();
							}
						});

				// For example, tapping the third row sets checkposition to 2; on redraw, row 2
				// gets button_radius1 and stores its id, and the others get button_radius2.
				if (checkposition == position) {
					good_specification_id = src.good_spcification_id;
					view.get(R.id.button).setBackgroundResource(
							R.drawable.button_radius1);
				} else {
					view.get(R.id.button).setBackgroundResource(
							R.drawable.button_radius2);
				}
			}
		});
		listview.setFocusable(false);
		get_good_specification(good_id,data);
	}

	public void get_good_specification(int good_id,
			final V1Adapter<root_specification.info_StrArray> data) {
		HttpParams params = new HttpParams();
		params.put("good_id", good_id);
		Connect connect = new Connect(context);
		// Posts good_id to the specification endpoint under the shared base URL.
		connect.post(CommonUtily.url + "/SER/get_good_specification", params,
				new HttpListener() {

					@Override
					public void success(String json) {
						// The response is parsed in two steps: first into root_specification, then
						// its info field into a list of info_StrArray rows.
						root_specification toot = new root_specification();
						JsonHelper.JSON(toot, json);
						List<info_StrArray> list = new ArrayList<info_StrArray>();
						JsonHelper.JSON(list, info_StrArray.class, toot.info);
						data.add(list);
						data.notifyDataSetChanged();
					}

					@Override
					public void progress(int progress, int sum) {

					}

					@Override
					public void finish() {

					}

					// Failures leave the grid empty and good_specification_id at 0.
					@Override
					public void fail(int error, String msg) {

					}
				});
	}
}
