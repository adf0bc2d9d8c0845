/*
 * Shows the merchants for one sub-sub-category, passed in the launching intent, grouped in an
 * expandable list. onCreate reads the category and binds the views. It then loads the user, the
 * selected country, state and city, and the stored location from preferences in an AsyncTask, and
 * starts the web request once that task finishes. The request goes through WebServiceHandler with
 * or without coordinates, and dataListener parses the JSON reply into SearchJSON and either fills
 * the list or shows the no-data image. Tapping a merchant opens MerchantsPageActivity for a
 * result, and a booking flag reported back closes this screen and forwards the flag to its caller.
 */
package com.et.fundoospace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.SearchResultExpLvAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.SearchJSON;
import com.et.fundoospace.entity.SearchZoneJSON;
import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MerchantsListActivity extends BaseActivity {

    private ExpandableListView expLvSearchResult;
    private ProgressBar progressBar;
    private ImageView imgNoDataFound;

    /**
     * Filled by inItPrefsComponents inside the AsyncTask; fetchAllMerchantsForCategory reads
     * these, and it is only called from that task's onPostExecute.
     */
    private UserVO userVo;
    private City selectedCity;
    protected State selectedState;
    private Country selectedCountry;
    /**
     * Null when the FS_LOCATION preference holds nothing Gson turns into an FsLocation; the
     * request is then sent without coordinates.
     */
    private FsLocation location;
    private SubSubCategoryJSON subSubCat;
    /**
     * Created anew for each non-empty result; the child click listener reads merchants from it,
     * and children only exist once a list has been set.
     */
    private SearchResultExpLvAdapter expLvAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_merchants_list );

        Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( mToolbar );

        final ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setHomeButtonEnabled( true );
        }

        // Without this extra the screen has nothing to load, so the else branch shows a toast and
        // finishes at once.
        subSubCat = getIntent().getParcelableExtra( "SUB_SUB_CAT_OBJ" );

        if( subSubCat != null ) {

            // Views are bound before the task starts, because fetchAllMerchantsForCategory and
            // dataListener use progressBar and the list.
            inItAllUiViews();

            setTitle( subSubCat.getSubCategoryName() );

            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground( String... params ) {
                    inItPrefsComponents();
                    return null;
                }

                @Override
                protected void onPostExecute( String msg ) {
                    super.onPostExecute(msg);
                    // Started here rather than in doInBackground because it reads the fields that
                    // inItPrefsComponents filled and changes progressBar visibility.
                    fetchAllMerchantsForCategory( subSubCat.getId() );
                }
            }.execute();


        } else {
            showToastShort( "InValid category" );
            finish();
        }

    }

    private void inItPrefsComponents() {
        userVo = ETPreferenceManager.getUserVO( mContext );
        selectedCountry = ETPreferenceManager.getCountry( mContext );
        selectedState = ETPreferenceManager.getState( mContext );
        selectedCity = ETPreferenceManager.getCity( mContext );
        // The location is kept as a JSON string under FS_LOCATION and parsed with Gson on each
        // load.
        location = (new Gson()).fromJson( ETPreferenceManager.readString( mContext, "FS_LOCATION" ), FsLocation.class );
    }

    private void showNoDataFoundLayout() {
        imgNoDataFound.setVisibility( View.VISIBLE );
    }

    private void hideNoDataFoundLayout() {
        imgNoDataFound.setVisibility( View.GONE );
    }

    private void inItAllUiViews() {
        expLvSearchResult = (ExpandableListView) findViewById( R.id.expLvSearchResult );
        progressBar = (ProgressBar) findViewById( R.id.progressBar );

        expLvSearchResult.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {

                // The adapter resolves the tapped group and child positions to a MerchantJSON,
                // which is passed to the merchant page under MERCHANT_INFO.
                MerchantJSON merchant = (MerchantJSON) expLvAdapter.getChild( groupPosition, childPosition );

                Intent intent = new Intent( MerchantsListActivity.this, MerchantsPageActivity.class );
                intent.putExtra( "MERCHANT_INFO", merchant );
                // Request code 5 is the value onActivityResult checks before reading the booked
                // flag.
                startActivityForResult( intent, 5 );
                overridePendingTransition(0, R.anim.splash_fade_out);
                return false;
            }
        } );

        imgNoDataFound = (ImageView) findViewById( R.id.imgNoDataFound );
    }

    /**
     * Shows the spinner, then picks the endpoint by whether a stored location exists; both calls
     * send the selected country, state and city ids and the category id, and both report to
     * dataListener.
     */
    private void fetchAllMerchantsForCategory( long subTagId ) {
        progressBar.setVisibility( View.VISIBLE );

        if( location != null ) {
            WebServiceHandler.getMerchantsOfCategory( mContext, userVo,
                    selectedCountry.getId(), selectedState.getId(), selectedCity.getId(),
                    location.getLatitude(), location.getLongitude(), subTagId,
                    dataListener );
        } else {
            WebServiceHandler.getMerchantsOfCategoryWithoutLocation( mContext, userVo,
                    selectedCountry.getId(), selectedState.getId(), selectedCity.getId(),
                    subTagId, dataListener );
        }

    }

    /**
     * Each outcome hides the spinner first. A null reply, a reply Gson parses to null, or a
     * missing or empty zone list all show the no-data image; only a non-empty zone list reaches
     * setSearchResultOnList.
     */
    private WebServiceListener dataListener = new WebServiceListener() {
        @Override
        public void onResult( String data ) {
            progressBar.setVisibility( View.GONE );
            if( data != null ) {
                SearchJSON searchJson = ( new Gson() ).fromJson( data, SearchJSON.class );
                if ( searchJson != null ) {
                    if( ( searchJson.getSearchZoneList() != null && searchJson.getSearchZoneList().size() > 0 ) ) {

                        hideNoDataFoundLayout();

                        ArrayList<SearchZoneJSON> arrLstSearchResult = searchJson.getSearchZoneList();
                        setSearchResultOnList( arrLstSearchResult );

                    } else {
                        showNoDataFoundLayout();
                    }
                } else {
                    showNoDataFoundLayout();
                }
            } else {
                showNoDataFoundLayout();
            }
        }

        @Override
        public void onError( int errorCode, String errorMessage ) {
            // The error code and message are not shown; the user sees the same image as for an
            // empty result.
            progressBar.setVisibility( View.GONE );
            showNoDataFoundLayout();
        }
    };

    private void setSearchResultOnList( ArrayList<SearchZoneJSON> arrLstSearchResult ) {

        expLvAdapter = new SearchResultExpLvAdapter( mContext, arrLstSearchResult );
        expLvSearchResult.setAdapter( expLvAdapter );
        // Every group is expanded so all merchants are visible without tapping the headers; for
        // three zones, groups 0, 1 and 2 are expanded.
        for( int i = 0; i < arrLstSearchResult.size(); i++ )
            expLvSearchResult.expandGroup( i );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            // The toolbar up arrow enabled in onCreate acts the same as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // When a booking was made, the same flag is passed up under the same extra and result
        // code, and this screen closes. Result code 6 (the merchant page was started with request
        // 5) does the same for "tablebooked". A false or missing flag leaves the screen open.
        if( ( requestCode == 5 ) && (data != null) ) {
            boolean isBooked =  data.getBooleanExtra( "booked", false );
            if( isBooked ) {
                Intent intent = new Intent();
                intent.putExtra( "booked", isBooked );
                setResult( 5, intent );
                finish();
            }
        }
        if( ( resultCode == 6 ) && (data != null) ) {
            boolean isBooked =  data.getBooleanExtra( "tablebooked", false );
            if( isBooked ) {
                Intent intent = new Intent();
                intent.putExtra( "tablebooked", isBooked );
                setResult( 6, intent );
                finish();
            }
        }
    }
}
