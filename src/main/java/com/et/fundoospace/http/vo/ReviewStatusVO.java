/*
 * Holds a single review status code, with a getter only; it defaults to 0.
 */
package com.et.fundoospace.http.vo;

public class ReviewStatusVO {

	private int reviewStatus;

	public int getReviewStatus() {
		return reviewStatus;
	}
}
