/*
 * Sends a RequestBase, optionally reporting the result to a ResponseCallback.
 */
package com.obsalio;

public interface NetworkRequester {

	void sendRequest(RequestBase requestBase);

	void sendRequest(RequestBase requestBase, ResponseCallback listener);

}
