/*
 * Static file utilities: recursive folder size and deletion built on listFiles, size formatting in
 * steps of 1024, random names made from the time and part of a UUID, and path extraction from file
 * or content Uris and from URLs.
 */
package Fast.Helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

/*******************************************************************
 * 内容： 文件及文件夹辅助类
 *******************************************************************/
public class FileHelper {

	/*
	 * 创建文件夹（含上级）
	 */
	public static void MkDirs(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/*
	 * 文件夹大小（字节），含子文件夹
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or a folder that cannot be read, so a file gives
		// its own length and anything else gives 0.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/*
	 * 大小格式化，如 0B、1.5KB、2.25MB、1GB
	 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int i = 0;
		// Example: 1536 is divided once to 1.5 and prints as 1.5KB; the loop stops at TB however
		// large the value is.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(size) + units[i];
	}

	/*
	 * 删除文件夹中的内容，deleteThisPath为true时连同文件夹本身一起删除
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getPath(), true);
			}
		}
		// Non-folders are always deleted, while a folder is deleted only when deleteThisPath is
		// true; children are deleted with true, so nested folders are removed as well.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}

	/*
	 * 随机文件名（不含扩展名）
	 */
	public static String getRndName() {
		// The name is the current milliseconds, an underscore, and the first 8 hex characters of a
		// random UUID.
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	/*
	 * Uri转为文件路径：file://直接取路径，content://从媒体库中查询
	 */
	public static String getUriFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Only the DATA column is queried; a null cursor or an empty result gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/*
	 * 网址中的文件名，如 http://a/b/c.apk?x=1 为 c.apk
	 */
	public static String getUrlToFileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// With no slash, lastIndexOf returns -1 and the whole string is kept; a trailing slash
		// gives an empty name.
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
