package com.et.fundoospace.util;

import android.content.Context;
import android.util.Base64;

import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.tasks.InsecureNetworkTask;
import com.et.fundoospace.tasks.SecureNetworkTask;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	

	public static final String TAG= "CIPHER";

	/**
	 * This method is used to make insecure network call
	 * @param mContext android context
	 * @param requestUrl url for making network request
	 * @param data 
	 * @param mWebServiceListener 
	 */
	public static void callInsecure(Context mContext,
			String requestUrl, String data, WebServiceListener mWebServiceListener) {
		InsecureNetworkTask mNetworkTask= new InsecureNetworkTask(mContext, mWebServiceListener, data.getBytes());
		mNetworkTask.execute(requestUrl);
	}
	

	/**
	 * This method is used to make secure network call
	 * @param mContext android context
	 * @param requestUrl url for making network call
	 * @param encryptedSessionKey 
	 * @param encryptedSessionData
	 * @param mWebServiceListener
	 */
	public static void callSecure(Context mContext,
			String requestUrl,byte[] encryptedSessionKey,
			byte[] encryptedSessionData,WebServiceListener mWebServiceListener) {
		SecureNetworkTask mNetworkTask = new SecureNetworkTask(mContext,
				encryptedSessionKey,encryptedSessionData ,mWebServiceListener);
		mNetworkTask.execute(requestUrl);
	}

	/**
	 * This method is used to make HTTP requeston specific URL
	 * @param context AppContext
	 * @param requestUrl URL to make request
	 * @param requestData
	 * @return ResponseServer
	 */
	public static synchronized ResponseServer httpInsecureCall(Context context, String requestUrl, byte[] requestData) {
		ResponseServer responseServer = null;
		try {

			URL url = new URL(requestUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			if(requestData!=null){
				OutputStream output = connection.getOutputStream();
				output.write(requestData);
				output.flush();
				output.close();
			} else {
				connection.connect();
			}

			int responseCode = connection.getResponseCode();
			if (responseCode ==HttpURLConnection.HTTP_OK) {
				try {
					String messageText =new String(Util.readFromStream(connection.getInputStream()));
					responseServer= createResponse(context, false, messageText) ;
				} finally {
					connection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseServer;
	}


	/**
	 * This method is used to create response from response transmitted by
	 * server it will take message received from server and detect message is
	 * either encripted or not if message is encrypted decrypt it and create
	 * response
	 * @param context AppContext
	 * @param encripted boolean which tells response message is encripted or not
	 *              by sevrver
	 * @param responseMessage response message received from server
	 * @return Response
	 */

	private static synchronized ResponseServer createResponse(Context context, boolean encripted, String responseMessage) {
		ResponseServer responseServer = null;
		try {
			Gson gson= new Gson();
			String salt="AES_SALT_PLACEHOLDER";
			String res = responseMessage;
			if (encripted) {
				 res = AES.decrypt(salt,Base64.decode(responseMessage.getBytes(),Base64.DEFAULT));
			}						
			if (res != null) {
				responseServer = gson.fromJson(res, ResponseServer.class);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseServer;
	}

	/**
	 * To read bytes from stream
	 * @param inputStream input stream
	 * @return byte array
	 * @throws IOException exception
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[512];
		int len = 0;
		BufferedInputStream reader = new BufferedInputStream(inputStream);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while (len != -1) {
			len = reader.read(buffer);
			if(len == -1) 
				break;
			output.write(buffer, 0, len);
		}
		return output.toByteArray();
	}
	
	/**
	 * This method is used to make secure HTTP request on specific URL
	 * @param context AppContext
	 * @param requestUrl url for making network call
	 * @param sessionKey 
	 * @param encryptedData
	 * @return ResponseServer
	 */
	public static synchronized ResponseServer httpSecureCall(Context context,
			String requestUrl, byte[] sessionKey, byte[] encryptedData) {		
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);

			OutputStream output = connection.getOutputStream();
			output.write(1);
			output.write(sessionKey);
			output.write(encryptedData);
			output.flush();
			output.close();
			int responseCode = connection.getResponseCode();
			if (responseCode ==  HttpURLConnection.HTTP_OK) {
				try {
					String messageText=  new String(Util.readFromStream(connection.getInputStream()));
					return (messageText != null ? createResponse(context, true, messageText ): null);
				} finally {
					connection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	
}
