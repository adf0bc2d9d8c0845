/*
 * Holds a session key and an encrypted payload as byte arrays. The constructor and setters store
 * the arrays passed in without copying them.
 */
package com.et.fundoospace.vo;

import java.util.Arrays;

public class CipherPacket {
	private byte[] sessionKey;
	private byte[] encodedSecretData;
	
	public CipherPacket(byte[] sessionKey, byte[] encryptedData) {
		this.sessionKey = sessionKey;
		this.encodedSecretData = encryptedData;
	}
	public byte[] getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}
	public byte[] getEncryptedData() {
		return encodedSecretData;
	}
	public void setEncryptedData(byte[] encryptedData) {
		this.encodedSecretData = encryptedData;
	}
	@Override
	public String toString() {
		// The key is printed byte by byte through Arrays.toString, while the data array is printed
		// with the default array text of type and hash.
		return "CipherPacket [sessionKey=" + Arrays.toString(sessionKey)
				+ ", encryptedData=" + encodedSecretData + "]";
	}
	
}
