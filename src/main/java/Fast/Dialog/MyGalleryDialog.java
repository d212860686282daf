/*
 * Shows a full-screen pager of image and video URLs with a "current / total" page label. Callers
 * fill the adapter through addImageUrl, addVideoUrl or addAllUrl, may pick a start page with
 * setSelection, and then call show. Each show overload first runs setData, so the label, adapter
 * and current page reflect the URLs added so far. Pages are built by the adapter listener, which
 * plays video-format URLs in a texture video view and loads the others as images through the
 * shared ImageHelper.
 */
package Fast.Dialog;

import Fast.Adapter.MyPagerAdapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.ImageHelper;
import Fast.Helper.StrHelper;
import Fast.Helper.UtilHelper;
import Fast.View.MyGridImageView;
import Fast.View.MyTextureVideoView;
import Fast.View.MyViewPager;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltadex.R;

import java.util.List;

public class MyGalleryDialog extends BaseDialog {
	private MyViewPager mViewPager;
	private MyPagerAdapter<String> mAdapter;
	private ImageHelper mImageHelper;
	/**
	 * Start page index. It is only read in setData, so a value set after show takes effect on the
	 * next show.
	 */
	private int mPostion = 0;
	private TextView mPageNumber;
	/**
	 * Set once a video has been added. It keeps the gallery to a single video until clear resets
	 * it.
	 */
	private boolean isAddVideo = false;
	public MyGalleryDialog(Context context) {
		super(context, R.layout.fast_dialog_mygallerydialog, -1, -1);
		super.setWindowAnimations(BaseAnimationStyle.Center_In_Out);
	}

	@Override
	public void _OnInit() {
		bindHepler();
		bindGallery();
	}

	private void bindHepler() {
		mImageHelper = new ImageHelper(currContext);
		mImageHelper.setDefaultImageResId(R.drawable.fast_img);
	}

	private void bindGallery() {
		mAdapter = new MyPagerAdapter<String>();
		mAdapter.setPagerAdapterListener(new MyPagerAdapter.MyPagerAdapterListener<String>() {
			@Override
			public View Item_MakeView(String src, int position) {
				return View.inflate(currContext, R.layout.fast_dialog_mygallerydialog_item, null);
			}

			@Override
			public void Item_View(final ViewHolder view, final String src, int position) {
				// All four views start hidden, so only the branch below decides which ones this
				// page shows.
				view.hide(R.id.videoView1);
				view.hide(R.id.videoReplayView1);
				view.hide(R.id.videoProgressBar1);
				view.hide(R.id.imageView1);
				if(StrHelper.isVideoFmt(src)) {
					view.show(R.id.videoView1);
					// The progress bar stays visible until the player reports that it is prepared.
					view.show(R.id.videoProgressBar1);
					final MyTextureVideoView video = (MyTextureVideoView) view.get(R.id.videoView1);
					// When playback ends, the replay view appears so the user can start the video
					// again.
					video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							view.show(R.id.videoReplayView1);
						}});
					video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
						@Override
						public void onPrepared(MediaPlayer mp) {
							view.show(R.id.videoView1);
							view.hide(R.id.videoReplayView1);
							view.hide(R.id.videoProgressBar1);
						}});

					video.setOnErrorListener(new MediaPlayer.OnErrorListener(){
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							view.show(R.id.videoReplayView1);
							view.hide(R.id.videoProgressBar1);
							UtilHelper.showToast(currContext, "视频有误");
							// Returning true marks the error as handled under the
							// MediaPlayer.OnErrorListener contract. The replay view left on screen
							// is the way to retry.
							return true;
						}});

					view.get(R.id.videoReplayView1).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							view.show(R.id.videoView1);
							view.hide(R.id.videoReplayView1);
							view.show(R.id.videoProgressBar1);
							// Replay sets the same path again before start, which puts the page
							// back in the loading state it had when first bound.
							video.setVideoPath(src);
							video.start();
						}});

					video.setVideoPath(src);
					video.start();
				} else {
					view.show(R.id.imageView1);
					mImageHelper.displayImage(view.getImage(R.id.imageView1), src, 1200, 1200);
				}
			}});

		mPageNumber = (TextView) __.get(R.id.pageNumber);
		mViewPager = (MyViewPager) __.get(R.id.myViewPager1);
		// Keeps one page on each side of the current one alive, so a neighbouring video page may
		// already be bound and playing.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) { }
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so selecting position 2 of 5 pages shows "3 / 5".
				mPageNumber.setText(position + 1 + " / " + mAdapter.getCount());
			}});
	}

	/**
	 * Only stores the index; setData applies it on the next show. ViewPager clamps values outside
	 * 0..count-1.
	 */
	public void setSelection(int postion) {
		mPostion = postion;
	}

	private void setData() {
		// The label always starts at 1 regardless of mPostion. If setCurrentItem changes the page,
		// onPageSelected rewrites the label.
		mPageNumber.setText("1 / " + mAdapter.getCount());
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mPostion);
	}

	@Override
	public void show() {
		setData();
		super.show();
	}

	@Override
	public void show(int gravity, int x, int y) {
		setData();
		super.show(gravity, x, y);
	}

	@Override
	public void show(int gravity) {
		setData();
		super.show(gravity);
	}

	/**
	 * Empties the pager and allows one video again. Call it before refilling the gallery with a
	 * new set of URLs.
	 */
	public void clear() {
		isAddVideo = false;
		mAdapter.clear();
	}

	public void addImageUrl(String imageUrl) {
		// Empty strings and URLs that are not in an image format are dropped silently.
		if(!StrHelper.isEmpty(imageUrl)) {
			boolean isImage = false;
			if(StrHelper.isImageFmt(imageUrl))
				isImage = true;
			if(isImage)
				mAdapter.add(imageUrl);
		}
	}

	public void addVideoUrl(String imageUrl, String videoUrl) {
		if(!StrHelper.isEmpty(videoUrl)) {
			boolean isVideo = false;
			if(StrHelper.isVideoFmt(videoUrl))
				isVideo = true;
			if(isVideo && !isAddVideo) {
				isAddVideo = true;
				// The video goes to index 0, so it becomes the first page ahead of any images,
				// even images that were added before it.
				mAdapter.add(0, videoUrl);
			}
		}
	}

	/**
	 * Dispatches each model by its type: image entries use imageUrl, video entries use videoUrl,
	 * and any other type is skipped.
	 */
	public void addAllUrl(List<MyGridImageView.UrlModel> urlModels) {
		for(MyGridImageView.UrlModel urlModel : urlModels) {
			switch(urlModel.type) {
				case Image:
					addImageUrl(urlModel.imageUrl);
					break;
				case Video:
					addVideoUrl(urlModel.imageUrl, urlModel.videoUrl);
					break;
			}
		}
	}

}
