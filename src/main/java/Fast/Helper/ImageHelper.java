/*
 * Loads bitmaps by URL, either into an ImageView or only for a listener, by checking a memory
 * cache, then a disk cache, then downloading images or extracting video thumbnails. displayImage
 * puts an AsyncDrawable placeholder into the view, and that placeholder weakly points to its
 * ImageAsyncTask. This link lets a new request for the same view cancel an older task for another
 * URL, and it lets a finished task confirm it is still the view's current one before drawing.
 * loadImage runs an ImageLoadTask that has no view and reports only through the listener. Both
 * tasks store results in the memory cache under a key of URL plus requested size, and tasks
 * started for views are tracked in one static list shared by all instances.
 */
package Fast.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片读取辅助类
 */
@SuppressLint("UseSparseArrays")
public class ImageHelper {

	/** 日志标记 */
	private final static String TAG = "ImageHelper";

	/**
	 * 获取图片加载过程回调接口
	 */
	public interface OnImageLoadListener {

		/**
		 * 加载监听接口
		 * 
		 * @param imageUrl
		 *            图片地址
		 */
		void onLoadingStarted(String imageUrl);

		/**
		 * 加载成功后接口
		 * 
		 * @param filePath
		 *            文件路径
		 * @param bitmapWidth
		 *            图片原始宽度
		 * @param bitmapheight
		 *            图片原始高度
		 * @param screenHeight
		 *            图片按属幕缩放高度
		 */
		void onLoadingComplete(String filePath, int bitmapWidth, int bitmapheight, int screenHeight);

		/**
		 * 加载失败接口
		 * 
		 * @param imageUrl
		 *            资源描述
		 * @param failReason
		 *            失败原因
		 */
		void onLoadingFailed(String imageUrl, FailReason failReason);
	}

	/**
	 * 获取图片加载失败原因
	 */
	public enum FailReason {
		/** 输入/输出错误 */
		IO_ERROR,
		/** 图片解码错误 */
		DECODING_ERROR,
		/** 拒绝网络访问 */
		NETWORK_DENIED,
		/** 图片大小超出内存 */
		OUT_OF_MEMORY,
		/** 未知错误 */
		UNKNOWN
	}

	/** 异步任务集合 */
	private static List<ImageAsyncTask> mTasks = null;

	private Context mContext;

	/** 默认显示图片 */
	private int mDefaultImageResId = -1;

	/** 加载错误图片 */
	private int mErrorImageResId;

	/**
	 * Default size used by the displayImage overloads that take no width and height; it also
	 * becomes part of the memory cache key.
	 */
	private int mImageWidth = 400;

	private int mImageHeight = 400;

	/**
	 * Screen metrics read once in the constructor; only widthPixels is used, to scale the heights
	 * reported to listeners.
	 */
	private DisplayMetrics mDisplay;

	/**
	 * 图片读取辅助类
	 * 
	 * @param context
	 *            上下文
	 */
	public ImageHelper(Context context) {
		// mTasks is static, so the first helper constructed creates the list and every later
		// instance adds to the same one.
		if (mTasks == null) {
			mTasks = new ArrayList<ImageAsyncTask>();
		}
		mContext = context;
		mDisplay = MobileHelper.getDisplayMetrics(mContext);
	}

	/**
	 * 取消所有加载任务
	 */
	public void cancelTasks() {
		if (mTasks != null) {
			// Cancels tasks started by every instance because mTasks is shared; each cancelled
			// task removes itself in onCancelled. ImageLoadTask runs from loadImage are not in
			// this list and are not cancelled here.
			for (ImageAsyncTask task : mTasks) {
				task.cancel(true);
			}
		}
	}

	/**
	 * 设置图片缓存目录
	 * 
	 * @param dir
	 *            图片缓存目录
	 */
	public void setImageCacheDir(String dir) {
		ImageDiskCache.getInstance(mContext).setImageCacheDir(dir);
	}

