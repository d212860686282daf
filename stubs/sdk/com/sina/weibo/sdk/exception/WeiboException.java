/*
 * Stand-in for the Weibo SDK's sign-in error (no Weibo service here): an exception with a message.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
