/*
 * Shows a passcode form and, once the server accepts the entered code, replaces it with a list of
 * merchants that can be previewed or approved. Tapping OK checks the field and calls
 * WebServiceHandler.getPreviewMerchantList. On success, passCheckListener hides the keyboard,
 * swaps the form for the list and hands the response to RefreshTypeList. RefreshTypeList parses
 * the JSON, builds a PreviewMerchantsAdapter wired to onActionClickListener, and invalidates the
 * options menu so onCreateOptionsMenu can show the search box when the list is non-empty.
 * Filtering by search text only runs after the search menu item has been selected.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.adapter.PreviewMerchantsAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MyBusinessesFragment extends FSAbstractFragment
{
    /**
     * Container of the passcode form; HideLayout swaps it out for the list.
     */
    private LinearLayout passcodecheckll;
    private ListView my_businessesList;
    private PreviewMerchantsAdapter previewMerchantsAdapter;
    private ProgressBar progressDialog;
    private Button btnCancel, btnOk;
    private EditText password_edt;

    /**
     * Result of the last parse in RefreshTypeList, written in doInBackground and read in
     * onPostExecute; the adapter receives this list, and onApproveClick changes its items in
     * place.
     */
    private ArrayList<TypeJSON> typeJSONArrayList;
    /**
     * Read only in onCreateOptionsMenu and set from the list size after each parse; it is false
     * until then, so the search item stays hidden until a passcode succeeds.
     */
    private boolean isToShowSearch = false;

    /**
     * Query listener attached to the SearchView; returning false from both methods leaves the
     * SearchView's default handling in place.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // filter list view as the query text changes
            if (mSearchCheck) {
                try {
                    // Filters through the list's current adapter, so it follows whichever adapter
                    // RefreshTypeList last set; before the first successful load nothing happens,
                    // and any exception is printed and swallowed.
                    if (my_businessesList != null && my_businessesList.getAdapter() != null) {
                        ((PreviewMerchantsAdapter) my_businessesList.getAdapter())
                                .getFilter()
                                .filter(newText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                return false;
            }
        }
    };

    /**
     * Result handler for the passcode check; its success response is the merchant list JSON
     * itself.
     */
    private WebServiceListener passCheckListener = new WebServiceListener(){

        @Override
        public void onResult(String response) {
            // The progress bar is not hidden here; it stays visible until onPostExecute in
            // RefreshTypeList.
            setHideSoftKeyboard(password_edt);
            HideLayout();
            RefreshTypeList(response);
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            // Every error hides the progress bar, but only INVALID_ACCESS_CODE produces a message;
            // other codes leave the form as it is without feedback.
            progressDialog.setVisibility(View.GONE);
            if(responseCode == ResponseServer.INVALID_ACCESS_CODE) {
                Toast.makeText(MyBusinessesFragment.this.getActivity(), "Please enter valid access code.", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Stores text under "TEXT_FRAGMENT"; onCreateOptionsMenu appends it to the search hint, so
     * text "Shops" gives the search_for string, a space, then "Shops".
     */
    public static MyBusinessesFragment newInstance(String text) {

        MyBusinessesFragment mFragment = new MyBusinessesFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("TEXT_FRAGMENT", text);
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_businesses, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        passcodecheckll = (LinearLayout) view.findViewById(R.id.passcodecheckll);
        password_edt = (EditText) view.findViewById(R.id.password_edt);
        my_businessesList = (ListView)view.findViewById(R.id.mybusinesses_list);
        btnOk = (Button)view.findViewById(R.id.btnOk);
        btnCancel = (Button)view.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty passcode triggers the network call.
                if (validatingEditText()) {
                    webCallTOCheckAccessCode();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToPageListener is inherited from FSAbstractFragment; Cancel asks it to switch
                // to Page.HOME.
                goToPageListener.onPageSelected(Page.HOME);
            }
        });
        progressDialog = (ProgressBar)view.findViewById(R.id.progressBar);

        my_businessesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Rebuilt on every invalidateOptionsMenu call from RefreshTypeList, so the search item's
        // visibility tracks isToShowSearch at that moment.
        inflater.inflate(R.menu.menu_mybusinesses, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if(isToShowSearch) {
            menuItem.setVisible(true);
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint(getString(R.string.search_for) + " " +
                    getArguments().getString("TEXT_FRAGMENT"));
            // Looks up the text field inside the SearchView to recolour its hint; the cast assumes
            // that view is an EditText.
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
            searchView.setOnQueryTextListener(onQuerySearchView);
            // Rebuilding the menu turns filtering off until the search item is selected again.
            mSearchCheck = false;
        } else {
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ids not matched below.
        switch (item.getItemId()) {

            case R.id.menu_search:
                mSearchCheck = true;
                break;

            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true only when the field is non-empty; an empty field gets an "Enter Password" error
     * and false. The result is read back from getError, so clearing the error on valid input is
     * what makes it true.
     */
    private boolean validatingEditText() {

        String passCode = password_edt.getText().toString();
        if (passCode == null || "".equalsIgnoreCase(passCode)) {
            password_edt.setError("Enter Password");
        } else
            password_edt.setError(null);
        return password_edt.getError() == null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Sends the trimmed passcode with the stored user; the progress bar shown here is hidden by
     * passCheckListener.onError or by RefreshTypeList.
     */
    private void webCallTOCheckAccessCode() {

        progressDialog.setVisibility(View.VISIBLE);
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        WebServiceHandler.getPreviewMerchantList(mContext, userVO, password_edt.getText().toString().trim(), passCheckListener);
    }

    private void showLayout() {
        passcodecheckll.setVisibility(View.VISIBLE);
        my_businessesList.setVisibility(View.GONE);
    }
    /**
     * Called after a successful passcode check: hides the form and shows the list.
     */
    private void HideLayout() {
        passcodecheckll.setVisibility(View.GONE);
        my_businessesList.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the webservice response and refreshes the preview merchants list view
     */
    private void RefreshTypeList(String response) {

        // doInBackground stores the parsed list in the field and returns null; onPostExecute then
        // applies it. A JSON null response leaves the previous adapter and menu untouched, though
        // the progress bar is still hidden.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                typeJSONArrayList = new Gson().fromJson(params[0],
                        new TypeToken<ArrayList<TypeJSON>>(){}.getType());
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                progressDialog.setVisibility(View.GONE);
                if(typeJSONArrayList != null) {
                    // An empty array "[]" gives size 0, so the search item stays hidden, but an
                    // empty adapter is still set.
                    if(typeJSONArrayList.size() > 0) {
                        isToShowSearch = true;
                    } else {
                        isToShowSearch = false;
                    }

                    previewMerchantsAdapter =
                            new PreviewMerchantsAdapter(mContext, typeJSONArrayList);
                    previewMerchantsAdapter.setOnActionClickListener(onActionClickListener);
                    my_businessesList.setAdapter(previewMerchantsAdapter);
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Forces onCreateOptionsMenu to run again so the new isToShowSearch value
                        // takes effect; this is skipped once the fragment has no activity.
                        activity.invalidateOptionsMenu();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
    }

    /**
     * Callbacks from the adapter's row buttons.
     */
    private PreviewMerchantsAdapter.OnActionClickListener onActionClickListener
        = new PreviewMerchantsAdapter.OnActionClickListener() {
        @Override
        public void onPreviewClick(int position, TypeJSON typeJSON) {
            // Only TYPE_CHANNEL items open a preview; other types are ignored.
            switch (typeJSON.getType()){
                case TypeJSON.TYPE_CHANNEL:

                    Intent previewMerchantIntent =
                            new Intent(mContext, MerchantsPageActivity.class);
                    previewMerchantIntent.putExtra("TYPE_JSON", typeJSON);
                    // Passes the item along with isMerchantView=true to MerchantsPageActivity.
                    previewMerchantIntent.putExtra("isMerchantView", true);
                    startActivity(previewMerchantIntent);
                    ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                    break;
            }
        }

        @Override
        public void onApproveClick(int position, TypeJSON typeJSON, PreviewMerchantsAdapter.ViewHolder viewHolder) {
            // The progress bar is hidden again in either callback of doWebServiceCallToApprove.
            progressDialog.setVisibility(View.VISIBLE);
            doWebServiceCallToApprove(position, typeJSON, viewHolder);
        }

    };

    /**
     * Approves the merchant by id. On success it marks the same TypeJSON instance as approved and
     * redraws the list; on failure it only shows a toast.
     */
    private void doWebServiceCallToApprove(final int position, final TypeJSON typeJSON,
                                           PreviewMerchantsAdapter.ViewHolder viewHolder) {

        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        WebServiceHandler.approveMerchant(mContext, userVO, typeJSON.getId(), new WebServiceListener() {
            @Override
            public void onResult(String response) {
                progressDialog.setVisibility(View.GONE);
                Toast.makeText(mContext, "Merchant has been approved", Toast.LENGTH_SHORT).show();
                // Resets the stored LAST_LP_DATA_FETCHED_ON preference to 0.
                ETPreferenceManager.writeLong(mContext.getApplicationContext(),
                        "LAST_LP_DATA_FETCHED_ON", 0L);
                // Changes the object held in the adapter's own list, so notifyDataSetChanged
                // redraws the row without reloading.
                typeJSON.setIsApproved(true);
                previewMerchantsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                progressDialog.setVisibility(View.GONE);
                Toast.makeText(mContext, "Merchant has not been approved", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Hides the soft keyboard
     *
     * @param editText the view holding the keyboard focus
     */
    private void setHideSoftKeyboard(EditText editText) {
        // The field's window token identifies the window whose keyboard is closed; flag 0 requests
        // no special hide behaviour.
        InputMethodManager imm = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
