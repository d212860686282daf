/*
 * Edits an existing delivery address on the same form layout as the add screen, prefilled from the
 * entry passed in the "infoinfo" extra. The entry's id and region codes are kept in fields.
 * Choosing a new region in the dialog replaces the codes; otherwise the original ones are sent
 * back unchanged. Save checks name, phone and postcode for emptiness and then calls
 * add_delivery_address. That method posts every field plus delivery_address_id to the update
 * endpoint and closes the screen when the reply's state is 0.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Dialog.MyAddressDialog;
import Fast.Helper.AddressHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

public class Mine_Address_Update extends BaseActivity
{
    
    /**
     * Entry received from the list screen; it must be a Mine_Address.root.info_StrArray, which is
     * why the list converts its rows before starting this screen.
     */
    Mine_Address.root.info_StrArray info_enty;
    
    int address_id=0;    //地址id
    String province_code="";
    String city_code="";
    String area_code="";
    
    @Override
    protected void _OnInit()
    {
        setContentView(R.layout.mine_address_add);
        
        // Requires the caller to put an entry under this key, as the list's edit button does; the
        // lines below read its fields directly.
        info_enty=(Mine_Address.root.info_StrArray) getIntent().getSerializableExtra("infoinfo");
        this.__.setText("收货人姓名", info_enty.receive_name);
        this.__.setText("手机号码",info_enty.phone);
        this.__.setText("邮政编码",info_enty.postcode);
        // The region label joins the three names with no separator; the street goes into its own
        // field.
        this.__.setText("省市区",info_enty.province_name+info_enty.city_name+info_enty.area_name);
        
        // Kept so that the request targets this id and an unchanged region is resent with its
        // original codes.
        address_id = info_enty.id;
        province_code=info_enty.province_code;  
        city_code=info_enty.city_code;  
        area_code=info_enty.area_code;
        __.setText("地区", info_enty.street);
        
        this.__.setText(com.beltadex.amap.R.id.title, "修改地址");
        this.__.setText(R.id.rightText, "保存");
        this.__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        
        final MyAddressDialog dlg = new MyAddressDialog(currContext);
        dlg.setOnSelectListener(new MyAddressDialog.OnSelectListener()
        {
            @Override
            public void onSelected(AddressHelper.Province province, AddressHelper.City city, AddressHelper.Area area, String address)
            {
                province_code = province.code;
                city_code = city.code;
                area_code = area.code;
                __.setText("省市区", address);
            }
        });
        
        __.get("选择省市区").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.show();
            }
        });
        
        this.__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String receive_name = Mine_Address_Update.this.__.getText("收货人姓名");
                String phone = Mine_Address_Update.this.__.getText("手机号码");
                String postcode = Mine_Address_Update.this.__.getText("邮政编码");
                String street = Mine_Address_Update.this.__.getText("地区");
                
                // Only emptiness is checked, in this order, and only the first failure is toasted;
                // unlike the add screen there is no phone pattern and no street check.
                if (CommonUtily.isNull(receive_name))
                {
                    showToast("请填写收货人姓名");
                }else if (CommonUtily.isNull(phone))
                {
                    showToast("请填写手机号码");
                }else if (CommonUtily.isNull(postcode))
                {
                    showToast("请填写邮政编码");
                }
                else
                {
                    add_delivery_address(receive_name, phone, postcode, street);
                }
            }
        });
    }
    
    public void add_delivery_address(String receive_name, String phone, String postcode, String street)
    {
        UtilHelper.showProgrssDialog("正在保存");
        HttpParams params = new HttpParams();
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password", User_Common.getVerify(currContext).password);
        // Identifies which address to update; the other parameters match the add request.
        params.put("delivery_address_id", address_id);
        params.put("receive_name", receive_name);
        params.put("phone", phone);
        params.put("postcode", postcode);
        params.put("street", street);
        params.put("province_code",province_code);
        params.put("city_code", city_code);
        params.put("area_code",area_code);
        
        new Connect(this.currContext).post(CommonUtily.url + "/SER/update_delivery_address", params, new Connect.HttpListener()
        {
            
            @Override
            public void success(String result)
            {
                Info info=new Info();
                
                JsonHelper.JSON(info, result);
                // State 0 closes the editor and any other state leaves it open; the server's
                // message is toasted in both cases.
                if(info.state==0)
                {
                    Mine_Address_Update.this.finish();
                }
                showToast(info.info);
            }
            
            @Override
            public void progress(int bytesWritten, int totalSize)
            {
                
            }
            
            @Override
            public void finish()
            {
                // Hides the progress dialog and warns if offline; fail is empty, so this is the
                // only failure feedback.
                hideProgressDialog();
                
                if (!NetworkHelper.isNetworkConnected(currContext))// 先判断網絡連接。不往下執行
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
    protected void _OnResume() {
        
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        
    }
    
    /**
     * Reply shape: state 0 means updated, and info is the toasted message.
     */
    public static class Info{
        public int state;
        public String info;
    }
}
