package com.et.fundoospace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.et.fundoospace.R;
import com.et.fundoospace.fragment.AppointmentsFragment;
import com.et.fundoospace.fragment.BookCabFragment;
import com.et.fundoospace.fragment.CorporateBusinessFragment;
import com.et.fundoospace.fragment.DealsFragment;
import com.et.fundoospace.fragment.FSAbstractFragment;
import com.et.fundoospace.fragment.HomeFragment;
import com.et.fundoospace.fragment.MyBusinessesFragment;
import com.et.fundoospace.fragment.QrBarCodeScannerFragment;
import com.et.fundoospace.fragment.SuggestMerchantFragment;
import com.et.fundoospace.fragment.TableBookingsFragment;
import com.et.fundoospace.fragment.UserProfileFragment;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.BackHandlerListener;
import com.et.fundoospace.listeners.ChangeFragmentListener;
import com.et.fundoospace.listeners.GoToPageListener;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.UIChangeListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home of a registered user: a drawer of the pages of listeners.Page (a page's id is its
 * position in PAGE_TITLES). A picked page, or the page a fragment asks for through onPageSelected,
 * is shown in the drawer's container under its name as the fragment tag; reward points and
 * feedback open their own screens, about us offers the terms and privacy pages, share app shares
 * the download link.
 */
