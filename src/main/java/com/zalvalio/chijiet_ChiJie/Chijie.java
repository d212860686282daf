/*
 * Builds a home-style screen with a header that shows the cart count and opens search and city
 * choice, a banner carousel, tabbed category pages, a grid of items that expands and collapses,
 * and seven fixed activity image slots. Three GET requests to /SER/get_teethInfo each read the
 * same nested JSON: the outer root object, then its info text parsed into info_StrModel, then one
 * of that model's string fields parsed into a list of element objects. _OnInit fixes the call
 * order: initdic creates indic and pageViews before get_case_category's callback fills them, and
 * Projict_Data creates the data adapter that the expand/collapse handler later refills. The fields
 * list, state and first are shared between the grid response, the toggle handler and _OnRefresh.
 */
package com.zalvalio.chijiet_ChiJie;

import Fast.Activity.BaseFragment;
import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyBannerView;
import Fast.View.MyGridView;
import Fast.View.MyScrollableLayout;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.Home_Project;
import com.zalvalio.chijiet_Home.Shopping_Cart;
import com.zalvalio.chijiet_Home.SouSuo;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.util.ArrayList;
import java.util.List;

public class Chijie extends BaseFragment {
    /**
     * 记录传递过来的值
     */
    private List<String> string_list = new ArrayList<String>();
    /**
     * Kept parallel to string_list and int_list: index i in all three lists describes the same
     * activity, and padding adds an entry to each list together so the seven slot indices stay
     * aligned.
     */
    private List<String> name_list = new ArrayList<String>();
    /**
     * Activity ids in response order, with 0 for each padded slot.
     */
    private List<Integer> int_list = new ArrayList<Integer>();
    /**
     * 请求数据
     */
    private MyGridView myGridView;
    /**
     * Adapter behind the grid; it holds either the first ten items of list or all of them,
     * depending on state.
     */
    private V1Adapter<root.info_StrModel.item_list_StrArray> data;
    /**
     * Full item list from the latest grid response; it stays null until that response arrives,
     * which is why the toggle handler returns early on null.
     */
    private List<root.info_StrModel.item_list_StrArray> list;
    /**
     * 轮播图
     */
    private MyBannerView bannerview;
    /*
     * 状态在展开和收起状态
     */
    private int state = 0;
    /**
     * True while the grid shows the collapsed view; _OnRefresh reads it and only clicks the toggle
     * when the grid is expanded.
     */
    private boolean first = true;

    /**
     * Outer response envelope; info holds JSON text that is parsed a second time into
     * info_StrModel.
     */
    public static class root {
        public int state = 0;
        public String info = "";

        /**
         * Each string field holds JSON array text, which is parsed a third time with one of the
         * element classes below.
         */
        public static class info_StrModel {
            public String advert_list = "";
            public String item_list = "";
            public String activityList = "";

            /**
             * Grid element: item_id, first_category and item_category are passed to Chijie_Service
             * on click, and item_pic is appended to the base url after a slash.
             */
            public static class item_list_StrArray {
                public int item_id = 0;
                public int first_category = 0;
                public String item_category = "";
                public String item_pic = "";
                public int is_recommend = 0;
            }

            /**
             * Activity element; Pic_Data reads only id, name and cover.
             */
            public static class activityList_StrArray {
                public int id = 0;
                public String name = "";
                public String picname = "";
                public String begin_time = "";
                public String end_time = "";
                public String cover = "";

                public static class pic_StrArray {
                    public String url = "";
                    public String pic = "";
                }
            }

            /**
             * Banner element; pic is appended to CommonUtily.url with no slash added, unlike the
             * grid and activity image paths.
             */
            public static class advert_list_StrArray {
                public int id = 0;
                public String pic = "";
            }
        }
    }

    /**
     * Cart-count response; only total is shown, and it stays 0 unless the JSON sets it.
     */
    public static class Modle {
        public int total = 0;
        public int state = 0;
        public String info = "";
    }

    @Override
    public int _InLayoutId() {
        return R.layout.chijie_chijie;
    }

