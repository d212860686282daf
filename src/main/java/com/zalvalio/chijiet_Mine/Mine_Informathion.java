/*
 * Shows and edits the signed-in user's profile: on init it wires the title-bar buttons and row
 * click handlers, prepares the birth-date dialog and photo picker, then fetches the profile from
 * /SER/get_userInfo to fill the avatar, nickname, real name, birth date and sex fields. Nickname
 * and real name are edited in child screens started for result and written back in
 * _OnActivityResult, while sex and birth date come from in-screen dialogs. A picked photo is
 * cropped, scaled and uploaded at once, and the server path it returns is kept in imgpath. The
 * right-hand button later sends that path with the text fields to /SER/update_userInfo, and on
 * success the local verify record is replaced and the screen closes.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Dialog.MyCropImageDialog;
import Fast.Dialog.MyDateDialog;
import Fast.Helper.AlertHelper;
import Fast.Helper.BitmapHelper;
import Fast.Helper.DateTimeHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.PhotoHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet1.UpdatePassword;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;
import com.zalvalio.utils.User_VER;

import java.io.File;

/**
 * 我的信息修改
 */
public class Mine_Informathion extends BaseActivity {
    /**
     * Set in bindPhoto, which _OnInit calls before any click can reach the avatar row's handler
     * that uses it.
     */
    private PhotoHelper mPhoto;
    /**
     * Server-side avatar path. It is first loaded from the profile, replaced when an upload
     * succeeds, and sent as head_portrait on save, so it holds whichever of these came last.
     */
    private String imgpath;

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
        // These branches test the result code, not the request code. The nickname screen finishes
        // with code 2 and a nikename extra, and code 3 carries a fullname extra.
        if (resultCode==2){
            __.setText("昵称", data.getStringExtra("nikename"));
        }
        if (resultCode==3){
            __.setText("真实姓名", data.getStringExtra("fullname"));
        }
        // Every result is also forwarded to the shared photo helper so that a camera or gallery
        // result can reach its listener.
        PhotoHelper.getInstance(currContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void _OnInit() {
        setContentView(R.layout.mine_information);
        __.setText(R.id.title, "个人信息");
        __.get(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Save runs only after the avatar view, nickname, birth date and sex all pass
        // CommonUtily.isNull. The first failing check shows its toast and returns without sending
        // any request.
        __.get(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtily.isNull(__.getImage("头像"))){
                    showToast("用户昵称不能为空");
                    return;
                }
                if (CommonUtily.isNull(__.getText("昵称"))){
                    showToast("用户昵称不能为空");
                    return;
                }
                if (CommonUtily.isNull(__.getText("出生年月"))){
                    showToast("出生年月不能为空");
                    return;
                }
                if (CommonUtily.isNull(__.getText("性别"))){
                    showToast("性别不能为空");
                    return;
                }
                update_userInfo();
            }
        });
        __.get("头像选择").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoto.show();
            }
        });
        __.get("修改密码").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(currContext, UpdatePassword.class));
            }
        });
        __.get("性别选择").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSex();
            }
        });
        __.get("选择用户昵称").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current nickname is passed so the editor opens pre-filled. The reply is
                // matched on its result code, not on this request code.
                Intent intent = new Intent(currContext,Mine_NikeName.class);
                intent.putExtra("nikename", __.getText("昵称"));
                startActivityForResult(intent,2);
            }
        });
        //选择真实名称
        __.get("选择真实姓名").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currContext,Mine_FullName.class);
                intent.putExtra("fullname", __.getText("真实姓名"));
                startActivityForResult(intent,3);
            }
        });
        // These run last so every handler above is registered before the profile request starts.
        chooseYear();
        bindPhoto();
        get_userInfo();//获取个人信息
    }

    private void bindPhoto() {
        mPhoto = PhotoHelper.getInstance(currContext);
        mPhoto.setOnPhotoListener(new PhotoHelper.OnPhotoListener() {
            @Override
            public void onSelected(String filePath) {
                // The picker popup is closed before the crop dialog opens on the chosen file.
                mPhoto.exitPopup();
                Log.d("xxx", "图片路径1" + filePath);
                final MyCropImageDialog crop = new MyCropImageDialog(currContext);
                crop.setCropImagePath(filePath);
                crop.setCropMode(2);
                // The equal 300 by 300 ratio asks for a square crop.
                crop.setCropRatioX(300);
                crop.setCropRatioY(300);
                crop.setCropImageListener(new MyCropImageDialog.MyCropImageListener() {
                    @Override
                    public void onSuccess(String CropImagePath) {
                        Log.d("xxx", "图片路径" + CropImagePath);
                        // The upload runs in the background while the preview is set locally, so
                        // the avatar changes on screen whether or not the upload later succeeds.
                        upimg(CropImagePath);
                        crop.hide();
                        Bitmap bitmap = BitmapHelper.getBitmap(CropImagePath, 300, 300);
                        __.getImage("头像").setImageBitmap(bitmap);
                    }
                });
                crop.show();
            }
        });
    }

    /**
     * Writes a width-scaled copy next to the source file and returns its path, so /sdcard/a.jpg
     * becomes /sdcard/a_temp.jpg. The split is at the last dot, and a path with no dot saves
     * nothing and returns an empty string.
     */
    public static String getZoomImagePath(String path, int width) {
        // 程序缓存图片的保存地址
        String newZoomFilePath = "";
        // 指定缩放后图片名称
        int pos = path.lastIndexOf(".");
        if (pos != -1) {
            String part1 = path.substring(0, pos);
            String part2 = path.substring(pos, path.length());
            newZoomFilePath = part1 + "_temp" + part2;
            // 设置图片的动态大小
            Bitmap bmp = BitmapHelper.getBitmapZoomInWidth(path, width);
            // 保存图片到设置好的路径上
            BitmapHelper.saveBitmap(newZoomFilePath, bmp, 100);
        }
        return newZoomFilePath;
    }
    //上传图片
    public void upimg(String path) {
        // The progress dialog shown here is hidden in the finish callback.
        showProgrssDialog(currContext, "正在上传图片");
        HttpParams params = new HttpParams();
        // The request sends a 300-pixel-wide copy as the multipart field file, not the cropped
        // image itself.
        String saveFile = getZoomImagePath(path, 300);
        params.put("file", new File(saveFile));
        new Connect(currContext).post(CommonUtily.url + "/SER/getUpload", params, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                root back = new root();
                JsonHelper.JSON(back, result);
                // State 0 means success, and info then holds the stored path. Any other state
                // leaves imgpath unchanged and shows no message.
                if (back.state == 0) {
                    imgpath = back.info;
                    Log.i("xxxx---------", imgpath);

                    // A fresh Verify carrying only the avatar path is saved to the local store.
                    User_Model.Verify ver = new User_Model.Verify();
                    ver.head_portrait = back.info;
                    User_VER user_ver = new User_VER(currContext);
                    user_ver.save(ver);
                }
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }

            @Override
            public void finish() {
                hideProgressDialog();
            }

            @Override
            public void fail(int statusCode, String result) {
                // On failure the picker popup is dismissed and a toast is shown, but the preview
                // set after cropping stays on screen.
                mPhoto.exitPopup();

                Toast.makeText(currContext, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseYear() {
        final MyDateDialog dlg = new MyDateDialog(currContext);
        // The dialog opens on May 2015 until a date is picked.
        dlg.setCurrentDate(DateTimeHelper.formatStrToDate("2015-05", "yyyy-MM"));//默认显示的日期
        dlg.setOnSelectListener(new MyDateDialog.OnSelectListener() {
            @Override
            public void onSelected(int year, int month, int day) {
                // The parts are joined without zero padding, so year 1990, month 5 and day 3 give
                // 1990-5-3.
                __.setText("出生年月", year + "-" + month + "-" + day);//设置显示时间
                dlg.hide();//点击选择之后消失
            }
        });
        __.get("年月选择").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.show();
            }
        });
    }

    private void chooseSex() {
        // Sex is chosen from two fixed labels, and the picked label text is shown as it is.
        AlertHelper alertHelper = new AlertHelper(currContext);
        alertHelper.addItem("男");//添加数据
        alertHelper.addItem("女");
        alertHelper.show(new AlertHelper.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item, String value) {
                __.setText("性别", item);
            }
        });
    }

    /*
    获取个人信息
     */
    public void get_userInfo() {
        UtilHelper.showProgrssDialog("正在获取");
        HttpParams params = new HttpParams();
        // Credentials come from the locally stored verify record.
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password", User_Common.getVerify(currContext).password);
        /*
        获取个人信息
         */
        new Connect(currContext).post(CommonUtily.url+"/SER/get_userInfo", params, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                Info in =new Info();
                JsonHelper.JSON(in,result);
                if (in.state==0){
                    Info.userInfo user_info =new Info.userInfo();
                    // info is itself a JSON object string, so it is parsed a second time into
                    // userInfo.
                    JsonHelper.JSON(user_info,in.info);//这里的in.info是一个对象转换为json的值不是数组
                    /*
                    头像获取
                     */
                    _imageHelper.displayImage(__.getImage("头像"),CommonUtily.url+"/"+ user_info.head_portrait);
                    // The relative avatar path is stored as it is; only the display URL gets the
                    // server base prefixed.
                    imgpath=user_info.head_portrait;
                    Log.i("head_portrait---------", CommonUtily.url+"/"+ user_info.head_portrait);
                    /*
                    昵称
                     */
                    __.setText("昵称", user_info.nickname);
                    // A real name that arrives as the literal text null is shown as 未填写. That text
                    // is then sent back as full_name on save.
                    if ("null".equals(user_info.full_name)){
                        __.setText("真实姓名","未填写");
                    }else {
                        __.setText("真实姓名", user_info.full_name);
                    }
                    /*
                    生日
                     */
                    String year = user_info.birthday.substring(0, 10);
                    // Only the first ten characters of birthday are shown, so 2015-05-01 00:00:00
                    // displays as 2015-05-01. The value needs at least ten characters for this
                    // substring.
                    __.setText("出生年月", year);
                    /*
                    性别判断
                     */
                    if (("null").equals(user_info.sex)){
                        // A sex that arrives as the literal text null is shown as 男.
                        __.setText("性别", "男");
                    }else {
                        __.setText("性别", user_info.sex);
                    }
                }
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }

            @Override
            public void finish() {
                hideProgressDialog();
                // When the request ends, a lost connection adds a toast. The fail callback itself
                // does nothing.
                if (!NetworkHelper.isNetworkConnected(currContext)) {
                    showToast("请检查网络是否连接!");
                }
            }

            @Override
            public void fail(int statusCode, String result) {

            }

        });
    }
    /*
    更新个人信息
    */

    public void update_userInfo() {
        UtilHelper.showProgrssDialog("正在保存");
        HttpParams params = new HttpParams();
        /*获取本地数据  用户名*/
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password", User_Common.getVerify(currContext).password);
            /*
            头像
             */
        Log.d("xxx",String.valueOf(imgpath));
        // Sends whichever avatar path imgpath holds at this moment. An upload that is still in
        // flight is not waited for.
        params.put("head_portrait",imgpath);
        params.put("nickname", __.getText("昵称"));
        params.put("full_name", __.getText("真实姓名"));
        // The birth date is sent in whatever form the field holds: either the ten-character server
        // form or the unpadded dialog form.
        params.put("birthday", __.getText("出生年月"));//获取时间
        params.put("sex", __.getText("性别"));//性别填写
        /*
        更新个人信息
         */
        new Connect(currContext).post(CommonUtily.url + "/SER/update_userInfo", params, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                Info info = new Info();
                JsonHelper.JSON(info, result);
                if (info.state == 0) {
                    //删除旧数据后保存到本地供下次读取
                    User_Model.Verify ver = new User_Model.Verify();
                    /*
                    获取全局变量
                     */
                    ver.user_name = User_Common.getVerify(currContext).user_name;
                    ver.password = User_Common.getVerify(currContext).password;
                    /*
                    以下为其他修改的数据
                     */
                    ver.birthday = __.getText("出生年月");
                    ver.flg = 0;
                    ver.head_portrait = imgpath;//头像
                    ver.nickname = __.getText("昵称");//昵称
                    User_VER user_ver = new User_VER(currContext);
                    // All local verify rows are deleted so that the store keeps a single record.
                    // That record holds the previous credentials plus the new birth date, avatar
                    // and nickname, with flg set to 0.
                    user_ver.deleteWhere("1=1");
                    user_ver.save(ver);
                    // The progress dialog is reused to show the success message, and then the
                    // screen closes. The finish callback below hides the dialog again.
                    UtilHelper.showProgrssDialog("保存成功");
                    Mine_Informathion.this.finish();
                }
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }

            @Override
            public void finish() {
                hideProgressDialog();
                if (!NetworkHelper.isNetworkConnected(currContext)) {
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
     * Reply envelope in which state 0 marks success and info holds the payload as a JSON string.
     */
    public static class Info {
        public int state;
        public String info;

        /**
         * Profile decoded from the info string of a get_userInfo reply.
         */
        public static class userInfo {
            public String head_portrait;
            public String nickname;
            public String birthday;
            public String sex;
            public String full_name;
        }
    }
    /**
     * Upload reply in which info is the stored file path when state is 0.
     */
    public static class root{
        public int state;
        public String info;

    }
}
