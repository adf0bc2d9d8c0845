/*
 * Inbox variant of MailBoxFragment. It sets the inbox title once the activity exists. On each
 * start it marks currentBox as INBOX and then tells the inherited listeners that the inbox
 * fragment is attached and its tab selected.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.managers.DatabaseManager;

public class InboxFragment extends MailBoxFragment {
    private MailBoxActivity mActivity;

    protected DatabaseManager databaseManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mActivity = (MailBoxActivity) getActivity();
        mActivity.setTitle(mActivity.getString(R.string.im_inbox));

    }

    @Override
    public void onStart() {
        // Assigned before super.onStart() rather than after, so currentBox is already INBOX while
        // the base class's start runs.
        currentBox = INBOX;
        super.onStart();

        // Both listeners are inherited and must be set by the time the fragment starts.
        mFragmentAttachedListener.onInboxFragmentAttached();
        mTabSelectedListener.onInboxTabSelected();

    }

    public static InboxFragment getInstance(int num) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }
}
