/*
 * Shows business channels fetched from the server for the saved user, and hands a tapped channel
 * to MessageComposerActivity with the send code, message text and optional barcode attachments
 * from the launching intent. onCreate builds the views, which starts the fetch at once, and then
 * reads the intent extras. The extras are read again only when a row is tapped, by which time they
 * are set. Each fetch result refills arrLstBusChnl, the list the adapter was built on, so the
 * adapter is notified rather than replaced. The search box filters that same adapter, and the
 * refresh menu item repeats the fetch.
 */
package com.et.fundoospace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.BusinessChannelsLvAdapter;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChannelListingActivity extends AppCompatActivity {

    // UI Components
    private ListView listViewBusinessChannels;
    private ImageView imgNoDataFound;
    private ProgressBar progressBar;

    // variables
    private String CHANNEL_NAME = "channel_name";
    /**
     * Backing list shared with businessChannelsLvAdapter; it is cleared and refilled in place so
     * the adapter keeps pointing at the same object.
     */
    ArrayList<MerchantJSON> arrLstBusChnl = new ArrayList<>();
    private String sendCode, messageText;
    /**
     * Attachments decoded from the barcode_images extra. A null or empty list means a tapped
     * channel opens the composer without asking about attachments. The field is set to null once
     * the user answers the dialog.
     */
    private ArrayList<Attachment> barcodeImages;
    private String gsonBarcodeImages;

    // Instances
    private BusinessChannelsLvAdapter businessChannelsLvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_listing);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        inItAllUiViews();

        // These extras are read after inItAllUiViews has already started the fetch. That order
        // holds up because the click listener reads the sendCode field only when a row is tapped.
        sendCode = getIntent().getStringExtra("send_code");
        messageText = getIntent().getStringExtra("message_text");
        gsonBarcodeImages = getIntent().getStringExtra("barcode_images");

        Type listOfAttachment = new TypeToken<ArrayList<Attachment>>() {
        }.getType();
        // Gson returns null when the extra is absent, so barcodeImages stays null and
        // sendEventToChannel skips the attachment dialog.
        barcodeImages = new Gson().fromJson(gsonBarcodeImages, listOfAttachment);
    }

    private void showNoDataFoundLayout() {
        imgNoDataFound.setVisibility(View.VISIBLE);
    }

    private void hideNoDataFoundLayout() {
        imgNoDataFound.setVisibility(View.GONE);
    }

    private void inItAllUiViews() {
        listViewBusinessChannels = (ListView) findViewById(R.id.listViewBusinessChannels);
        listViewBusinessChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's adapter at the tapped position, not from
                // arrLstBusChnl directly.
                MerchantJSON merchant = (MerchantJSON) listViewBusinessChannels.getAdapter().getItem(position);
                sendEventToChannel(merchant, sendCode);
            }
        });
        // The adapter wraps arrLstBusChnl itself, which starts empty; rows appear only after
        // refreshAdapter fills that list.
        businessChannelsLvAdapter = new BusinessChannelsLvAdapter(this, arrLstBusChnl);
        listViewBusinessChannels.setAdapter(businessChannelsLvAdapter);

        // Both views are looked up before the fetch starts, since fetchBusinessChannelsFromServer
        // shows progressBar immediately and its callbacks touch progressBar and, through
        // refreshAdapter, imgNoDataFound.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgNoDataFound = (ImageView) findViewById(R.id.imgNoDataFound);

        fetchBusinessChannelsFromServer();
    }

    private void fetchBusinessChannelsFromServer() {
        // The user is read from preferences on every fetch, so a refresh uses whatever user is
        // saved at that moment.
        UserVO uservo = ETPreferenceManager.getUserVO(getApplicationContext());
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.getBusinessChannels(this, uservo, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                progressBar.setVisibility(View.GONE);
                // A null response leaves the rows and the image as they are. A body that Gson
                // parses to null still reaches refreshAdapter, which then shows the no-data image.
                if (response != null) {
                    ArrayList<MerchantJSON> result = new Gson().fromJson(response, new TypeToken<ArrayList<MerchantJSON>>() {
                    }.getType());
                    refreshAdapter(result);
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                // Errors only hide the spinner; the previous rows and no-data state stay on
                // screen.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null result shows the "no data" image and keeps the old rows. An empty list shows the
     * image and clears the rows.
     */
    private void refreshAdapter(ArrayList<MerchantJSON> result) {
        if (result != null) {
            arrLstBusChnl.clear();
            arrLstBusChnl.addAll(result);
            // The adapter must be notified because it holds the same list object that was just
            // refilled.
            businessChannelsLvAdapter.notifyDataSetChanged();
            if (result.isEmpty()) {
                showNoDataFoundLayout();
            } else {
                hideNoDataFoundLayout();
            }
        } else showNoDataFoundLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items fall through to the superclass call, so its return value is what the
        // menu system receives.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_refresh:
                fetchBusinessChannelsFromServer();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void sendEventToChannel(MerchantJSON merchant, String sendCode) {
        System.out.println(" Open compose to share barcode to this channel: " + merchant);
        // The intent is final and built before the dialog so the Yes handler can still add the
        // attachment extra to it. The send code travels as event_subject and the message text as
        // event_description.
        final Intent intent = new Intent(ChannelListingActivity.this, MessageComposerActivity.class);
        intent.putExtra("start_context", 19);
        intent.putExtra("recipient_number", merchant.getMobileNumber());
        intent.putExtra("event_subject", sendCode);
        intent.putExtra("event_description", messageText);
        intent.putExtra(CHANNEL_NAME, merchant.getName());

        // The dialog appears only for a non-null, non-empty attachment list; otherwise the
        // composer opens straight away.
        if (barcodeImages != null && barcodeImages.size() > 0) {
            new AlertDialog.Builder(ChannelListingActivity.this)
                    .setTitle("Barcode Image?")
                    .setMessage("Do you want to attach barcode image with message?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Type attachmentListType = new TypeToken<ArrayList<Attachment>>() {
                            }.getType();
                            // The attachments go out as a JSON string under attachment_list, in
                            // the same list form onCreate decoded them from.
                            String attachmentsJson = new Gson().toJson(barcodeImages, attachmentListType);
                            intent.putExtra("attachment_list", attachmentsJson);
                            // Clearing the field means any later tap on this screen opens the
                            // composer without the dialog.
                            barcodeImages = null;
                            startActivity(intent);
                            // No enter animation is used, and this screen fades out with
                            // splash_fade_out.
                            overridePendingTransition(0, R.anim.splash_fade_out);
                            dialog.dismiss();
                            // Finishing removes this screen, so backing out of the composer does
                            // not return to the channel list.
                            ChannelListingActivity.super.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            barcodeImages = null;
                            startActivity(intent);
                            overridePendingTransition(0, R.anim.splash_fade_out);
                            dialog.dismiss();
                            ChannelListingActivity.super.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            startActivity(intent);
            overridePendingTransition(0, R.anim.splash_fade_out);
            ChannelListingActivity.super.finish();
        }
    }


    //---------------------------------------------------------------------
    //		Search View
    //---------------------------------------------------------------------
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        // Each change of the query text filters the adapter. Returning false lets the SearchView
        // keep its default behaviour.
        @Override
        public boolean onQueryTextChange(String query) {
            ((BusinessChannelsLvAdapter) listViewBusinessChannels.getAdapter()).getFilter().filter(query);
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_channels, menu);
        MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
        // The search item is forced visible; its action view is the SearchView set up below.
        menuSearchItem.setVisible(true);

        SearchView searchView = (SearchView) menuSearchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_for) + " " + "Business Channels");

        // The inner text field is found by AppCompat's search_src_text id so its hint can be
        // coloured with nliveo_white.
        EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        return super.onCreateOptionsMenu(menu);
    }
}
