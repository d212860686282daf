package Fast.Helper;

import Fast.Activity.BaseApplication;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频本地缓存代理
 * 
 * 播放器播放getLocalURL()，代理从model.media_url读取转给播放器，同时从文件头起连续写入缓存；
 * 缓存完整后直接从文件播放。
 * 
 * 注意事项：
 * 【1】init()先缓存setFakeMp3HeaderLen设置的文件头字节数，播放器解析文件头时已有本地数据；
 * 【2】播放器拖动时带Range请求，已缓存的部分从文件读，其余从网络读；
 * 【3】closeProxy()关闭端口和正在转发的连接。
 */
public class HttpGetProxy {
	private static final String TAG = "HttpGetProxy";
	private static final String CACHE_DIR = "musicTemp";
	private static final int TIMEOUT = 15000;
	private static final int BUFFER_SIZE = 8192;

	private final MusicServiceHelper.MusicInfo mModel;
	private final int mPort;
	private final int mMusicIndex;
	private int mFakeMp3HeaderLen = 0;

	private final Object mLock = new Object();
	private final List<Socket> mClients = new ArrayList<Socket>();
	private ServerSocket mServer = null;
	private File mCacheFile; // 完整的缓存
	private File mTempFile; // 下载中的缓存
	private long mTotalLen = -1; // 文件字节数，未知时为-1
	/**
	 * This is replaced by the remote Content-Type whenever one is returned; the default is still
	 * used when only the complete cache is served.
	 */
	private String mContentType = "audio/mpeg";

	/** 网络连接及其数据的起点（服务器不支持Range时为0） */
	private static class Remote {
		HttpURLConnection conn;
		/**
		 * This is the file offset of the first byte that conn returns, taken from Content-Range;
		 * pump counts positions from here.
		 */
		long start = 0;
	}

	/**
	 * @param model：音频信息，media_url为网络地址
	 * @param port：本地端口
	 * @param musicIndex：音频序号，用于本地地址
	 */
	public HttpGetProxy(MusicServiceHelper.MusicInfo model, int port, int musicIndex) {
		mModel = model;
		mPort = port;
		mMusicIndex = musicIndex;
	}

	/**
	 * 设置预先缓存的文件头字节数
	 */
	public void setFakeMp3HeaderLen(int len) {
		mFakeMp3HeaderLen = len;
	}

