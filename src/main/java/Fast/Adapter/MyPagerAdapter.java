/*
 * For each page the ViewPager requests, the listener builds a view from the item and fills it
 * through a new ViewHolder. The view is then added to the container and returned as the page key,
 * and destroyItem removes it again. Because the key is the view itself, isViewFromObject is an
 * identity check. The listener must be set before the first page is instantiated.
 */
package Fast.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： ViewPager的视图适配器
 * 
 * 控件功能：
 * 【1】MyPagerAdapterListener.Item_MakeView生成页面视图，Item_View设置页面内容；
 * 【2】notifyDataSetChanged后全部页面重新生成。
 *******************************************************************/
public class MyPagerAdapter<T> extends PagerAdapter {

	public interface MyPagerAdapterListener<T> {
		View Item_MakeView(T src, int position);

		void Item_View(ViewHolder view, T src, int position);
	}

	/**
	 * add and clear change this list at once; notifyDataSetChanged must follow so the pager
	 * rereads getCount and rebuilds its pages.
	 */
	private List<T> mList = new ArrayList<T>();
	private MyPagerAdapterListener<T> mListener;

	public void setPagerAdapterListener(MyPagerAdapterListener<T> listener) {
		this.mListener = listener;
	}

	public void add(T item) {
		mList.add(item);
	}

	public void add(int index, T item) {
		mList.add(index, item);
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T src = mList.get(position);
		View view = mListener.Item_MakeView(src, position);
		mListener.Item_View(new ViewHolder(view), src, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后不保留旧页面，ViewPager重新生成全部页面
		return POSITION_NONE;
	}
}
