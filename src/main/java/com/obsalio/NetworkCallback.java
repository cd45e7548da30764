/*
 * Receives a request's outcome as a response string together with an error value.
 */
package com.obsalio;

interface NetworkCallback {

	void onResponse(String response, ObsalioError error);

}
