/*
 * Callback that receives the finished request's ResponseHandler through complete.
 */
package team.bangbang.common.net.http;

/**
 * 异步请求的回调
 */
public interface AsyncCallback {
	void complete(ResponseHandler handler);
}
