/*
 * Feeds a list of BaseFragment pages to a ViewPager on top of FragmentPagerAdapter. The activity
 * constructor uses the activity's support FragmentManager. The fragment constructor uses the
 * manager the host fragment was added to, so the pages join that same manager.
 */
package Fast.Adapter;

import Fast.Activity.BaseFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/*******************************************************************
 * 内容： ViewPager的Fragment适配器：第i页为列表中的第i个BaseFragment
 * 
 * 注意事项：
 * 【1】在Fragment中使用时页面加入activity的FragmentManager（support-v4 r7没有getChildFragmentManager），
 *     页面视图在ViewPager中，随宿主Fragment的视图显示、隐藏；
 * 【2】页面的tag按ViewPager的id生成，同一个activity中的多个ViewPager的id不能相同。
 *******************************************************************/
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> mFragments;

	public MyFragmentPagerAdapter(FragmentActivity activity, List<BaseFragment> fragments) {
		super(activity.getSupportFragmentManager());
		this.mFragments = fragments;
	}

	public MyFragmentPagerAdapter(Fragment fragment, List<BaseFragment> fragments) {
		super(fragment.getFragmentManager());
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for this only when its manager holds no fragment tagged for
		// the page; otherwise it reattaches the fragment it already has.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
