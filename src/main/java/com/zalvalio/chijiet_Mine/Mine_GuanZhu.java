/*
 * Lists the doctors the signed-in user follows, with paging. Init sets the title, makes the left
 * button close the screen, and wires a MyListViewV1 whose refresh and load-more both call
 * bindlist_myconcern_BindData. That method GETs /SER/get_myconcern with the encoded user name,
 * password, page size and page index. It parses the envelope, then its info text into Info_Doctors
 * rows. Tapping a row opens Zixun_Doctor_details with the doctor's id.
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
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.util.ArrayList;
import java.util.List;

public class Mine_GuanZhu extends BaseActivity {
	
	/**
	 * Assigned in bindlist_myconcern and also passed to the fetch method, which reads paging state
	 * from it.
	 */
	private MyListViewV1 v1;
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_guanzhu);
		__.setText(R.id.title, "我的关注");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindlist_myconcern();
	}
	
	private void bindlist_myconcern(){
		final V1Adapter<Info.Info_Doctors> data = new V1Adapter<Info.Info_Doctors>(currContext, R.layout.mine_guanzhu_item);
		data.bindListener(new V1Adapter.V1AdapterListener<Info.Info_Doctors>() {
			
			@Override
			public void Item_Click(ViewHolder view, Info.Info_Doctors src, int position) {
				// The doctor's id is passed under the "id_doctor" extra.
				Intent indoc = new Intent(currContext,Zixun_Doctor_details.class);
				indoc.putExtra("id_doctor", src.id);
				startActivity(indoc);
			}
			
			@Override
			public void Item_View(ViewHolder view, Info.Info_Doctors src, int position) {
				data.viewBinding.set(view.convertView, src);
				// The count is shown with the suffix from the code, so case_num 3 shows as "3案例".
				view.setText("case_num",src.case_num + "案例");
				// A positive case_num shows have_anli and hides nohave_anli; zero or a negative
				// value does the reverse.
				if(src.case_num > 0){
					view.get(R.id.nohave_anli).setVisibility(View.GONE);
					view.get(R.id.have_anli).setVisibility(View.VISIBLE);
				}else{
					view.get(R.id.nohave_anli).setVisibility(View.VISIBLE);
					view.get(R.id.have_anli).setVisibility(View.GONE);
				}
				// The avatar URL is the base url, a "/", then head_portrait.
				data.imageHelper.displayImage((ImageView)view.get(R.id.imageGuanzhu), CommonUtily.url+"/"+ src.head_portrait);
				
			}
		});
		v1 = (MyListViewV1)__.get(R.id.mylistViewID);
		v1.setAdapter(data);
		v1.setDoRefreshing();
		// Mode.Both enables both pull-to-refresh and load-more.
		v1.setDoMode(MyRefreshLayout.Mode.Both);
		v1.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				bindlist_myconcern_BindData(data,v1);
			}
			
			@Override
			public void onLoadMore() {
				bindlist_myconcern_BindData(data,v1);
			}
		});
	}

	public void bindlist_myconcern_BindData(final V1Adapter<Info.Info_Doctors> data, final MyListViewV1 v1){
		// Shown before each request and hidden in finish.
		UtilHelper.showProgrssDialog("正在获取");
		new Connect(currContext).get(CommonUtily.url + "/SER/get_myconcern?"
				+ "user_name=" + Uri.encode(User_Common.getVerify(currContext).user_name)
				+ "&password=" + Uri.encode(User_Common.getVerify(currContext).password)
				+ "&pageSize=" + v1.getPageSize()
				+ "&pageIndex=" + v1.getPageIndex(),
				new Connect.HttpListener() {

					@Override
					public void success(String result) {
						Info models = new Info();
						// The envelope is parsed first; its info field is JSON text that is parsed
						// again into the row list.
						JsonHelper.JSON(models, result);
						// A refresh clears the old rows first; load-more keeps them and appends.
						if(v1.isRefresh()){
							data.clear();
						}
						List<Info.Info_Doctors> list = new ArrayList<Info.Info_Doctors>();
						JsonHelper.JSON(list, Info.Info_Doctors.class, models.info);
						// A full page means more may follow: with pageSize 10, 10 rows pass true
						// and fewer pass false.
						v1.nextPage(list.size() >= v1.getPageSize());
						if(list.size() > 0){
							data.add(list);
							data.notifyDataSetChanged();
						}else{
							// Runs for any empty page, including an empty load-more page, not only
							// when the whole list is empty.
							v1.setEmptyView(R.layout.empty_wdgz);
						}
					}

					@Override
					public void progress(int bytesWritten, int totalSize) {
						
					}
					
					@Override
					public void finish() {
						// Ends the refresh or load-more state, hides the dialog, then shows a
						// network-check toast if there is no connection.
						v1.setDone();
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
	
	/**
	 * Response envelope: state plus info, the JSON text of the followed-doctor array.
	 */
	public static class Info {
		public int state;
		public String info;
		/**
		 * One followed doctor as parsed from info; row_number is kept as a String.
		 */
		public static class Info_Doctors {
			public int id;                             //id		-
			public String name;                 //名字 		-
			public int case_num;                 //案例,病例 		-
			public String head_portrait;                 //头像 		-
			public String hospital;                 //医院 		-
			public String full_name;
			public String concern_time;                 //关注时间 		-
			public String row_number;
		}
	}

	@Override
	protected void _OnResume() {

	}

}
