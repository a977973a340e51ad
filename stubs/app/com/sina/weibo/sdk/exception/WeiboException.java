/*
 * Stand-in for the Weibo SDK's WeiboException (the SDK is not served by a registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
