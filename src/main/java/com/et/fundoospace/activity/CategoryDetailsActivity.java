/*
 * Shows one category passed in the intent with its subcategories in an expandable list and opens
 * MerchantsListActivity for the chosen leaf. The subcategory list is loaded from the local
 * database on a background task, then merged into the category; the UI is built on the main thread
 * once loading ends. Groups that have no third level are turned into leaves before the adapter is
 * set. If a merchant screen returns saying a booking was made, this screen closes as well.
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
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.SubCatExpLvAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.databases._SubCategoryJsonDB;
import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.entity.SubCategoryJSON;
import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class CategoryDetailsActivity extends BaseActivity {

    private CategoryJSON category = null;
    private SubCatExpLvAdapter subCatExpLvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // The database read runs off the main thread. The category field is written there and read
        // in onPostExecute, which runs after it.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... param) {
                category = getIntent().getParcelableExtra("CATEGORY");
                _SubCategoryJsonDB subCategoryJsonDB = new _SubCategoryJsonDB(mContext);
                ArrayList<SubCategoryJSON> tmpSubCatList = subCategoryJsonDB.getAllSubCategories(category.getId());
                category.setSubCategoryList(tmpSubCatList);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Closes the screen when there is nothing to show instead of building an empty
                // layout.
                if (category == null || category.getSubCategoryList() == null) {
                    finish();
                } else {
                    inItAllUiViews();
                }
            }
        }.execute();
    }

    private void inItAllUiViews() {
        setTitle(category.getCategoryName());
        ImageView imgCategoryBanner, imgCategoryLogo;
        TextView txtCategoryName;
        imgCategoryBanner = (ImageView) findViewById(R.id.imgCategoryBanner);
        imgCategoryLogo = (ImageView) findViewById(R.id.imgCategoryLogo);
        txtCategoryName = (TextView) findViewById(R.id.txtCategoryName);
        ExpandableListView expLvSubCat = (ExpandableListView) findViewById(R.id.expLvSubCat);
        expLvSubCat.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                boolean isHandled = false;
                // The group's ids were swapped for its first child's ids in the loop below, so the
                // object built here points at that child's merchants.
                SubCategoryJSON subCat = (SubCategoryJSON) subCatExpLvAdapter.getGroup(groupPosition);
                if (!subCat.isLevel3Present()) {
                    SubSubCategoryJSON subSubCat = new SubSubCategoryJSON(subCat.getId(), subCat.getSubCategoryName(), subCat.getCategoryId(),
                            subCat.getSubCategoryId(), subCat.getChannelCount(), subCat.getLogoURL());
                    Intent mIntent = new Intent(CategoryDetailsActivity.this, MerchantsListActivity.class);
                    mIntent.putExtra("SUB_SUB_CAT_OBJ", subSubCat);
                    startActivityForResult(mIntent, 5);
                    overridePendingTransition(0, R.anim.splash_fade_out);
                    // Returning true stops the list from expanding a group that has no children;
                    // groups with a third level return false and expand normally.
                    isHandled = true;
                }
                return isHandled;
            }
        });
        expLvSubCat.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                SubSubCategoryJSON subSubCat = (SubSubCategoryJSON) subCatExpLvAdapter.getChild(groupPosition, childPosition);
                Intent mIntent = new Intent(CategoryDetailsActivity.this, MerchantsListActivity.class);
                mIntent.putExtra("SUB_SUB_CAT_OBJ", subSubCat);
                startActivityForResult(mIntent, 5);
                overridePendingTransition(0, R.anim.splash_fade_out);
                return true;
            }
        });
        txtCategoryName.setText(category.getCategoryName());
        Util.loadWithPicassoWithBanner(mContext, category.getBannerURL(), imgCategoryBanner);
        Util.loadWithPicassoWithErrors(mContext, category.getLogoURL(), imgCategoryLogo);
        // Each group's channel count becomes the sum of its children's counts, taken before any
        // children are cleared. For example, children with 3 and 4 channels give the group 7.
        for (SubCategoryJSON subCat : category.getSubCategoryList()) {
            int countCH = 0;
            for (SubSubCategoryJSON subSubCatTmp : subCat.getSubSubCategoryList()) {
                countCH += subSubCatTmp.getChannelCount();
            }
            subCat.setChannelCount(countCH);
            // A group without a third level expects at least one child. It takes that first
            // child's ids and then drops all children, so the list shows it as a plain row and the
            // group click opens merchants directly.
            if (!subCat.isLevel3Present()) {
                SubSubCategoryJSON subSubCatTmp = subCat.getSubSubCategoryList().get(0);
                subCat.setId(subSubCatTmp.getId());
                subCat.setCategoryId(subSubCatTmp.getCategoryId());
                subCat.setSubCategoryId(subSubCatTmp.getSubCategoryId());
                subCat.getSubSubCategoryList().clear();
            }
        }
        subCatExpLvAdapter = new SubCatExpLvAdapter(mContext, category.getSubCategoryList());
        expLvSubCat.setAdapter(subCatExpLvAdapter);
        // Opens the first group by default when there is one.
        if (category.getSubCategoryList().size() > 0)
            expLvSubCat.expandGroup(0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 matches both launches of MerchantsListActivity. Either booking flag closes this
        // screen too, without passing a result on.
        if (requestCode == 5 && data != null) {
            boolean isBooked = data.getBooleanExtra("booked", false) || data.getBooleanExtra("tablebooked", false);
            if (isBooked) finish();
        }
    }
}
