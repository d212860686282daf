/*
 * Shows a list of items for one category id and opens a detail screen for a tapped item. _OnInit
 * calls bindList, which builds the adapter and the list view and then asks the list to refresh.
 * The refresh listener calls bindList_Data, which POSTs the city code, category id and stored
 * credentials. Its success callback parses the reply in two passes into root and then
 * root.info_StrArray, and fills the adapter. The list view and the adapter are passed along as
 * parameters rather than kept in fields.
 */
package com.zalvalio.chijiet_ChiJie;

import Fast.Activity.BaseFragment;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class ChijieBaseFrament  extends BaseFragment {
    /**
     * Category id given to the constructor and sent as item_category_id on every request.
     */
    int cijie_case_id;
	public ChijieBaseFrament(int id) {
        this.cijie_case_id=id;
    }
	@Override
	public void _OnInit(View rootView) {
		bindList();
	}

	@Override
	public void _OnResume() {

	}
    private void bindList() {
        final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext, R.layout.chijie_mine_item);
        // Items with no picture, or whose picture is still loading, use this drawable.
        data.imageHelper.setDefaultImageResId(R.drawable.default_bd);// 默认图
		data.imageHelper.setImageSize(800, 600);// 设置图片大小
        data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {

            @Override
            public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
                // 绑定数据-仅需要一行代码
                data.viewBinding.set(view.convertView, src);
                // The title is the category in 【】 brackets followed by the name, e.g. category "A"
                // and name "B" give "【A】B".
                view.setText("name", "【" + src.category + "】" + src.name);
                // Both prices go through CommonUtily.calculation before display instead of showing
                // the raw float.
                view.setText("app_value", CommonUtily.calculation(src.app_value));
                view.setText("market_value",CommonUtily.calculation(src.market_value ));
                //加载图片
                data.imageHelper.displayImage((ImageView) view.get(R.id.imageID1111), CommonUtily.url + "/" + src.pic);
            }

            @Override
            public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {
                
            	// A tap only hands the item's id to Mine_Project_Xiangqing as the "project_id"
            	// extra; the details screen loads the rest itself.
            	Intent intent = new Intent(currContext, Mine_Project_Xiangqing.class);
				Bundle bundle = new Bundle();
				bundle.putInt("project_id", src.id);
				intent.putExtras(bundle);
				startActivity(intent);
            }
        });

        final MyListViewV1 v1 = (MyListViewV1) __.get(R.id.mylistViewHomeId);
        // Pulling and the refresh mode are both switched off, so a user gesture should not start a
        // reload; loading is driven from code.
        v1.setDoPull(false);
        v1.setDoMode(MyRefreshLayout.Mode.Disabled);
        v1.setAdapter(data);
        // The refresh and load-more paths run the same request, because the request carries no
        // page index.
        v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                bindList_Data(data, v1);
            }

            @Override
            public void onLoadMore() {
                bindList_Data(data, v1);
            }
        });
        // The listener is attached before this call, so any refresh it starts reaches
        // bindList_Data.
        v1.setDoRefreshing();
    }

    public void bindList_Data(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1) {
        UtilHelper.showProgrssDialog("正在获取");
        HttpParams params = new HttpParams();
        params.put("city_code", User_Common.getcity(currContext).city_code);
        params.put("item_category_id", cijie_case_id);
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password", User_Common.getVerify(currContext).password);
        new Connect(currContext).post(CommonUtily.url + "/SER/get_teeth_item",params, new  Connect.HttpListener() {

            @Override
            public void success(String result) {

                root models = new root();
                JsonHelper.JSON(models, result);
                // Old rows are cleared only on a refresh; load-more results are appended to what
                // is already shown.
                if (v1.isRefresh())
                    data.clear();
                List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
                // models.info holds the item array as JSON text, so it is parsed a second time
                // into item objects.
                JsonHelper.JSON(list, root.info_StrArray.class, models.info);
                // A full page means more may follow: with a page size of 10, 10 items leave paging
                // on, while 7 items end it.
                v1.nextPage(list.size() >= v1.getPageSize());
                if (list.size() > 0) {
                    data.add(list);
                    data.notifyDataSetChanged();
                }
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }

            @Override
            public void fail(int statusCode, String result) {
            }

            @Override
            public void finish() {

                // finish runs after success or failure, so the list always leaves its busy state
                // and the dialog always closes.
                v1.setDone();
                hideProgressDialog();
                // A failed request gets no message of its own; the toast appears only when there
                // is no network.
                if (!NetworkHelper.isNetworkConnected(currContext)) {
                    showToast("请检查网络是否连接!");
                }
            }
        });
    }

	@Override
	public void _OnRefresh() {

	}

	@Override
	public View getScrollableView() {
		// Returns null until the fragment has been set up once, because the list view does not
		// exist before then.
		return _isHasInitOnce ? __.get(R.id.mylistViewHomeId) : null;
	}

	@Override
	public int _InLayoutId() {
		return R.layout.homebaseframent_01;
	}
	  /**
	   * Outer reply object: info carries the item list as a JSON string, not as nested objects.
	   */
	  public static class root {
	        public int total = 0;
	        public String info = "";

	        public static class info_StrArray {
	            public int id = 0;
	            public String category = "";
	            public String pic = "";
	            public String name = "";
	            public float market_value = 0;
	            public float app_value = 0;
	            public String full_name = "";
	            public String hospital = "";
	            public String doctor_position = "";
	            public int sale_no = 0;
	        }
	    }
}
