package Fast.View.Wheel.Adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public interface WheelViewAdapter {
	/**
	 * 项数
	 */
	int getItemsCount();

	/**
	 * 第index项的视图
	 * 
	 * @param convertView：可重用的视图，可为null
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
