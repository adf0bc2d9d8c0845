/*
 * Lists deals from a local database cache and refreshes them from the server when the cache is
 * empty, older than three hours, or on user request. setDealsOnList reads the cache in the
 * background and then decides whether to fetch. fetchDealsFromServer builds the request from the
 * stored user, location, configured limit and time-zone offset. saveDealsInDbAndRefreshList parses
 * the reply, replaces the cache, records the sync time and binds a new adapter. The search view
 * filters the current adapter, but only after the search menu item has set mSearchCheck.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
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
import com.et.fundoospace.activity.DealsDetailsActivity;
import com.et.fundoospace.adapter.DealsLvAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.constants.ConfigurationVO;
import com.et.fundoospace.databases._DealsDB;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Fragment listing the deals.
 * Use the {@link DealsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DealsFragment extends FSAbstractFragment {
    private ListView listViewDeals;
    private ImageView imgNoDataFound;
    /**
     * Shared by both background tasks. Each task assigns it in doInBackground and reads it in
     * onPostExecute to build a new adapter.
     */
    private ArrayList<Deal> arrLstDeals;
    private _DealsDB mDealsDb;

    public DealsFragment() {
        // Required empty public constructor
    }

    public static DealsFragment newInstance(String text) {
        DealsFragment mFragment = new DealsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("TEXT_FRAGMENT", text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext comes from the superclass; the database is opened with the application context.
        mDealsDb = new _DealsDB(mContext.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_deals, container, false);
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
        listViewDeals = (ListView) view.findViewById(R.id.listViewDeals);
        listViewDeals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The deal is read from whatever adapter is currently set, so it follows a
                // filtered or refreshed list.
                Deal deal = (Deal) listViewDeals.getAdapter().getItem(position);
                Intent intent = new Intent(mContext, DealsDetailsActivity.class);
                // A Deal can be an extra only because it implements Serializable or Parcelable, as
                // putExtra requires.
                intent.putExtra("DEAL_TO_DISPLAY", deal);
                startActivity(intent);
                ((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        imgNoDataFound = (ImageView) view.findViewById(R.id.imgNoDataFound);

        //Load deals from the local database
        setDealsOnList();
    }

    /**
     * Method to fetch deals from Database
     */
    private void setDealsOnList() {

        // The database read runs in doInBackground; the views are touched only in onPostExecute on
        // the main thread.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    arrLstDeals = mDealsDb.getAllDeals();
                } catch (Exception e) {
                    Log.e("Exception Occurred", String.valueOf(e.getMessage()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (arrLstDeals.size() > 0) {
                    hideNoDataFoundLayout();
                    listViewDeals.setAdapter(new DealsLvAdapter(mContext, arrLstDeals, sharePromoListener));
                    long lastSyncTime = ETPreferenceManager.readLong(mContext.getApplicationContext(), "LAST_DEALS_DATA_FETCHED_ON");
                    // 3 * 60 * 60 * 1000 is 10,800,000 ms, or three hours. A sync four hours ago
                    // triggers a fetch, while one two hours ago shows only the cached list.
                    if (System.currentTimeMillis() - lastSyncTime > 3 * 60 * 60 * 1000) {
                        fetchDealsFromServer(); //fetch from Server
                    }
                } else {
                    // An empty cache always triggers a fetch, whatever the last sync time.
                    showNoDataFoundLayout();
                    fetchDealsFromServer(); //fetch from Server
                }
            }
        }.execute();
    }

    /**
     * Method to fetchDeals from server
     */
    private void fetchDealsFromServer() {
        int limit = ConfigurationVO.getConfiguration(mContext.getApplicationContext()).getDealsFetchLimit();
        // Offset 0 with the configured limit requests only the first page.
        int offset = 0;
        UserVO uservo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        Country country = ETPreferenceManager.getCountry(mContext.getApplicationContext());
        State state = ETPreferenceManager.getState(mContext.getApplicationContext());
        City city = ETPreferenceManager.getCity(mContext.getApplicationContext());
        // The offset at the current instant includes daylight saving. For UTC+5:30 it is
        // 19,800,000 ms.
        int tzo = TimeZone.getDefault().getOffset(System.currentTimeMillis()); // Time Zone Offset in milliseconds;

        // An empty query asks for unfiltered deals.
        String query = "";
        // The bar's visibility also marks a fetch in progress, which the refresh menu item checks.
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.fetchDeals(mContext.getApplicationContext(), uservo, city.getId(), state.getId(), country.getId(), tzo, query, limit, offset, null, false, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                saveDealsInDbAndRefreshList(response);
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                // On error only the progress bar is hidden; the list and the cache stay as they
                // were.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Method to Save Deals in databases
     *
     * @param serverResponse {@link String}
     */
    private void saveDealsInDbAndRefreshList(final String serverResponse) {

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A TypeToken is needed because a plain class literal cannot express the generic
                // ArrayList<Deal> type.
                arrLstDeals = new Gson().fromJson(params[0], new TypeToken<ArrayList<Deal>>() {
                }.getType());
                // Delete-then-insert replaces the cache completely; a reply without deals (parsed to
                // null) leaves it empty. The sync time is written only after both succeed.
                mDealsDb.deleteAllDeals();
                if (arrLstDeals != null) {
                    mDealsDb.insertAllDeals(arrLstDeals);
                }
                ETPreferenceManager.writeLong(mContext.getApplicationContext(), "LAST_DEALS_DATA_FETCHED_ON", System.currentTimeMillis());
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, so views are changed only here. A
                // non-empty reply gets a fresh adapter, which also drops any active search filter.
                progressBar.setVisibility(View.GONE);
                if (arrLstDeals != null && arrLstDeals.size() > 0) {
                    hideNoDataFoundLayout();
                    listViewDeals.setAdapter(new DealsLvAdapter(mContext, arrLstDeals, sharePromoListener));
                } else {
                    showNoDataFoundLayout();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serverResponse});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected would be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_deals, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The hint adds the "TEXT_FRAGMENT" argument given to newInstance.
        searchView.setQueryHint(getString(R.string.search_for) + " " + getArguments().getString("TEXT_FRAGMENT"));
        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
        et.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        // Reset each time the menu is built, so typing filters only after menu_search has been
        // selected.
        mSearchCheck = false;
    }

    /**
     * On query listener for realtime data searching
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering acts on the adapter currently set; it is skipped when there is no list or
            // adapter yet.
            if (mSearchCheck) {
                try {
                    if (listViewDeals != null && listViewDeals.getAdapter() != null) {
                        ((DealsLvAdapter) listViewDeals.getAdapter()).getFilter().filter(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;

            case R.id.menu_refresh:
                // A refresh is refused while a fetch is running, so only one request and save
                // happen at a time.
                if(progressBar.getVisibility() == View.VISIBLE){
                    Toast.makeText(mContext.getApplicationContext(), "Please wait while fetching is in progress", Toast.LENGTH_SHORT).show();
                }else {
                    fetchDealsFromServer(); //fetch from Server
                }
                break;
            default:
                break;
        }
        // Every selection returns true, so no item is passed on to other handlers.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
