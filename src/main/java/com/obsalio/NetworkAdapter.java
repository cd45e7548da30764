/*
 * Sends requests with callbacks, and starts, stops, queries or cancels request processing.
 */
package com.obsalio;

interface NetworkAdapter {

	void sendRequest(RequestSpec requestSpec, NetworkCallback callback);

	boolean isProcessingRequests();

	void startProcessingRequests();

	void stopProcessingRequests();

	void cancelAllRequests();

}
