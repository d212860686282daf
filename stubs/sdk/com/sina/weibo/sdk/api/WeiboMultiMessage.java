// Stand-in for the Weibo SDK's WeiboMultiMessage: a post to share (a web page, and an image).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
	public ImageObject imageObject;
}
