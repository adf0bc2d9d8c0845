/*
 * Encrypts a string under a fresh random 256-bit AES key and keeps that key in a per-thread slot
 * so a reply can later be decrypted with it. encrypt creates the key, stores it for the calling
 * thread and returns it with the ciphertext in a CipherPacket. decrypt reads the key from the
 * calling thread's slot, so encrypt or setSessionKey must run first on that thread. Both methods
 * are synchronized on the class.
 */
package com.et.fundoospace.crypto;

import android.annotation.SuppressLint;

import com.et.fundoospace.vo.CipherPacket;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	private static String saltAES = "";
	// One session key per thread: a secure task hands its key to the thread that reads the reply.
	private static final ThreadLocal<byte[]> sessionKey = new ThreadLocal<byte[]>();
	
	/**
	 * This size is in bits. generateSessionKey turns it into 256 / 8 = 32 bytes, and it is also
	 * the PBKDF2 output length.
	 */
	private static final int AES_KEY_SIZE = 256;


	private static final int ITERATIONS = 1000;

	public static final String ALGORITHM = "AES";
	public static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";


	protected static byte[] getAESEncryptionKeyStatic(){        
		// Placeholder: supply the real 256-bit (32-byte) key here
		return new byte[32];

	}
	
	

	/**
	 * Derives a key with PBKDF2 from the password and the UTF-8 bytes of the current shared salt.
	 * If a step throws, the trace is printed, secretkey stays null and the return line throws
	 * NullPointerException.
	 */
	private static byte[] getAESEncryptionKey(String password){
		byte[] myBytes = null;
		SecretKey secretkey = null;
		
		try {
			myBytes = saltAES.getBytes("UTF-8");
			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), myBytes, ITERATIONS, AES_KEY_SIZE);
			secretkey = factory.generateSecret(spec);

			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		
		
		return secretkey.getEncoded();
	}
	/**
	 * Each call makes a new key, so encrypting the same text twice gives different ciphertexts.
	 * Text bytes use the platform default charset, which decrypt also uses to rebuild the string.
	 */
	@SuppressLint("TrulyRandom")
	public static synchronized CipherPacket encrypt(String seed, String secretData) throws Exception {
		
		Cipher cipher;
		byte[]  encryptedTextBytes ;
		
		saltAES = generateSalt();
		

		sessionKey.set(generateSessionKey());
		
		SecretKeySpec secret = new SecretKeySpec(sessionKey.get(), ALGORITHM);
		cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		encryptedTextBytes = cipher.doFinal(secretData.getBytes());		
		
		return new CipherPacket(sessionKey.get() ,encryptedTextBytes);

	}
	
	/**
	 * Returns null when the block size or padding is wrong, as with a different key or cut-off
	 * data. With no key set for this thread, SecretKeySpec throws IllegalArgumentException.
	 */
	public static synchronized String decrypt(String password, byte[] encryptedText) throws Exception{
		
		Cipher cipher;
		
		byte[]  decryptedTextBytes = null;
		
		SecretKeySpec secret = new SecretKeySpec(sessionKey.get(), ALGORITHM);
		cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secret);
		try {
			decryptedTextBytes = cipher.doFinal(encryptedText);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return null;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return null;
		}
		return new String(decryptedTextBytes);
	}
	
	public static byte[] getSessionKey() {
		return sessionKey.get();
	}

	public static void setSessionKey(byte[] key) {
		sessionKey.set(key);
	}

	private static byte[] generateSessionKey(){
		byte[] key = new byte[AES_KEY_SIZE / 8];
		new SecureRandom().nextBytes(key);
		return key;
	}

	private static String generateSalt(){
	    final SecureRandom r = new SecureRandom();
	    byte[] salt = new byte[20];
	    r.nextBytes(salt);	    
	   return (new String(salt));
	}

	public static void main(String args[]) {
		System.out.println ("in main");
	}

}