public class MainActivity extends MyNavigationLiveo implements BackHandlerListener, GoToPageListener,
		SharePromoListener, ChangeFragmentListener, UIChangeListener {

	private static final String[] PAGE_TITLES = { "Profile", "Home", "Categories", "Book a Cab",
			"Check Appointments", "Deals", "My Businesses", "Corporate Business", "Suggest Merchant",
			"Reward Points", "QR/Barcode Scanner", "About Us", "Feedback", "Share App" };

	private static final String[] PAGE_TAGS = { "PROFILE", "HOME", "CATEGORIES", "BOOK_A_CAB",
			"CHECK_APPOINTMENT", "DEALS", "MY_BUSINESSES", "CORPORATE_BUSINESS", "SUGGEST_MERCHANT",
			"REWARD_POINTS", "QR_BARCODE_SCANNER", "ABOUT_US", "FEEDBACK", "SHARE_APP" };

	/** The invite's download link (as util.SMSSender sends it). */
	private static final String DOWNLOAD_INVITE = " wants you to install this app. Download it now from http://downloads.example/get/d";

	private static final String CURRENT_PAGE = "currentPage";

	private FSAbstractFragment selectedFragment;
	private int currentPage = -1;

	@Override
	public void onInt(Bundle savedInstanceState) {
		setNavigationAdapter(new ArrayList<String>(Arrays.asList(PAGE_TITLES)));
		onUIChanged();
		fetchMerchantFlags();

		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt(CURRENT_PAGE, -1);
			if (currentPage != -1) {
				setTitle(PAGE_TITLES[currentPage]);
				setCheckedItemNavigation(currentPage);
			}
		} else {
			onPageSelected(Page.HOME);
		}
	}

	/**
	 * Asks the server (a synchronous call, so off the main thread) whether the user owns a doctor's
	 * or a hotel's business and saves both flags; without an answer the saved flags stay.
	 */
	private void fetchMerchantFlags() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseServer response = WebServiceHandler.isDoctorMerchant(getApplicationContext(),
						ETPreferenceManager.getUserVO(getApplicationContext()));
				if (response != null && response.getResponseCode() == ResponseServer.SUCCESS) {
					JsonObject flags = new Gson().fromJson(response.getData(), JsonObject.class);
					ETPreferenceManager.saveIsDoctorMerchant(getApplicationContext(), flags.get("isDoctorMerchant").getAsBoolean());
					ETPreferenceManager.saveIsHotelMerchant(getApplicationContext(), flags.get("isHotelMerchant").getAsBoolean());
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_PAGE, currentPage);
	}

	@Override
	public void onItemClickNavigation(int position, int layoutContainerId) {
		showPage(position, layoutContainerId);
	}

	@Override
	public void onPageSelected(int page) {
		showPage(page, R.id.container);
	}

	private void showPage(int page, int containerId) {
		switch (page) {
		case Page.REWARD_POINTS:
			startActivity(new Intent(this, CreditsHolderActivity.class));
			break;
		case Page.FEEDBACK:
			Intent feedback = new Intent(this, MessageComposerActivity.class);
			feedback.putExtra("start_context", 12);
			startActivity(feedback);
			break;
		case Page.ABOUT_US:
			showAboutUs();
			break;
		case Page.SHARE_APP:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fundoospace));
			share.putExtra(Intent.EXTRA_TEXT,
					ETPreferenceManager.getProfileVO(getApplicationContext()).getName() + DOWNLOAD_INVITE);
			startActivity(Intent.createChooser(share, PAGE_TITLES[page]));
			break;
		default:
			if (page != currentPage) {
				FSAbstractFragment fragment = newPageFragment(page);
				fragment.setGoToPageListener(this);
				fragment.setSharePromoListener(this);
				getSupportFragmentManager().beginTransaction()
						.replace(containerId, fragment, PAGE_TAGS[page]).commit();
				currentPage = page;
				setTitle(PAGE_TITLES[page]);
			}
			break;
		}
		// a page that opens its own screen leaves the shown page marked in the drawer
		setCheckedItemNavigation(currentPage);
	}

	private FSAbstractFragment newPageFragment(int page) {
		switch (page) {
		case Page.HOME:
		case Page.CATEGORIES:
			// the home page: the city's category pins, promotions and landing rows
			return new HomeFragment();
		case Page.BOOK_A_CAB:
			return BookCabFragment.newInstance(PAGE_TITLES[page]);
		case Page.CHECK_APPOINTMENT:
			// a restaurant checks its table bookings, any other merchant its appointments
			if (ETPreferenceManager.getIsHotelMerchant(this)) {
				return TableBookingsFragment.newInstance(PAGE_TITLES[page]);
			}
			return AppointmentsFragment.newInstance(PAGE_TITLES[page]);
		case Page.DEALS:
			return DealsFragment.newInstance(PAGE_TITLES[page]);
		case Page.PROFILE:
			return UserProfileFragment.newInstance(PAGE_TITLES[page]);
		case Page.MY_BUSINESSES:
			return MyBusinessesFragment.newInstance(PAGE_TITLES[page]);
		case Page.CORPORATE_BUSINESS:
			return CorporateBusinessFragment.newInstance(PAGE_TITLES[page]);
		case Page.SUGGEST_MERCHANT:
			return SuggestMerchantFragment.newInstance(PAGE_TITLES[page]);
		case Page.QR_BARCODE_SCANNER:
			return new QrBarCodeScannerFragment();
		default:
			throw new IllegalArgumentException("no page " + page);
		}
	}

	/** About us: a choice of the terms and the privacy policy, each opened in the browser. */
	private void showAboutUs() {
		final String[] urls = { WebServiceHandler.TERMS_URL, WebServiceHandler.PRIVACY_POLICY_URL };
		new AlertDialog.Builder(this)
				.setTitle(PAGE_TITLES[Page.ABOUT_US])
				.setItems(new String[] { "Terms and conditions", "Privacy policy" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[which])));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void setSelectedFragment(Fragment fragment) {
		selectedFragment = (FSAbstractFragment) fragment;
	}

	/**
	 * Back closes the drawer, then lets the page handle it, then leaves a page for the home page;
	 * from the home page (or with no page shown) it leaves the app.
	 */
	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			closeDrawer();
		} else if (selectedFragment != null && selectedFragment.isVisible() && selectedFragment.onBackPressed()) {
			return;
		} else if (currentPage != Page.HOME) {
			onPageSelected(Page.HOME);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPromoShare(Object object) {
		displayShareItemDialog(object);
	}

	/** Shows the page whose tag is given; any other tag (e.g. "") goes to the home page. */
	@Override
	public void changeFragment(String tag) {
		for (int page = 0; page < PAGE_TAGS.length; page++) {
			if (PAGE_TAGS[page].equals(tag)) {
				onPageSelected(page);
				return;
			}
		}
		onPageSelected(Page.HOME);
	}

	/** The profile changed: the drawer's header shows the user's name and number again. */
	@Override
	public void onUIChanged() {
		setUserInformation(ETPreferenceManager.getProfileVO(getApplicationContext()).getName(),
				ETPreferenceManager.getUserVO(getApplicationContext()).getPhoneNo());
	}

	/**
	 * Results of screens started by the activity for a page (not by the fragment itself, which
	 * the base class routes) go to the page shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode & 0xffff0000) == 0 && selectedFragment != null && selectedFragment.isAdded()) {
			selectedFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
