package com.et.fundoospace.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.util.HttpUtils;

/**
 * Posts a plain request in the background and hands the reply to the listener on the main thread.
 */
public class InsecureNetworkTask extends AsyncTask<String, Void, ResponseServer> {

	private Context mContext;
	private WebServiceListener mWebServiceListener;
	private byte[] data;

	public InsecureNetworkTask(Context context, WebServiceListener webServiceListener, byte[] data) {
		mContext = context;
		mWebServiceListener = webServiceListener;
		this.data = data;
	}

	@Override
	protected ResponseServer doInBackground(String... params) {
		return HttpUtils.httpInsecureCall(mContext, params[0], data);
	}

	@Override
	protected void onPostExecute(ResponseServer response) {
		NetworkTaskResult.deliver(response, mWebServiceListener);
	}
}
