/*
 * Shows the user's credit entries in a list and passes list interactions on to the hosting
 * activity. onCreate requires that activity to implement CreditItemClickedListener. onViewCreated
 * hands that listener to a CreditsAdapter, then starts a background thread that requests the
 * credits. The result listener parses the reply into the credits field and posts setCredit through
 * the handler, which replaces the adapter contents. Errors show a short toast.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.adapter.CreditsAdapter;
import com.et.fundoospace.http.vo.Credit;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class CreditsListingFragment extends Fragment {

    private ListView listViewCredits;
    private CreditsAdapter mAdapter;
    private BaseActivity mActivity;
    private Handler handler;
    /**
     * Last parsed server reply, assigned on the listener's thread and then read by the posted
     * runnable.
     */
    protected Credit[] credits;

    private CreditItemClickedListener mCreditItemClickedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        try {
            // Fails fast with a clear message when the host activity cannot receive credit clicks.
            mCreditItemClickedListener = (CreditItemClickedListener) mActivity;
        } catch (ClassCastException e) {
            //Activity doesn't implement CreditItemClickedListener.
            throw new ClassCastException(mActivity.toString() + " must implement CreditItemClickedListener interface");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is delegated to the activity's back handling; every item returns true.
                mActivity.onBackPressed();
                break;

        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View vi = inflater.inflate(R.layout.fragment_credit_listing, null);
        return vi;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listViewCredits = (ListView) view.findViewById(R.id.listViewCredits);
        // Created on the main thread before fetchCredits, so the listener can post adapter updates
        // back to it.
        handler = new Handler();
        mAdapter = new CreditsAdapter(getActivity(), R.layout.each_credits_list_item, mCreditItemClickedListener);
        listViewCredits.setAdapter(mAdapter);
        mActivity.setTitle("Reward Points");
        fetchCredits();
    }

    /**
     * Fetch the credits from server
     */
    private void fetchCredits() {
        // The request is started from a new thread rather than from the lifecycle callback.
        new Thread(fetchCreditsRunnable).start();
    }

    /**
     * Runnable that requests the credits
     */
    private Runnable fetchCreditsRunnable = new Runnable() {
        @Override
        public void run() {
            WebServiceHandler.getCredit(getActivity().getApplicationContext(), ETPreferenceManager.getUserVO(getActivity()), 2, mCreditsListener);
        }
    };

    /**
     * WebService listener class for fetching the credits
     */
    private WebServiceListener mCreditsListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            // A null reply changes nothing and shows no toast.
            if (response != null) {
                Gson gson = new Gson();
                credits = gson.fromJson(response, Credit[].class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so that the adapter is changed on the main thread.
                        setCredit(credits);
                    }
                });
            }
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            if(responseCode == ResponseServer.NO_RECORD){
                mActivity.showToastShort(mActivity.getString(R.string.no_records_found_));
            } else{
                mActivity.showToastShort(mActivity.getString(R.string.error_fetching_details_please_try_later_));
            }
        }
    };

    private void setCredit(Credit[] credits) {
        // The adapter is cleared before the new items are added, so each fetch replaces the list
        // instead of appending duplicates.
        mAdapter.notifyDataSetInvalidated();
        mAdapter.clear();
        for (Credit credit : credits) {
            mAdapter.add(credit);
        }
        mAdapter.notifyDataSetChanged();
    }

    public static CreditsListingFragment getInstance(int num) {
        CreditsListingFragment f = new CreditsListingFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * Implemented by the host activity and passed to CreditsAdapter. Both callbacks carry their
     * data in a Bundle.
     */
    public interface CreditItemClickedListener {
        void onCreditPointsClicked(Bundle bundle);

        void onCreditTransactionClicked(Bundle bundle);
    }
}