	/**
	 * 加载图片前显示的图片
	 * 
	 * @param defaultImageResId
	 *            默认图片资源ID
	 */
	public ImageHelper setDefaultImageResId(int defaultImageResId) {
		this.mDefaultImageResId = defaultImageResId;
		return this;
	}

	/**
	 * 加载错误图片
	 * 
	 * @param errorImageResId
	 *            错误图片资源ID
	 */
	public ImageHelper setErrorImageResId(int errorImageResId) {
		this.mErrorImageResId = errorImageResId;
		return this;
	}

	/**
	 * -1 means no placeholder and gives null, so the AsyncDrawable starts without a bitmap;
	 * mDefaultImageResId starts at -1. Other ids are decoded through BitmapHelper with 300 and 300
	 * as the requested size.
	 */
	private Bitmap getBitmapByResId(int imageResId) {
		if (imageResId != -1) {
			return BitmapHelper.getBitmap(mContext.getResources(), imageResId, 300, 300);
		}
		return null;
	}

	/**
	 * 设置大图片的宽高
	 * 
	 * @param _imageWidth
	 *            图片宽度
	 * @param _imageHeight
	 *            图片高度
	 */
	public ImageHelper setImageSize(int _imageWidth, int _imageHeight) {
		mImageWidth = _imageWidth;
		mImageHeight = _imageHeight;
		return this;
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 */
	public void displayImage(ImageView imageView, String url) {
		displayImage(imageView, url, mImageWidth, mImageHeight, mDefaultImageResId, null);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param listener
	 *            事件回调
	 */
	public void displayImage(ImageView imageView, String url, OnImageLoadListener listener) {
		displayImage(imageView, url, mImageWidth, mImageHeight, mDefaultImageResId, listener);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param imagePlaceResId
	 *            加载时的图片ID
	 */
	public void displayImage(ImageView imageView, String url, int imagePlaceResId) {
		displayImage(imageView, url, mImageWidth, mImageHeight, imagePlaceResId, null);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param imagePlaceResId
	 *            加载时的图片ID
	 * @param listener
	 *            事件回调
	 */
	public void displayImage(ImageView imageView, String url, int imagePlaceResId, OnImageLoadListener listener) {
		displayImage(imageView, url, mImageWidth, mImageHeight, imagePlaceResId, listener);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param width
	 *            指定图片宽度
	 * @param height
	 *            指定图片高度
	 */
	public void displayImage(ImageView imageView, String url, int width, int height) {
		displayImage(imageView, url, width, height, mDefaultImageResId, null);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param width
	 *            指定图片宽度
	 * @param height
	 *            指定图片高度
	 * @param imagePlaceResId
	 *            加载时的图片ID
	 */
	public void displayImage(ImageView imageView, String url, int width, int height, int imagePlaceResId) {
		displayImage(imageView, url, width, height, imagePlaceResId, null);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            图片父控件
	 * @param url
	 *            图片url
	 * @param width
	 *            指定图片宽度
	 * @param height
	 *            指定图片高度
	 * @param imagePlaceResId
	 *            加载时的图片ID
	 * @param listener
	 *            事件回调
	 */
	public void displayImage(ImageView imageView, String url, int width, int height, int imagePlaceResId,
			OnImageLoadListener listener) {
		// Empty URLs and views that are null, GONE or INVISIBLE are ignored without any listener
		// call.
		if (StrHelper.isEmpty(url)) {
			return;
		}
		if (imageView == null || (imageView.getVisibility() == View.GONE) || (imageView.getVisibility() == View.INVISIBLE)) {
			return;
		}
		// For example, "a.jpg" at 400x400 gives the key "a.jpg_400x400", so the same URL at
		// another size is cached separately.
		String memoryCacheKey = getMemoryCacheKey(url, width, height);
		Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromMemCache(memoryCacheKey);
		// A memory hit is drawn at once on the calling thread, with no fade animation and no task.
		if (bitmap != null) {
			LogHelper.e(TAG, "获取缓存->" + url);
			imageView.setImageBitmap(bitmap);
			imageLoadListener(url, bitmap, listener);
		} else if (cancelPotentialWork(url, imageView)) {
			ImageAsyncTask task = new ImageAsyncTask(imageView);
			AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), getBitmapByResId(imagePlaceResId),
					task);
			imageView.setImageDrawable(asyncDrawable);
			// Arguments go in the order doInBackground reads them: url, key, width, height,
			// listener.
			task.execute(url, memoryCacheKey, width, height, listener);
			mTasks.add(task);
		}
	}

	public void loadImage(String url, int width, int height, OnImageLoadListener listener) {
		if (StrHelper.isEmpty(url)) {
			return;
		}
		String memoryCacheKey = getMemoryCacheKey(url, width, height);
		Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromMemCache(memoryCacheKey);
		if (bitmap != null) {
			LogHelper.e(TAG, "获取缓存->" + url);
			// Unlike displayImage, a cache miss here starts a new ImageLoadTask on every call,
			// with no check for a load of the same URL already running.
			imageLoadListener(url, bitmap, listener);
		} else {
			ImageLoadTask task = new ImageLoadTask();
			task.execute(url, memoryCacheKey, width, height, listener);
		}
	}

	private void imageLoadListener(String url, Bitmap bitmap, OnImageLoadListener listener) {
		if (listener != null) {
			// Height the bitmap would have when scaled to the screen width: on a 1080-pixel-wide
			// screen, a 540x300 bitmap gives a ratio of 2.0 and a height of 600.
			float radioWidth = mDisplay.widthPixels / (float) bitmap.getWidth();
			float inSreenHeight = bitmap.getHeight() * radioWidth;
			// The path reported is the disk-cache file derived from the URL, also when the bitmap
			// came from the memory cache.
			File file = ImageDiskCache.getInstance(mContext).getUrlToFile(url);
			listener.onLoadingComplete(file.getPath(), bitmap.getWidth(), bitmap.getHeight(), (int) inSreenHeight);
		}
	}

	/**
	 * 显示缓入动画
	 * 
	 * @param imageView
	 *            需要进行动画处理的View
	 */
	private void showAnimation(ImageView imageView) {
		// Fades from 10% to full opacity over 300 ms; clearing first stops any fade still running
		// on the view.
		AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
		alpha.setDuration(300);
		imageView.clearAnimation();
		imageView.startAnimation(alpha);
	}

	/**
	 * 获取内存缓存地址
	 * 
	 * @param url
	 *            图片地址
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return 缓存位置地址
	 */
	private String getMemoryCacheKey(String url, int width, int height) {
		return url + "_" + width + "x" + height;
	}

	/**
	 * 获取ImageView关联的异步任务
	 * 
	 * @param imageView
	 *            图像控件
	 * @return 异步任务
	 */
	private ImageAsyncTask getImageAsyncTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only a view whose drawable is still an AsyncDrawable has a pending task; once a
			// bitmap is set, the drawable is replaced and this returns null.
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getImageAsyncTask();
			}
		}
		return null;
	}

	/**
	 * 判断和取消原任务
	 * 
	 * @param url
	 *            图片url
	 * @param imageView
	 *            图片父控件
	 * @return 需要启动新任务时返回true，已有相同url的任务时返回false
	 */
	private boolean cancelPotentialWork(String url, ImageView imageView) {
		ImageAsyncTask bitmapWorkerTask = getImageAsyncTask(imageView);
		if (bitmapWorkerTask != null) {
			String imageUrlWork = bitmapWorkerTask.imageUrl;
			// A task with no URL yet or with a different URL is cancelled and true is returned; a
			// matching URL returns false so that the running task is kept.
			if ((imageUrlWork == null) || (!imageUrlWork.equals(url))) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 自定义图片异步加载窗口
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		/** 弱引用异步对象 */
		private final WeakReference<ImageAsyncTask> bitmapWorkerTaskReference;

		/**
		 * 自定义图片异步加载窗口
		 * 
		 * @param res
		 *            资源
		 * @param bitmap
		 *            图片
		 * @param bitmapWorkerTask
		 *            异步任务
		 */
		public AsyncDrawable(Resources res, Bitmap bitmap, ImageAsyncTask bitmapWorkerTask) {
			super(res, bitmap);
			// The weak reference keeps the drawable from holding the task alive, and
			// getImageAsyncTask returns null once the task is collected.
			bitmapWorkerTaskReference = new WeakReference<ImageAsyncTask>(bitmapWorkerTask);
		}

		public ImageAsyncTask getImageAsyncTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * 异步任务类
	 */
	class ImageAsyncTask extends AsyncTask<Object, Void, Bitmap> {

		/** 弱引用父容器对象 */
		private final WeakReference<ImageView> imageViewReference;

		/**
		 * Set only in doInBackground, so it is null until the task starts; cancelPotentialWork
		 * treats that null as a different URL.
		 */
		public String imageUrl;

		public String memoryCacheKey;

		public int width = 0;

		public int height = 0;

		public OnImageLoadListener listener;

		public ImageAsyncTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Width and height are parsed from toString, so the Integer values boxed by
			// displayImage are accepted.
			imageUrl = params[0].toString();
			memoryCacheKey = params[1].toString();
			width = Integer.parseInt(params[2].toString());
			height = Integer.parseInt(params[3].toString());
			listener = (OnImageLoadListener) params[4];

			// The disk cache is tried first; on a miss the URL is downloaded or turned into a
			// video thumbnail, and the result, null included, is handed to the memory cache.
			Bitmap mBitmap = ImageDiskCache.getInstance(mContext).getBitmap(imageUrl, width, height);
			if (mBitmap == null) {
				Log.d(TAG, "获取网络:" + imageUrl);
				mBitmap = loadBitmap(imageUrl);
			} else {
				Log.d(TAG, "获取本地:" + imageUrl);
			}
			ImageMemoryCache.getInstance().addBitmapToMemoryCache(memoryCacheKey, mBitmap);
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task never updates the view or the listener, but it still removes itself
			// from mTasks. A load that failed is reported to the listener.
			if (isCancelled()) {
				bitmap = null;
			} else if (bitmap == null && listener != null) {
				listener.onLoadingFailed(imageUrl, FailReason.IO_ERROR);
			}
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final ImageAsyncTask bitmapWorkerTask = getImageAsyncTask(imageView);
				// this == bitmapWorkerTask checks that the view still shows this task's
				// placeholder; if the view was reused for another URL or already got a bitmap, the
				// view is left alone, though the bitmap stays in the memory cache.
				if (this == bitmapWorkerTask && imageView != null) {
					showAnimation(imageView);
					imageView.setImageBitmap(bitmap);
					imageLoadListener(bitmapWorkerTask.imageUrl, bitmap, bitmapWorkerTask.listener);
				}
			}
			if (mTasks != null) {
				mTasks.remove(this);
			}
		}

		@Override
		protected void onCancelled() {
			if (mTasks != null) {
				mTasks.remove(this);
			}
		}

		/**
		 * 下载图片
		 * 
		 * @param url
		 *            图片地址
		 * @return 图片对象
		 */
		public Bitmap loadBitmap(String url) {
			// Both branches use the same cache file: a download is written there, and a video
			// thumbnail is saved there so that the disk cache can find it on later requests.
			File file = ImageDiskCache.getInstance(mContext).getUrlToFile(url);
			// 图片
			if (StrHelper.isImageFmt(url)) {
				try {
					HttpHelper.download(url, file);
					// Download failures are logged and fall through. A URL that is not video then
					// yields null, which onPostExecute reports as a failure.
					return BitmapHelper.getBitmap(file, 1024, 768);
				} catch (Exception e) {
					LogHelper.e(TAG, "无法下载->" + url);
				}
			}
			// 视频
			if (StrHelper.isVideoFmt(url)) {
				Bitmap mBitmap = MediaMetadataHepler.getVideoThumbnail(url);
				if (mBitmap != null) {
					BitmapHelper.saveBitmap(file, mBitmap);
					return mBitmap;
				}
			}
			return null;
		}
	}

	/**
	 * Carries the URL, bitmap and listener together from ImageLoadTask's background work to its
	 * onPostExecute.
	 */
	class NewBitmap {
		public String imageUrl;
		public Bitmap bitmap;
		public OnImageLoadListener listener;

		public NewBitmap(String imageUrl, Bitmap bitmap, OnImageLoadListener listener) {
			this.imageUrl = imageUrl;
			this.bitmap = bitmap;
			this.listener = listener;
		}
	}

	/**
	 * View-less counterpart of ImageAsyncTask used by loadImage: it does the same lookup and
	 * caching, is not added to mTasks, and reports only through the listener.
	 */
	class ImageLoadTask extends AsyncTask<Object, Void, NewBitmap> {

		public String imageUrl;

		public String memoryCacheKey;

		public int width = 0;

		public int height = 0;

		public OnImageLoadListener listener;

		public ImageLoadTask() {
		}

		@Override
		protected NewBitmap doInBackground(Object... params) {
			imageUrl = params[0].toString();
			memoryCacheKey = params[1].toString();
			width = Integer.parseInt(params[2].toString());
			height = Integer.parseInt(params[3].toString());
			listener = (OnImageLoadListener) params[4];

			Bitmap mBitmap = ImageDiskCache.getInstance(mContext).getBitmap(imageUrl, width, height);
			if (mBitmap == null) {
				Log.d(TAG, "获取网络:" + imageUrl);
				mBitmap = loadBitmap(imageUrl);
			} else {
				Log.d(TAG, "获取本地:" + imageUrl);
			}
			ImageMemoryCache.getInstance().addBitmapToMemoryCache(memoryCacheKey, mBitmap);
			// A holder is returned even when the bitmap is null, so onPostExecute can still reach
			// the listener to report the failure.
			return new NewBitmap(imageUrl, mBitmap, listener);
		}

		@Override
		protected void onPostExecute(NewBitmap newBitmap) {
			if (isCancelled()) {
				newBitmap = null;
			} else if (newBitmap.bitmap == null && newBitmap.listener != null) {
				newBitmap.listener.onLoadingFailed(newBitmap.imageUrl, FailReason.IO_ERROR);
			}
			// A cancelled load gives the listener no call.
			if (newBitmap != null && newBitmap.bitmap != null) {
				imageLoadListener(newBitmap.imageUrl, newBitmap.bitmap, newBitmap.listener);
			}
		}

		/**
		 * 下载图片
		 * 
		 * @param imageUrl
		 *            图片地址
		 * @return 图片对象
		 */
		public Bitmap loadBitmap(String imageUrl) {
			// Same download-or-thumbnail path as ImageAsyncTask.loadBitmap, writing to the same
			// cache file for this URL.
			File file = ImageDiskCache.getInstance(mContext).getUrlToFile(imageUrl);
			// 图片
			if (StrHelper.isImageFmt(imageUrl)) {
				try {
					HttpHelper.download(imageUrl, file);
					return BitmapHelper.getBitmap(file, 1024, 768);
				} catch (Exception e) {
					LogHelper.e(TAG, "无法下载->" + imageUrl);
				}
			}
			// 视频
			if (StrHelper.isVideoFmt(imageUrl)) {
				Bitmap mBitmap = MediaMetadataHepler.getVideoThumbnail(imageUrl);
				if (mBitmap != null) {
					BitmapHelper.saveBitmap(file, mBitmap);
					return mBitmap;
				}
			}
			return null;
		}
	}

}
