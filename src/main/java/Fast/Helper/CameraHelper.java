/*
 * Picks camera ids and size settings for the legacy android.hardware.Camera API. The two finders
 * scan camera indices in order and return the first one facing the wanted side, or -1. The two
 * size finders parse the comma-separated "WxH" list from the camera parameters, keep only 4:3
 * entries, and rank them by their distance from the screen resolution. The picture size keeps the
 * farthest entry and the preview size keeps the nearest. Both return the screen resolution itself
 * when the parameters carry no size list, and null when the list has no usable 4:3 entry.
 */
package Fast.Helper;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * 相机帮助方法
 * 
 */
public class CameraHelper {

	/** 日志标记 */
	private static final String TAG = "CameraHelper";

	/**
	 * Shared by both size finders to split the parameter string into single "WxH" entries.
	 */
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	/**
	 * 搜索前置摄像头
	 * 
	 * @return 前置摄像头ID
	 */
	public static int FindFrontCamera() {
		// One CameraInfo is reused: getCameraInfo refills it for each index, so only the facing of
		// the current index is read.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return camIdx;
			}
		}
		// -1 covers both a device with no cameras and one with cameras that face only the other
		// way.
		return -1;
	}

	/**
	 * 搜索后置摄像头
	 * 
	 * @return 后置摄像头ID
	 */
	public static int FindBackCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return camIdx;
			}
		}
		return -1;
	}

	/**
	 * 从支持的4:3图片尺寸中选取与屏幕分辨率差值最大的尺寸
	 * 
	 * @param parameters
	 *            相机参数
	 * @param screenResolution
	 *            屏幕分辨率
	 * @return 选出的图片尺寸；无尺寸信息时返回screenResolution，无合适尺寸时返回null
	 */
	public static Point findBestPictureSize(Camera.Parameters parameters, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MIN_VALUE;
		// The plural key is tried first and the singular key is the fallback; entries without an
		// 'x' or with non-numeric parts are logged and skipped below.
		String pictureSizeValueString = parameters.get("picture-size-values");
		if (pictureSizeValueString == null) {
			pictureSizeValueString = parameters.get("picture-size-value");
		}
		if (pictureSizeValueString != null) {
			Log.d("tag", "pictureSizeValueString : " + pictureSizeValueString);
			for (String pictureSizeString : COMMA_PATTERN.split(pictureSizeValueString)) {
				pictureSizeString = pictureSizeString.trim();
				int dimPosition = pictureSizeString.indexOf('x');
				if (dimPosition == -1) {
					Log.e(TAG, "Bad pictureSizeString:" + pictureSizeString);
					continue;
				}
				try {
					int newX = Integer.parseInt(pictureSizeString.substring(0, dimPosition));
					int newY = Integer.parseInt(pictureSizeString.substring(dimPosition + 1));
					// Distance is the sum of the width and height gaps. With a 1280x720 screen,
					// 640x480 scores 640+240=880 and 2048x1536 scores 768+816=1584, so 2048x1536
					// is kept because this method prefers the larger distance.
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					// A 4:3 entry whose distance equals the current best wins, and the scan
					// continues.
					if (newDiff == diff && 3 * newX == 4 * newY) {
						bestX = newX;
						bestY = newY;
						continue;
					} else if (newDiff > diff) {
						// 3*x == 4*y accepts exact 4:3 sizes only: 1600x1200 gives 4800 on both
						// sides, while 1280x720 gives 3840 against 2880 and is skipped.
						if (3 * newX == 4 * newY) {
							bestX = newX;
							bestY = newY;
							diff = newDiff;
						}
					}
				} catch (NumberFormatException nfe) {
					Log.e(TAG, "Bad pictureSizeString:" + pictureSizeString);
					continue;
				}
			}
			// Both stay 0 when no entry was 4:3 or every entry failed to parse, which yields null
			// rather than the screen size.
			if (bestX > 0 && bestY > 0) {
				return new Point(bestX, bestY);
			}
			return null;
		}
		return screenResolution;
	}

	/**
	 * 根据屏幕分辨率返回尽可能近似的4:3预览尺寸
	 * 
	 * @param parameters
	 *            相机参数
	 * @param screenResolution
	 *            屏幕分辨率
	 * @return 合适的预览尺寸；无尺寸信息时返回screenResolution，无合适尺寸时返回null
	 */
	public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		// Starts at the largest int so that the first parsed 4:3 entry normally becomes the best
		// one.
		int diff = Integer.MAX_VALUE;
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}
		if (previewSizeValueString != null) {
			Log.d(TAG, "previewSizeValueString : " + previewSizeValueString);
			for (String prewsizeString : COMMA_PATTERN.split(previewSizeValueString)) {
				prewsizeString = prewsizeString.trim();
				int dimPosition = prewsizeString.indexOf('x');
				if (dimPosition == -1) {
					Log.e(TAG, "Bad prewsizeString:" + prewsizeString);
					continue;
				}
				try {
					int newX = Integer.parseInt(prewsizeString.substring(0, dimPosition));
					int newY = Integer.parseInt(prewsizeString.substring(dimPosition + 1));
					// Same distance as in the picture search, but the smaller one wins here: with
					// a 1280x720 screen, 640x480 scores 880 and 1280x960 scores 0+240=240, so
					// 1280x960 is returned.
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					// A 4:3 tie with the current best distance takes that entry, and the scan
					// continues.
					if (newDiff == diff && 3 * newX == 4 * newY) {
						bestX = newX;
						bestY = newY;
						continue;
					} else if (newDiff < diff) {
						if (3 * newX == 4 * newY) {
							bestX = newX;
							bestY = newY;
							diff = newDiff;
						}
					}
				} catch (NumberFormatException nfe) {
					Log.e(TAG, "Bad prewsizeString:" + prewsizeString);
					continue;
				}
			}
			if (bestX > 0 && bestY > 0) {
				return new Point(bestX, bestY);
			}
			return null;
		}
		return screenResolution;
	}

}
