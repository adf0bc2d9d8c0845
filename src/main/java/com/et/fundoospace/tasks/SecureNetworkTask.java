package com.et.fundoospace.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.util.HttpUtils;

/**
 * Posts an encrypted request in the background and hands the decrypted reply to the listener on
 * the main thread.
 */
public class SecureNetworkTask extends AsyncTask<String, Void, ResponseServer> {

	private Context mContext;
	private byte[] encryptedSessionKey;
	private byte[] encryptedSessionData;
	// the key the caller's thread encrypted this request with, for reading the reply
	private byte[] sessionKey = AES.getSessionKey();
	private WebServiceListener mWebServiceListener;

	public SecureNetworkTask(Context context, byte[] encryptedSessionKey,
			byte[] encryptedSessionData, WebServiceListener webServiceListener) {
		mContext = context;
		this.encryptedSessionKey = encryptedSessionKey;
		this.encryptedSessionData = encryptedSessionData;
		mWebServiceListener = webServiceListener;
	}

	@Override
	protected ResponseServer doInBackground(String... params) {
		AES.setSessionKey(sessionKey);
		return HttpUtils.httpSecureCall(mContext, params[0], encryptedSessionKey, encryptedSessionData);
	}

	@Override
	protected void onPostExecute(ResponseServer response) {
		NetworkTaskResult.deliver(response, mWebServiceListener);
	}
}
