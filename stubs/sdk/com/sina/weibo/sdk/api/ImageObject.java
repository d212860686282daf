// Stand-in for the Weibo SDK's ImageObject: the image of a shared post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	/** The image as JPEG bytes; null when none was set. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = WebpageObject.jpeg(bitmap);
	}
}
