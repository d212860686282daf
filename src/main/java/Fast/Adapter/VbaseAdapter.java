/*
 * Keeps the data list shared by list adapters, with range-checked get and remove, and uses each
 * position as its id. Only clear notifies the list; after add or remove the caller must call
 * notifyDataSetChanged.
 */
package Fast.Adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： 列表适配器的基础类：保存数据集
 * 
 * 注意事项：
 * 【1】MyListViewV1、MyGridViewV1、MyWaterfall只给V1Adapter绑定点击事件；
 * 【2】getItemId返回数据下标。
 *******************************************************************/
public abstract class VbaseAdapter<T> extends BaseAdapter {

	/**
	 * getList returns this same list object, so callers and subclasses edit the adapter's data
	 * directly.
	 */
	protected List<T> mList = new ArrayList<T>();

	// 增加一项
	public void add(T item) {
		mList.add(item);
	}

	// 在index位置插入一项
	public void add(int index, T item) {
		mList.add(index, item);
	}

	// 增加多项
	public void add(List<? extends T> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	// 清空，并通知列表（刷新后为空页时列表不再显示旧行）
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	// 移除position位置的项
	public void remove(int position) {
		// An out-of-range position is ignored instead of throwing.
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
		}
	}

	// 获取一项，越界时返回null
	public T get(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	// 获取数据集
	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Goes through get, so an out-of-range position yields null instead of an exception.
		return get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
