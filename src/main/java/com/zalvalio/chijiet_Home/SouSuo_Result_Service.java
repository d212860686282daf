/*
 * Shows a paged, pull-to-refresh list of search results under three drop-down filter windows for
 * district, category and sort, whose choices feed the search request. _OnInit wires the parts in a
 * fixed order: the result list, then the three popup windows, then each window's adapter, and
 * finally the tab click handlers. A district, third-level category or sort tap writes into shared
 * fields (state1, state3 and the category ids) and then asks the result list to refresh.
 * item_search reads those fields plus the keyword into a POST to /SER/item_search. The district
 * and category windows fill themselves from two GET requests, appended after a head row inserted
 * locally; the sort window uses three fixed rows.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BasePopupWindow;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;
import Fast.View.MyListView;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout.Mode;
import Fast.View.MyRefreshLayout.OnRefreshListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ChiJie.Chijie_Service.Get_three_category;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe_All;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the BaseFragment hooks overridden below: _InLayoutId supplies the layout, _OnInit
 * builds the views, and _OnRefresh restarts the search.
 */
public class SouSuo_Result_Service extends BaseFragment{

   
    /**
     * Sent as city_code with every search; a tap on a district row replaces it with that row's
     * code, so this preset holds only until the first district tap.
     */
    private String state1="320200";//行政区域id
    /**
     * state3 is sent as sort_attr; the sort window sets it to 1, 2 or 3, and its start value 1
     * matches the first sort row.
     */
    private int    state2=1,state3=1;
	/**
	 * Overwritten from the external search box at the start of every item_search, so this initial
	 * value is never sent.
	 */
	private String keyword = "";
	private MyListViewV1 v1;
	/**
	 * The three category ids start at 0, the int default, and are sent with every search until the
	 * category window sets them; nothing in this class resets them.
	 */
	private int first_category_id;
	private int item_category_id;
	private int third_category_id;
	/**
	 * Adapter for the result rows; item_search clears or appends to it, and the MyListViewV1 field
	 * displays it.
	 */
	V1Adapter<Item_search.info_StrArray_item_search> data_item_search;
    V1Adapter<Get_city_item.info_StrArray_get_city_item>data_get_city_item;
	/**
	 * The windows belong to this fragment instance.
	 */
	public BasePopupWindow popuWindow1,popuWindow2,popuWindow3;
	/**
	 * Adapters for the category window's three levels; get_three_category2 and get_three_category3
	 * are replaced by a new adapter each time a level-one row is drawn or a level-two row is
	 * tapped, so each refers to the latest one built.
	 */
	V1Adapter<Get_three_category.info_StrArray_get_three_category>get_three_category1;
	V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>get_three_category2;
	V1Adapter<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray>get_three_category3;
    private ListView list_popuWindow1 ;
    private ListView list_popuWindow2_get_three_category1 ;
    /**
     * Nested list inside a level-one row; reassigned whenever a level-one row is drawn.
     */
    MyListView list_popuWindow2_get_three_category2 ;
    private ListView list_popuWindow2_get_three_category3 ;
    /**
     * Selected second- and third-level ids used for highlighting; -1 is their value before any
     * tap.
     */
    public int ejid=-1,jid3=-1;
    @Override
    public int _InLayoutId() {

        return R.layout.home_yachi;
    }

    @Override
    public void _OnResume() {

    }
    @Override
    public void _OnInit(View rootView) {

        __.get(R.id.top1).setVisibility(View.GONE);
        __.setText("文本1", User_Common.getcity(currContext).city_name);
        __.setText("文本2", "全部项目");
        // bindList must run before the window binders because their tap handlers call
        // setDoRefreshing on v1, and initWin must run before them because they read list views out
        // of the popup windows.
        bindList();
        initWin();
        bindwindowData();
        bindwindowData2();
        bindwindowData3();
        // Each tab handler first closes the other two windows and resets their arrows, so at most
        // one filter window is open through these tabs; it then toggles its own window and arrow.
        __.get("地区").setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popuWindow2.close();
                popuWindow3.close();
                __.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
                __.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);

