/*
 * Runs the mailbox screen: a strip with inbox and sent tabs above one fragment container whose
 * content is swapped by replace transactions. At creation the start_context extra of the launching
 * intent picks the first fragment to show: the inbox, message details or the composer. After that,
 * fragments call back through the listener interfaces to mark the selected tab, open message
 * details or report a sent message. Action items chosen in message details launch other
 * activities, using objects rebuilt from JSON extras. Every fragment instance gets its number from
 * the static counter stack, which only grows.
 */
package com.et.fundoospace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.databases._ChannelsDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.fragment.ComposeMessageFragment;
import com.et.fundoospace.fragment.InboxFragment;
import com.et.fundoospace.fragment.MailBoxFragment;
import com.et.fundoospace.fragment.MessageDetailsFragment;
import com.et.fundoospace.fragment.SentBoxFragment;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.services.EventPromoListenerService;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.google.gson.Gson;

/**
 * Each interface implemented here is a callback that the hosted fragments use to drive tab state
 * and fragment swaps in this activity.
 */
public class MailBoxActivity extends BaseActivity implements
		MailBoxFragment.TabSelectedListener, View.OnClickListener,
		MailBoxFragment.EventSelectedListener,
		ComposeMessageFragment.EventSentListener,
		MailBoxFragment.FragmentAttachedListener,
		MessageDetailsFragment.ActionItemClickedListener {
	/**
	 * These tags are given to replace() so a fragment can be found later with findFragmentByTag.
	 */
	private static final String INBOX_FRAGMENT = "inboxFragment";
	private static final String SENTBOX_FRAGMENT = "sentboxFragment";
	/**
	 * These keys are shared by the details fragment arguments and the result extras read in
	 * onActivityResult.
	 */
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_TYPE = "event_type";
	public static final String POSITION_IN_LIST = "position_in_list";
	private static final int TAB_INBOX = 0;
	private static final int TAB_SENTBOX = 1;
	/**
	 * This is the request code that onActivityResult matches. A result that carries data reopens
	 * message details.
	 */
	public static final int PLAY_ADVERTISEMENT = 1;

	private static final String MESSAGE_DETAILS_FRAGMENT = "message_details_fragment";
	/**
	 * This tag is used for details shown after a send. refreshMesageDisplay searches only by
	 * MESSAGE_DETAILS_FRAGMENT, so it does not find this fragment.
	 */
	private static final String MESSAGE_DETAILS_FRAGMENT_NO_BS = "message_details_fragment_no_back_stack";
	private static final String COMPOSE_MESSAGE_FRAGMENT = "compose_message_fragment";
	private static final String CURRENT_TAB = "currentTab";

	private LinearLayout tabsLayoutContainer;

	private TextView inboxTab;
	private TextView sentTab;

	/**
	 * The counter is static, so all instances of the activity share it. Each getInstance call
	 * receives the current value before it is incremented, and the first call receives 0.
	 */
	private static int stack = 0;

	/**
	 * The tab callbacks update this value, and onSaveInstanceState saves it under CURRENT_TAB.
	 */
	private int currentTab = TAB_INBOX;
	/**
	 * Holds the addToBackstack flag from the last inbox selection. onActivityResult reuses it when
	 * it reopens details. The default is false.
	 */
	private boolean addToBackStack;
	private boolean currentContext;
	private _EventDB _eventDB;
	/**
	 * Set when an action item with start_context 8 is handled. The Okay button of the subscription
	 * dialog reads it.
	 */
	private Channel currentChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_box);
		_eventDB = new _EventDB(mContext);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// initUi must run before setUpFragments, because hideActionTab and showActionTab use the
		// tab views it looks up.
		initUi();
		setUpFragments(savedInstanceState);
		// refresh monitoring for new events
		Util.checkForNewEvents(mContext);

	}

	private void setUpFragments(Bundle savedInstanceState) {
		Bundle bndl = getIntent().getExtras();

		if (findViewById(R.id.fragementContainer) != null) {
			// On recreation no fragment is added here. The tab strip is only hidden again for
			// contexts 12, 19 and 3, which also hide it on first launch.
			if (savedInstanceState != null) {
				if (bndl != null && (bndl.getInt("start_context") == 12
						|| bndl.getInt("start_context") == 19
						|| bndl.getInt("start_context") == 3)) {
					hideActionTab();
				}
			} else {

				// getInt returns 0 for a missing key. An extras bundle whose start_context matches
				// none of the branches below therefore adds no fragment.
				if (bndl != null) {
					// open the message details of the given event
					if (bndl.getInt("start_context") == 2) {
						displayMessageDetails(0, bndl.getLong("event_id"), 0,
								2, true);
					}
					// show the inbox
					else if (bndl.getInt("start_context") == 18) {
						// addToBackstack is false. If type 0 equals MailBoxFragment.INBOX, a new
						// inbox fragment replaces the container instead of details being opened.
						onEventSelected(0, bndl.getLong("event_id"), 0, false);
					}
					// open the composer with the given extras
					else if (bndl.getInt("start_context") == 12) {
						hideActionTab();
						displayMessageComposeFragment(0, bndl, false);
					}
					else if (bndl.getInt("start_context") == 19) {
						hideActionTab();
						displayMessageComposeFragment(0, bndl, false);
					}
					// open the details of the event being uploaded
					else if (bndl.getInt("start_context") == 3) {
						hideActionTab();
						Log.d("FundooSpaceRevised",
								"Uploading Event : " + bndl.getLong("event_id"));
						// Event type 1 with context 3 opens details without a back stack entry, so
						// pressing back leaves this screen.
						displayMessageDetails(0, bndl.getLong("event_id"), 1,
								3, false);
					}
				} else {
					// With no extras at all, a plain inbox is shown.
					InboxFragment inboxFragment = InboxFragment
							.getInstance(stack++);
					inboxFragment.setArguments(getIntent().getExtras());
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragementContainer, inboxFragment,
									INBOX_FRAGMENT).commit();
				}
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_TAB, currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// start event monitoring service
		EventPromoListenerService.startEventListenerService(getApplicationContext());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handeled;

		switch (item.getItemId()) {

		// The up button goes through onBackPressed, so the discard prompt for the composer applies
		// to it too.
		case android.R.id.home:

			onBackPressed();
			handeled = true;
			break;

		default:
			handeled = super.onOptionsItemSelected(item);
			break;

		}

		return handeled;

	}

	private void initUi() {

		tabsLayoutContainer = (LinearLayout) findViewById(R.id.tabsLayoutContainer);

		inboxTab = (TextView) findViewById(R.id.firstTab);
		sentTab = (TextView) findViewById(R.id.secondTab);

		// These are plain labels. showActionTab later appends the counts from the database.
		inboxTab.setText("Inbox");
		sentTab.setText("Sent");

		inboxTab.setOnClickListener(this);
		sentTab.setOnClickListener(this);

	}

	@Override
	public void onInboxTabSelected() {
		// A disabled view receives no clicks, so the current tab cannot be tapped again.
		inboxTab.setEnabled(false);
		sentTab.setEnabled(true);
		currentTab = TAB_INBOX;

	}

	@Override
	public void onSentTabSelected() {
		inboxTab.setEnabled(true);
		sentTab.setEnabled(false);
		currentTab = TAB_SENTBOX;
	}

	@Override
	public void onEventSelected(int position, long id, int type,
			boolean addToBackstack) {
		/*
		 * an event is selected , from inbox or sentbox , we need to display the
		 * message view
		 */

		if (type == MailBoxFragment.INBOX) {
			// Kept so that onActivityResult can reopen details with the same back stack choice.
			addToBackStack = addToBackstack;
			
			if(addToBackstack==false){
				InboxFragment inboxFragment = InboxFragment.getInstance(stack++);
				inboxFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragementContainer, inboxFragment,
								INBOX_FRAGMENT).commit();
				
			}else {
				displayMessageDetails(position, id, type, 2, addToBackstack);
			}
			
		} else {
			// Sent box path: the event is read from the local database, and nothing is shown if it
			// is not found. A received event with status 2 opens with context 3, and any other
			// event opens with context 2. Both are pushed on the back stack.
			Event evnt = _eventDB.getEvent(id);
			if (evnt != null) {
				if (evnt.getReceived() == 1 && evnt.getStatus() == 2) {
					displayMessageDetails(position, id, type, 3, true);
				} else {

					displayMessageDetails(position, id, type, 2, true);
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.firstTab:
			displayInBox();
			break;

		case R.id.secondTab:
			displaySentBox();
			break;
		}

	}

	private void displayInBox() {
		if (findViewById(R.id.fragementContainer) != null) {
			// Each tap builds a new inbox fragment with no back stack entry, so the previous
			// content is discarded.
			InboxFragment inboxFragment = InboxFragment.getInstance(stack++);
			inboxFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragementContainer, inboxFragment,
							INBOX_FRAGMENT).commit();
			showActionTab();
		}

	}

	private void displaySentBox() {
		if (findViewById(R.id.fragementContainer) != null) {
			SentBoxFragment sentboxFragment = SentBoxFragment.getInstance(stack++);
			sentboxFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragementContainer, sentboxFragment,
							SENTBOX_FRAGMENT).commit();
			showActionTab();
		}

	}

	public void showActionTab() {
		tabsLayoutContainer.setVisibility(View.VISIBLE);
		// The counts are queried on every call, so they are refreshed each time a list fragment
		// attaches.
		inboxTab.setText("Inbox (" + _eventDB.getCountOfInboxedEvents() + ")");
		sentTab.setText("Sent (" + _eventDB.getCountOfSentEvents() + ")");

	}

	private void displayMessageDetails(int position, long id, int type,
			int context, boolean addToBackStack) {
		if (findViewById(R.id.fragementContainer) != null) {
			MessageDetailsFragment messageDetailsFragment = MessageDetailsFragment
					.getInstance(stack++);
			// The details fragment reads its position, event id, type and start_context from these
			// arguments.
			Bundle args = new Bundle();
			args.putInt(POSITION_IN_LIST, position);
			args.putLong(EVENT_ID, id);
			args.putInt(EVENT_TYPE, type);
			args.putInt("start_context", context);
			messageDetailsFragment.setArguments(args);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragementContainer,
					messageDetailsFragment, MESSAGE_DETAILS_FRAGMENT);
			// Without a back stack entry, pressing back does not return to the replaced fragment.
			if (addToBackStack)
				fragmentTransaction.addToBackStack(MESSAGE_DETAILS_FRAGMENT);
			fragmentTransaction.commit();
			
			hideActionTab();

		}
	}

	private void hideActionTab() {
		// The strip is hidden with GONE, so it frees its space. showActionTab restores it with
		// VISIBLE.
		if (tabsLayoutContainer.getVisibility() == View.VISIBLE)
			tabsLayoutContainer.setVisibility(View.GONE);

	}

	@Override
	public void onInboxFragmentAttached() {
		showActionTab();

	}

	@Override
	public void onSentBoxFragmentAttached() {
		showActionTab();

	}

	@Override
	public void onMessageDetailsFragmentAttached() {
		hideActionTab();

	}


	@Override
	public void onClickedActionItem(int actionItemId, Bundle extraParams) {

		// The branch is chosen by the start_context extra. Contexts 12, 0, 1 and 2 open the
		// composer, 5 handles a promo, 3 opens a deal and 8 opens a channel page. Any other value
		// does nothing.
		switch (extraParams.getInt("start_context")) {
		case 12:
		case 0:
		case 1:
		case 2:
			// open message composer
			Intent composeIntent = new Intent(MailBoxActivity.this,
					MessageComposerActivity.class);
			composeIntent.putExtras(extraParams);
			startActivity(composeIntent);
			overridePendingTransition(0, R.anim.splash_fade_out);

			break;

		case 5:

			// get promo object
			Adv currentPromo = new Gson().fromJson(
					extraParams.getString("selected_promo"), Adv.class);
			PromoHandler.handleAdvClick(MailBoxActivity.this,currentPromo, 0);

			break;

		case 3:

			Deal currentDeal = new Gson().fromJson(
					extraParams.getString("selected_deal"), Deal.class);

			// open deal detail
			Intent i = new Intent(MailBoxActivity.this,
					DealsDetailsActivity.class);
			i.putExtra("DEAL_TO_DISPLAY", currentDeal);
			startActivity(i);
			overridePendingTransition(0, R.anim.splash_fade_out);

			break;

		case 8:

			// Stored in a field so the dialog in subscriptionListener can refresh the display for
			// this channel later.
			currentChannel = new Gson().fromJson(
					extraParams.getString("selected_channel"), Channel.class);

			// open the merchant page of the selected channel

			Intent intent = new Intent(MailBoxActivity.this,
					MerchantsPageActivity.class);
			intent.putExtra("isMerchantView", true);
			// The channel id is passed for both of the first two id arguments of TypeJSON.
			intent.putExtra("TYPE_JSON", new TypeJSON(TypeJSON.TYPE_CHANNEL, currentChannel.getId(),
					currentChannel.getId(), currentChannel.getSubCName(),
					currentChannel.getSubCDescription(), currentChannel.getUrl(),
					currentChannel.getMobileNumber()));
			startActivity(intent);
			overridePendingTransition(0, R.anim.splash_fade_out);

			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case PLAY_ADVERTISEMENT:
			// A result without an Intent, such as one from a cancelled activity, is ignored.
			if (intent != null) {
				Bundle args = intent.getExtras();
				int position = args.getInt(POSITION_IN_LIST);
				long eventId = args.getLong(EVENT_ID);
				int type = args.getInt(EVENT_TYPE);
				// Context 2 is always used here, and the back stack flag is the one stored by the
				// last inbox selection.
				displayMessageDetails(position, eventId, type, 2, addToBackStack);
			}

			break;

		}

	}

	private void displayMessageComposeFragment(final int actionItemId,
			Bundle extraParams, final boolean addToBackStack) {

		if (findViewById(R.id.fragementContainer) != null) {

			// Null extras add no fragment, so the container stays as it was.
			if (extraParams != null) {
				ComposeMessageFragment composeMessageFragment = ComposeMessageFragment
						.getInstance(stack++);
				composeMessageFragment.setArguments(extraParams);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.fragementContainer,
						composeMessageFragment, COMPOSE_MESSAGE_FRAGMENT);
				if (addToBackStack) {
					// The back stack entry is named with the composer tag, and the commit is
					// chained onto it.
					fragmentTransaction.addToBackStack(
							COMPOSE_MESSAGE_FRAGMENT).commit();
				} else {
					fragmentTransaction.commit();
				}

			}
		}

	}

	@Override
	public void onEventSent(long eventId, int type) {
		// After a message is sent, its details replace the composer.
		displayMessageDetailsNoBackStack(eventId, type);

	}

	private void displayMessageDetailsNoBackStack(long id, int type) {
		if (findViewById(R.id.fragementContainer) != null) {
			MessageDetailsFragment messageDetailsFragment = MessageDetailsFragment
					.getInstance(stack++);
			Bundle args = new Bundle();
			args.putLong(EVENT_ID, id);
			args.putInt(EVENT_TYPE, type);
			// Context is fixed at 3 and no list position is set. The details fragment gets 0 if it
			// reads one.
			args.putInt("start_context", 3);
			messageDetailsFragment.setArguments(args);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragementContainer,
					messageDetailsFragment, MESSAGE_DETAILS_FRAGMENT_NO_BS);
			// The fragment is tagged MESSAGE_DETAILS_FRAGMENT_NO_BS, but the back stack entry is
			// named MESSAGE_DETAILS_FRAGMENT.
			fragmentTransaction.addToBackStack(MESSAGE_DETAILS_FRAGMENT);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Any result string dismisses the progress indicator and shows the expired or unavailable
	 * dialog, whatever its content. Pressing Okay refreshes the channel details when a channel was
	 * chosen.
	 */
	private WebServiceListener subscriptionListener = new WebServiceListener() {

		@Override
		public void onResult(String result) {
			dismissProgress();
			if (!currentContext) {
			}

			new AlertDialog.Builder(MailBoxActivity.this)
					.setTitle("Error")
					.setMessage(
							"Either this promotion has been expired or its not available in your city.")
					.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (currentChannel != null) {
										refreshMesageDisplay(currentChannel);
									}
									dialog.dismiss();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();

		}

		@Override
		public void onError(int errorId, String error) {
			// On error the progress indicator is dismissed and a short toast replaces the dialog.
			dismissProgress();

			showToastShort(getString(R.string.error_subscribing_selected_channel_please_try_later_));
		}
	};

	private void refreshMesageDisplay(Channel currentChannel) {
		// Only a details fragment found by its tag and still added is refreshed. The channel is
		// reloaded from the channels database by the id of the given channel.
		MessageDetailsFragment messageDetailsFragment = (MessageDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(MESSAGE_DETAILS_FRAGMENT);
		if (messageDetailsFragment != null && messageDetailsFragment.isAdded()) {
			_ChannelsDB _channelsDB = new _ChannelsDB(getApplicationContext());
			Channel channel = _channelsDB.getChannel(currentChannel.getId());
			messageDetailsFragment.displayChannelDetails(channel);
		}
	}

	@Override
	public void onBackPressed() {
		ComposeMessageFragment composeMessageFragment = (ComposeMessageFragment) getSupportFragmentManager()
				.findFragmentByTag(COMPOSE_MESSAGE_FRAGMENT);
		// The prompt applies only while the composer is visible. Otherwise back behaves as usual.
		if (composeMessageFragment != null && composeMessageFragment.isVisible()) {

			if (composeMessageFragment.isDirty()) {

				new AlertDialog.Builder(MailBoxActivity.this)
						.setTitle("Discard Message?")
						.setMessage(
								"Are you sure to discard this message?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Calling MailBoxActivity.super skips this override.
										// Calling onBackPressed directly would check the dirty
										// composer and show the prompt again.
										MailBoxActivity.super.onBackPressed();
										dialog.dismiss();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();

			} else {
				super.onBackPressed();
			}

		} else {

			super.onBackPressed();
		}

	}

}