	/**
	 * 缓存文件头并打开本地端口
	 */
	public void init() throws IOException {
		String dir = BaseApplication.getInstance().getCurrAppDir() + "/" + CACHE_DIR;
		FileHelper.MkDirs(dir);
		// The same URL always produces the same name, so the cache carries over to later proxies
		// for that URL.
		String name = Integer.toHexString(mModel.media_url.hashCode()) + ".mp3";
		mCacheFile = new File(dir, name);
		mTempFile = new File(dir, name + ".tmp");

		// A complete cache fixes the total length. Otherwise only the missing part of the header
		// is fetched, starting at the current .tmp length, and mTotalLen stays -1 if nothing needs
		// fetching.
		if (mCacheFile.exists()) {
			mTotalLen = mCacheFile.length();
		} else if (mTempFile.length() < mFakeMp3HeaderLen) {
			long from = mTempFile.length();
			Remote remote = openRemote(from);
			try {
				// With out set to null the bytes are only cached; the loop stops after the chunk
				// that reaches mFakeMp3HeaderLen, so up to one extra chunk may be stored.
				pump(remote, from, mFakeMp3HeaderLen, null);
			} finally {
				remote.conn.disconnect();
			}
		}

		// The backlog is 8, and binding to loopback makes the server reachable only from this
		// device.
		mServer = new ServerSocket(mPort, 8, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 播放器使用的本地地址
	 */
	public String getLocalURL() {
		return "http://127.0.0.1:" + mPort + "/" + mMusicIndex + ".mp3";
	}

	/**
	 * 关闭代理
	 */
	public void closeProxy() {
		try {
			if (mServer != null) {
				mServer.close();
			}
		} catch (IOException e) {
		}
		// Closing the client sockets makes their blocked reads and writes fail, which ends each
		// serve thread.
		synchronized (mClients) {
			for (Socket client : mClients) {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
			mClients.clear();
		}
	}

	private void accept() {
		// accept() throws once mServer is closed, and the loop then sees isClosed and exits; any
		// other accept error goes round the loop again.
		while (!mServer.isClosed()) {
			try {
				final Socket client = mServer.accept();
				synchronized (mClients) {
					mClients.add(client);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, TAG).start();
			} catch (IOException e) {
				// 端口已关闭
			}
		}
	}

	/**
	 * 回应播放器的一次请求
	 */
	private void serve(Socket client) {
		Remote remote = null;
		try {
			long start = readRangeStart(client.getInputStream());
			OutputStream out = client.getOutputStream();

			if (mCacheFile.exists()) {
				writeHeader(out, start, mCacheFile.length());
				copyFile(mCacheFile, start, mCacheFile.length(), out);
				return;
			}

			long cached;
			// The .tmp length is read under mLock so that it is never taken in the middle of an
			// append or a rename.
			synchronized (mLock) {
				cached = mTempFile.length();
			}
			// Example: with 300000 bytes cached and a Range start of 100000, from is 300000, so
			// bytes 100000 to 299999 come from .tmp and the rest from the network; with a start of
			// 500000, nothing is read from .tmp.
			long from = Math.max(start, cached);
			// If the total is known and from has reached it, no request is made and only cached
			// bytes are sent.
			if (mTotalLen < 0 || from < mTotalLen) {
				remote = openRemote(from);
			}
			// openRemote above may just have set mTotalLen; a value of -1 means no Content-Length
			// header is sent.
			writeHeader(out, start, mTotalLen);
			if (start < cached) {
				copyFile(mTempFile, start, cached, out);
			}
			if (remote != null) {
				// With end set to Long.MAX_VALUE, relaying continues until the remote stream ends
				// or a write to the player fails.
				pump(remote, from, Long.MAX_VALUE, out);
			}
			out.flush();
		} catch (IOException e) {
			Log.d(TAG, "serve: " + e.getMessage());
		} finally {
			if (remote != null) {
				remote.conn.disconnect();
			}
			synchronized (mClients) {
				mClients.remove(client);
			}
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取请求头，返回Range的起点
	 */
	private long readRangeStart(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		int c;
		// The header is read byte by byte up to the blank line, capped at 8192 characters, with
		// each byte taken as one char.
		while ((c = in.read()) != -1 && head.length() < 8192) {
			head.append((char) c);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
				break;
			}
		}
		for (String line : head.toString().split("\r\n")) {
			if (line.toLowerCase().startsWith("range:")) {
				// Only the start of the range is used: for bytes=100-199 the result is 100, and
				// data is sent to the end of the file.
				String value = line.substring(line.indexOf('=') + 1);
				return StrHelper.toLong(value.substring(0, value.indexOf('-')).trim(), 0);
			}
		}
		return 0;
	}

	private void writeHeader(OutputStream out, long start, long total) throws IOException {
		StringBuilder head = new StringBuilder();
		// Example: start 1000 with total 5000 gives a 206 response with bytes 1000-4999/5000 and a
		// Content-Length of 4000; a start of 0 or an unknown total gives a 200.
		if (start > 0 && total > 0) {
			head.append("HTTP/1.1 206 Partial Content\r\n");
			head.append("Content-Range: bytes " + start + "-" + (total - 1) + "/" + total + "\r\n");
		} else {
			head.append("HTTP/1.1 200 OK\r\n");
		}
		if (total > 0) {
			head.append("Content-Length: " + (total - start) + "\r\n");
		}
		head.append("Content-Type: " + mContentType + "\r\n");
		head.append("Accept-Ranges: bytes\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
	}

	/**
	 * 从网络读取，自from起
	 */
	private Remote openRemote(long from) throws IOException {
		Remote remote = new Remote();
		remote.conn = (HttpURLConnection) new URL(mModel.media_url).openConnection();
		remote.conn.setConnectTimeout(TIMEOUT);
		remote.conn.setReadTimeout(TIMEOUT);
		// A Range header is sent only past byte 0, and the server may still answer 200 with the
		// whole file.
		if (from > 0) {
			remote.conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		int code = remote.conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			remote.conn.disconnect();
			throw new IOException("HTTP " + code + ": " + mModel.media_url);
		}
		if (remote.conn.getContentType() != null) {
			mContentType = remote.conn.getContentType();
		}
		String range = remote.conn.getHeaderField("Content-Range");
		long length = StrHelper.toLong(remote.conn.getHeaderField("Content-Length"), -1);
		// Example: "bytes 4096-9999/10000" gives a start of 4096 and a total of 10000; on a 200
		// response, start stays 0 and Content-Length is taken as the total.
		if (code == HttpURLConnection.HTTP_PARTIAL && range != null) {
			// bytes 起点-终点/总数
			remote.start = StrHelper.toLong(range.substring(range.indexOf(' ') + 1, range.indexOf('-')).trim(), 0);
			long total = StrHelper.toLong(range.substring(range.indexOf('/') + 1).trim(), -1);
			if (total > 0) {
				mTotalLen = total;
			}
		} else if (length >= 0) {
			mTotalLen = length;
		}
		return remote;
	}

	/**
	 * 转发网络数据：接着缓存写入文件，from以后的部分写给播放器（out为null时只缓存），读到end为止
	 */
	private void pump(Remote remote, long from, long end, OutputStream out) throws IOException {
		InputStream in = remote.conn.getInputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		// Positions count from remote.start, so when a server ignores Range and sends from 0, the
		// bytes before from are cached but not sent to the player.
		long pos = remote.start;
		int len;
		while (pos < end && (len = in.read(buffer)) != -1) {
			appendCache(buffer, pos, len);
			if (out != null && pos + len > from) {
				// Example: pos 8192, len 8192 and from 10000 skip 1808 bytes and write 6384.
				int skip = (int) Math.max(0, from - pos);
				out.write(buffer, skip, len - skip);
			}
			pos += len;
		}
	}

	/**
	 * 数据正好接在缓存末尾时写入缓存，缓存满了改为完整的缓存
	 */
	private void appendCache(byte[] buffer, long pos, int len) {
		synchronized (mLock) {
			// A chunk is skipped when the cache is already complete or the chunk does not start
			// exactly at the end of .tmp, so no gaps enter the cache; after a seek past the cached
			// end, data is relayed without being cached.
			if (mCacheFile.exists() || mTempFile.length() != pos) {
				return;
			}
			try {
				FileOutputStream fos = new FileOutputStream(mTempFile, true);
				try {
					fos.write(buffer, 0, len);
				} finally {
					fos.close();
				}
				if (mTotalLen > 0 && mTempFile.length() == mTotalLen) {
					mTempFile.renameTo(mCacheFile);
				}
			} catch (IOException e) {
				Log.d(TAG, "cache: " + e.getMessage());
			}
		}
	}

	private void copyFile(File file, long from, long to, OutputStream out) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(from);
			byte[] buffer = new byte[BUFFER_SIZE];
			long left = to - from;
			int len;
			// Each read is limited to what remains, so exactly to - from bytes are sent unless the
			// file is shorter.
			while (left > 0 && (len = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, len);
				left -= len;
			}
		} finally {
			raf.close();
		}
	}
}
