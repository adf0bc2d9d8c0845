/*
 * Hosts the credits screens in one container. The listing fragment is placed on first creation,
 * and its click callbacks swap in a details or redeem fragment built from the Bundle they pass.
 * Each fragment receives the next value of the stack counter when it is created. Details and
 * redeem replacements go on the back stack, so Back returns to the listing. The listing itself
 * does not, so Back from it leaves the activity.
 */
package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.et.fundoospace.R;
import com.et.fundoospace.fragment.CreditDetailsFragment;
import com.et.fundoospace.fragment.CreditRedeemFragment;
import com.et.fundoospace.fragment.CreditsListingFragment;

/**
 * Activity holding the credits listing, details and redeem fragments
 *
 * @see BaseActivity
 */
public class CreditsHolderActivity extends BaseActivity implements CreditsListingFragment.CreditItemClickedListener {
  /**
   * Counter handed to each fragment's getInstance and then incremented: 0 for the first listing,
   * then 1, 2 and so on for each details or redeem screen opened. It is not saved with instance
   * state, so a recreated activity starts again at 0.
   */
  private int             stack                     = 0;

  private static final String CREDIT_DETAILS_FRAGMENT = "credit_details_fragment";
  private static final String CREDIT_LISTING_FRAGMENT = "credit_listing_fragment";
  private static final String CREDIT_REDEEM_FRAGMENT  = "credit_redeem_fragment";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_credits_holder);

    // set toolbar as action bar & set up the title bar.
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // add the fragment when starts the activity without any instance.
    if (findViewById(R.id.fragementContainer) != null) {
      // Runs only on a fresh start. After recreation the fragment manager restores the fragment
      // already in the container, and the listing is not rebuilt.
      if (savedInstanceState == null) {
        CreditsListingFragment creditsListingFragment = CreditsListingFragment.getInstance(stack++);
        // The listing receives the launching intent's extras as its arguments.
        creditsListingFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragementContainer, creditsListingFragment, CREDIT_LISTING_FRAGMENT).commit();
      }
    }
  }


  //---------------------------------------------------------------------
  //		Listeners Method
  //---------------------------------------------------------------------
  @Override
  public void onCreditTransactionClicked(Bundle bundle) {
    displayCreditDetails(bundle, true);
  }

  /**
   * Display Credit details fragment
   *
   * @param bundle {@link Bundle}
   */
  private void displayCreditDetails(Bundle bundle, boolean shouldAddToBackstack) {
    // Nothing happens if the container is missing or the bundle is null.
    if (findViewById(R.id.fragementContainer) != null) {
      if (bundle != null) {
        CreditDetailsFragment creditDetailsFragment = CreditDetailsFragment.getInstance(stack++);
        creditDetailsFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both callers pass true, so the details screen is pushed on the back stack under its tag
        // and Back pops it off.
        if (shouldAddToBackstack)
          fragmentTransaction.replace(R.id.fragementContainer, creditDetailsFragment, CREDIT_DETAILS_FRAGMENT).addToBackStack(CREDIT_DETAILS_FRAGMENT).commit();
        else
          fragmentTransaction.replace(R.id.fragementContainer, creditDetailsFragment, CREDIT_DETAILS_FRAGMENT).commit();
      }
    }
  }

  @Override
  public void onCreditPointsClicked(Bundle bundle) {
    displayRedeemCredits(bundle, true);
  }

  /**
   * Display Credit Redeem fragment
   *
   * @param bundle {@link Bundle}
   */
  private void displayRedeemCredits(Bundle bundle, boolean shouldAddToBackstack) {
    if (findViewById(R.id.fragementContainer) != null) {
      if (bundle != null) {
        CreditRedeemFragment creditRedeemFragment = CreditRedeemFragment.getInstance(stack++);
        creditRedeemFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Same rule as for details: with true, Back removes the redeem screen and shows the one
        // beneath it.
        if (shouldAddToBackstack)
          fragmentTransaction.replace(R.id.fragementContainer, creditRedeemFragment, CREDIT_REDEEM_FRAGMENT).addToBackStack(CREDIT_REDEEM_FRAGMENT).commit();
        else
          fragmentTransaction.replace(R.id.fragementContainer, creditRedeemFragment, CREDIT_REDEEM_FRAGMENT).commit();
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  //----------------------------------------------------------------------------------
  // Options Menu Callbacks
  //----------------------------------------------------------------------------------
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      /************************** Back Button **************************/
      // respond to the action bar's Up/Home button
      case android.R.id.home:
        onBackPressed();
        // Returning true marks the Up press as consumed; other items go to the superclass.
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }


}
