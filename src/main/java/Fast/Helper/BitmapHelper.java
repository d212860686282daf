/*
 * Decodes images from files or resources with power-of-two subsampling, scales bitmaps, and writes
 * them to disk as PNG or JPEG. Each decode runs twice: first with inJustDecodeBounds to read only
 * the size, then with the sample size that sampleSize computes from that size. The public
 * saveBitmap overloads supply a File and a default quality of 90 before calling the private
 * writer.
 */
package Fast.Helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/*******************************************************************
 * 内容： 图片读取、缩放和保存；失败时返回null或false，不抛出异常
 *******************************************************************/
public class BitmapHelper {

	/*
	 * 按宽高采样读取图片，宽高为-1时不缩放
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Bitmap getBitmap(File file, int width, int height) {
		return file == null ? null : getBitmap(file.getPath(), width, height);
	}

	public static Bitmap getBitmap(Resources res, int resId, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (Throwable e) {
			return null;
		}
	}

	/*
	 * 缩放到指定宽高
	 */
	public static Bitmap getBitmapZoom(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/*
	 * 按宽度等比缩放
	 */
	public static Bitmap getBitmapZoomInWidth(String path, int width) {
		Bitmap bitmap = getBitmap(path, width, -1);
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Example: a 1000x600 file with width 200 is decoded at sample size 4 to 250x150, and the
		// height becomes 150*200/250 = 120; Math.max keeps the height at least 1.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return getBitmapZoom(bitmap, width, height);
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		return saveBitmap(new File(path), bitmap, 90);
	}

	public static boolean saveBitmap(File file, Bitmap bitmap) {
		return saveBitmap(file, bitmap, 90);
	}

	public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
		return saveBitmap(new File(path), bitmap, quality);
	}

	/*
	 * 保存为文件，扩展名为png时存为PNG，否则存为JPEG
	 */
	private static boolean saveBitmap(File file, Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// Missing parent folders are created; if that fails, the FileOutputStream constructor
			// throws and the method returns false.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// The format depends only on the file name, compared case-insensitively; PNG ignores
			// quality, while JPEG uses it.
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 采样率：不小于目标宽高的最大2的幂，宽高小于等于0的一边不限
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int size = 1;
		if (width <= 0 && height <= 0) {
			return size;
		}
		// Example: 4000x3000 with a target of 1000x-1 doubles the size because 4000/2 and 4000/4
		// are at least 1000, stops because 4000/8 is not, and so decodes to 1000x750.
		while ((width <= 0 || options.outWidth / (size * 2) >= width) && (height <= 0 || options.outHeight / (size * 2) >= height)) {
			size *= 2;
		}
		return size;
	}
}
