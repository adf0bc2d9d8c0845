/*
 * Shows one credit provider's details and its reward-point history. onCreate parses a Credit from
 * the "selected_item" argument as JSON. onActivityCreated creates the Handler, casts the host to
 * BaseActivity and starts the provider request. Only when the provider result arrives is it drawn
 * and the history request started, so the two calls run in that order, and a failed provider
 * request means no history request. Both listeners parse on the callback's thread, post the
 * drawing to the Handler, skip drawing while isDisplayed is false, and dismiss the progress
 * indicator either way.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.http.vo.Credit;
import com.et.fundoospace.http.vo.CreditDetails;
import com.et.fundoospace.http.vo.CreditProvider;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class CreditDetailsFragment extends Fragment {

    private BaseActivity mActivity;
    private TextView creditPointsTv;
    private TextView creditProviderTv;
    private TextView addressTv;
    private TextView urlTv;
    private TextView emailTv;
    private TextView mobileTv;
    private TextView creditPointsTvInfo;
    private TextView creditProviderInfo;
    private TextView addressTvInfo;
    private TextView urlTvInfo;
    private TextView emailTvInfo;
    private TextView mobileTvInfo;
    private Credit credit;
    protected int temp;
    private LinearLayout linLayTransaction;
    /**
     * The history listener fills this before its posted Runnable draws it.
     */
    protected CreditDetails[] creditDetails;
    private CreditProvider creditProvider;
    private boolean isDisplayed;
    /**
     * The Handler is created in onActivityCreated, on the lifecycle thread, so the Runnables
     * posted from the listeners run on that thread.
     */
    private Handler handler;
    private String jsonExtra;

    public CreditDetailsFragment() {
    }

    public static CreditDetailsFragment getInstance(int i) {
        CreditDetailsFragment fragment = new CreditDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("num", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonExtra = getArguments().getString("selected_item");
        // The Credit parsed here supplies the user id for both requests and the points and name
        // shown in setProviderDetails.
        credit = new Gson().fromJson(jsonExtra, Credit.class);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The fragment is removed and then the back stack is popped; true is returned for
                // every item.
                mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and initView caches every TextView before the
        // view is returned.
        View view = inflater.inflate(R.layout.fragment_credit_details, null, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        linLayTransaction = (LinearLayout) view.findViewById(R.id.linLayTransaction);
        creditPointsTv = (TextView) view.findViewById(R.id.creditPointsTv);
        creditProviderTv = (TextView) view.findViewById(R.id.creditProviderTv);
        addressTv = (TextView) view.findViewById(R.id.addressTv);
        urlTv = (TextView) view.findViewById(R.id.organizationUrlTv);
        emailTv = (TextView) view.findViewById(R.id.emailTv);
        mobileTv = (TextView) view.findViewById(R.id.mobileNumberTv);
        creditPointsTvInfo = (TextView) view.findViewById(R.id.creditPointsTvInfo);
        creditProviderInfo = (TextView) view.findViewById(R.id.creditProviderInfo);
        addressTvInfo = (TextView) view.findViewById(R.id.addressTvInfo);
        urlTvInfo = (TextView) view.findViewById(R.id.organizationUrlTvInfo);
        emailTvInfo = (TextView) view.findViewById(R.id.emailTvInfo);
        mobileTvInfo = (TextView) view.findViewById(R.id.mobileNumberTvInfo);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler and mActivity must be assigned before fetchProvidersInfo, because the
        // request and its listener both use them.
        handler = new Handler();
        mActivity = (BaseActivity) getActivity();
        mActivity.setTitle("Reward Points History");
        fetchProvidersInfo(credit);
    }


    @Override
    public void onStart() {
        super.onStart();
        // isDisplayed is true from onStart or onResume until onPause. Results that arrive outside
        // that window are not drawn.
        isDisplayed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isDisplayed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isDisplayed = false;
    }


    // web service listener for fetch provider info from server
    protected WebServiceListener mProviderInfoListener = new WebServiceListener() {

        @Override
        public void onResult(String response) {
            // Parsing happens on the callback's thread; only the view updates and the follow-up
            // request are posted to the Handler.
            final CreditProvider crediter = new Gson().fromJson(response, CreditProvider.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDisplayed) {
                        setProviderDetails(crediter);
                    }
                    mActivity.dismissProgress();
                    // The history request starts here, after the provider result, even when the
                    // provider details were not drawn.
                    fetchTransactionDetails(credit);
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            Log.d("Error", errorMessage);
            // After an error the history request is never started, so the history list stays
            // empty.
            mActivity.dismissProgress();

        }
    };

    // fetch provider info from server
    private void fetchProvidersInfo(Credit credit) {
        // This progress indicator stays up until one of mProviderInfoListener's callbacks
        // dismisses it.
        mActivity.showProgress(false);
        WebServiceHandler.getCreditProvidersInfo(getActivity().getApplicationContext()
                , ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), credit.getCreditUserId()
                , mProviderInfoListener);
    }

    // sets the provider into UI
    protected void setProviderDetails(CreditProvider item) {
        // The Info labels become visible only when provider data arrives, so the screen shows no
        // labels before then.
        creditPointsTvInfo.setVisibility(View.VISIBLE);
        creditProviderInfo.setVisibility(View.VISIBLE);
        addressTvInfo.setVisibility(View.VISIBLE);
        urlTvInfo.setVisibility(View.VISIBLE);
        emailTvInfo.setVisibility(View.VISIBLE);
        mobileTvInfo.setVisibility(View.VISIBLE);

        // The points and the name come from the Credit argument; the address, URL, email and
        // mobile come from the provider response. The points value is joined to a string so that
        // text is what gets set.
        creditPointsTv.setText("" + credit.getCreditPoints());
        creditProviderTv.setText(credit.getName());
        addressTv.setText(item.getOrgAddress());
        urlTv.setText(item.getOrgUrl());
        emailTv.setText(item.getEmail1());
        mobileTv.setText(item.getMobileNumber1());
    }

    // web service for fetch credit details from server
    protected WebServiceListener mDetailsListener = new WebServiceListener() {

        @Override
        public void onResult(String response) {
            creditDetails = (new Gson()).fromJson(response, CreditDetails[].class);
            temp = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDisplayed) {
                        setCreditDetails(creditDetails);
                    }
                    mActivity.dismissProgress();
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            mActivity.dismissProgress();
        }
    };

    // fetch credit details list from server
    private void fetchTransactionDetails(Credit credit) {
        mActivity.showProgress(false);
        // The request is sent only while the fragment is attached to an activity.
        if (getActivity() != null) {
            WebServiceHandler.getCreditHistoryOfProvider(getActivity().getApplicationContext(),
                    ETPreferenceManager.getUserVO(mActivity.getApplicationContext()),
                    credit.getCreditUserId(), mDetailsListener);
        }
    }

    // sets credit details list into UI
    private void setCreditDetails(CreditDetails[] credits) {
        // Old rows are cleared first, so a repeat draw replaces the list rather than appending to
        // it.
        linLayTransaction.removeAllViews();
        for (CreditDetails credit : credits) {
            // One row is inflated and added per entry, in array order. Inside the loop, credit
            // names the CreditDetails entry, not the field.
            View creditView = getActivity().getLayoutInflater().inflate(R.layout.each_credit_details_list_item, null);
            TextView creditProviderNameTv = (TextView) creditView.findViewById(R.id.creditProviderTv);
            TextView timeTv = (TextView) creditView.findViewById(R.id.timeTv);
            TextView creditPointsTv = (TextView) creditView.findViewById(R.id.creditPointsTv);
            // Util.getShortReadableTime formats the entry's created date, and the row also shows
            // the entry's points and destination user name.
            timeTv.setText(Util.getShortReadableTime(credit.getCreatedDate()));
            creditPointsTv.setText("" + credit.getPoints());
            creditProviderNameTv.setText(credit.getDestUserName());
            linLayTransaction.addView(creditView);
        }
    }
}
