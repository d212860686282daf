package Fast.View.Wheel.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：子类只需给出项数和每项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int TEXT_SIZE = 18; // sp
	private static final int TEXT_PADDING = 8; // dp

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	/**
	 * 第index项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		CharSequence text = (index >= 0 && index < getItemsCount()) ? getItemText(index) : null;
		view.setText(text == null ? "" : text);
		return view;
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		// 滚轮自己测量和绘制项视图；TextView改文字时要读布局参数
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = (int) (TEXT_PADDING * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setTextColor(Color.parseColor("#333333"));
		// 不用setSingleLine：单行横向滚动的TextView不在窗口中时画不出居中的文字
		view.setMaxLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}
}
