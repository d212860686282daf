package com.zalvalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;

/**
 * Confirm dialog: a question (header), an optional body text (title), a left button that cancels
 * and a right button that confirms. The views exist from the constructor on, because callers call
 * show() first and the setters after it.
 */
public class MakeSureDialog extends Dialog {
	private TextView tv_header, title;
	private Button btn_left, btn_right;

	public MakeSureDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_make_sure);
		tv_header = (TextView) findViewById(R.id.tv_header);
		title = (TextView) findViewById(R.id.title);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
	}

	public void setHeaderText(String text) {
		tv_header.setText(text);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setHeaderVisiable(int visibility) {
		tv_header.setVisibility(visibility);
	}

	/**
	 * The body text under the question (not the window title).
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleVisiable(int visibility) {
		title.setVisibility(visibility);
	}

	/**
	 * Text of the left button, used when it is the only one (e.g. "知道了").
	 */
	public void setBtn(String text) {
		btn_left.setText(text);
	}

	/**
	 * Hide the right button, and use setBtn for the left button's text, to make a one-button
	 * notice.
	 */
	public void setBtnrightVisiable(int visibility) {
		btn_right.setVisibility(visibility);
	}

	/**
	 * Nothing in this class dismisses the dialog; the listeners must call dismiss() themselves.
	 */
	public void setOnLeftBtnClickListener(View.OnClickListener listener) {
		btn_left.setOnClickListener(listener);
	}

	public void setOnRightBtnClickListener(View.OnClickListener listener) {
		btn_right.setOnClickListener(listener);
	}
}
