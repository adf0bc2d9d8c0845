/*
 * Shows a searchable list of business channels (merchants) fetched from the server, and opens a
 * merchant page when a row is tapped. onViewCreated binds the views, wires the adapter to
 * arrLstBusChnl and starts the fetch. The web-service callback parses the JSON response, and
 * refreshAdapter rewrites that same list in place. The options menu supplies a search box whose
 * text filters the adapter only after the search item has been tapped, plus home, scanner and
 * refresh actions. The progress bar and no-data image found in onViewCreated must exist before any
 * fetch result arrives.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.adapter.BusinessChannelsLvAdapter;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CorporateBusinessFragment extends FSAbstractFragment {

    /**
     * Each text change goes to the adapter's filter, but only once mSearchCheck has been set by
     * tapping the search menu item and the list has an adapter. Returning false from both
     * callbacks leaves the SearchView to its default handling.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            return false;

        }

        @Override
        public boolean onQueryTextChange(String s) {

            if (mSearchCheck && listViewBusinessChannels.getAdapter() != null) {
                ((BusinessChannelsLvAdapter) listViewBusinessChannels.getAdapter()).getFilter().filter(s);
            }
            return false;
        }
    };
    private BusinessChannelsLvAdapter businessChannelsLvAdapter;
    private ListView listViewBusinessChannels;
    /**
     * This list is shared with the adapter built in onViewCreated. refreshAdapter clears and
     * refills it in place and never replaces it, so the adapter always reads the current rows.
     */
    private ArrayList<MerchantJSON> arrLstBusChnl = new ArrayList<MerchantJSON>();
    private ImageView imgNoDataFound;

    /**
     * Creates a new instance of {@link CorporateBusinessFragment}.
     */

    public CorporateBusinessFragment() {
    }

    /**
     * Creates a new instance of {@link CorporateBusinessFragment} with parameter to display the text on the screen.
     */

    public static CorporateBusinessFragment newInstance(String text) {
        CorporateBusinessFragment mFragment = new CorporateBusinessFragment();
        final Bundle mBundle = new Bundle();
        // onCreateOptionsMenu reads this text back to build the search hint; for example "Hotels"
        // gives the search_for string followed by " Hotels".
        mBundle.putString("TEXT_FRAGMENT", text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_corporate_business, container, false);
        return rootView;
    }

    private void showNoDataFoundLayout() {
        imgNoDataFound.setVisibility(View.VISIBLE);
    }

    private void hideNoDataFoundLayout() {
        imgNoDataFound.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listViewBusinessChannels = (ListView) view.findViewById(R.id.listViewBusinessChannels);
        listViewBusinessChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold MerchantJSON objects, and the tapped one is passed whole to
                // MerchantsPageActivity under the MERCHANT_INFO key.
                MerchantJSON merchant = (MerchantJSON) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, MerchantsPageActivity.class);
                intent.putExtra("MERCHANT_INFO", merchant);
                // After the start, the new screen opens with no enter animation while the current
                // one fades out through splash_fade_out.
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

            }
        });
        // The adapter wraps arrLstBusChnl itself, so notifyDataSetChanged after an in-place change
        // is enough to redraw.
        businessChannelsLvAdapter = new BusinessChannelsLvAdapter(mContext, arrLstBusChnl);
        listViewBusinessChannels.setAdapter(businessChannelsLvAdapter);
        // Both views are looked up before the fetch starts, because its callback and
        // refreshAdapter use them.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imgNoDataFound = (ImageView) view.findViewById(R.id.imgNoDataFound);
        fetchBusinessChannelsFromServer();
    }

    /**
     * The progress bar is shown here and hidden on both result and error. The request uses the
     * UserVO stored in preferences.
     */
    private void fetchBusinessChannelsFromServer() {

        final UserVO uservo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.getBusinessChannels(mContext.getApplicationContext(), uservo, new WebServiceListener() {

            @Override
            public void onResult(String response) {

                progressBar.setVisibility(View.GONE);
                // A null response leaves the rows and the no-data image as they were; only the
                // spinner is hidden.
                if (response != null) {

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds MerchantJSON objects rather than untyped maps.
                    Type listType = new TypeToken<ArrayList<MerchantJSON>>() {
                    }.getType();

                    ArrayList<MerchantJSON> result = gson.fromJson(response, listType);

                    refreshAdapter(result);
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                // On error the existing rows and the no-data image are left untouched.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void refreshAdapter(ArrayList<MerchantJSON> result) {

        // A null result only shows the no-data image and keeps the old rows. An empty but non-null
        // list clears the rows and shows the image.
        if (result != null) {
            arrLstBusChnl.clear();
            arrLstBusChnl.addAll(result);
            businessChannelsLvAdapter.notifyDataSetChanged();
            if (result.isEmpty()) {
                showNoDataFoundLayout();
            } else {
                hideNoDataFoundLayout();
            }
        } else {
            showNoDataFoundLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the system does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_business_channels, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);

        final SearchView searchView = (SearchView) menuItem.getActionView();
        // This needs the arguments set by newInstance; the hint is the search_for string, a space,
        // then the TEXT_FRAGMENT value.
        searchView.setQueryHint(getString(R.string.search_for) + " " + getArguments().getString("TEXT_FRAGMENT"));

        // search_src_text is the SearchView's inner text field, whose hint is coloured white here.
        final EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        // The flag is reset each time the menu is built, so filtering waits until the search item
        // is tapped again.
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                Toast.makeText(mContext.getApplicationContext(), R.string.search, Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;
            case R.id.menu_scanner:
                if (ETPreferenceManager.getIsDoctorMerchant(mContext) || ETPreferenceManager.getIsHotelMerchant(mContext))
                    goToPageListener.onPageSelected(Page.QR_BARCODE_SCANNER);
                else
                    goToPageListener.onPageSelected(Page.QR_BARCODE_SCANNER);
                break;
            case R.id.menu_refresh:
                // A refresh re-runs the whole fetch, and the rows are replaced only when a
                // non-null result arrives.
                fetchBusinessChannelsFromServer();
            default:
                break;
        }
        // True is returned for every item, including unrecognised ones, so all selections count as
        // handled here.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        //do nothing
        return false;
    }

}