    /**
     * Calls run in a fixed order: initdic must come before get_case_category, and Projict_Data
     * assigns data before any expand/collapse click can refill it.
     */
    @Override
    public void _OnInit(View v) {
        initdic();
        get_case_category();
        Card_total();
        //购物车
        __.get(R.id.Right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty stored user_name (as judged by CommonUtily.isNull) counts as
                // logged out, so a dialog is shown instead of the cart; its right button opens
                // LoginActivity and its left button only closes it.
                if (CommonUtily.isNull(User_Common.getVerify(currContext).user_name)) {
                    final MakeSureDialog dialog = new MakeSureDialog(currContext);
                    dialog.show();
                    dialog.setTitleVisiable(View.GONE);
                    dialog.setHeaderText("您还未登陆，请先登录");
                    dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnRightBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startActivity(new Intent(currContext, LoginActivity.class));
                        }
                    });
                } else {
                    startActivity(new Intent(currContext, Shopping_Cart.class));
                }
            }
        });
        // 搜索
        __.get(R.id.Sousuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currContext, SouSuo.class);
                intent.putExtra("sousuo", 1);
                startActivity(intent);
            }
        });
        //城市选择
        __.get(R.id.Left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currContext, City_LocationActivity.class);
                startActivity(intent);
            }
        });
        // The toggle handler is installed before any grid data arrives; the null check on list
        // covers clicks that come before the response.
        init();
        banner();
        Projict_Data();
        Pic_Data();
    }

    /**
     * 展开收起
     */
    private void init() {
        // Each click flips state. Expanded refills the adapter with every item; collapsed refills
        // it with at most the first ten. For example, with 14 items the grid shows 14, then 10
        // again; with 6 items it shows 6 either way. The adapter is cleared first so items are not
        // added twice.
        __.get("上下拉伸").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null) {
                    return;
                }
                // state 0 means collapsed and 1 means expanded; this toggles between the two.
                state = state == 0 ? 1 : 0;
                if (state == 1) {
                    first = false;
                    __.setText(R.id.textView_sx, "收起全部");
                    __.setImageResource(R.id.imageView_sx, R.drawable.shangjt);
                    data.clear();
                    for (int i = 0; i < list.size(); i++) {
                        data.add(list.get(i));
                    }
                } else {
                    first = true;
                    __.setText(R.id.textView_sx, "展开更多");
                    __.setImageResource(R.id.imageView_sx, R.drawable.xiajt);
                    data.clear();
                    // Bounded by both 10 and the list size, so a list shorter than ten does not
                    // run past its end.
                    for (int i = 0; i < 10 && i < list.size(); i++) {
                        data.add(list.get(i));
                    }
                }
            }
        });
    }

    /***
     * 轮播图
     */
    public void banner() {

        // Sets the banner's image size, crop mode and indicator dots before getAdv loads any
        // images.
        bannerview = (MyBannerView) __.get(R.id.banner3);
        bannerview.imageHelper.setImageSize(800, 600);
        bannerview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerview.setCircleActiveColor("#E3C153"); // 圆圈背景激活色
        bannerview.setCircleInActiveColor("#f3f3f3"); // 圆圈背景未激活色
        bannerview.setCircleSeparationDp(15); // 圆圈间距
        bannerview.setCircleSizeDp(3); // 圆圈半径

        bannerview.setBannerListener(new MyBannerView.MyBannerListener() {
            @Override
            public void Item_Click(View v, int position) {
            }

            @Override
            public void Item_Switch(View v, int position) {

            }

        });
        // The banner listener is set before images are requested; both callbacks are empty, so
        // taps and page switches have no effect.
        getAdv();
    }

    /**
     * Fetches the shared info response, turns every advert pic into a full url and adds it to the
     * banner, then refreshes the banner once all urls are added.
     */
    public void getAdv() {
        UtilHelper.showProgrssDialog("");
        new Connect(currContext).get(CommonUtily.url + "/SER/get_teethInfo", new Connect.HttpListener() {

            @Override
            public void success(String json) {
                root rootData = new root();
                // JsonHelper.JSON fills the fields of the given object from the JSON text; the
                // list overload used below also takes the element class.
                JsonHelper.JSON(rootData, json);

                root.info_StrModel info = new root.info_StrModel();
                JsonHelper.JSON(info, rootData.info);

                List<root.info_StrModel.advert_list_StrArray> list = new ArrayList<>();
                JsonHelper.JSON(list, root.info_StrModel.advert_list_StrArray.class, info.advert_list);
                for (int i = 0; i < list.size(); i++) {
                    bannerview.addImageUrl(CommonUtily.url + list.get(i).pic);
                }
                // Refreshes the banner once, after the whole loop, rather than once per image.
                bannerview.notifyDataSetChanged();
            }

            @Override
            public void progress(int progress, int sum) {
            }

            @Override
            public void fail(int state, String info) {
            }

            @Override
            public void finish() {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext)) {
                    showToast("请检查网络是否连接!");
                }
            }
        });
    }

    /**
     * 请求购物车的数据总量
     */
    public void Card_total() {
        // Posts the stored user name and password and writes the returned total into the cart
        // badge; it runs from _OnInit, _OnResume and _OnRefresh so the badge follows cart changes
        // made on other screens.
        HttpParams params = new HttpParams();
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password", User_Common.getVerify(currContext).password);
        new Connect(currContext).post(CommonUtily.url + "/SER/get_shopping_cart2", params, new Connect.HttpListener() {

            @Override
            public void success(String json) {
                Modle modle = new Modle();
                JsonHelper.JSON(modle, json);
                // The int total is turned into text by appending an empty string.
                __.setText(R.id.card, modle.total + "");
            }

            @Override
            public void progress(int progress, int sum) {

            }

            @Override
            public void fail(int state, String info) {

            }

            @Override
            public void finish() {

            }
        });
    }

    // 导航
    MyTextFlowIndicator indic;
    /**
     * Outer scrolling container; it must be told which page fragment is current so its scrolling
     * goes to that page's content.
     */
    MyScrollableLayout layout;
    /**
     * Page fragments in tab order: index 0 is the fixed first tab built with id 0, and each later
     * index matches the category tab added with it.
     */
    ArrayList<BaseFragment> pageViews;

    // 导航
    private void initdic() {
        // Only configures the indicator and creates an empty page list; tabs and pages are added
        // later by get_case_category's callback.
        layout = (MyScrollableLayout) __
                .get(R.id.scrollableLayout3);
        pageViews = new ArrayList<BaseFragment>();
        indic = (MyTextFlowIndicator) __.get(R.id.myTextFlowIndicator3);
        indic.setScrollWitdhDP(80);
        indic.setCursorWidthDP(80);
        indic.setCursorColor("#FF5000");
        indic.setTextColor("#333333", "#FF5000");
        indic.setTextSize(14);
        indic.setCursorDirection(MyTextFlowIndicator.CursorDirection.NavBottom);
    }

    /**
     * Category response; info holds JSON array text parsed into info_StrArray items.
     */
    public static class Home_ {
        public int total = 0;
        public String info = "";

        public static class info_StrArray {
            public int item_category_id = 0;
            public String category = "";
        }
    }

    /**
     * Posts with empty params and, on success, builds one fixed first page plus one page per
     * category, then sets up the pager. For example, three categories give four tabs: the fixed
     * first tab, then the three category names, whose fragments are built with id 0 followed by
     * each category's item_category_id.
     */
    private void get_case_category() {
        HttpParams params = new HttpParams();
        new Connect(currContext).post(CommonUtily.url + "/SER/get_case_category", params,
                new Connect.HttpListener() {
                    @Override
                    public void success(String json) {
                        Home_ home = new Home_();
                        JsonHelper.JSON(home, json);

                        List<Home_.info_StrArray> list = new ArrayList<Home_.info_StrArray>();
                        JsonHelper.JSON(list, Home_.info_StrArray.class, home.info);
                        indic.clearTabs();
                        // The fixed first page and its tab are added before the loop, so category
                        // i lands at page and tab index i + 1.
                        pageViews.add(new ChijieBaseFrament(0));
                        indic.addTab("热门分享");
                        if (list.size() != 0 && list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                // Each category adds its fragment and its tab in the same step,
                                // which keeps page index and tab index in step.
                                pageViews.add(new ChijieBaseFrament(
                                        list.get(i).item_category_id));
                                indic.addTab(list.get(i).category);
                            }
                        }

                        indic.requestLayout();
                        // Runs only after pageViews is filled, because viewPager reads
                        // pageViews.get(0).
                        viewPager();
                    }

                    @Override
                    public void progress(int progress, int sum) {
                    }

                    @Override
                    public void fail(int state, String info) {
                    }

                    @Override
                    public void finish() {
                    }
                });
    }

    /**
     * Binds the page list to the pager, links the tab indicator and keeps the scrollable layout
     * pointed at the visible page's fragment.
     */
    private void viewPager() {

        // 导航
        MyViewPager vpager = (MyViewPager) __.get(R.id.myViewPager3);
        vpager.setAdapter(new MyFragmentPagerAdapter(this,
                pageViews));
        vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On each page change, the selected fragment becomes the layout's current scroll
                // container.
                layout.getHelper().setCurrentScrollableContainer(pageViews.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }
        });
        vpager.setSliderEnabled(false);
        vpager.setFlowIndicator(indic);
        // ViewPager does not call onPageSelected for the page shown at first, so page 0 is set as
        // the scroll container here.
        layout.getHelper().setCurrentScrollableContainer(pageViews.get(0));

        layout.setOnScrollListener(new MyScrollableLayout.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY) {
                // Only logs the scroll position; nothing else reacts to it.
                Log.d("xxx",
                        String.format("int currentY %d, int maxY %d", currentY,
                                maxY));
            }
        });
    }

    /**
     * 热门活动
     */
    private void Pic_Data() {
        // Fetches the shared info response, adds each activity's cover, id and name to the three
        // field lists, pads them to seven, and binds images and click targets for the seven slots.
        UtilHelper.showProgrssDialog("");
        new Connect(currContext).get(CommonUtily.url + "/SER/get_teethInfo", new Connect.HttpListener() {

            @Override
            public void success(String json) {
                root rootData = new root();
                JsonHelper.JSON(rootData, json);

                root.info_StrModel info = new root.info_StrModel();
                JsonHelper.JSON(info, rootData.info);

                List<root.info_StrModel.activityList_StrArray> list = new ArrayList<>();
                JsonHelper.JSON(list, root.info_StrModel.activityList_StrArray.class, info.activityList);
                if (!list.isEmpty()) {
                    Log.d("地址", "地址" + list.get(0));
                }
                // Entries are appended to the field lists in response order, so slot i shows the
                // i-th activity returned.
                for (int i = 0; i < list.size(); i++) {
                    string_list.add(list.get(i).cover);
                    int_list.add(list.get(i).id);
                    name_list.add(list.get(i).name);
                }
                // Example: with four activities, indices 4 to 6 get "", 0 and "", so the seven get
                // calls below stay in range; with no activities the method returns before touching
                // any slot.
                if (string_list != null && string_list.size() != 0) {
                    // pad to the seven fixed image slots
                    for (int i = string_list.size(); i < 7; i++) {
                        string_list.add("");
                        int_list.add(0);
                        name_list.add("");
                    }
                } else return;

                // Each slot loads base url + "/" + cover; a padded slot's url is the base url
                // followed by a bare slash.
                _imageHelper.displayImage((ImageView) __.get(R.id.image1), CommonUtily.url + "/" + string_list.get(0));
                _imageHelper.displayImage((ImageView) __.get(R.id.image2), CommonUtily.url + "/" + string_list.get(1));
                _imageHelper.displayImage((ImageView) __.get(R.id.image3), CommonUtily.url + "/" + string_list.get(2));
                _imageHelper.displayImage((ImageView) __.get(R.id.image4), CommonUtily.url + "/" + string_list.get(3));
                _imageHelper.displayImage((ImageView) __.get(R.id.image5), CommonUtily.url + "/" + string_list.get(4));
                _imageHelper.displayImage((ImageView) __.get(R.id.image6), CommonUtily.url + "/" + string_list.get(5));
                _imageHelper.displayImage((ImageView) __.get(R.id.image7), CommonUtily.url + "/" + string_list.get(6));
                // Each slot opens Home_Project with its activity id under "项目活动id" and its name
                // under "project_name"; a padded slot sends 0 and an empty name.
                __.get(R.id.image1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(0));
                        bundle.putString("project_name", name_list.get(0));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(1));
                        bundle.putString("project_name", name_list.get(1));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(2));
                        bundle.putString("project_name", name_list.get(2));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(3));
                        bundle.putString("project_name", name_list.get(3));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(4));
                        bundle.putString("project_name", name_list.get(4));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(5));
                        bundle.putString("project_name", name_list.get(5));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                __.get(R.id.image7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(currContext, Home_Project.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("项目活动id", int_list.get(6));
                        bundle.putString("project_name", name_list.get(6));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void progress(int progress, int sum) {
            }

            @Override
            public void fail(int state, String info) {
            }

            @Override
            public void finish() {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext)) {
                    showToast("请检查网络是否连接!");
                }
            }
        });
    }

    /**
     * gridview适配器
     */
    private void Projict_Data() {
        // Creates the grid adapter, binds it to the grid, sets the item listener and then starts
        // the request; data must be assigned here before the toggle handler or the response can
        // use it.
        myGridView = (MyGridView) __.get(R.id.myGridView);
        data = new V1Adapter<>(currContext, R.layout.chijie_chijie_grideview_item);
        data.imageHelper.setImageSize(800, 600);
        data.bindTo(myGridView);
        data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrModel.item_list_StrArray>() {
            @Override
            public void Item_Click(ViewHolder view, root.info_StrModel.item_list_StrArray item, int index) {
                // Passes the tapped item's id, first category and category name to Chijie_Service.
                Intent intent = new Intent(currContext, Chijie_Service.class);
                Bundle bundle = new Bundle();
                bundle.putInt("item_id", item.item_id);
                bundle.putInt("first_category", item.first_category);
                bundle.putString("item_name", item.item_category);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void Item_View(ViewHolder view, root.info_StrModel.item_list_StrArray item,
                                  int index) {
                // viewBinding fills the cell's views from the item's fields; the image is loaded
                // on its own from base url + "/" + item_pic.
                data.viewBinding.set(view.convertView, item);
                data.imageHelper.displayImage((ImageView) view.get(com.beltadex.amap.R.id.image), CommonUtily.url + "/" + item.item_pic);
            }
        });
        myGridView.setFocusable(false);
        get_list_StrArray(data);
    }

    /**
     * Stores the full item list in the field list for the toggle handler and adds at most the
     * first ten items to the adapter as the collapsed view.
     */
    private void get_list_StrArray(final V1Adapter<root.info_StrModel.item_list_StrArray> data) {
        UtilHelper.showProgrssDialog("");
        new Connect(currContext).get(CommonUtily.url + "/SER/get_teethInfo", new Connect.HttpListener() {

            @Override
            public void success(String json) {
                root rootData = new root();
                JsonHelper.JSON(rootData, json);

                root.info_StrModel info = new root.info_StrModel();
                JsonHelper.JSON(info, rootData.info);

                // A fresh list replaces the field on every response, so the toggle always works
                // from the latest items.
                list = new ArrayList<>();
                JsonHelper.JSON(list, root.info_StrModel.item_list_StrArray.class, info.item_list);

                // Both branches add min(size, 10) items: 6 items add 6, 25 items add 10, and 0
                // items add none.
                if (list.size() < 10 && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        data.add(list.get(i));
                    }
                } else {
                    for (int i = 0; i < 10 && i < list.size(); i++) {
                        data.add(list.get(i));
                    }
                }

                // Refreshes the grid after every item has been added.
                data.notifyDataSetChanged();
            }

            @Override
            public void progress(int progress, int sum) {
            }

            @Override
            public void fail(int state, String info) {
            }

            @Override
            public void finish() {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext)) {
                    showToast("请检查网络是否连接!");
                }
            }
        });
    }

    @Override
    public void _OnResume() {
        // Shows the stored city again on each resume, so a city chosen in City_LocationActivity
        // appears on return; the cart count is also fetched again.
        __.setText("城市", User_Common.getcity(currContext).city_name);
        Card_total();
    }

    @Override
    public void _OnRefresh() {
        Card_total();
        // When the grid is expanded, first is false and a simulated click runs the toggle handler,
        // which collapses the grid back to at most ten items and sets first to true again.
        if (!first) {
            __.get("上下拉伸").performClick();
        }
    }
}
