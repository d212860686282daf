/*
 * Shows the signed-in user's delivery addresses in a paged pull-to-refresh list and lets each row
 * be picked, made the default, edited or deleted. _OnInit wires the title bar and calls
 * bindList_Address, which builds the adapter, attaches it to the list and routes both refresh and
 * load-more to bindList_Address_BindData. _OnResume calls bindList_Address again, so each resume
 * builds a fresh adapter and reloads. Tapping a row returns the chosen address to the caller
 * through setResult and closes the screen. The default and delete actions send GET requests and,
 * when the server's state is 0, ask the list to refresh.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.view.MakeSureDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mine_Address2 extends BaseActivity
{
    /**
     * Holds the rows shown in v1; a new instance replaces it each time bindList_Address runs, and
     * the default and delete handlers reach the current one through this field.
     */
    private V1Adapter<root.info_StrArray> data;// 通用Adapter
    private MyListViewV1 v1;// 控件
    
    @Override
    protected void _OnInit()
    {
        setContentView(R.layout.mine_address);
        
        this.__.setText(com.beltadex.amap.R.id.title, "地址管理");
        this.__.setText(R.id.rightText, "新增");
        
        this.__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        
        this.__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(currContext, Mine_Address_Add.class));
            }
        });
        
        bindList_Address();
    }
    
    /**
     * Creates the adapter with the row layout and binds its click and view callbacks before
     * handing it to the list, then turns on refreshing, enables both pull directions and sets the
     * loader as the refresh listener.
     */
    private void bindList_Address()
    {
        this.data = new V1Adapter<root.info_StrArray>(this.currContext, R.layout.mine_address_item);

        this.data.bindListener(new V1Adapter.V1AdapterListener<root.info_StrArray>()
        {

            @Override
            public void Item_Click(ViewHolder view, final root.info_StrArray src, int position)
            {
                // Picking a row returns name, phone, one joined address string and the id under
                // these keys with result code 2; the address parts are joined with no separator,
                // so "A", "B", "C" and "12 Road" give "ABC12 Road".
                Intent resultIntent = new Intent();
                resultIntent.putExtra("姓名", src.receive_name);
                resultIntent.putExtra("电话", src.phone);
                resultIntent.putExtra("地址", src.province_name+src.city_name+src.area_name+src.street);
                resultIntent.putExtra("地址id", src.id);
                setResult(2, resultIntent);
                finish();
            }

            @Override
            public void Item_View(ViewHolder view, final root.info_StrArray src, int position)
            {
                view.setText("地址", src.province_name+src.city_name+src.area_name+src.street);
                // Stores this position's entry on the row view through the adapter's viewBinding;
                // this runs on every bind.
                data.viewBinding.set(view.convertView, src);
                
                // Only is_default of 2 is drawn as the default, with the checked icon and the
                // label "默认地址"; any other value, including the initial 0, shows the unchecked icon
                // and the "设置默认" action.
                if(src.is_default==2){
                    view.setImageResource(R.id.iamgeMoren, R.drawable.choose_do);
                    view.setText(R.id.tv_add, "默认地址");
                }else{
                    view.setImageResource(R.id.iamgeMoren, R.drawable.choose_un);
                    view.setText(R.id.tv_add, "设置默认");
                }
                
               //设置默认地址
                view.get("默认地址").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        set_addr_default(src.id);
                    }
                });
                
                //编辑地址
                view.get("编辑地址").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(currContext, Mine_Address_Update.class);
                        Bundle bundle = new Bundle();
                        // Copies the entry by writing it to JSON and reading it back as
                        // Mine_Address.root.info_StrArray, the type the update screen casts the
                        // "infoinfo" extra to; this class's own info_StrArray is a different class
                        // and would not pass that cast.
                        bundle.putSerializable("infoinfo", JsonHelper.JSON(Mine_Address.root.info_StrArray.class, JsonHelper.ToJSON(src)));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                
                //删除
                view.get("删除地址").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown first, then its title is hidden and its buttons are
                        // bound; the left button only closes it, while the right one closes it and
                        // then sends the delete for this row's id.
                        final MakeSureDialog dia = new MakeSureDialog(currContext);
                        dia.show();
                        dia.setTitleVisiable(View.GONE);
                        dia.setHeaderText("确定删除地址?");
                        dia.setOnLeftBtnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                dia.dismiss();

                            }
                        });
                        
                        dia.setOnRightBtnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                dia.dismiss();
                                delete_addr(src.id);
                            }
                        });
                    }
                });
            }
        });

        this.v1 = (MyListViewV1) this.__.get(R.id.mylistViewAddressId);
        this.v1.setAdapter(this.data);
        this.v1.setDoRefreshing();// 一加载就刷新数据
        // Both enables pull-down refresh and pull-up load-more; both call the same loader, which
        // tells them apart through v1.isRefresh().
        this.v1.setDoMode(MyRefreshLayout.Mode.Both);
        this.v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                bindList_Address_BindData(data, v1);
            }
            
            @Override
            public void onLoadMore()
            {
                bindList_Address_BindData(data, v1);
            }
        });

    }
    
    /**
     * Fetches one page, taking page size and index from v1 and URL-encoding the password, then
     * merges the JSON reply into data.
     */
    public void bindList_Address_BindData(final V1Adapter<root.info_StrArray> data, final MyListViewV1 v1)
    {
        UtilHelper.showProgrssDialog("正在获取");
        new Connect(this.currContext)
        .get(CommonUtily.url + "/SER/get_delivery_address?"+"user_name="+User_Common.getVerify(currContext).user_name+"&password="+Uri.encode(User_Common.getVerify(currContext).password)+"&pageSize="+v1.getPageSize()+"&pageIndex="+ v1.getPageIndex(), new Connect.HttpListener()
        {
            
            @Override
            public void success(String result)
            {
                root models = new root();
                JsonHelper.JSON(models, result);
                // A refresh clears the old rows first; a load-more keeps them and appends.
                if (v1.isRefresh())
                    data.clear();
                List<root.info_StrArray> list = new ArrayList<root.info_StrArray>();
                // The reply's info field is itself a JSON array string, parsed here into entries.
                JsonHelper.JSON(list, root.info_StrArray.class, models.info);
                // More pages are expected only when a full page came back: with a page size of 10,
                // 10 rows keeps load-more on, while 7 rows stops it.
                v1.nextPage(list.size() >= v1.getPageSize());// 下一页标志
                
                if (list.size() > 0)
                {
                    data.add(list);
                    data.notifyDataSetChanged();
                        
                }else {
                    // Any empty page sets the empty layout, including a load-more page that
                    // follows rows already shown.
                    v1.setEmptyView(R.layout.empty_address);
                }
            }
            
            @Override
            public void progress(int bytesWritten, int totalSize)
            {
                
            }
            
            @Override
            public void finish()
            {
                // Stops the list spinner and hides the progress dialog, then warns if the device
                // has no network; fail is empty, so this toast is the only error feedback.
                v1.setDone();
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext))//先判断網絡連接。不往下執行
                {
                    showToast("请检查网络是否连接!");
                    return;
                }
            }
            
            @Override
            public void fail(int statusCode, String result)
            {
            }
        });
    } 
    
    
    //设置默认地址
    public void set_addr_default(int address_id)
    {
        UtilHelper.showProgrssDialog("正在提交");
        new Connect(this.currContext)
        .get(CommonUtily.url + "/SER/set_addr_default?user_name="+User_Common.getVerify(currContext).user_name+"&password="+Uri.encode(User_Common.getVerify(currContext).password)+"&delivery_address_id="+address_id, new Connect.HttpListener()
        {
            @Override
            public void success(String result)
            {
                // The reply is read into User for state and info only; state 0 counts as success
                // and asks the list to refresh so the new default icon shows, and any other state
                // shows nothing.
                User user=new User();
                JsonHelper.JSON(user, result);
                
                if(user.state==0)
                {
                    v1.setDoRefreshing();
                    data.notifyDataSetChanged();
                    showToast(user.info);
                }
            }
            
            @Override
            public void progress(int bytesWritten, int totalSize)
            {
                
            }
            
            @Override
            public void finish()
            {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext))//先判断網絡連接。不往下執行
                {
                    showToast("请检查网络是否连接!");
                    return;
                }
            }
            
            @Override
            public void fail(int statusCode, String result)
            {
            }
        });
    }
    
    //删除地址
    public void delete_addr(int address_id)
    {
        UtilHelper.showProgrssDialog("正在删除");
        new Connect(this.currContext)
        .get(CommonUtily.url + "/SER/delete_addr?user_name="+User_Common.getVerify(currContext).user_name+"&password="+Uri.encode(User_Common.getVerify(currContext).password)+"&delivery_address_id="+address_id, new Connect.HttpListener()
        {
            @Override
            public void success(String result)
            {
                User user=new User();
                JsonHelper.JSON(user, result);
                // Unlike the default request, the server's message is toasted whatever state comes
                // back; only state 0 refreshes the list.
                if(user.state==0)
                {
                    v1.setDoRefreshing();
                    data.notifyDataSetChanged();
                }
                
                showToast(user.info);             
            }
            
            @Override
            public void progress(int bytesWritten, int totalSize)
            {
                
            }
            
            @Override
            public void finish()
            {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext))//先判断網絡連接。不往下執行
                {
                    showToast("请检查网络是否连接!");
                    return;
                }

            }
            
            @Override
            public void fail(int statusCode, String result)
            {
            }
        });
    }
    
    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        
    }
    
    /**
     * Shape of the list reply: state plus info, where info carries the JSON array of entries
     * parsed in bindList_Address_BindData.
     */
    public static class root
    {
        public int state = 0;
        public String info = "";
        
        /**
         * One address entry, Serializable so it can travel in a Bundle; the name fields are what
         * rows display and return, and the code fields identify province, city and area.
         */
        public static class info_StrArray implements Serializable
        {
            public int id = 0;
            public int user_id = 0;
            public String receive_name = "";
            public String phone = "";
            public String postcode = "";
            public String street = "";
            public int is_default = 0;
            public String province_code = "";
            public String city_code = "";
            public String area_code = "";
            public String province_name = "";
            public String city_name = "";
            public String area_name = "";
        }
    }
    /**
     * Reply shape for the default and delete requests: state 0 is success and info is the message
     * toasted.
     */
    public static class User
    {
        public int state;
        public String info;
        
    }

    /**
     * Rebuilds the adapter and reloads the list on every resume, so changes made in the add and
     * update screens opened from here show on return.
     */
    @Override
    protected void _OnResume() {
        bindList_Address();
    }
}
