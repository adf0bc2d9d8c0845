/*
 * Pairs one question id with an array of answer ids.
 */
package com.et.fundoospace.http.vo;

public class WidPollResponse {
	 public long queid;
	 public long[] ansIds;
	 }
