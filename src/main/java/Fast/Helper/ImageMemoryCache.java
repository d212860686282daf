/*
 * Process-wide LRU cache of bitmaps keyed by string, bounded by an eighth of the VM's maximum heap
 * measured in kilobytes. Null keys and null bitmaps are ignored rather than handed to LruCache.
 */
package Fast.Helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/*******************************************************************
 * 内容： 图片内存缓存（占用最大内存的1/8），可在任意线程中调用
 *******************************************************************/
public class ImageMemoryCache {

	private static ImageMemoryCache instance = null;
	private final LruCache<String, Bitmap> mCache;

	private ImageMemoryCache() {
		// For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB of budget.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entry cost is in KB, at least 1, so bitmaps under 1 KB still count toward the
				// limit.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageMemoryCache getInstance() {
		if (instance == null) {
			instance = new ImageMemoryCache();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mCache.get(key);
	}

	/*
	 * 加载失败时bitmap为null，不缓存
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}
}
