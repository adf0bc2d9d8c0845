/*
 * Mailbox fragment for sent mail: titles the activity "Sent", selects the sent box before the
 * parent starts, then notifies the attached and tab listeners.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;

import com.et.fundoospace.activity.MailBoxActivity;

public class SentBoxFragment extends MailBoxFragment {
	private MailBoxActivity mActivity;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MailBoxActivity) getActivity();
		mActivity.setTitle("Sent");
	}

	@Override
	public void onStart() {
		// Set before super.onStart(), so any use of currentBox there sees the sent box.
		currentBox = SENTBOX;
		super.onStart();
		mFragmentAttachedListener.onInboxFragmentAttached();
		mTabSelectedListener.onSentTabSelected();
	}

	public static SentBoxFragment getInstance(int i) {
		SentBoxFragment fragment = new SentBoxFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("num", i);
		fragment.setArguments(bundle);
		return fragment;
	}
}
