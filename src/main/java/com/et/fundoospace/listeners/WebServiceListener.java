/*
 * Receives a web call's raw string result, or an error with its status code and message.
 */
package com.et.fundoospace.listeners;

public interface WebServiceListener {

    void onResult(String result);

    void onError(int statusCode, String error);
}
