/*
 * Holds one access token string, exposed only through its getter.
 */
package com.et.fundoospace.vo;

public class AccessTokenResponse {

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}
