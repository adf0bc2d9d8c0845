/*
 * Encrypts a session key with RSA and PKCS#1 v1.5 padding under the server public key. The key is
 * read from ETPreferenceManager as X.509-encoded bytes and rebuilt on every call. Failures are
 * logged under "Encryption" and rethrown.
 */
package com.et.fundoospace.crypto;

import android.content.Context;
import android.util.Log;

import com.et.fundoospace.managers.ETPreferenceManager;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	/**
	 * PKCS#1 padding takes 11 bytes, so the input must be at least that much shorter than the
	 * modulus. A 2048-bit key accepts at most 245 bytes, so a 32-byte AES key fits.
	 */
	public static byte[] encryptRSA(Context context , byte[] sessionKey)  throws Exception {
		Cipher c;
		byte[] encryptedSessionKey = null;
		try {
			c = Cipher.getInstance(ALGORITHM);
			c.init(Cipher.ENCRYPT_MODE, getServerPublicKey(context));
			encryptedSessionKey = c.doFinal(sessionKey);
		} catch (Exception e) {
			Log.e("Encryption", "RSA encryption error");
			e.printStackTrace();
			throw e;
		}
		return encryptedSessionKey;
}
	
	
	/**
	 * Both failures become unchecked exceptions, which encryptRSA logs and rethrows.
	 */
	private static PublicKey getServerPublicKey(Context context){
		PublicKey publicKey = null;

		byte[] mySecretAsBytes = ETPreferenceManager.getServerPublicKey(context);
		
		X509EncodedKeySpec ks = new X509EncodedKeySpec(mySecretAsBytes);
		KeyFactory kf = null;
		try {
			kf = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("RSA key factory unavailable", e);
		}
		try {
			publicKey = kf.generatePublic(ks);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException("Invalid server public key", e);
		}

		return publicKey;		
	}
	

}
