package com.et.fundoospace.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.et.fundoospace.util.Util;

/**
 * contains all the common logic to network module.
 * 
 */
public abstract class NetworkManager {
	public static final String ADV_DIR = "Adv";
	public static final String EXPORT_DIR = "export";
	public static final String PROMO_DIR = "Promo";

	private static final String TAG = "NetworkManager";
	public static final String PROJECT_DIRECTORY_PATH;
	public static final String PROMO_DIRECTORY_PATH;
	public static final String ADV_DIRECTORY_PATH;

	private ConnectivityManager connectivityManager;
	private long sec = (long) 1E3;
	
	protected Context context;

	private State currentState = State.IDLE;

	static {
		PROJECT_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FundooSpace";
		PROMO_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FundooSpace/Promo";
		ADV_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FundooSpace/Adv";
	}

	/**
	 * Holds different State of Manager.
	 */
	public enum State {
		IDLE, STARTING, WORKING, WAITING;
	}

	/**
	 * Initializes the Context.
	 * 
	 * @param context
	 */
	protected NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * returns the current state of Manager.
	 * 
	 * @return the currentState
	 */
	protected State getCurrentState() {
		return currentState;
	}

	/**
	 * set the manager state.
	 * 
	 * @param currentState
	 *            the currentState to set
	 */
	protected void setCurrentState(State currentState) {
		this.currentState = currentState;
	}

	/**
	 * Sets the context of Application.
	 * 
	 * @param context
	 */
	protected void setContext(Context context) {
		this.context = context;
	}

	/**
	 * To check the n/w availability
	 * 
	 * @return true n/w is available. False, if not available.
	 */
	public boolean isNetworkAvailable() {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	protected void waitFor1min() {
		setCurrentState(State.WAITING);
		Util.waitForXsec(60 * sec);
	}
}
