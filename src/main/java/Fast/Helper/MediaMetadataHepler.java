/*
 * Grabs a frame from a local or http video as a Bitmap using MediaMetadataRetriever, returning
 * null when the source cannot be opened or read, and releases the retriever in every case.
 */
package Fast.Helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class MediaMetadataHepler {

	private final static String TAG = "VideoHepler";

	public static Bitmap getVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (StrHelper.isHttp(videoPath)) {
				retriever.setDataSource(videoPath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		return bitmap;
	}

}
