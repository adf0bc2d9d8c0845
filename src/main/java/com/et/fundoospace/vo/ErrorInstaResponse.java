/*
 * Holds a single message string, readable only through its getter.
 */
package com.et.fundoospace.vo;

public class ErrorInstaResponse {

	private String message;

	public String getMessage() {
		return message;
	}
}
