/*
 * Checks a server for a different app version and installs it: CheckVersion shows a progress
 * dialog and starts a thread that fetches and parses an XML description, a Handler turns the
 * result into an update prompt or a toast, and accepting the prompt downloads the file, tracks
 * progress in mProgress and installs it. The parsed info in mUpdataInfo is shared by the prompt,
 * download and retry steps, so they run only after a check has stored it.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpdateApkHelper {

	private final String TAG = "UpdateApkHelper";
	/* 保存解析的XML信息 */
	private UpdataInfo mUpdataInfo;
	/* XML地址 */
	private String mUrlServer;
	/* 上下文对象 */
	private Context mContext;
	/* 本地版本号 */
	private String mLocalVersion;
	/* 不需要更新 */
	private final int UPDATA_NONEED = 0;
	/* 需要更新 */
	private final int UPDATA_CLIENT = 1;
	/* 获取更新信息失败 */
	private final int GET_UNDATAINFO_ERROR = 2;

	private ProgressDialog mProgress = null;

	public UpdateApkHelper(Context context) {
		mContext = context;
		// Built once and reused for every download and retry.
		mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage("更新安装");
	}

	// 启动更新功能
	public void CheckVersion(String urlServer) {
		mUrlServer = urlServer;
		try {
			UtilHelper.showProgrssDialog(mContext, "正在检查更新");
			// 获得本地版本号
			mLocalVersion = AppHelper.getVersion(mContext);
			// The local version is read on the caller's thread and compared with the server
			// version on the worker thread.
			CheckVersionTask cv = new CheckVersionTask();
			new Thread(cv).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * 内部子类，用于检测版本 通过异步线程执行
	 */
	private class CheckVersionTask implements Runnable {
		/**
		 * A Handler made without a Looper binds to the thread that creates it, here the one
		 * calling CheckVersion, so that thread needs a Looper (normally the UI thread) and
		 * handleMessage runs there.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				UtilHelper.hideProgressDialog();
				switch (msg.what) {
					// 更新
					case UPDATA_CLIENT:
						// 提示用户更新
						showUpdataDialog();
						break;
					// 不更新
					case UPDATA_NONEED:
						UtilHelper.showToast(mContext, "已是最新版本");
						break;
					case GET_UNDATAINFO_ERROR:
						UtilHelper.showToast(mContext, "获取服务器更新信息失败");
						break;
				}
			}
		};
		@Override
		public void run() {
			try {
				// 获取服务器端更新数据
				URL url = new URL(mUrlServer);
				HttpURLConnection conn = (HttpURLConnection) url
						 .openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// 获取到的响应代码
				int responseCode = conn.getResponseCode();

				InputStream is = null;
				// Any other response leaves the stream null for the parser.
				if (responseCode == 200) { // 解析XML文件
					// 响应代码为200时候，表示获取到服务器XML信息
					is = conn.getInputStream();
				}
				mUpdataInfo = getUpdataInfo(is);
				// Plain string equality follows: any difference, not only a higher server version,
				// triggers the update prompt.
				Log.d(TAG, (mUpdataInfo.version + "," + mLocalVersion));
				// 判断是否需要更新
				if (mUpdataInfo.version.equals(mLocalVersion)) {
					Log.i(TAG, "版本号相同");
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				} else {
					Log.i(TAG, "版本号不相同 ");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception while connecting, parsing or comparing, including a missing
				// version tag leaving version null, ends in the error toast.
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}

		/*
		 * 解析XML文件，获取服务器更新信息
		 */
		public UpdataInfo getUpdataInfo(InputStream is) throws Exception {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			UpdataInfo info = new UpdataInfo();
			// A start tag named version, url or description anywhere in the tree fills the
			// matching field, other tags are ignored, and a repeated tag overwrites the earlier
			// value.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG:
						if ("version".equals(parser.getName()))
							info.version = parser.nextText();
						else if ("url".equals(parser.getName()))
							info.url = parser.nextText();
						else if ("description".equals(parser.getName()))
							info.description = parser.nextText();
						break;
				}
				type = parser.next();
			}
			return info;
		}
	}

	/*
	 * UpdataInfo内部类，用于绑定信息
	 */
	public class UpdataInfo {
		public String version;/* 版本号 */
		public String url; /* 下载地址 */
		public String description; /* 更新内容 */
	}

	/*
	 * 
	 * 创建下载失败重试提示
	 */
	private void showRetryDialog() {

		// 构造对话框
		AlertHelper bulid = new AlertHelper(mContext);
		// Confirming retries with the same stored URL; a further failure shows this dialog again.
		bulid.setTitle("下载失败");
		bulid.setMessage("请检查网络是否已经打开，然后再继续访问！");

		// 确定后重新下载
		bulid.show(new AlertHelper.OnClickListener() {
			@Override
			public void onClick() {
				// 重新下载
				download(mUpdataInfo.url);
			}
		});

	}

	/*
	 * 
	 * 创建版本升级提示
	 */
	private void showUpdataDialog() {

		// 构造对话框
		AlertHelper bulid = new AlertHelper(mContext);
		bulid.setTitle("版本升级");
		bulid.setMessage(mUpdataInfo.description);

		// 确定后下载
		bulid.show(new AlertHelper.OnClickListener() {
			@Override
			public void onClick() {
				// 下载
				download(mUpdataInfo.url);
			}
		});

	}

	/*
	 * 
	 * 下载更新文件，完成后安装
	 */
	private void download(String url) {
		// The target directory comes from AppConfig and the file name is derived from the url by
		// FileHelper.
		String dir = AppConfig.get(mContext).getCurrDownLoadDir();
		String fileName = FileHelper.getUrlToFileName(url);
		DownLoadHelper.getInstance().downLoadFile(url, dir, fileName,
				new DownLoadHelper.DownloadListener() {
					@Override
					public void onStart() {
						mProgress.show();
					}

					@Override
					public void onProcess(int downSize, int fileSize) {
						mProgress.setProgress(downSize);
						mProgress.setMax(fileSize);
					}

					@Override
					public void onSuccess(String filePath) {
						mProgress.hide();
						File file = new File(filePath);
						// Installs only when the reported path exists; otherwise the dialog just
						// closes with no message.
						if (file.exists()) {
							UtilHelper.showToast(mContext, "安装中");
							MobileHelper.installApk(mContext, file);
						}
					}

					@Override
					public void onFail() {
						mProgress.hide();
						UtilHelper.showToast(mContext, "更新失败");
						// 提示用户失败 ，并尝试再次下载
						showRetryDialog();
					}

					@Override
					public void onCancel() {
						mProgress.hide();
						UtilHelper.showToast(mContext, "取消更新");
					}
				});
	}
}
