/*
 * Maps image URLs to files in a cache directory and decodes cached files into bitmaps. The
 * process-wide instance keeps the application context. The directory is either set explicitly or
 * resolved from AppConfig on the first getUrlToFile() call, which also creates it. getBitmap()
 * only reads: it returns null when no file exists and otherwise leaves decoding and sizing to
 * BitmapHelper.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.security.MessageDigest;

/*******************************************************************
 * 内容： 图片文件缓存：每个网址对应缓存目录中的一个文件
 *******************************************************************/
public class ImageDiskCache {

	private static ImageDiskCache instance = null;
	private final Context mContext;
	private String mCacheDir = null;

	private ImageDiskCache(Context context) {
		// The singleton holds the application context rather than the caller's context, so it does
		// not retain a screen.
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageDiskCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDiskCache(context);
		}
		return instance;
	}

	/*
	 * 设置缓存目录，默认为应用的Image目录
	 */
	public synchronized void setImageCacheDir(String dir) {
		mCacheDir = dir;
	}

	/*
	 * 读取已缓存的图片，没有时返回null
	 */
	public Bitmap getBitmap(String url, int width, int height) {
		File file = getUrlToFile(url);
		if (!file.isFile()) {
			return null;
		}
		return BitmapHelper.getBitmap(file, width, height);
	}

	/*
	 * 网址对应的缓存文件：网址的MD5加原扩展名
	 */
	public synchronized File getUrlToFile(String url) {
		// Resolved once; a later setImageCacheDir() call replaces it for subsequent lookups.
		if (mCacheDir == null) {
			mCacheDir = AppConfig.get(mContext).getCurrImageDir();
		}
		FileHelper.MkDirs(mCacheDir);
		String name = FileHelper.getUrlToFileName(url);
		int dot = name.lastIndexOf('.');
		// Only the extension of the URL's file name survives. For example, a name ending in
		// photo.jpg yields the 32 hex digest characters followed by .jpg, and a name without a dot
		// gets no extension.
		String ext = dot >= 0 ? name.substring(dot) : "";
		return new File(mCacheDir, md5(url) + ext);
	}

	private static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback name when hashing fails: the decimal hashCode of the URL.
			return String.valueOf(value.hashCode());
		}
	}
}
