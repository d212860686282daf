/*
 * Shows up to nine image or video thumbnails in a grid whose layout depends on the count: a
 * one-cell layout, a four-cell layout, or a nine-cell layout for every other count. addImageUrl
 * and addVideoUrl filter addresses by format through StrHelper and keep them in mUrlInfos, capped
 * at VIEW_MAX, with at most one video, inserted at the front. notifyDataSetChanged hides all three
 * layouts, picks one by list size and fills its boxes, showing an image or a video panel for each
 * entry. Leftover cells in a partly filled row stay invisible so the row keeps its shape. Taps
 * report the entry's imageUrl and index to a MyGridImageListener.
 */
package Fast.View;

import Fast.Helper.ImageHelper;
import Fast.Helper.StrHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

public class MyGridImageView extends RelativeLayout {

	/****************************************************************/

	/**
	 * 构建
	 * 型1
	 * @param context
	 */
	public MyGridImageView(Context context) {
		super(context);
		initThis(context);
	}
	
	/**
	 * 构建
	 * 型2
	 * @param context
	 * @param attrs
	 */
	public MyGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}
	
	/**
	 * 构建
	 * 型3
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyGridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}
		
	/**
	 * 初始化
	 * @param context
	 */
	private void initThis(Context context) {
		// In the layout editor nothing is inflated or created, so the list and views stay null.
		if (isInEditMode() == false) {
			
			mUrlInfos = new ArrayList<UrlModel>();
			
			mContext = context;
			
			initMyGridImage();
			
			initHelper();
		}
	}
	
	/**
	 * 加载
	 */
	private void initMyGridImage() {
		/*** ▲配置控件▲ ***/
		currView = View.inflate(mContext, R.layout.fast_view_mygridimageview_panel, this);

		mMyGridImage_1 = (View) currView.findViewById(R.id.MyGridImage_1);
		mMyGridImage_4 = (View) currView.findViewById(R.id.MyGridImage_4);
		mMyGridImage_9 = (View) currView.findViewById(R.id.MyGridImage_9);
		mMyGridImage_1.setVisibility(View.GONE);
		mMyGridImage_4.setVisibility(View.GONE);
		mMyGridImage_9.setVisibility(View.GONE);
		
		// Box ids in display order: entry i in mUrlInfos is drawn in box i.
		mMyGridImage_ArraysId[0] = R.id.myGridImage_box0;
		mMyGridImage_ArraysId[1] = R.id.myGridImage_box1;
		mMyGridImage_ArraysId[2] = R.id.myGridImage_box2;
		mMyGridImage_ArraysId[3] = R.id.myGridImage_box3;
		mMyGridImage_ArraysId[4] = R.id.myGridImage_box4;
		mMyGridImage_ArraysId[5] = R.id.myGridImage_box5;
		mMyGridImage_ArraysId[6] = R.id.myGridImage_box6;
		mMyGridImage_ArraysId[7] = R.id.myGridImage_box7;
		mMyGridImage_ArraysId[8] = R.id.myGridImage_box8;
	}
	
	private void initHelper(){
		imageHelper = new ImageHelper(mContext);
		// Loaded images are limited to SIZE_MAX (400) in both dimensions.
		imageHelper.setImageSize(SIZE_MAX, SIZE_MAX);
	}
	
	/**
	 * 增加图片地址
	 * @param imageUrl : 图片地址
	 */
	public void addImageUrl(String imageUrl) {
		if(StrHelper.isEmpty(imageUrl) == true){
			return;
		}
		
		// 判断图片格式的地址
		boolean isImage = false;
		// Addresses that are not in an image format are dropped, as is any image once nine entries
		// are held.
		if(StrHelper.isImageFmt(imageUrl)){
			isImage = true;
		}
		
		if(isImage == true){
			synchronized (mUrlInfos) {
				if(mUrlInfos.size() < VIEW_MAX){
					mUrlInfos.add(new UrlModel(UrlType.Image, imageUrl));
				}
			}
		}
	}
	
	/**
	 * 增加视频地址
	 * @param imageUrl : 缩略图片地址
	 * @param videoUrl : 视频地址
	 */
	public void addVideoUrl(String imageUrl, String videoUrl) {
		if(StrHelper.isEmpty(videoUrl) == true){
			return;
		}
		
		// 判断视频地址
		boolean isVideo = false;
		if(StrHelper.isVideoFmt(videoUrl)){
			isVideo = true;
		}
		
		// Only the first video since the last clearImageUrl is accepted; later ones are ignored.
		if(isVideo == true && isAddVideo == false){
			isAddVideo = true;
			synchronized (mUrlInfos) {
				// When the list is full, the last entry makes room for the video. With nine
				// images, the ninth is dropped and the rest shift down one place behind the video
				// at index 0.
				if(mUrlInfos.size() >= VIEW_MAX){
					mUrlInfos.remove(mUrlInfos.size()-1);
					mUrlInfos.add(0, new UrlModel(UrlType.Video, imageUrl, videoUrl));
				}
				else{
					mUrlInfos.add(0, new UrlModel(UrlType.Video, imageUrl, videoUrl));
				}
			}
		}
	}
	
	/**
	 * 增加图片集合地址
	 * @param imageUrls ：数组绑定
	 */
	public void addImageUrl(List<String> imageUrls) {
		for (int i = 0; i < imageUrls.size(); i++) {
			addImageUrl(imageUrls.get(i));
		}
	}
	
	/**
	 * 提取所有地址
	 * @return
	 */
	public List<UrlModel> getAllUrls(){
		// Returns a new list, but the UrlModel objects in it are the same ones the view holds.
		List<UrlModel> urls = new ArrayList<>();
		for(int i=0; i<mUrlInfos.size(); i ++){
			urls.add(mUrlInfos.get(i));
		}
		return urls;
	}
	
	/**
	 * 清空数据
	 */
	public void clearImageUrl() {
		// Resetting the flag lets a new video be added after clearing.
		isAddVideo = false;
		mUrlInfos.clear();
	}
	
	/**
	 * 更新显示数据界面，同步数据
	 */
	public void notifyDataSetChanged() {
		mMyGridImage_1.setVisibility(View.GONE);
		mMyGridImage_4.setVisibility(View.GONE);
		mMyGridImage_9.setVisibility(View.GONE);
		
		final int count = mUrlInfos.size();
		
		// The count is at most 9. Zero leaves everything hidden, 1 and 4 have their own layouts,
		// and 2, 3 and 5 to 9 use the nine-cell layout.
		switch (count) {
			case 0:
				return;
			case 1:
				mMyGridImage_1.setVisibility(View.VISIBLE);
				loadMyGridImage_9(mMyGridImage_1);
				break;
			case 4:
				mMyGridImage_4.setVisibility(View.VISIBLE);
				loadMyGridImage_9(mMyGridImage_4);
				break;
			default:
				mMyGridImage_9.setVisibility(View.VISIBLE);
				loadMyGridImage_9(mMyGridImage_9);
				break;
		}
	}
	
	/**
	 * 设置布局数据
	 * @param view
	 */
	private void loadMyGridImage_9(View view){
		final int urlCount = mUrlInfos.size();
		
		// maxRow is the count divided by 3, rounded up. With 5 entries maxRow is 2, so box 5 (row
		// 1) becomes INVISIBLE to hold space and boxes 6 to 8 (row 2) become GONE.
		int maxRow = urlCount / 3 + (urlCount % 3 != 0 ? 1 : 0);
		
		// 循环处理
		for (int i = 0; i < VIEW_MAX; i++) {
			// 获取控件
			View box = (View) view.findViewById(mMyGridImage_ArraysId[i]);
			// A box id missing from the chosen layout is skipped.
			if(box == null){
				continue;
			}
			
			// 图片控件可以显示
			if(i < urlCount){
				box.setVisibility(View.VISIBLE);
				// The index is kept in the tag and read back on click through StrHelper.toInt,
				// with 0 as the fallback.
				box.setTag(i);
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener != null){
							final int position = StrHelper.toInt(v.getTag().toString(), 0);
							// For a video entry this reports the thumbnail's imageUrl, not
							// videoUrl.
							mListener.onClick(mUrlInfos.get(position).imageUrl, position);
						}
					}
				});
				
				// 获取子控件
				View imagePancelView = (View) box.findViewById(R.id.imagePancelView);
				View videoPancelView = (View) box.findViewById(R.id.videoPancelView);
				imagePancelView.setVisibility(View.GONE);
				videoPancelView.setVisibility(View.GONE);
				
				//获取子子控件
				ImageView imageDefaultView = (ImageView) imagePancelView.findViewById(R.id.imageDefaultView);
				ImageView videoImageView = (ImageView) videoPancelView.findViewById(R.id.videoImageView);
	            
				// 填充数据
				switch (mUrlInfos.get(i).type) {
					case Image:
						imagePancelView.setVisibility(View.VISIBLE);
						imageHelper.displayImage(imageDefaultView, mUrlInfos.get(i).imageUrl);
						break;
					case Video:
						videoPancelView.setVisibility(View.VISIBLE);
						// Video thumbnails use the three-argument displayImage, passing 0.
						imageHelper.displayImage(videoImageView, mUrlInfos.get(i).imageUrl, 0);
						break;
				}
			}
			else{
				// 判断是否占位
				if(i/3 >= maxRow){
					// 不占位
					box.setVisibility(View.GONE);
				}
				else{
					// 占位
					box.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * 图片控件的点击事件监听
	 * @param listener ：监听器
	 */
	public void setGridImageListener(MyGridImageListener listener) {
		mListener = listener;
	}
	
	
	/**
	 * 图片控件的点击事件
	 */
	public interface MyGridImageListener {
		void onClick(String url, int position);
	}
	
	/****************************************************************/
	private static final String TAG = "MyGridImageView";
	private final int VIEW_MAX = 9;//最大数量
	private final int SIZE_MAX = 400;//最大尺寸
	private MyGridImageListener mListener;
	private List<UrlModel> mUrlInfos;
	private View currView;
	private Context mContext;
	public ImageHelper imageHelper;
	private View mMyGridImage_1;
	private View mMyGridImage_4;
	private View mMyGridImage_9;
	private boolean isAddVideo = false;
	private int[] mMyGridImage_ArraysId = new int[VIEW_MAX]; //控件id数组
	
	
	/**
	 * 图片地址模型
	 * @ClassName: UrlModel 
	 */
	public static class UrlModel{
		/**
		 * Type defaults to Image; both constructors overwrite it.
		 */
		public UrlType type = UrlType.Image;
		public String imageUrl = "";
		public String videoUrl = "";
		
		public UrlModel(UrlType type, String imageUrl){
			this.type = type;
			this.imageUrl = imageUrl;
		}
		
		public UrlModel(UrlType type, String imageUrl, String videoUrl){
			this.type = type;
			this.imageUrl = imageUrl;
			this.videoUrl = videoUrl;
		}
	}
	
	/**
	 * 地址类型
	 * @ClassName: UrlType 
	 */
	public enum UrlType{
		Image, //图片
		Video  //视频
	}
}
