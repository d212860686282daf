/*
 * Caches fragments by position in a SparseArray and switches between them with one transaction per
 * call. Each cached fragment at another position is hidden; the requested one is then shown or, on
 * first use, created through the listener and added to the container.
 */
package Fast.Helper;

import Fast.Activity.BaseFragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

/**
 * 切换显示同一容器中的fragment（如底部tab）
 * 
 * 注意事项：
 * 【1】第一次显示某个位置时才通过Item_MakeFragment创建并加入容器，之后只是显示/隐藏；
 * 【2】BaseActivity不保存状态，activity重建时fragment也重新创建。
 */
public class FragmentHelper {

	public interface OnFragmentListener {
		/** 容器的id */
		int Item_ContentId();

		/** 创建position位置的fragment */
		BaseFragment Item_MakeFragment(int position);
	}

	private FragmentManager mFragmentManager;
	private OnFragmentListener mListener;
	private SparseArray<BaseFragment> mFragments = new SparseArray<BaseFragment>();

	public FragmentHelper(FragmentManager fragmentManager, OnFragmentListener listener) {
		mFragmentManager = fragmentManager;
		mListener = listener;
	}

	/**
	 * 显示position位置的fragment，隐藏其它的
	 */
	public void showFragments(int position) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			if (mFragments.keyAt(i) != position) {
				transaction.hide(mFragments.valueAt(i));
			}
		}

		BaseFragment fragment = mFragments.get(position);
		if (fragment == null) {
			fragment = mListener.Item_MakeFragment(position);
			// A null fragment is not cached, so the next call for that position asks the listener
			// again; the other fragments are still hidden.
			if (fragment != null) {
				mFragments.put(position, fragment);
				transaction.add(mListener.Item_ContentId(), fragment);
			}
		} else {
			transaction.show(fragment);
		}
		// commit() runs asynchronously and throws if the activity has already saved its state.
		transaction.commit();
	}
}
