/*
 * Holds a Twitter user id with an OAuth token and secret. The id is a boxed Long and can be null.
 * toString prints all three fields.
 */
package com.et.fundoospace.vo;

public class TwitterUser {
	private Long id;
	private String ouathTokan;
	private String ouathSecret;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOuathTokan() {
		return ouathTokan;
	}

	public void setOuathTokan(String ouathTokan) {
		this.ouathTokan = ouathTokan;
	}

	public String getOuathSecret() {
		return ouathSecret;
	}

	public void setOuathSecret(String ouathSecret) {
		this.ouathSecret = ouathSecret;
	}

	@Override
	public String toString() {
		return "TwitterUser [id=" + id + ", ouathTokan=" + ouathTokan
				+ ", ouathSecret=" + ouathSecret + "]";
	}

}