                if(!(popuWindow1.isShowing())){
                    popuWindow1.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);

                    __.setImageResource(R.id.tabImageId11, R.drawable.icon_rise);

                }else{
                    //隐藏窗口
                    popuWindow1.hide();
                    __.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);

                }

            }
        });
        __.get("项目").setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popuWindow1.close();
                popuWindow3.close();
                __.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
                __.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);

                if(!(popuWindow2.isShowing())){
                    popuWindow2.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
                    __.setImageResource(R.id.tabImageId22, R.drawable.icon_rise);

                }else{
                    //隐藏窗口
                    popuWindow2.hide();
                    __.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
                }


            }
        });
        __.get("销量").setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popuWindow1.close();
                popuWindow2.close();
                __.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
                __.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);

                if(!(popuWindow3.isShowing())){
                    popuWindow3.show(__.get(R.id.div_main_line_), Gravity.TOP, 0, 1);
                    __.setImageResource(R.id.tabImageId33, R.drawable.icon_rise);

                }else{
                    //隐藏窗口
                    popuWindow3.hide();
                    __.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
                }

            }
        });

    }

    /**
     * 功能：初始化弹出窗口
     */
    private void initWin() {
		// popuWindow1 and popuWindow3 share the single-list layout holding listView1, while
		// popuWindow2 uses a layout holding listView11 and listView22 for the category levels.
		popuWindow1 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow1.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		popuWindow1.showMask(true);


		popuWindow2 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow2.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
        popuWindow2.showMask(true);
		popuWindow3 = new BasePopupWindow(currContext, R.layout.shopping_goods_popuwindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow3.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
        popuWindow3.showMask(true);

		// These listeners put each tab's arrow back to icon_drop when its window is hidden, which
		// covers the item taps below that call hide().
		popuWindow1.setOnHideListener(new BasePopupWindow.OnHideListener() {
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
			}
		});
        popuWindow2.setOnHideListener(new BasePopupWindow.OnHideListener() {
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId22, R.drawable.icon_drop);
			}

		});
        popuWindow3.setOnHideListener(new BasePopupWindow.OnHideListener() {
			@Override
			public void onFinish() {
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
			}

		});

    }

    /**
     * 功能：popuWindow控件绑定数据
     */
    public void bindwindowData() {
        // District adapter; its rows show a name, and the tapped row's code becomes state1.
        data_get_city_item = new V1Adapter<>(currContext, R.layout.shopping_goods_popuwindow_item);
        data_get_city_item.bindTo(popuWindow1.__.get(R.id.listView1));
        data_get_city_item.bindListener(new V1AdapterListener<Get_city_item.info_StrArray_get_city_item>() {
			@Override
			public void Item_View(ViewHolder view, Get_city_item.info_StrArray_get_city_item src, int i) {
				data_get_city_item.viewBinding.set(view.convertView, src);
                final TextView get_city = (TextView) view.get(R.id.textView1000);
                get_city.setText(src.name);
				// sel is the adapter's selected row index; only that row gets the app colour and a
				// visible check mark, every other row gets the default colour.
				if(data_get_city_item.sel==i){
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					view.get("勾").setVisibility(View.INVISIBLE);
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
				}
			}

			@Override
			public void Item_Click(ViewHolder view, Get_city_item.info_StrArray_get_city_item src, int i) {
				popuWindow1.hide();
				// state1 is set before the refresh is requested so the next item_search sends the
				// new code as city_code.
				state1 = src.code;
                v1.setDoRefreshing();
				__.<TextView> get("文本1").setText(src.name);
				__.setImageResource(R.id.tabImageId11, R.drawable.icon_drop);
				// Storing the tapped index in sel and notifying redraws the rows, moving the check
				// mark to the tapped one.
				data_get_city_item.sel=i;
				data_get_city_item.notifyDataSetChanged();
			}
		});

        list_popuWindow1 = (ListView) popuWindow1.__.get(R.id.listView1);
        data_get_city_item.bindTo(list_popuWindow1);
        // A head row named after the user's current city is inserted at index 0 before the network
        // load, so districts from Get_city_item land at index 1 onward; only its name is set, so
        // its code keeps the class default.
        Get_city_item.info_StrArray_get_city_item citiy = new Get_city_item.info_StrArray_get_city_item();
        citiy.name = User_Common.getcity(currContext).city_name;
        data_get_city_item.add(0, citiy);
        Get_city_item(data_get_city_item, list_popuWindow1);//行政区域

	}
    public void bindwindowData2() {


        // Level-one category adapter for listView11; each of its rows also hosts its own level-two
        // list.
        get_three_category1 = new V1Adapter<>(currContext, R.layout.shopping_goods_popuwindow_item_1ji);
        get_three_category1.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category>() {
			@Override
			public void Item_View(final ViewHolder view, final Get_three_category.info_StrArray_get_three_category src, final int i) {
                get_three_category1.viewBinding.set(view.convertView, src);
                final TextView tv_get_second_category = (TextView) view.get(R.id.textView1000);
                tv_get_second_category.setText(src.name);
                // The check mark is set GONE in both branches, so only the text colour marks the
                // selected level-one row.
                if (get_three_category1.sel == i) {
                    ((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
                    view.get("勾").setVisibility(View.GONE);
                } else {
                    view.get("勾").setVisibility(View.GONE);
                    ((TextView) view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
                }
                // A new level-two adapter is built every time a level-one row is drawn, bound to
                // that row's nested goods_listView_2ji and filled from that row's second_category,
                // so the field points at whichever row was drawn last.
                get_three_category2 = new V1Adapter<>(currContext, R.layout.shopping_goods_popuwindow_item_2ji);
                get_three_category2.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>() {
                    @Override
                    public void Item_Click(ViewHolder holder2, Get_three_category.info_StrArray_get_three_category.second_category_StrArray src2, int position) {
                    }

                    @Override
                    public void Item_View(final ViewHolder holder2, final Get_three_category.info_StrArray_get_three_category.second_category_StrArray src2, final int position) {
                        holder2.setText(R.id.textView2ji, src2.category);
                        // the background is applied to the first-level row
                        if (src2.second_id == ejid) {
                            // Before any level-two tap ejid is still -1; once one is tapped, the
                            // row whose second_id equals ejid gets the highlighted background and
                            // app-coloured text.
                            view.get("状态").setBackgroundColor(getResources().getColor(R.color.defcolor_bg));
                            ((TextView) holder2.get(R.id.textView2ji)).setTextColor(getResources().getColor(R.color.app_color));
                            holder2.get("勾").setVisibility(View.INVISIBLE);
                        } else {
                            view.get("状态").setBackgroundColor(getResources().getColor(com.beltadex.R.color.white));
                            holder2.get("勾").setVisibility(View.INVISIBLE);
                            ((TextView) holder2.get(R.id.textView2ji)).setTextColor(getResources().getColor(R.color.defcolor));
                        }

                        // A level-two tap records first_category_id, item_category_id and ejid but
                        // starts no search; it fills the third level in listView22, and only a
                        // third-level tap refreshes the results.
                        holder2.get("状态").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                item_category_id = src2.second_id;
                                first_category_id = src.first_id;
                                ejid = src2.second_id;
                                // Notifying level one re-runs its Item_View for the rows, which
                                // rebuilds their level-two adapters and reapplies the ejid
                                // highlight.
                                get_three_category1.notifyDataSetChanged();
                                // A fresh third-level adapter per tap replaces the previous
                                // level-two row's items in listView22 rather than adding to them.
                                get_three_category3 = new V1Adapter<>(currContext, R.layout.shopping_goods_popuwindow_item_3ji);
                                get_three_category3.bindListener(new V1AdapterListener<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray>() {
                                    @Override
                                    public void Item_Click(ViewHolder view, Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray src3, int position3) {
                                    }

                                    @Override
                                    public void Item_View(final ViewHolder view, final Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray src3, final int position3) {
                                        view.setText(R.id.textView3ji, src3.name);
                                        if (src3.third_id == jid3) {
                                            ((TextView) view.get(R.id.textView3ji)).setTextColor(getResources().getColor(R.color.app_color));
                                            view.get("勾").setVisibility(View.VISIBLE);
                                        } else {
                                            view.get("勾").setVisibility(View.INVISIBLE);
                                            ((TextView) view.get(R.id.textView3ji)).setTextColor(getResources().getColor(R.color.defcolor));
                                        }
                                        view.get("状态").setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A third-level tap closes the window, stores the id
                                                // for the search and for highlighting, sets the tab
                                                // label and then refreshes.
                                                popuWindow2.hide();
                                                third_category_id = src3.third_id;
                                                jid3 = src3.third_id;
                                                get_three_category3.notifyDataSetChanged();
                                                // Index 0 is the inserted 全部项目 head row, so choosing
                                                // it labels the tab with the level-two name instead
                                                // of a third-level name.
                                                if (position3 == 0) {
                                                    ((TextView) __.get("文本2")).setText(src2.category);
                                                } else {
                                                    ((TextView) __.get("文本2")).setText(src3.name);
                                                }
                                                // Checked after the branch above so it overrides it.
                                                // Example: level-two index 0 with third index 0
                                                // shows src.name; level-two index 2 with third index
                                                // 0 shows src2.category; third index 3 shows
                                                // src3.name.
                                                if (position3 == 0 && position == 0) {
                                                    ((TextView) __.get("文本2")).setText(src.name);
                                                }
                                                // The search this triggers sends the three category
                                                // ids stored by the taps above.
                                                v1.setDoRefreshing();
                                            }
                                        });
                                    }
                                });
                                list_popuWindow2_get_three_category3 = (ListView) popuWindow2.__.get(R.id.listView22);
                                // Head row 全部项目 goes in at index 0 before the parsed third-level
                                // rows are appended after it.
                                Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray th = new Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray();
                                th.name = "全部项目";
                                get_three_category3.add(0, th);
                                get_three_category3.bindTo(list_popuWindow2_get_three_category3);

                                List<Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray> info_StrArray_get_three_category3 = new ArrayList<>();
                                // Third-level rows come from the tapped level-two row's
                                // third_category, parsed into a list and appended behind the head
                                // row.
                                JsonHelper.JSON(info_StrArray_get_three_category3, Get_three_category.info_StrArray_get_three_category.second_category_StrArray.third_category_StrArray.class, src2.third_category);
                                get_three_category3.add(info_StrArray_get_three_category3);
                                get_three_category3.notifyDataSetChanged();
                            }
                        });
                    }
                });

                // The level-two list lives inside the level-one row's own view, which is why
                // highlights there act on that row.
                list_popuWindow2_get_three_category2 = (MyListView) view.get(R.id.goods_listView_2ji);

                get_three_category2.bindTo(list_popuWindow2_get_three_category2);
                Get_three_category.info_StrArray_get_three_category.second_category_StrArray dat = new Get_three_category.info_StrArray_get_three_category.second_category_StrArray();
                dat.category = "全部项目";
                // Same pattern as level three: a 全部项目 head row, then the rows parsed from
                // src.second_category.
                get_three_category2.add(0, dat);
                 List<Get_three_category.info_StrArray_get_three_category.second_category_StrArray> info_StrArray_get_three_category2 = new ArrayList<Get_three_category.info_StrArray_get_three_category.second_category_StrArray>();
                 JsonHelper.JSON(info_StrArray_get_three_category2, Get_three_category.info_StrArray_get_three_category.second_category_StrArray.class, src.second_category);
                 get_three_category2.add(info_StrArray_get_three_category2);
                 Log.i("info_StrArray_get_three_category2----------------", "" + info_StrArray_get_three_category2);
                 get_three_category2.notifyDataSetChanged();



            }
			@Override
			public void Item_Click(ViewHolder view, Get_three_category.info_StrArray_get_three_category src, int i) {

                // A level-one tap updates first_category_id and the selection highlight but starts
                // no search.
                first_category_id = src.first_id;
                get_three_category1.sel = i;
                get_three_category1.notifyDataSetChanged();
                // Hides the tapped row's nested level-two list.
                view.get(R.id.goods_listView_2ji).setVisibility(View.GONE);
			}
		});
        list_popuWindow2_get_three_category1 = (ListView) popuWindow2.__.get(R.id.listView11);
        Get_three_category.info_StrArray_get_three_category cate = new Get_three_category.info_StrArray_get_three_category();
        cate.name = "全部项目";
        // The head row is added before Get_three_category runs, so the loaded categories follow it
        // from index 1.
        get_three_category1.add(0, cate);
        get_three_category1.bindTo(list_popuWindow2_get_three_category1);
        Get_three_category(get_three_category1);
    }
    public void bindwindowData3() {
        // Three fixed sort rows; their titles are matched in Item_Click to pick the sort_attr
        // value.
        List<sort> sorts = new ArrayList<sort>();
        sorts.add(new sort("销量"));
        sorts.add(new sort("价格由低到高"));
        sorts.add(new sort("发布时间最新"));
        final V1Adapter<sort> data_sort = new V1Adapter<>(currContext, R.layout.shopping_goods_popuwindow_item);
        data_sort.add(sorts);
        data_sort.bindTo(popuWindow3.__.get(R.id.listView1));
        data_sort.bindListener(new V1AdapterListener<sort>() {
			@Override
			public void Item_View(ViewHolder view, sort src, int i) {
				data_sort.viewBinding.set(view.convertView, src);
				if(data_sort.sel==i){
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.app_color));
					view.get("勾").setVisibility(View.VISIBLE);
				}else{
					((TextView)view.get(R.id.textView1000)).setTextColor(getResources().getColor(R.color.defcolor));
					view.get("勾").setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void Item_Click(ViewHolder view, sort src, int i) {
				popuWindow3.hide();
                // Maps the tapped title to state3: 销量 gives 1, 价格由低到高 gives 2, 发布时间最新 gives 3; any
                // other title leaves state3 unchanged.
                if ("销量".equals(src.title)) {
                    state3 = 1;
                }else if("价格由低到高".equals(src.title)){
                    state3 = 2;
                }else if("发布时间最新".equals(src.title)){
                    state3 = 3;
                }
                v1.setDoRefreshing();
				// Shows the chosen sort title on the sort tab.
				__.<TextView> get("文本3").setText(src.title);
				__.setImageResource(R.id.tabImageId33, R.drawable.icon_drop);
				data_sort.sel=i;
				data_sort.notifyDataSetChanged();
			}
		});

		
	}
	
	
    // And To Bind Data
    private void bindList() {
        // Result rows use the chijie_mine_item layout; a tap opens the project detail screen.
        data_item_search = new V1Adapter<>(currContext, R.layout.chijie_mine_item);
        data_item_search.bindListener(new V1AdapterListener<Item_search.info_StrArray_item_search>() {
            @Override
            public void Item_View(ViewHolder view, Item_search.info_StrArray_item_search src, int i) {
                // Image address is the base URL, a slash and the row's pic path.
                data_item_search.imageHelper.displayImage((ImageView) view.get(R.id.imageID1111), CommonUtily.url + "/" + src.pic);
                // Example: category X and name Y show as 【X】Y.
                view.setText(R.id.tv_baike_item, "【" + src.category + "】" + src.name);
                view.setText(R.id.tv_baike_fullname, src.full_name);
                view.setText(R.id.tv_baike_hospital, src.hospital_name);
                // The float prices are appended to an empty string, so 99 shows as 99.0.
                view.setText(R.id.tv_baike_app_value, src.app_value + "");
                view.setText(R.id.tv_baike_market_value, src.market_value + "");
            }

            @Override
            public void Item_Click(ViewHolder holder, Item_search.info_StrArray_item_search src, int i) {

                Intent it = new Intent(currContext, Mine_Project_Xiangqing.class);
                Bundle bl = new Bundle();
                // The detail screen receives the row's id under the key project_id.
                bl.putInt("project_id", src.id);
                it.putExtras(bl);
                startActivity(it);
            }
        });
        v1 = (MyListViewV1) __.get(R.id.myListViewServiceV1);
        v1.setDoRefreshing();
        // Both pull-to-refresh and load-more at the bottom are enabled; both callbacks below run
        // item_search, which uses isRefresh to decide whether to clear first.
        v1.setDoMode(Mode.Both);
        v1.setDoLoadMoreWhenBottom(true);
        v1.setAdapter(data_item_search);
        v1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                item_search(data_item_search, v1);
            }

            @Override
            public void onLoadMore() {
                item_search(data_item_search, v1);
            }
        });
        v1.setDoRefreshing();
    }

    /**
     * The parameters shadow the fields of the same names; the listener above passes those fields.
     */
    private void item_search(final V1Adapter<Item_search.info_StrArray_item_search> data_item_search, final MyListViewV1 v1) {
        UtilHelper.showProgrssDialog("正在获取");
        // Reads the static search box of Zixun_BaiKe_All on every call, so that field must be set
        // before a search runs, or getText throws a NullPointerException.
        keyword = Zixun_BaiKe_All.mEtSousuo.getText().toString();
        HttpParams params = new HttpParams();
        params.put("keyword", keyword);
        // Paging values come from the list itself, so a load-more request asks for the list's next
        // page index.
        params.put("pageSize", v1.getPageSize());
        params.put("pageIndex", v1.getPageIndex());
        params.put("city_code", state1);
        params.put("sort_attr", state3);
        params.put("first_category_id", first_category_id);
        params.put("item_category_id", item_category_id);
        params.put("third_category_id", third_category_id);

        // The filter fields are read when this request is built, so a tap must store its value
        // before it asks for a refresh.
        new Connect(currContext).post(CommonUtily.url + "/SER/item_search", params, new HttpListener() {
            @Override
            public void success(String response) {
                Item_search item_search = new Item_search();
                // The reply is parsed in two steps: first the envelope, then its info string into
                // the row list.
                JsonHelper.JSON(item_search, response);
                // Only a refresh clears the rows, so a load-more reply is appended after the
                // existing ones.
                if (v1.isRefresh())
                    data_item_search.clear();

                List<Item_search.info_StrArray_item_search> info_StrArray_chijie1 = new ArrayList<>();
                JsonHelper.JSON(info_StrArray_chijie1, Item_search.info_StrArray_item_search.class, item_search.info);
                // A full page means more may follow: with a page size of 10, 10 rows allow another
                // load, 7 rows stop it.
                v1.nextPage(info_StrArray_chijie1.size() >= v1.getPageSize());

                // An empty result on refresh leaves the list that clear() emptied and notified.
                if (info_StrArray_chijie1.size() > 0) {
                    data_item_search.add(info_StrArray_chijie1);
                    data_item_search.notifyDataSetChanged();
                }
            }

            @Override
            public void progress(int current, int total) {

            }

            @Override
            public void finish() {
                // Ends the progress dialog opened at the start and the list's refreshing state.
                UtilHelper.hideProgressDialog();
                v1.setDone();
            }

            @Override
            public void fail(int code, String error) {
            }
        });
    }
    private void Get_three_category(final V1Adapter<Get_three_category.info_StrArray_get_three_category> get_three_category1) {

        // Loads the category tree; with empty fail and finish callbacks, a failed load leaves only
        // the 全部项目 head row in level one.
        new Connect(currContext).get(CommonUtily.url + "/SER/get_three_category", new HttpListener() {

            @Override
            public void success(String response) {
                Get_three_category get_three_category = new Get_three_category();
                JsonHelper.JSON(get_three_category, response);
                List<Get_three_category.info_StrArray_get_three_category> info_StrArray_get_three_category1 = new ArrayList<Get_three_category.info_StrArray_get_three_category>();
                JsonHelper.JSON(info_StrArray_get_three_category1, Get_three_category.info_StrArray_get_three_category.class, get_three_category.info);
                // Appended behind the head row inserted in bindwindowData2.
                get_three_category1.add(info_StrArray_get_three_category1);
                get_three_category1.notifyDataSetChanged();
            }

            @Override
            public void progress(int current, int total) {

            }

            @Override
            public void finish() {

            }

            @Override
            public void fail(int code, String error) {

            }
        });
    }

    private void Get_city_item(final V1Adapter<Get_city_item.info_StrArray_get_city_item> data_get_city_item2, ListView list_popuWindow1) {
        // Districts are requested for the city code of the stored city, the same city whose name
        // fills the head row.
        new Connect(currContext).get(CommonUtily.url + "/SER/get_area_id?city_code=" + User_Common.getcity(currContext).city_code, new HttpListener() {
            @Override
            public void success(String response) {
                Get_city_item get_city_item = new Get_city_item();
                JsonHelper.JSON(get_city_item, response);
                List<Get_city_item.info_StrArray_get_city_item> city_items = new ArrayList<>();
                JsonHelper.JSON(city_items, Get_city_item.info_StrArray_get_city_item.class, get_city_item.info);
                // Appended after the head row, so the district rows take indices 1 onward,
                // matching sel in the district adapter.
                data_get_city_item2.add(city_items);
                data_get_city_item2.notifyDataSetChanged();
            }

            @Override
            public void progress(int currentSize, int totalSize) {

            }

            @Override
            public void fail(int ErrCode, String ErrMsg) {

            }

            @Override
            public void finish() {

            }
        });
    }
    /**
     * Image id, title and child titles built from a comma-separated string; sel starts at -1.
     */
    public class catalog{
		public int img=-1;
		public int sel=-1;
		public String title="";
		public List<String>childs=new ArrayList<String>();
		
		public catalog(int _img,String _title,String arrChilds){
			img=_img;
			title=_title;
			// A null or empty string leaves childs empty.
			if(arrChilds==null||"".equals(arrChilds))return;
			// String.split keeps inner empty parts and drops trailing ones: a,,b gives three
			// children, a,b, gives two.
			for(String s:arrChilds.split(",")){
				childs.add(s);
			}
		}
	}
	/**
	 * Sort row; its title is both the shown text and the key Item_Click matches.
	 */
	public class sort {
		public int sel = -1;
		public String title = "";

		public sort(String _title) {
			title = _title;
		}
	}

    @Override
    public void _OnRefresh() {
        // Null guard because the field is assigned only in bindList during _OnInit, so a refresh
        // arriving earlier does nothing.
        if (v1 != null) {
            v1.setDoRefreshing();
        }
    }

    public static class Info {

    }

    /**
     * Reply of the district request; info holds the row list as JSON and is parsed again into
     * info_StrArray_get_city_item rows.
     */
    public static class Get_city_item {// 行政区域——返回

        public int total = 0;
        public String info = "";

        public static class info_StrArray_get_city_item {
            public String code = "";
            public String name = "";
        }

    }

    /**
     * Reply of the search request; info holds the row list as JSON, parsed again in item_search.
     */
    public static class Item_search {// 搜索项目列表
        public int total = 0;
        public String info = "";

        /**
         * One result row; id is passed as project_id, and name, category, pic, prices, full_name
         * and hospital_name fill the row view.
         */
        public static class info_StrArray_item_search {
            public int row_number = 0;

            public int id = 0;
            public String name = "";
            public String category = "";
            public String pic = "";
            public float market_value = 0;
            public float app_value = 0;
            public String full_name = "";
            public String hospital_name = "";
            public String release_time = "";
            public int sale_no = 0;
        }

    }
}
