/*
 * Shows a list of placeholder rows under three filter tabs (地区, 项目 and 销量), each of which drops
 * down its own popup of choices. `_OnInit` builds things in a fixed order. First comes the row
 * list, so `listView` exists before any popup item handler calls `setDoRefreshing`. Next come the
 * popups, because the bind methods fill lists inside them. Last come the tab click handlers. The
 * tabs share one rule: opening one popup closes the other two and resets their arrow icons, so at
 * most one is open at a time. Picking an item hides its popup, writes the choice into the tab's
 * label, stores the selected position on that popup's adapter and starts a list refresh.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;

import java.util.ArrayList;
import java.util.List;

public class Home_YaChi extends BaseActivity
{

	/**
	 * Dropdowns for the 地区, 项目 and 销量 tabs. The tab handlers and the item handlers both show and
	 * hide them.
	 */
	private BasePopupWindow popuWindow1;
	private BasePopupWindow popuWindow2;
	private BasePopupWindow popuWindow3;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.home_yachi);
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		__.get(R.id.Sousuo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(currContext, SouSuo.class));
			}
		});
		
		// Must run before the popup binds: their item clicks call `listView.setDoRefreshing()`,
		// and `listView` is only assigned inside `bindList`.
		bindList();
		
		// The popups must exist before the three bind methods, which look up list views inside
		// them, and before the tab handlers below use them.
		initWin();
		bindwindowData();
		bindwindowData2();
		bindwindowData3();

		// Toggles popup 1 and closes the other two first. For example, tapping 地区 while 项目 is open
		// closes popup 2, resets tabImageId22 to `icon_drop`, then shows popup 1 and flips
		// tabImageId11 to `icon_rise`. A second tap on 地区 hides popup 1 and puts its arrow back to
		// `icon_drop`.
		__.get("地区").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popuWindow2.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				if (!popuWindow1.isShowing())
				{
					popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);
				}
				else
				{
					popuWindow1.hide();
					__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				}
			}
		});
		// Same toggle as 地区, but for popup 2 and tabImageId22.
		__.get("项目").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popuWindow1.close();
				popuWindow3.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);

				if (!popuWindow2.isShowing())
				{
					popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);
				}
				else
				{
					popuWindow2.hide();
					__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
				}
			}
		});
		// Same toggle as 地区, but for popup 3 and tabImageId33.
		__.get("销量").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popuWindow1.close();
				popuWindow2.close();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);

				if (!popuWindow3.isShowing())
				{
					popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);
				}
				else
				{
					popuWindow3.hide();
					__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				}
			}
		});

	}

	/**
	 * Popups 1 and 3 inflate the same layout, which holds a single `listView1`. Popup 2 uses a
	 * second layout with two lists, `listView11` and `listView22`. All three fill the parent,
	 * slide in from the top and show a mask behind them.
	 */
	private void initWin()
	{
		this.popuWindow1 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		this.popuWindow1.showMask(true);

		this.popuWindow2 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		this.popuWindow2.showMask(true);

		this.popuWindow3 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		this.popuWindow3.showMask(true);
	}

	/**
	 * Fills popup 1 with two area choices. An item's text color and "勾" mark follow whether its
	 * position equals `data.sel`.
	 */
	public void bindwindowData()
	{
		List<sort> sorts = new ArrayList<sort>();
		sorts.add(new sort("无锡"));
		sorts.add(new sort("苏州"));

		final V1Adapter<sort> data = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data.add(sorts);
		data.bindTo(popuWindow1.__.get(R.id.listView1));
		data.bindListener(new V1Adapter.V1AdapterListener<sort>()
		{

			@Override
			public void Item_View(ViewHolder view, sort src, int position)
			{
				data.viewBinding.set(view.convertView, src);
				// Only the row whose position matches `sel` gets the app color and a visible "勾".
				// Every other row is reset to `defcolor` and an invisible "勾", which matters
				// because row views are reused.
				if (data.sel == position){
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
					}
				else
				{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}

			@Override
			public void Item_Click(ViewHolder view, sort src, int position)
			{
				popuWindow1.hide();
				listView.setDoRefreshing();
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				((TextView) __.get("文本1")).setText(src.title);
				// `sel` is set before `notifyDataSetChanged`, so the redraw moves the highlight to
				// the tapped row.
				data.sel = position;
				data.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A parent entry for the two-level popup. The constructor splits `arrChilds` on commas into
	 * `childs`: "1千米,3千米,5千米,10千米,全城" gives five children. A null or empty string leaves `childs`
	 * empty.
	 */
	public class catalog
	{
		public int img = -1;
		public int sel = -1;
		public String title = "";
		public List<String> childs = new ArrayList<String>();

		public catalog(int img, String title, String arrChilds)
		{
			this.img = img;
			this.title = title;
			if (arrChilds != null && !"".equals(arrChilds))
				for (String item : arrChilds.split(","))
					this.childs.add(item);
		}
	}

	/**
	 * Fills the left list of popup 2 with parent entries. Tapping a parent fills the right list
	 * with that parent's children, and only tapping a child closes the popup and updates the tab.
	 */
	public void bindwindowData2()
	{
		List<catalog> actions = new ArrayList<catalog>();
		actions.add(new catalog(-1, "附近","1千米,3千米,5千米,10千米,全城"));
		actions.add(new catalog(-1, "推荐商圈","旺庄,中山路,宝龙城广场,南禅寺/阳春巷,..."));
		actions.add(new catalog(-1, "江阴市","全部,江阴万达广场,新一城/城东,..."));
		actions.add(new catalog(-1, "锡山区",""));
		actions.add(new catalog(-1, "新区","全部,旺庄,宝龙城广场,新区哥伦布广场,梅村,硕放,新地假日广场,长江北路沿线,坊前,新之城广场"));
		actions.add(new catalog(-1, "北塘区",""));
		actions.add(new catalog(-1, "滨湖区",""));
		actions.add(new catalog(-1, "惠山区",""));
		actions.add(new catalog(-1, "南长区",""));
		actions.add(new catalog(-1, "崇安区",""));
		actions.add(new catalog(-1, "宜兴市",""));
		actions.add(new catalog(-1, "宜兴市",""));

		final V1Adapter<catalog> data2 = new V1Adapter<catalog>(currContext, R.layout.shopping_goods_popuwindow_item);
		data2.add(actions);
		data2.bindTo(popuWindow2.__.get(R.id.listView11));
		data2.bindListener(new V1Adapter.V1AdapterListener<catalog>()
		{

			@Override
			public void Item_View(ViewHolder view, catalog src, int position)
			{
				data2.viewBinding.set(view.convertView, src);
				if (data2.sel == position){
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
					}
				else
				{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}

			@Override
			public void Item_Click(ViewHolder view, final catalog src, final int position)
			{
				// A new child adapter is built and bound on every parent tap, so the right list
				// always shows the children of the parent tapped last. A parent with no children,
				// such as "锡山区", leaves it empty.
				final V1Adapter<String> child = new V1Adapter<String>(currContext, R.layout.shopping_goods_popuwindow_item);
				child.add(src.childs);
				child.bindTo(popuWindow2.__.get(R.id.listView22));
				child.bindListener(new V1Adapter.V1AdapterListener<String>()
				{
					@Override
					public void Item_View(ViewHolder view, String src, int position)
					{
						view.setText("title", src);
						if (child.sel == position){
							((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
							view.get("勾").setVisibility(View.VISIBLE);
							}
						else
						{
							view.get("勾").setVisibility(View.INVISIBLE);
							((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
						}
					}

					@Override
					public void Item_Click(ViewHolder view, String src, int position)
					{
						// Only a child tap closes popup 2. It sets the 文本2 label to the child text
						// and triggers the list refresh.
						popuWindow2.hide();
						listView.setDoRefreshing();
						__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
						((TextView) __.get("文本2")).setText(src);
						child.sel = position;
						child.notifyDataSetChanged();
					}
				});
				// Highlights the tapped parent in the left list while the popup stays open.
				data2.sel = position;
				data2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fills popup 3 with three sort choices. Selection and highlighting work the same way as in
	 * popup 1.
	 */
	public void bindwindowData3()
	{
		List<sort> sorts = new ArrayList<sort>();
		sorts.add(new sort("销量"));
		sorts.add(new sort("价格由低到高"));
		sorts.add(new sort("发布时间最新"));

		final V1Adapter<sort> data3 = new V1Adapter<sort>(currContext, R.layout.shopping_goods_popuwindow_item);
		data3.add(sorts);
		data3.bindTo(popuWindow3.__.get(R.id.listView1));
		data3.bindListener(new V1Adapter.V1AdapterListener<sort>()
		{

			@Override
			public void Item_View(ViewHolder view, sort src, int position)
			{
				data3.viewBinding.set(view.convertView, src);
				if (data3.sel == position) {
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
					}
				else
				{
					((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void Item_Click(ViewHolder view, sort src, int position)
			{
				popuWindow3.hide();
				listView.setDoRefreshing();
				((TextView) __.get("文本3")).setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data3.sel = position;
				data3.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A single-title popup entry. Its title is bound into the row and copied into the tab label
	 * when the entry is picked.
	 */
	public class sort
	{
		public int sel = -1;
		public String title = "";

		public sort(String title)
		{
			this.title = title;
		}
	}

	/**
	 * Assigned in `bindList`. Each popup's item click handler uses it to start a refresh after a
	 * filter choice.
	 */
	private MyListViewV1 listView;

	public static class Info
	{

	}

	/**
	 * Sets up the main list with nine empty `Info` rows on `home_yachi_item`. Tapping any row
	 * opens `Mine_Project_Xiangqing` without extras. The list allows both pull-to-refresh and
	 * load-more, and load-more is enabled at the bottom.
	 */
	private void bindList()
	{
		V1Adapter<Info> data = new V1Adapter<Info>(currContext, R.layout.home_yachi_item);
		data.bindListener(new V1Adapter.V1AdapterListener<Info>()
		{
			@Override
			public void Item_View(ViewHolder holder, Info src, int position)
			{
			}

			@Override
			public void Item_Click(ViewHolder holder, Info src, int position)
			{
				startActivity(new Intent(currContext, Mine_Project_Xiangqing.class));
			}
		});
		listView = (MyListViewV1) __.get(R.id.myListViewServiceV1);
		listView.setDoLoadMoreWhenBottom(true);
		listView.setDoMode(MyRefreshLayout.Mode.Both);
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		data.add(new Info());
		listView.setAdapter(data);
		listView.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{

			}

			@Override
			public void onLoadMore()
			{

			}
		});
		listView.setDoRefreshing();
	}

	@Override
	protected void _OnResume()
	{

	}

}
