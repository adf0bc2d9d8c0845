/*
 * Lets the user redeem some of their credit points to a provider chosen from a spinner. onCreate
 * parses the user's own Credit from the "selected_item" argument JSON and restores the saved
 * spinner position and typed text. onActivityCreated builds the handler and spinner adapter, then
 * requests the provider list, whose listener fills the spinner on the main thread. A click checks
 * the typed amount against totalCredits, asks for confirmation and calls the redeem service. On
 * success the shown balance is reduced locally and the credits are fetched again and written to
 * the local credits database.
 */
package com.et.fundoospace.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.components.CustomEditText;
import com.et.fundoospace.databases._CreditsDB;
import com.et.fundoospace.http.vo.Credit;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class CreditRedeemFragment extends Fragment implements View.OnClickListener {

    private BaseActivity mActivity;
    private ArrayAdapter<Credit> mAdapter;
    private CustomEditText mCreditEt;
    private TextView totalCreditsTv;
    private Spinner mProviderSpinner;
    private Button mRedeemButton;
    /**
     * Created in onActivityCreated; the provider and redeem listeners post their view updates
     * through it, so it must exist before any request is made.
     */
    private Handler handler;
    /**
     * Spinner position restored from saved state, 0 when there is none; it is applied only once
     * the providers have been loaded.
     */
    private int selectedIndex;
    /**
     * Text the user had typed before recreation; initView puts it back into the input field.
     */
    private String insertedText;
    /**
     * The user's own credit entry. It supplies the balance and the source creditUserId sent with
     * both the provider and redeem requests.
     */
    private Credit credit;

    /**
     * Parses the reply as a Credit array and appends it to the adapter on the handler's thread.
     * The selection is set after the items are added so the saved position points at a loaded
     * entry, and an empty list disables the redeem button.
     */
    private WebServiceListener mProviderListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            Gson gson = new Gson();
            final Credit[] providerList = gson.fromJson(response, Credit[].class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Credit credit : providerList) {
                        mAdapter.add(credit);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.isEmpty()) {
                        mRedeemButton.setEnabled(false);
                    }
                    mActivity.dismissProgress();
                    mProviderSpinner.setSelection(selectedIndex);
                }
            });
        }

        // Without a provider list nothing can be selected, so the redeem button is disabled and
        // the progress dialog opened in onActivityCreated is closed.
        @Override
        public void onError(int responseCode, String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mRedeemButton.setEnabled(false);
                    mActivity.dismissProgress();
                }
            });
            mActivity.showToastLong(mActivity.getString(R.string.toast_no_network_connection));
        }
    };

    /**
     * Balance used by onClick to reject amounts that are too large. It is set from
     * credit.getCreditPoints() in onCreate and lowered after each successful redemption.
     */
    private long totalCredits;
    /**
     * Amount accepted in the confirmation dialog, kept so that the success handler subtracts
     * exactly what was sent.
     */
    private int confirmedPoints;

    /**
     * Runs after a successful redemption and stores each returned credit locally. An insert status
     * of -1 is handled by updating the existing entry instead. It also closes the "Redeeming
     * points..." progress dialog on both result and error.
     */
    private WebServiceListener mCreditsListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            if (response != null) {
                Gson gson = new Gson();
                final Credit[] credits = gson.fromJson(response, Credit[].class);
                if(credits != null) {
                    for (Credit credit : credits) {
                        long status = new _CreditsDB(getActivity().getApplicationContext()).insertCredit(credit);
                        if (status == -1) {
                            new _CreditsDB(getActivity().getApplicationContext()).updateCredits(credit);
                        }
                    }
                }
            }
            mActivity.dismissProgress();
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            if(responseCode == ResponseServer.NO_RECORD){
                mActivity.showToastLong(mActivity.getString(R.string.no_records_found_));
            } else{
                mActivity.showToastLong(mActivity.getString(R.string.error_fetching_details_please_try_later_));
            }
            mActivity.dismissProgress();
        }
    };
    /**
     * On success the progress dialog stays open, because the credit refetch started here closes it
     * through mCreditsListener. On error no refetch follows, so the dialog is closed directly.
     */
    protected WebServiceListener mRedeemPointsListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.showToastLong(mActivity.getString(R.string.redeemed_successfully));
                    // Subtracts the amount confirmed in the dialog, whatever the input field holds
                    // now. For example, 500 available with 120 confirmed shows 380.
                    totalCredits -= confirmedPoints;
                    totalCreditsTv.setText(mActivity.getString(R.string.credits_, totalCredits));
                    mCreditEt.setText("");
                    WebServiceHandler.getCredit(getActivity().getApplicationContext(), ETPreferenceManager.getUserVO(getActivity()),
                            2, mCreditsListener);
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {

            if(responseCode == ResponseServer.INSUFFICIENT_CREDIT_POINTS){
                mActivity.showToastLong("Insufficient credit points. Redemption failed.");
            } else{
                mActivity.showToastLong(mActivity.getString(R.string.redemption_failed_));
            }

            mActivity.dismissProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JSON text of a Credit, parsed into credit below.
        String selectedString = getArguments().getString("selected_item");
        // A saved state exists only when the fragment is being recreated; on first creation
        // selectedIndex stays 0 and insertedText stays null.
        if(savedInstanceState != null){
            selectedIndex = savedInstanceState.getInt("selected_credit_provider", 0);
            insertedText = savedInstanceState.getString("inserted_text");
        }
        totalCredits = getArguments().getInt("total_credits", 0);
        Gson gson = new Gson();
        credit = gson.fromJson(selectedString, Credit.class);
        // The balance checked and shown by this screen is the parsed credit's points.
        totalCredits = credit.getCreditPoints();
        // Needed for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home removes this fragment and pops the back stack. Every selection returns true, so no
        // menu item is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.getSupportFragmentManager().beginTransaction().remove(
                        this).commit();
                mActivity.getSupportFragmentManager().popBackStack();
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits_redeem, null, false);
        // Runs before onActivityCreated, so the spinner and button exist when the adapter is
        // attached there.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A Handler made with no arguments binds to the looper of the calling thread, here the
        // main thread, so the runnables posted to it update views safely.
        handler = new Handler();

        mAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_list_item);
        mProviderSpinner.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // mActivity is assigned only here, and getProvidersList uses it, so the request must come
        // after this line.
        mActivity = (BaseActivity) getActivity();
        mActivity.setTitle("Redeem Point");
        mActivity.showProgress(false);

        //Fetch Providers List
        getProvidersList();
    }

    private void initView(View view) {
        mProviderSpinner = (Spinner) view.findViewById(R.id.providersSpinner);
        totalCreditsTv = (TextView) view.findViewById(R.id.totalCreditsTv);
        mRedeemButton = (Button) view.findViewById(R.id.RedeemBtn);
        mCreditEt = (CustomEditText) view.findViewById(R.id.creditsInputEt);
        // An empty string is treated like no saved text, leaving the field untouched.
        if (insertedText != null && !insertedText.equals("")) {
            mCreditEt.setText(insertedText);
        }
        totalCreditsTv.setText(getString(R.string.credits_, credit.getCreditPoints()));
        mRedeemButton.setOnClickListener(this);
    }

    private void getProvidersList() {
        // Asks for the providers available to this user's creditUserId; the reply goes to
        // mProviderListener.
        WebServiceHandler.getCreditProvidersList(getActivity().getApplicationContext(), ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), credit.getCreditUserId(), mProviderListener);
    }

    public static CreditRedeemFragment getInstance(int num) {
        CreditRedeemFragment f = new CreditRedeemFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onClick(View v) {
        // The input goes through checks in order: empty, not an integer, zero or less, then more
        // than totalCredits. Each failure shows a toast. With 500 available, "abc" and "0" give
        // the invalid-credits toast, "600" the exceeds toast, and "120" opens the dialog.
        if (mCreditEt.getText().toString().length() > 0) {
            final int points;
            try {
                points = Integer.parseInt(mCreditEt.getText().toString());
            } catch (NumberFormatException e) {
                mActivity.showToastLong(mActivity.getString(R.string.please_enter_valid_credits_to_redeem_, 1));
                return;
            }
            // The provider is read when the button is clicked and captured, so changing the
            // spinner while the dialog is open does not change the redeem target.
            final Credit provider = (Credit) mProviderSpinner.getSelectedItem();

            if(points > 0){
                if(points <= totalCredits) {
                    //Show Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(R.string.are_you_sure_to_redeem_, mCreditEt.getText().toString(), mProviderSpinner.getSelectedItem().toString()));
                    builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Recorded at confirmation so the later balance update matches the
                            // amount actually sent, even if the field is edited meanwhile.
                            confirmedPoints = points;
                            WebServiceHandler.redeemPoints(
                                    mActivity.getApplicationContext(), ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), points,
                                    credit.getCreditUserId(), provider.getCreditUserId(), mRedeemPointsListener);
                            dialog.dismiss();
                            // This progress dialog is closed by mCreditsListener after a
                            // successful redemption, or by mRedeemPointsListener.onError after a
                            // failure.
                            mActivity.showProgress("Redeeming points...", false);
                        }
                    });
                    builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                } else{
                    mActivity.showToastLong(mActivity.getString(R.string.please_verify_entered_credits_exceeds_available_credits_, 1));
                }
            } else{
                mActivity.showToastLong(mActivity.getString(R.string.please_enter_valid_credits_to_redeem_, 1));
            }
        } else {
            mActivity.showToastLong(mActivity.getString(R.string.please_enter_valid_credits_to_redeem_, 1));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the keys that onCreate reads back, so the chosen provider and the typed
        // amount survive recreation.
        outState.putInt("selected_credit_provider", mProviderSpinner.getSelectedItemPosition());
        outState.putString("inserted_text", mCreditEt.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
