/*
 * Feeds a list of items to an AdapterView that uses several row layouts, delegating view types,
 * view creation and filling to a V2AdapterListener. Once looping is switched on, a non-empty list
 * reports Integer.MAX_VALUE rows so a view flow can keep moving forward. The listener must be
 * bound before the adapter is attached, since type queries go straight to it.
 */
package Fast.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： 多种布局的适配器（MyBannerView的MyViewFlow使用）
 * 
 * 控件功能：
 * 【1】V2AdapterListener给出项的类型、生成项的视图、设置项的内容；
 * 【2】setMaxValue后getCount极大，视图流一直向后循环。
 * 
 * 注意事项：
 * 【1】setMaxValue后位置可以超出数据个数，getItem按位置取模；Item_View收到的position是原位置；
 * 【2】getTrueCount为实际数据个数；
 * 【3】不是VbaseAdapter（列表控件把VbaseAdapter当作V1Adapter）。
 *******************************************************************/
public class V2Adapter<T> extends BaseAdapter {

	public interface V2AdapterListener<T> {
		View Item_MakeView(int viewType, ViewGroup parent, int position);

		void Item_View(int viewType, ViewHolder view, T src, int position);

		int getItemViewType(int position);

		int getViewTypeCount();
	}

	private List<T> mList = new ArrayList<T>();
	private V2AdapterListener<T> mListener;
	/**
	 * Never reset once set, so clear followed by add keeps the looping count.
	 */
	private boolean isMaxValue = false;

	public V2Adapter(Context context) {
	}

	public void bindListener(V2AdapterListener<T> listener) {
		this.mListener = listener;
	}

	public void add(T item) {
		mList.add(item);
	}

	public void clear() {
		mList.clear();
	}

	/**
	 * Takes a data index with no wrapping, so the value must be below getTrueCount even in looping
	 * mode.
	 */
	public T get(int position) {
		return mList.get(position);
	}

	// 实际数据个数
	public int getTrueCount() {
		return mList.size();
	}

	// 循环：有数据时getCount为最大值
	public void setMaxValue() {
		isMaxValue = true;
	}

	@Override
	public int getCount() {
		// Example: three items in looping mode give Integer.MAX_VALUE; an empty list gives 0 in
		// either mode, so nothing is drawn.
		return (isMaxValue && mList.size() > 0) ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with three items, position 7 maps to item 7 % 3 = 1.
		return mList.isEmpty() ? null : mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The raw position is passed on, so in looping mode the listener must reduce it modulo
		// getTrueCount itself if it indexes data.
		return mListener.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// AdapterView要求至少一种类型
		return Math.max(1, mListener.getViewTypeCount());
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (convertView == null) {
			// Item_MakeView gets the view type, so the views the AdapterView recycles per type are
			// built for that type.
			convertView = mListener.Item_MakeView(viewType, parent, position);
		}
		ViewHolder holder;
		if (convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// The item is found by modulo while the listener still receives the raw position.
		mListener.Item_View(viewType, holder, (T) getItem(position), position);
		return convertView;
	}
}
