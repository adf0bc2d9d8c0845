/*
 * Turns one chat event into an IM text message of type 2 and sends it through
 * WebServiceHandler.pushChatText for the current user. When the server replies, the listener
 * parses the echoed message, stores it in the local IM text database, broadcasts CHAT_RECEIVED and
 * creates a Notifier. Callers construct the handler and then call handle once.
 */
package com.et.fundoospace.util;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.et.fundoospace.databases._ImTextDB;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.IMTextResponseVO;
import com.et.fundoospace.http.vo.IMTextVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.Gson;

public class IMEventHandler {
	private Event mEvent;
	private Context mContext;

	public IMEventHandler(Context context, Event event) {
		this.mEvent = event;
		this.mContext = context;
	}

	/**
	 * A null event sends nothing and never reaches the listener.
	 */
	public void handle() {
		if (mEvent != null) {
			IMTextVO textVO = new IMTextVO();
			textVO.setRecepientList(this.mEvent.getReceipientList());
			// The event id is concatenated into a string and passed through Html.fromHtml, so the
			// message holds plain text.
			textVO.setMessage(Html.fromHtml(mEvent.getEventId() + "").toString());
			textVO.setType(2);
			textVO.setImMasterID(mEvent.getChatEventMasterId());
			WebServiceHandler.pushChatText(mContext,
					ETPreferenceManager.getUserVO(mContext), textVO,
					pushChatTextListener);
		}
	}

	/**
	 * The response must be JSON for an IMTextVO; the database row is stored from that parsed
	 * object.
	 */
	private WebServiceListener pushChatTextListener = new WebServiceListener() {
		@Override
		public void onResult(String resp) {
			Gson gson = new Gson();
			IMTextVO textVO = gson.fromJson(resp, IMTextVO.class);
			IMTextResponseVO ch = new IMTextResponseVO();
			ch.setImMasterID(textVO.getImMasterID());
			ch.setMessage(textVO.getMessage());
			ch.setRecepientList(textVO.getRecepientList());
			ch.setSender(ETPreferenceManager.getUserVO(
					mContext).getPhoneNo());
			ch.setType(textVO.getType());
			ch.setCreatedDate(textVO.getCreatedDate());
			new _ImTextDB(mContext).insertIMText(textVO);
			Intent i = new Intent("com.et.fundoospace.CHAT_RECEIVED");
			// The broadcast is sent only when a context is present.
			if(mContext!=null)
			mContext.sendBroadcast(i);
			new Notifier(mContext);

		}

		@Override
		public void onError(int errorCode, String errorMessage) {
		}
	};

}
