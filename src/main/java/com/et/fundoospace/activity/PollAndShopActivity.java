/*
 * Shows a poll passed in the intent as "WID_POLL" as a single- or multiple-choice list, and
 * submits the checked option ids through WebServiceHandler. onCreate reads the start context. POLL
 * builds the screen, SHOP leaves the activity without content, and a missing poll or any other
 * context shows an error toast and finishes. submitPollResponse collects the checked option ids
 * and shows progress. pollResponseListener then dismisses the progress on the UI thread and
 * finishes the activity on success.
 */
package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidPoll;
import com.et.fundoospace.http.vo.WidPollOption;
import com.et.fundoospace.http.vo.WidPollResponse;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;

import java.util.Arrays;

public class PollAndShopActivity extends BaseActivity implements View.OnClickListener {
    public static final int POLL = 1;
    public static final int SHOP = 2;
    public static final String START_CONTEXT = "start_context";
    public static final String DATA = "data";

    private ListView mAnswerList;

    private WidPoll mWidPoll;
    private int mPollContextType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A missing START_CONTEXT extra gives 0, which matches neither POLL nor SHOP and so ends
        // in the error branch; pollContextType defaults to 1.
        int start_context = getIntent().getIntExtra(START_CONTEXT, 0);
        mWidPoll = getIntent().getParcelableExtra("WID_POLL");
        mPollContextType = getIntent().getIntExtra("pollContextType", 1);
        try {
            if (mWidPoll == null) {
                // Throwing sends a missing poll into the same catch as an unknown context, so both
                // show the toast and finish.
                throw new Exception();
            } else if (start_context == POLL) {
                createPollScreen();
            } else if (start_context == SHOP) {
                // no screen is built for shop
            } else {
                throw new Exception();
            }
        } catch (Exception exe) {
            exe.printStackTrace();
            Toast.makeText(PollAndShopActivity.this, R.string.something_went_wrong_, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    /**
     * Poll type 2 gets multiple choice; every other type gets single choice. Both adapters list
     * the poll options with the matching checkable row layout.
     */
    private void createPollScreen() throws Exception {
        setContentView(R.layout.poll_layout);
        TextView queText = (TextView) findViewById(R.id.questionText);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        mAnswerList = (ListView) findViewById(R.id.answerList);
        mAnswerList.setVerticalScrollBarEnabled(true);
        setTitle("Poll Question");
        queText.setText(mWidPoll.getQtxt());
        ArrayAdapter<WidPollOption> mPollAnswerAdapter;
        if (mWidPoll.getType() == 2) {
            mAnswerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mPollAnswerAdapter = new ArrayAdapter<WidPollOption>(this, R.layout.simple_list_item_multiple_choice,
                    mWidPoll.getOptions());
        } else {
            mAnswerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mPollAnswerAdapter = new ArrayAdapter<WidPollOption>(this, R.layout.simple_list_item_single_choice,
                    mWidPoll.getOptions());
        }
        mAnswerList.setAdapter(mPollAnswerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitPollResponse();
                break;
        }
    }

    private void submitPollResponse() {
        // The sparse array can keep entries whose value is false for rows that were checked and
        // then unchecked, so its size is only an upper bound on the number of selected options.
        SparseBooleanArray checked = mAnswerList.getCheckedItemPositions();
        long[] ansIds = new long[checked.size()];
        int k = 0;
        // Walks every option position; get returns false for positions that were never touched.
        // For example, if rows 0 and 2 were checked and row 2 was then unchecked, the array size
        // is 2 but k ends at 1.
        for (int i = 0; i < mWidPoll.getOptions().size(); i++) {
            if (checked.get(i)) {
                ansIds[k++] = ((WidPollOption) (mAnswerList.getItemAtPosition(i))).getOptid();
            }
        }
        if (k == 0) {
            Toast.makeText(PollAndShopActivity.this,
                    R.string.please_select_an_option_, Toast.LENGTH_SHORT).show();
        } else {
            UserVO user = ETPreferenceManager.getUserVO(getApplicationContext());
            City city = ETPreferenceManager.getCity(getApplicationContext());
            WidPollResponse response = new WidPollResponse();
            response.queid = mWidPoll.getQid();
            // Trims the array to the k ids actually filled in, so unused trailing slots are not
            // sent.
            response.ansIds = Arrays.copyOf(ansIds, k);
            // The progress dialog cannot be cancelled and is dismissed by the listener on either
            // outcome.
            showProgress(getString(R.string.sending_poll_response_), false);
            WebServiceHandler.submitPollResponse(getApplicationContext(), user,
                    response, mWidPoll.getSubmit(), mPollContextType, city.getId(), pollResponseListener);
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so they move to it before touching dialogs or
     * toasts. On error the activity stays open so the user can submit again.
     */
    WebServiceListener pollResponseListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(PollAndShopActivity.this, R.string.thank_you_for_your_valuable_response_, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(PollAndShopActivity.this, R.string.error_while_sending_response_please_try_again_, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    WebServiceListener shopResponseListener = new WebServiceListener() {

        @Override
        public void onResult(String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(PollAndShopActivity.this, R.string.your_booking_request_is_registered_, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(PollAndShopActivity.this, R.string.error_while_sending_response_please_try_again_, Toast.LENGTH_LONG).show();
                }
            });
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar home button behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
