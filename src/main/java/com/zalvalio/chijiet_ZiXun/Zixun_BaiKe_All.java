package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.SouSuo_Result_Doctors;
import com.zalvalio.chijiet_Home.SouSuo_Result_Goods;
import com.zalvalio.chijiet_Home.SouSuo_Result_Service;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;

/**
 * 搜索结果: one search box over three tabs, projects, doctors and goods. The tabs read the box
 * through mEtSousuo on every request, so it is set (with the extra "keyword") before they exist.
 */
public class Zixun_BaiKe_All extends BaseActivity {

	/**
	 * Static so the result tabs can read the box; each new screen of this kind replaces it.
	 */
	public static EditText mEtSousuo;
	private ArrayList<BaseFragment> pageViews;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.zixun_baike_all);
		mEtSousuo = (EditText) __.get(R.id.edit);
		// Without the extra, the box starts empty.
		mEtSousuo.setText(getIntent().getStringExtra("keyword"));
		// The cursor goes after the keyword, so typing continues it.
		mEtSousuo.setSelection(mEtSousuo.getText().length());
		CommonUtily.SoftInputMode(this);
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get("搜索").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab that has been shown reloads with the new text; the others read it when
				// they first load.
				for (BaseFragment page : pageViews) {
					page._OnRefresh();
				}
			}
		});

		MyTextFlowIndicator indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicatorAll);
		indic.addTab("项目");
		indic.addTab("医生");
		indic.addTab("商品");
		indic.setTextSize(14);
		indic.setTextColor("#333333", "#FF5000");
		indic.setCursorColor("#FF5000");
		indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);

		// The page order must match the tab order above: projects, doctors, goods.
		pageViews = new ArrayList<BaseFragment>();
		pageViews.add(new SouSuo_Result_Service());
		pageViews.add(new SouSuo_Result_Doctors());
		pageViews.add(new SouSuo_Result_Goods());
		MyViewPager viewPager = (MyViewPager) __.get(R.id.myViewPagerAll);
		viewPager.setAdapter(new MyFragmentPagerAdapter(this, pageViews));
		viewPager.setFlowIndicator(indic);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}
}
