/*
 * Lists system messages in a paged pull-to-refresh list. bindlist_myconcern builds the adapter,
 * binds title, text and time into each row, and sends both refresh and load-more to
 * bindlist_myconcern_BindData. That method asks /SER/get_system_message for the list's current
 * page. A refresh clears the rows before the new page is added, and a page shorter than the page
 * size tells the list that no further pages remain. Row clicks do nothing.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.MyListViewV1;
import Fast.View.MyRefreshLayout;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class Mine_Message extends BaseActivity {

    private MyListViewV1 v1;
    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void _OnInit() {
        setContentView(R.layout.mine_message);
        __.setText(R.id.title,"系统消息");
        __.get(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindlist_myconcern();
    }

    private void bindlist_myconcern() {
        final V1Adapter<root.info_StrArray> data = new V1Adapter<root.info_StrArray>(currContext, R.layout.mine_message_item);
        data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>() {
            @Override
            public void Item_View(ViewHolder view, root.info_StrArray src, int position) {
                view.setText(R.id.tv_text,src.text);
                view.setText(R.id.tv_time,src.message_time);
                view.setText(R.id.tv_title,src.title);
            }

            @Override
            public void Item_Click(ViewHolder view, root.info_StrArray src, int position) {

            }
        });
        v1 = (MyListViewV1) __.get(R.id.mylistViewID);
        v1.setAdapter(data);
        v1.setDoRefreshing();
        v1.setDoMode(MyRefreshLayout.Mode.Disabled);
        v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bindlist_myconcern_BindData(data, v1);
            }

            @Override
            public void onLoadMore() {
                bindlist_myconcern_BindData(data, v1);
            }
        });
    }
    public void bindlist_myconcern_BindData(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1)
    {
        UtilHelper.showProgrssDialog("正在获取");
        String url = CommonUtily.url+"/SER/get_system_message?";
        // Page size and index come from the list, so each call fetches whatever page the list
        // currently points at.
        url+="&pageSize=" + v1.getPageSize() + "&pageIndex=" + v1.getPageIndex();
        new Connect(currContext).get(url, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                root models = new root();
                JsonHelper.JSON(models, result);
                // A refresh drops the existing rows first, so the reply replaces them instead of
                // being appended.
                if (v1.isRefresh())
                {
                    data.clear();
                }
                List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
                // models.info is a JSON array string, decoded here into rows.
                JsonHelper.JSON(list, root.info_StrArray.class,models.info);
                // A full page means more may follow. With a page size of 10, a reply of 10 rows
                // keeps load-more on, while 7 rows end it.
                v1.nextPage(list.size()>=v1.getPageSize());
                if (list.size() > 0)
                {
                    data.add(list);
                    data.notifyDataSetChanged();
                }
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }

            @Override
            public void finish() {
                // setDone ends the list's refresh or load-more state before the dialog hides.
                v1.setDone();
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext)){
                    showToast("请检查网络是否连接!");
                }
            }

            @Override
            public void fail(int statusCode, String result) {

            }
        });
    }
    @Override
    protected void _OnResume() {

    }
    /**
     * Reply envelope in which info holds the message rows as a JSON string; total is not read
     * here.
     */
    public static class root
    {public int total = 0;
        public String info = "";

        public static class info_StrArray
        {
            public int row_number = 0;
            public int id = 0;
            public String title = "";
            public String text = "";
            public String message_time = "";
        }
    }
}
