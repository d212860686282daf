/*
 * Downloads a URL to a file on a new background thread for each call, using one shared instance
 * whose Handler posts every listener callback to the main looper. The thread posts onStart,
 * streams into the .tmp file while posting throttled progress, and then replaces the target by
 * renaming. If an exception is caught, the temp file is deleted and onFail is posted, or onCancel
 * when the interrupt was seen between reads.
 */
package Fast.Helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（单例）
 * 
 * 注意事项：
 * 【1】在后台线程下载到 dir/fileName，先写入临时文件，完成后改名；
 * 【2】DownloadListener的回调都在主线程执行；
 * 【3】下载线程被中断时回调onCancel。
 */
public class DownLoadHelper {

	private static final String TAG = "DownLoadHelper";
	private static final int TIMEOUT = 15000;
	private static DownLoadHelper mInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private DownLoadHelper() {
	}

	/**
	 * The method is synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DownLoadHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DownLoadHelper();
		}
		return mInstance;
	}

	/**
	 * 下载事件
	 */
	public interface DownloadListener {
		void onStart();

		/**
		 * @param downSize：已下载字节数
		 * @param fileSize：文件字节数，未知时为-1
		 */
		void onProcess(int downSize, int fileSize);

		void onSuccess(String filePath);

		void onFail();

		void onCancel();
	}

	/**
	 * 下载文件
	 * 
	 * @param url：网络地址
	 * @param dir：保存目录
	 * @param fileName：保存文件名
	 * @param listener
	 */
	public void downLoadFile(final String url, final String dir, final String fileName, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, dir, fileName, listener);
			}
		}, TAG).start();
	}

	private void download(String url, String dir, String fileName, final DownloadListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		File file = new File(dir, fileName);
		File temp = new File(dir, fileName + ".tmp");
		HttpURLConnection connection = null;
		boolean cancelled = false;
		try {
			new File(dir).mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 becomes an IOException and therefore leads to onFail.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// getContentLength returns -1 when the length is unknown or does not fit in an int,
			// and then progress is not given as a percentage.
			final int fileSize = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int downSize = 0, len, lastPercent = -1;
				long lastTime = 0;
				while ((len = in.read(buffer)) != -1) {
					// Thread.interrupted() also clears the flag; the check happens only between
					// reads, so a blocked read still waits for data or for the 15 s timeout.
					if (Thread.interrupted()) {
						cancelled = true;
						throw new InterruptedIOException();
					}
					out.write(buffer, 0, len);
					downSize += len;
					// 进度按百分比或每0.2秒通知一次
					int percent = fileSize > 0 ? (int) (100L * downSize / fileSize) : -1;
					long now = System.currentTimeMillis();
					if (percent != lastPercent || now - lastTime > 200) {
						lastPercent = percent;
						lastTime = now;
						// downSize keeps changing after the post, so its current value is copied
						// into a final local.
						final int size = downSize;
						post(new Runnable() {
							@Override
							public void run() {
								listener.onProcess(size, fileSize);
							}
						});
					}
				}
			} finally {
				// Closing the streams before the rename makes sure every written byte is in the
				// temp file.
				out.close();
				in.close();
			}
			// The old file is deleted first so that renameTo can succeed on platforms where it
			// will not overwrite an existing file.
			if (file.exists()) {
				file.delete();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("rename " + temp);
			}
			final String filePath = file.getAbsolutePath();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(filePath);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
			// This also runs when no temp file was created; delete then just returns false.
			temp.delete();
			final boolean cancel = cancelled;
			post(new Runnable() {
				@Override
				public void run() {
					if (cancel) {
						listener.onCancel();
					} else {
						listener.onFail();
					}
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
