/*
 * Callback pair that HttpRequestTask calls on the main thread, each call tagged with the request's
 * type number.
 */
package cn.oblenex.voicefriend.common;

/**
 * Receives the outcome of an API request: the status first (100 when a reply was read), then,
 * after 100, the reply read into a map.
 */
public interface ActionListener {

	void onActionResult(int action, Object result);

	void onProgress(int action, int status);
}
