/*
 * Shows one stored message event and adapts the screen to the kind of event it is. Kinds include
 * plain messages with attachments, shared deals, promos and channels, a web-hosted shopping cart,
 * and order, review, cab booking, appointment and table booking workflows. onActivityCreated loads
 * the event named in the arguments, opens an inbox or sent-box cursor for previous/next
 * navigation, and passes the event to displayEvent, which dispatches on isChatEvent(). Each
 * workflow screen pulls an id out of a query parameter in the event text, fetches that item's
 * status from a web service, paints a coloured status banner and wires buttons whose updates fetch
 * the status again. Reply, forward and view actions go to the hosting activity through its
 * listener interfaces, while attachment download progress comes back through DownloadListener
 * callbacks that post their UI work to the main thread.
 */
package com.et.fundoospace.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.RescheduleAppointmentActivity;
import com.et.fundoospace.components.EventDetailsDialog;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._AttachmentDB;
import com.et.fundoospace.databases._ChannelsDB;
import com.et.fundoospace.databases._DealsDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.databases._PromoDB;
import com.et.fundoospace.dialog.RejectBookingCabRequestDialog;
import com.et.fundoospace.dialog.ReplyBookingCabRequestDialog;
import com.et.fundoospace.dialog.ReplyReviewDialog;
import com.et.fundoospace.dialog.TableBookingRejectionDialog;
import com.et.fundoospace.entity.AppointmentStatusJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.OrderStatusVO;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.ReviewStatusVO;
import com.et.fundoospace.listeners.BookingCabRequestPostedListener;
import com.et.fundoospace.listeners.DownloadListener;
import com.et.fundoospace.listeners.ReviewPostedListener;
import com.et.fundoospace.listeners.TableBookingRequestRejectedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.DownloadManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.UploadManager;
import com.et.fundoospace.util.CustomDateTimePicker;
import com.et.fundoospace.util.FileHandler;
import com.et.fundoospace.util.Notifier;
import com.et.fundoospace.util.PromoUtils;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that is its own click listener, download listener, event-id listener and review and
 * cab-booking listener, so dialogs and managers can call back into it directly by being handed
 * this.
 */
public class MessageDetailsFragment extends Fragment implements OnClickListener, DownloadListener,
	_EventDB.EventIdsUpdatedListener, ReviewPostedListener, BookingCabRequestPostedListener
{
	/**
	 * Message subject and body views; messageTv is hidden whenever a web page or shareable card
	 * replaces the plain text.
	 */
	private TextView	messageTv, messageTitleTv;
	private ImageView	replyMsgBtn, replyAllBtn, thumbnailIv, paidStatusIv;
	/**
	 * Mutually exclusive content areas: attachments, shareable card, web page, plus the per-role
	 * control bars that the workflow screens show or hide.
	 */
	private LinearLayout attachmentLayout, shareableLayout, webLayout, actionTabLayout,
		linLayMerchantControls, linLayCustomerControls;
	private View		shareableLineView, emptyAttachmentsTv;
	/**
	 * Per-fragment database helper, created in onCreate and registered so that it can report event
	 * id changes back to this fragment.
	 */
	private _EventDB		_eventDB;
	/**
	 * Id of the event on screen; previous/next navigation overwrites it, but onEventIdsUpdated
	 * does not.
	 */
	private long		eventId;
	/**
	 * Cursor over the inbox (type 0) or the sent box, read by position in getNextEvent and closed
	 * in onDestroyView.
	 */
	private Cursor		cur;
	/**
	 * 0 means the event is viewed from the inbox; any other value is treated as sent box, which
	 * hides the reply buttons and titles the screen with recipients.
	 */
	private int			type;
	/**
	 * Compared with Constants.VIEW_EVENT and Constants.UPLOAD_EVENT in initUI to decide between
	 * downloading, uploading or refusing to show the event.
	 */
	private int			startContext;
	/**
	 * The isChatEvent() value of the shown event; the forward and action buttons switch on it to
	 * decide what to share or open.
	 */
	private int			eventType;
	private LruCache<String, Bitmap> mCacheManager;
	private MenuItem doctorAppointmentsMenuItem;
	private double		freeMemory;
	/**
	 * Copy built for the download manager; OnDownloadError indexes its attachment list with the
	 * completed count to find the attachment that failed.
	 */
	private Event		toBeDownloadedEvent;
	private Handler		handler;
	private Deal		deal;
	private Adv			promo;
	private Channel		channel;
	private BaseActivity mActivity;
	private ContactManager mContactManager;
	private WebView		mWebView;

	/**
	 * Clone of displayedEvent whose attachment list is replaced by a filtered list, so the
	 * filtering does not alter displayedEvent's list.
	 */
	private Event		mUIEvent;
	/**
	 * Null until onActivityCreated loads it; the details menu and most display code read the shown
	 * event from here.
	 */
	private Event		displayedEvent;
	
	private ActionItemClickedListener mActionItemClickedListener;
	
	/**
	 * Set when the next button finds no further event, so later presses only show the toast
	 * without querying; the previous button clears it.
	 */
	private boolean		lastEvent;

	private TextView shareHintTextView;
	private TextView titleTextView;
	private TextView viewedOrPromoCountTv;
	private TextView descriptionTextView;
	private TextView	actionBtn;
	private Menu		menu;
	/**
	 * Appointments fragment that the menu adds or reuses under a fixed tag.
	 */
	private FSAbstractFragment mFragment;
	
	/**
	 * Role codes sent to the server as strings; each group uses "1" for the merchant side and "2"
	 * for the customer side.
	 */
	public static final String APPOINTMENT_TYPE_MERCHANT = "1";
	private static final int ACTION_DETAILS = 0;
	private static final int ACTION_APPOINTMENTS = 1;
	public static final int RESCHEDULE_APPOINTMENT = 2;
	public static final String APPOINTMENT_TYPE_CUSTOMER = "2";
	public static final String ORDER_TYPE_MERCHANT = "1";
	public static final String ORDER_TYPE_CUSTOMER = "2";
	public static final String TABLE_BOOKING_TYPE_MERCHANT = "1";
	public static final String TABLE_BOOKING_TYPE_CUSTOMER = "2";
	/**
	 * Merchant or customer code for the order, appointment or table booking now shown; order
	 * refreshes reuse it to pick which button set to wire.
	 */
	private String currentOrderType;
	/**
	 * Host callback told each time the fragment starts; onAttach guarantees it is non-null.
	 */
	private MailBoxFragment.FragmentAttachedListener mFragmentAttachedListener;
	
	/**
	 * Bundle keys for the arguments handed to the host when replying or forwarding.
	 */
	public static final String RECIPIENT_NUMBER = "recipient_number";
	public static final String EVENT_SUBJECT = "event_subject";
	public static final String EVENT_DESCRIPTION = "event_description";
	public static final String EVENT_ID = "event_id";
	
	/**
	 * Implemented by the host activity, which receives the clicked view id and a bundle describing
	 * what to open (reply, forward, view deal/promo/channel).
	 */
	public interface ActionItemClickedListener{
		public void onClickedActionItem(int actionId,Bundle data);
	}
	/**
	 * Empty until a reviewId query parameter is found in the event description; it is sent with
	 * the review status request and passed to the reply dialog.
	 */
	private String reviewId = "";
	private OrderStatusVO orderStatus;
	private String bookingId;
	/**
	 * Empty until an appointmentId query parameter is found; status fetch, update and reschedule
	 * all send this value.
	 */
	private String appointmentId = "";
	private String tableBookingId;
	/**
	 * Single progress dialog slot shared by every request; each request overwrites it and its
	 * callbacks dismiss whatever it holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Last parsed status object, shared by the appointment and table booking flows because both
	 * responses use the same JSON shape.
	 */
	private AppointmentStatusJSON appointmentStatus;
	/**
	 * Starts at -1 so the first download callback, with completed count 0, is never mistaken for a
	 * repeat.
	 */
	private int lastCompletedCount = -1;
	private LinearLayout linLayReplyReviewControls;
	/**
	 * Event that workflow callbacks read after their request returns, kept separately from
	 * displayedEvent, which navigation and id refreshes can replace meanwhile.
	 */
	private Event orderEvent;
	/**
	 * Called by the cab booking dialogs once a reply is posted, and directly when a cab booking
	 * event is first shown; it refetches and repaints the booking state.
	 */
	@Override
	public void onBookingRequestPosted()
	{
		// Banner is hidden during the request and shown again only when a status arrives.
		txtOrderStatus.setVisibility(View.GONE);
		pDialog = ProgressDialog.show( mActivity,"Fetching cab booking status", "Please Wait...", true) ;
		WebServiceHandler.getCabBookingRequestStatus(mActivity, ETPreferenceManager.getUserVO(mActivity), bookingId, new WebServiceListener()
		{

			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				if(response != null)
				{
					try
					{
						// The response body is a bare JSON integer holding the booking status
						// code.
						int bookingStatus = new Gson().fromJson(response, Integer.class);
						
						txtOrderStatus.setVisibility(View.VISIBLE);
						// Status values without a case leave the banner visible with its earlier
						// text and colour.
						switch (bookingStatus)
						{
							case Constants.CAB_BOOKING_NEW:
							{
								txtOrderStatus.setText("New Booking received");
								txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
								// While the booking is new, only the accept/reject bar is offered;
								// the action tab stays hidden.
								actionTabLayout.setVisibility(View.GONE);
								break;
							}
							case Constants.CAB_BOOKING_CONFIRM:
							{
								txtOrderStatus.setText("Booking request has been confirmed");
								txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
								// Once confirmed or rejected the reply bar is removed and the
								// normal action tab comes back.
								linLayReplyBookingCabControls.setVisibility(View.GONE);
								actionTabLayout.setVisibility(View.VISIBLE);
								break;
							}
							case Constants.CAB_BOOKING_REJECT:
							{
								txtOrderStatus.setText("Booking request has been rejected");
								txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
								linLayReplyBookingCabControls.setVisibility(View.GONE);
								actionTabLayout.setVisibility(View.VISIBLE);
								break;
							}	
						}
					}
					catch(Exception ex)
					{
						// Parse failures are only logged, which leaves the banner visible without
						// a new status.
						ex.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				// On failure the reply bar is shown again so the user can still accept or reject.
				linLayReplyBookingCabControls.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Called by the review reply dialog after it posts, and at the end of displayReviewType; it
	 * refetches the review status and repaints the banner.
	 */
	@Override
	public void onReviewPosted()
	{
		txtOrderStatus.setVisibility(View.GONE);
		pDialog = ProgressDialog.show( mActivity,"Fetching review status", "Please Wait...", true) ;
		WebServiceHandler.getReviewStatus(mActivity, ETPreferenceManager.getUserVO(mActivity), reviewId, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				if(response != null)
				{
					try
					{
						// Response is parsed as ReviewStatusVO; a null result leaves the banner
						// hidden.
						ReviewStatusVO reviewStatus = new Gson().fromJson(response, ReviewStatusVO.class);
						if(reviewStatus != null)
						{
							txtOrderStatus.setVisibility(View.VISIBLE);
							// Status 1 is new (blue), 2 confirmed (green), 3 rejected (red); other
							// values leave the banner showing its earlier text.
							switch (reviewStatus.getReviewStatus())
							{
								case 1:
								{
									txtOrderStatus.setText("New Review received");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
									break;
								}
								case 2:
								{
									txtOrderStatus.setText("Review has been confirmed");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
									break;
								}
								case 3:
								{
									txtOrderStatus.setText("Review has been rejected");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
									break;
								}	
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				// Errors are only logged; the banner stays hidden and the review controls keep
				// their state.
				Log.d("ReviewStatus", "Error occurred while fetching review status");
			}
		});
	}

	/**
	 * Casts the host to both callback interfaces at attach time so a wrong host fails at once
	 * rather than on the first click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
        	mFragmentAttachedListener = (MailBoxFragment.FragmentAttachedListener) activity;
        	mActionItemClickedListener = (ActionItemClickedListener)activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming both required interfaces instead of the bare cast
            // error.
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentAttachedListener and ActionItemClickedListener");
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The host is told on every start, not only the first, including when returning from
		// another screen.
		mFragmentAttachedListener.onMessageDetailsFragmentAttached();
		// OnDownloadError shows its generic error toast only while this flag is true.
		isFragmentAlive = true;
	}
	
	@Override
	public void onDestroy() {
		isFragmentAlive = false;
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Closes the navigation cursor with the view; getNextEvent uses it, so navigation only
		// works between onActivityCreated and here.
		if (cur != null)
			cur.close();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_message_details, container, false);
		// View fields are bound here; onActivityCreated later depends on them when it shows the
		// event.
		initView(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which is what stores the menu reference.
		setHasOptionsMenu(true);
		mActivity = (BaseActivity) getActivity();
		_eventDB = new _EventDB(getActivity().getApplicationContext());
		// Lets the database helper notify this fragment when an event's id is rewritten, via
		// onEventIdsUpdated.
		_eventDB.setEventIdsUpdatedListener(this);
		mContactManager = ContactManager.getInstance(mActivity.getApplicationContext());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so unhandled ids are also reported as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes explicitly to the mailbox activity rather than to a back-stack
			// entry.
			NavUtils.navigateUpTo(mActivity, new Intent(mActivity, MailBoxActivity.class));
			break;
		case R.id.menu_details:
			showMessageDetailsDialog();
			break;
		case R.id.menu_appointments:
			mFragment = null;
			FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
			final String tag = "CHECK_APPOINTMENT";
			// Reuses an appointments fragment already added under the tag before creating a new
			// one.
			mFragment = (FSAbstractFragment) mFragmentManager
					.findFragmentByTag(tag);
			if (mFragment == null) {
				mFragment = AppointmentsFragment
						.newInstance("Check Appointments");
			}
			// Adds rather than replaces, so this fragment stays underneath;
			// commitAllowingStateLoss avoids an exception if state was already saved.
			mFragmentManager.beginTransaction()
					.add(R.id.container, mFragment, tag)
					.commitAllowingStateLoss();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void showMessageDetailsDialog() {
		// The event may still be loading; the dialog needs a non-null event.
		if(displayedEvent != null){
			EventDetailsDialog detailsDialog = new EventDetailsDialog(	mActivity, displayedEvent);
			detailsDialog.show();
		}else{
			mActivity.showToastLong("Please wait...");
		}
	}
	
	private LinearLayout linLayReplyBookingCabControls;

	private LinearLayout linLayAppointmentBookingControls;

	private LinearLayout linLayReplyTableControls;

	private TextView txtOrderStatus;

	protected Long deliveryTime;

	private Long deliveryDate;

	private int pYear;

	private int pMonth;

	private int pDay;

	private int pHour;

	private int pMinute;

	private String selectedAMPM;

	private int pAM;

	private int day_of_week;

	private Calendar calendar;

	private Calendar calendarStart;

	private EditText dDisplayDate;

	private EditText dDisplayTime;

	private Calendar selectedDateTime;

	private Calendar calendarEnd;
	
	/**
	 * Binds the views and registers this fragment as click listener for the navigation and reply
	 * buttons; navigation buttons are kept only as locals because nothing changes them later.
	 */
	private void initView(View v)
	{
		ImageView previousMsgBtn = (ImageView)v.findViewById(R.id.previousBtn);
		ImageView nextMsgBtn = (ImageView)v.findViewById(R.id.nextBtn);
		ImageView forwardMsgBtn = (ImageView)v.findViewById(R.id.forwardBtn);
		replyMsgBtn = (ImageView)v.findViewById(R.id.replyBtn);
		replyAllBtn = (ImageView)v.findViewById(R.id.replyAllBtn);
		
		messageTv = (TextView)v.findViewById(R.id.messageContentTv);
		messageTitleTv = (TextView)v.findViewById(R.id.messageTitleTv);
		attachmentLayout = (LinearLayout)v.findViewById(R.id.attachmentLayout);
		shareableLayout = (LinearLayout)v.findViewById(R.id.shareableLayout);
		webLayout = (LinearLayout)v.findViewById(R.id.webLayout);
		shareableLineView = v.findViewById(R.id.shareableLineView);
		
		previousMsgBtn.setOnClickListener(this);
		nextMsgBtn.setOnClickListener(this);
		forwardMsgBtn.setOnClickListener(this);
		replyMsgBtn.setOnClickListener(this);
		replyAllBtn.setOnClickListener(this);
		// Lets long message bodies scroll inside the TextView itself.
		messageTv.setMovementMethod(new ScrollingMovementMethod());
		// Role-specific control bars start in whatever state the layout gives them; each display
		// method sets their visibility explicitly.
		actionTabLayout = (LinearLayout)v.findViewById(R.id.actionTabLayout);
		linLayMerchantControls = (LinearLayout)v.findViewById(R.id.linLayMerchantControls);
		linLayCustomerControls = (LinearLayout)v.findViewById(R.id.linLayCustomerControls);
		linLayReplyReviewControls = (LinearLayout)v.findViewById(R.id.linLayReplyReviewControls);
		linLayReplyBookingCabControls = (LinearLayout)v.findViewById(R.id.linLayReplyBookingCabControls);
		linLayAppointmentBookingControls = (LinearLayout)v.findViewById(R.id.linLayReplyAppointmentControlsLayout);
		linLayReplyTableControls = (LinearLayout)v.findViewById(R.id.linLayReplyTableControls);
		txtOrderStatus = (TextView)v.findViewById(R.id.txtOrderStatus);
		calendar = Calendar.getInstance(Locale.getDefault());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_im_messages, menu);
		// Stored so enableMenuAppointment can reach items later.
		this.menu = menu;
	}
	
	/**
	 * Throws if called before onCreateOptionsMenu has stored the menu.
	 */
	private void enableMenuAppointment() {
		menu.findItem(R.id.menu_appointments).setVisible(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Sets up the shared bitmap cache with a 160x140 target used for attachment thumbnails.
		Util.initLruCache(mActivity);
		mCacheManager = Util.cacheManager.getInstance(mActivity);
		Util.cacheManager.setImgResolution(160, 140);
		
		Bundle args = getArguments();
		// Created on the main thread, so runnables posted to it from web service callbacks run on
		// the UI thread.
		handler = new Handler();
		// Arguments are read here rather than in onCreate because the views they drive already
		// exist.
		position = args.getInt("position_in_list");
		eventId = args.getLong("event_id");
		type = args.getInt("event_type");
		startContext = args.getInt("start_context");
		Log.d("displaying event : ", eventId + "");

		// Inbox events can be answered, so the reply buttons only appear for type 0.
		if (type == 0) {
			cur = _eventDB.getInboxEventCursor();
			replyMsgBtn.setVisibility(View.VISIBLE);
			replyAllBtn.setVisibility(View.VISIBLE);
		} else {
			cur = _eventDB.getSentboxEventCursor();
			replyMsgBtn.setVisibility(View.GONE);
			replyAllBtn.setVisibility(View.GONE);
		}
		
		// The event is read fresh from the database by id; a null result is treated as a message
		// still being sent.
		displayedEvent = _eventDB.getEvent(eventId);
		Log.d("Event displayed: ", displayedEvent + "");
		if (displayedEvent != null) {
			// Chat events (value 1) are not shown here: the first attachment opens in an external
			// viewer and this fragment removes itself, so the event must have at least one
			// attachment.
			if (displayedEvent.isChatEvent() == 1) {
				Attachment attach = displayedEvent.getAttachmentArrayList().get(0);
				Log.d("IM Attachments: ", attach.getPath() + "");
				openAttachment(attach.getPath());
				
				mActivity.getSupportFragmentManager().popBackStack();
				mActivity.getSupportFragmentManager().beginTransaction()
				  .remove(this).commit();
			} else {
				displayEvent(displayedEvent, type);
			}
		} else {
			// The whole activity is finished, not just this fragment.
			mActivity.showToastLong("Message sending in progress...");
			mActivity.finish();
		}
	}
	
	/**
	 * Central dispatcher used on first load and by previous/next navigation: sets the title, the
	 * message text and the event type, then hands off to the renderer for that type.
	 */
	private void displayEvent(Event event, int type) {
		if(type == 0) {
			// Inbox titles use the sender's contact name, looked up by number.
			mActivity.setTitle( mContactManager.getContactDisplayNameByNumber(event.getEventFrom()));
		} else {
			mActivity.setTitle(Util.getRecipientsFromEvent(event, mActivity.getApplicationContext()));
		}
		// Must be set before showMessageText, which reads displayedEvent rather than the argument.
		displayedEvent = event;
		showMessageText();
		// isChatEvent() returns the event kind code, not just a chat flag; the forward and action
		// buttons reuse this value.
		eventType = event.isChatEvent();
		switch (eventType) {
		case Constants.EVNT_TYPE:
			downloadAnddisplayAttachments(event);
			break;
		case Constants.DEAL_TYPE:
			displayDeal(event);
			break;
		case Constants.PROMO_TYPE:
			displayPromo(event);
			break;
		case Constants.CHANNEL_TYPE:
			displayChannel(event);
			break;
		case Constants.CART_TYPE:
			// A cart page may need location, so GPS settings open first when the provider is off;
			// request code 1 is handled in onActivityResult.
			LocationManager manager = (LocationManager) mActivity.getSystemService( Context.LOCATION_SERVICE );

		    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    	startActivityForResult(intent, 1);
		    	mActivity.overridePendingTransition(0, R.anim.splash_fade_out);
		    }
			// The cart page starts loading right away, whether or not the settings screen was
			// opened.
			displayShoppingCart(event);
			break;
		case Constants.MERCHANT_TYPE:
			// Workflow types store the event in orderEvent because their status callbacks read it
			// later.
			orderEvent = event;
			displayOrderType(event, MessageDetailsFragment.ORDER_TYPE_MERCHANT);
			break;
		case Constants.CUSTOMER_TYPE:
			orderEvent = event;
			displayOrderType(event, MessageDetailsFragment.ORDER_TYPE_CUSTOMER);
			break;
		case Constants.REVIEW_TYPE:
			orderEvent = event;
			displayReviewType(event);
			break;
		case Constants.APPOINTMENT_TYPE_MERCHANT:
			orderEvent = event;
			displayAppointmentType(event, MessageDetailsFragment.APPOINTMENT_TYPE_MERCHANT);
			break;
		case Constants.APPOINTMENT_TYPE_CUSTOMER:
			orderEvent = event;
			displayAppointmentType(event, MessageDetailsFragment.APPOINTMENT_TYPE_CUSTOMER);
			break;
		case Constants.CAB_BOOKING_REQUEST:
			orderEvent = event;
			displayBookingCabType(event);
			break;
		case Constants.TABLE_BOOKING_TYPE_MERCHANT:
			orderEvent = event;
			displayTableBooking(event, MessageDetailsFragment.TABLE_BOOKING_TYPE_MERCHANT);
			break;
		case Constants.TABLE_BOOKING_TYPE_CUSTOMER:
			orderEvent = event;
			displayTableBooking(event, MessageDetailsFragment.TABLE_BOOKING_TYPE_CUSTOMER);
			break;
		}
	}
	
	/**
	 * Cab booking events carry their URL in the alternate message, not the description.
	 */
	private void displayBookingCabType(Event event)
	{
		actionTabLayout.setVisibility(View.GONE);
		linLayReplyBookingCabControls.setVisibility(View.VISIBLE);
		// Extracts the numeric id after bookingId= when it follows ? or &, e.g.
		// "...?a=1&bookingId=42" gives "42"; if nothing matches, bookingId keeps its previous
		// value.
		Pattern p = Pattern.compile("[?&]bookingId=(\\d+)");
	    Matcher m = p.matcher(event.getAlternateMessage());
	    if (m.find()) 
	    {
	        bookingId = m.group(1);
	    }
	    // Status is fetched before the page loads; the result decides which bar is visible.
	    onBookingRequestPosted();
		loadUrlOnWebView(event, event.getAlternateMessage());
		
		// Click listeners are set again each time the event is shown, replacing earlier ones.
		Button btnBookingCabRequestAccept = (Button)linLayReplyBookingCabControls.findViewById(R.id.btnBookCabAccept);
		btnBookingCabRequestAccept.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showReplyBookingCabRequestDialog(true);
			}
		});
		Button btnBookingCabRequestReject = (Button)linLayReplyBookingCabControls.findViewById(R.id.btnBookCabReject);
		btnBookingCabRequestReject.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showReplyBookingCabRequestDialog(false);
			}
		});
	}

	/**
	 * Both dialogs receive this fragment so that posting a reply calls onBookingRequestPosted.
	 */
	private void showReplyBookingCabRequestDialog(boolean isAccepted)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		if(isAccepted)
		{
			ReplyBookingCabRequestDialog dialog = new ReplyBookingCabRequestDialog(mActivity, bookingId, true, this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			
			// The accept dialog is resized after show() to 6/7 of screen width and 2/3 of height;
			// on a 1080x1920 screen that gives 925x1280 after integer division.
			dialog.getWindow().setLayout(6 * width / 7, 4 * height / 6);
		}
		else
		{
			// The reject dialog keeps its default size.
			RejectBookingCabRequestDialog dialog = new RejectBookingCabRequestDialog(mActivity, bookingId, this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
	}

	/**
	 * Review events carry their URL and id in the description; the buttons open the reply dialog
	 * in accept or reject mode.
	 */
	private void displayReviewType(Event event)
	{
		actionTabLayout.setVisibility(View.GONE);
		linLayReplyReviewControls.setVisibility(View.VISIBLE);
		// Same extraction as for bookings, but for reviewId; on no match reviewId keeps its
		// earlier value, "" at first.
		Pattern p = Pattern.compile("[?&]reviewId=(\\d+)");
	    Matcher m = p.matcher(event.getEventDesc());
	    if(m.find())
	    {
	        reviewId = m.group(1);
	    }
		loadUrlOnWebView(event, event.getEventDesc());
		
		Button btnReviewAccept = (Button)linLayReplyReviewControls.findViewById(R.id.btnReviewAccept);
		btnReviewAccept.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showReplyReviewDialog(true);
			}
		});
		Button btnReviewReject = (Button)linLayReplyReviewControls.findViewById(R.id.btnReviewReject);
		btnReviewReject.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showReplyReviewDialog(false);
			}
		});
		// Fetches the current review status after the buttons are wired.
		onReviewPosted();
	}

	/**
	 * The dialog calls onReviewPosted through this fragment once the reply is sent.
	 */
	private void showReplyReviewDialog(boolean isAccepted) {
		ReplyReviewDialog dialog = new ReplyReviewDialog(mActivity, reviewId, isAccepted, this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the dialog layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Records the role, shows the table controls, extracts bookingId from the description and
	 * fetches the booking status.
	 */
	private void displayTableBooking(Event event, String tableBookingType)
	{
		currentOrderType = tableBookingType;
		actionTabLayout.setVisibility(View.GONE);
		linLayReplyTableControls.setVisibility(View.VISIBLE);
		Pattern p = Pattern.compile("[?&]bookingId=(\\d+)");
	    Matcher m = p.matcher(event.getEventDesc());
	    if(m.find())
	        tableBookingId = m.group(1);
	    // The status fetch hides the controls again and decides which ones to show for the
	    // returned status.
	    onTableBookingStatusChanged();
	}
	
	/**
	 * Shared refresh used after first display, after the rejection dialog and after every update;
	 * it hides controls and banner, fetches the status and rebuilds both.
	 */
	private void onTableBookingStatusChanged()
	{
		linLayReplyTableControls.setVisibility(View.GONE);
		txtOrderStatus.setVisibility(View.GONE);
		pDialog = ProgressDialog.show( mActivity,"Fetching Table Booking details", "Please Wait...", true) ;
		WebServiceHandler.checkTableBookingStatus(mActivity, ETPreferenceManager.getUserVO(mActivity), tableBookingId, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				
				try
				{
					if(response != null)
					{
						// Table booking status uses the same response class as appointments.
						appointmentStatus = new Gson().fromJson(response, AppointmentStatusJSON.class);
						if (appointmentStatus != null)
						{
							// The booking page is loaded only once a status has been parsed, from
							// orderEvent's description.
							loadUrlOnWebView(orderEvent, orderEvent.getEventDesc());
							switch (appointmentStatus.getAppointmentStatus())
							{
								// 1 new, 2 accepted, 3 rejected, 4 confirmed by the customer, 5
								// cancelled, 6 rescheduled; the buttons send these same numbers.
								case 1:
								{
									txtOrderStatus.setText("New Table Booking received");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
									linLayReplyTableControls.setVisibility(View.VISIBLE);
									
									break;
								}
								case 2:
								{
									// Wording depends on whether this side is the merchant or the
									// customer of the booking.
									if(orderEvent.isChatEvent() == Constants.TABLE_BOOKING_TYPE_MERCHANT)
										txtOrderStatus.setText("Table booking has been accepted by you");
									else
										txtOrderStatus.setText("Table Booking has been accepted by Merchant");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
									break;
								}
								case 3:
								{
									if(orderEvent.isChatEvent() == Constants.TABLE_BOOKING_TYPE_MERCHANT)
										txtOrderStatus.setText("Table Booking has been rejected by you");
									else
										txtOrderStatus.setText("Table Booking has been rejected");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
									break;
								}
								case 4:
								{
									if(orderEvent.isChatEvent() == Constants.TABLE_BOOKING_TYPE_MERCHANT)
										txtOrderStatus.setText("Table Booking has been confirmed by customer");
									else
									{
										txtOrderStatus.setText("Table Booking has been confirmed");
										Button btnReviewAccept = (Button)linLayReplyReviewControls.findViewById(R.id.btnReviewAccept);
										btnReviewAccept.setVisibility(View.GONE);
									}
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
									break;
								}
								case 5:
								{
									if(orderEvent.isChatEvent() == Constants.TABLE_BOOKING_TYPE_MERCHANT)
										txtOrderStatus.setText("Table Booking has been cancelled by customer");
									else
										txtOrderStatus.setText("Table Booking has been cancelled");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
									break;
								}
								case 6:
								{
									if(orderEvent.isChatEvent() == Constants.TABLE_BOOKING_TYPE_MERCHANT)
										txtOrderStatus.setText("This Table Booking rescheduled by you");
									else
									{
										txtOrderStatus.setText("Table Booking has been rescheduled by Merchant");
										// A booking rescheduled by the merchant goes back to the
										// customer with the confirm/cancel controls.
										linLayReplyTableControls.setVisibility(View.VISIBLE);
									}
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.my_sky_blue));
									break;
								}
							}
							// Buttons are rewired on every refresh so their labels and actions
							// match the viewer's role.
							setUpClicksOnTableBookingButtons();
							txtOrderStatus.setVisibility(View.VISIBLE);
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				Log.d("OrderStatus", "Error occurred while fetching booking status");
			}
		});
	}
	
	/**
	 * Records the role, extracts appointmentId from the description and fetches the status; no
	 * controls show until it returns.
	 */
	private void displayAppointmentType(Event event, String type)
	{
		currentOrderType = type;
		actionTabLayout.setVisibility(View.GONE);
		Pattern p = Pattern.compile("[?&]appointmentId=(\\d+)");
	    Matcher m = p.matcher(event.getEventDesc());
	    if(m.find())
	        appointmentId = m.group(1);
	    onAppointmentStatusChanged();
	}
	
	/**
	 * Refresh used on first display, after each status update and after returning from
	 * rescheduling; it mirrors the table booking flow but with the appointment status constants.
	 */
	private void onAppointmentStatusChanged()
	{
		linLayAppointmentBookingControls.setVisibility(View.GONE);
		txtOrderStatus.setVisibility(View.GONE);
		pDialog = ProgressDialog.show( mActivity,"Fetching appointment details", "Please Wait...", true) ;
		WebServiceHandler.getAppointmentStatus(mActivity, ETPreferenceManager.getUserVO(mActivity), appointmentId, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				
				try
				{
					if(response != null)
					{
						appointmentStatus = new Gson().fromJson(response, AppointmentStatusJSON.class);
						if (appointmentStatus != null)
						{
							loadUrlOnWebView(orderEvent, orderEvent.getEventDesc());
							switch (appointmentStatus.getAppointmentStatus())
							{
								case Constants.APPOINTMENT_STATUS_MERCHANT_NEW:
								{
									txtOrderStatus.setText("New Appointment received");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
									// Only a new appointment offers the merchant's
									// accept/reschedule/reject bar immediately.
									linLayAppointmentBookingControls.setVisibility(View.VISIBLE);
									
									break;
								}
								case Constants.APPOINTMENT_STATUS_MERCHANT_CONFIRM:
								{
									// Texts differ for the merchant, who acted, and the customer,
									// who is told about the result.
									if(orderEvent.isChatEvent() == Constants.APPOINTMENT_TYPE_MERCHANT)
										txtOrderStatus.setText("This Appointment accepted by you");
									else
										txtOrderStatus.setText("Appointment has been accepted by Doctor");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
									break;
								}
								case Constants.APPOINTMENT_STATUS_MERCHANT_REJECT:
								{
									if(orderEvent.isChatEvent() == Constants.APPOINTMENT_TYPE_MERCHANT)
										txtOrderStatus.setText("Appointment has been rejected by you");
									else
										txtOrderStatus.setText("Appointment has been rejected");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
									break;
								}
								case Constants.APPOINTMENT_STATUS_CUSTOMER_CONFIRM:
								{
									if(orderEvent.isChatEvent() == Constants.APPOINTMENT_TYPE_MERCHANT)
										txtOrderStatus.setText("Appointment has been confirmed by customer");
									else
									{
										txtOrderStatus.setText("Appointment has been confirmed");
										Button btnReviewAccept = (Button)linLayReplyReviewControls.findViewById(R.id.btnReviewAccept);
										btnReviewAccept.setVisibility(View.GONE);
									}
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
									break;
								}
								case Constants.APPOINTMENT_STATUS_CUSTOMER_REJECT:
								{
									if(orderEvent.isChatEvent() == Constants.APPOINTMENT_TYPE_MERCHANT)
										txtOrderStatus.setText("Appointment has been cancelled by customer");
									else
										txtOrderStatus.setText("Appointment has been cancelled");
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
									break;
								}
								case Constants.APPOINTMENT_STATUS_MERCHANT_RESCHEDULE:
								{
									if(orderEvent.isChatEvent() == Constants.APPOINTMENT_TYPE_MERCHANT)
										txtOrderStatus.setText("This Appointment rescheduled by you");
									else
									{
										txtOrderStatus.setText("Appointment has been rescheduled by Doctor");
										// A merchant reschedule reopens the controls for the
										// customer so they can confirm or cancel the new time.
										linLayAppointmentBookingControls.setVisibility(View.VISIBLE);
									}
									txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.my_sky_blue));
									break;
								}
							}
							setupClicksOnAppointmentButtons();
							txtOrderStatus.setVisibility(View.VISIBLE);
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				Log.d("OrderStatus", "Error occurred while fetching order status");
			}
		});
	}
	
	/**
	 * Labels and actions of the two table buttons depend on the viewer's role; the same two views
	 * serve both roles.
	 */
	private void setUpClicksOnTableBookingButtons()
	{
		if(Constants.TABLE_BOOKING_TYPE_MERCHANT == orderEvent.isChatEvent())//Merchant
		{
			Button btnAppointmentAccept = (Button)linLayReplyTableControls.findViewById(R.id.btnBookTableAccept);
			btnAppointmentAccept.setText("Accept");
			btnAppointmentAccept.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Merchant accept sends status 2, matching the "accepted" case of the status
					// switch.
					makeACallToUpdateTableBookingStatus(2, APPOINTMENT_TYPE_MERCHANT, null);
				}
			});
			Button btnApointmentReject = (Button)linLayReplyTableControls.findViewById(R.id.btnBookTableReject);
			btnApointmentReject.setText("Reject");
			btnApointmentReject.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Merchant reject goes through a comments dialog instead of a direct update.
					showRejectionCommentsDialog();
				}
			});
		}
		else//Customer
		{
			Button btnAppointmentAccept = (Button)linLayReplyTableControls.findViewById(R.id.btnBookTableAccept);
			btnAppointmentAccept.setText("Confirm");
			btnAppointmentAccept.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Customer confirm sends 4 and cancel sends 5, the "confirmed" and "cancelled"
					// cases of the status switch.
					makeACallToUpdateTableBookingStatus(4, APPOINTMENT_TYPE_CUSTOMER, null);
				}
			});
			Button btnApointmentReject = (Button)linLayReplyTableControls.findViewById(R.id.btnBookTableReject);
			btnApointmentReject.setText("Cancel");
			btnApointmentReject.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					makeACallToUpdateTableBookingStatus(5, APPOINTMENT_TYPE_CUSTOMER, null);
				}
			});
		}
	}
	
	private void showRejectionCommentsDialog()
	{
		// When the dialog reports the rejection was posted, the booking status is fetched again.
		TableBookingRejectionDialog dialog = new TableBookingRejectionDialog(mActivity, tableBookingId, new TableBookingRequestRejectedListener()
		{
			@Override
			public void onTableBookingRequestRejected()
			{
				onTableBookingStatusChanged();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	/**
	 * Wires the appointment buttons for the viewer's role: the merchant gets accept, reschedule
	 * and reject; the customer gets confirm and cancel.
	 */
	private void setupClicksOnAppointmentButtons()
	{
		if(Constants.APPOINTMENT_TYPE_MERCHANT == orderEvent.isChatEvent())//Doctor
		{
			Button btnAppointmentAccept = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentAccept);
			btnAppointmentAccept.setText("Accept");
			btnAppointmentAccept.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					makeACallToUpdateAppointmentStatus(Constants.APPOINTMENT_STATUS_MERCHANT_CONFIRM, APPOINTMENT_TYPE_MERCHANT, null);
				}
			});
			Button btnAppointmentReschedule = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentReschedule);
			btnAppointmentReschedule.setText("Re-Schedule");
			btnAppointmentReschedule.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Rescheduling first needs the merchant's slots, so it goes through a fetch
					// and a separate activity.
					showRescheduleBookingSlotsDialog();
				}
			});
			Button btnApointmentReject = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentReject);
			btnApointmentReject.setText("Reject");
			btnApointmentReject.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					makeACallToUpdateAppointmentStatus(Constants.APPOINTMENT_STATUS_MERCHANT_REJECT, APPOINTMENT_TYPE_MERCHANT, null);
				}
			});
		}
		else//Customer
		{
			Button btnAppointmentAccept = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentAccept);
			btnAppointmentAccept.setText("Confirm");
			btnAppointmentAccept.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					makeACallToUpdateAppointmentStatus(Constants.APPOINTMENT_STATUS_CUSTOMER_CONFIRM, APPOINTMENT_TYPE_CUSTOMER, null);
				}
			});
			// For customers the reschedule button is relabelled Cancel and sends the
			// customer-reject status.
			Button btnAppointmentReschedule = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentReschedule);
			btnAppointmentReschedule.setText("Cancel");
			btnAppointmentReschedule.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					makeACallToUpdateAppointmentStatus(Constants.APPOINTMENT_STATUS_CUSTOMER_REJECT, APPOINTMENT_TYPE_CUSTOMER, null);
				}
			});
			Button btnApointmentReject = (Button)linLayAppointmentBookingControls.findViewById(R.id.btnAppointmentReject);
			// The customer has only two actions, so the third button is hidden.
			btnApointmentReject.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the merchant for the appointment, then opens the reschedule activity with that
	 * merchant and the appointment id; its result triggers a status refresh in onActivityResult.
	 */
	private void showRescheduleBookingSlotsDialog()
	{
		pDialog = ProgressDialog.show( mActivity,"Opening Appointment Time Slots", "Please Wait...", true) ;
		WebServiceHandler.getMerchantByAppointment(mActivity, ETPreferenceManager.getUserVO(mActivity), appointmentId, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				// The parsed merchant object is put into the intent as an extra for the reschedule
				// screen.
				MerchantJSON merchantInfo = new Gson().fromJson(response, MerchantJSON.class);
				Intent intentApt = new Intent(mActivity, RescheduleAppointmentActivity.class);
				intentApt.putExtra("MERCHANT_INFO", merchantInfo);
				intentApt.putExtra("APPOINTMENT_ID", appointmentId);
				startActivityForResult(intentApt, RESCHEDULE_APPOINTMENT);
			}

			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				mActivity.showToastLong("Error occurred while Re-Scheduling appointment.\nPlease try again later.");
			}
		});
		
	}
	
	/**
	 * Posts a new table booking status with the role code; success triggers a full status refresh.
	 */
	private void makeACallToUpdateTableBookingStatus(int status, String type, Long deliveryDate)
	{
		pDialog = ProgressDialog.show( mActivity,"Updating Table Booking status", "Please Wait...", true) ;
		WebServiceHandler.updateTableBookingStatus(mActivity, ETPreferenceManager.getUserVO(mActivity), tableBookingId, status, type, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				onTableBookingStatusChanged();
			}

			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				// Server codes for a full slot, an already processed slot or too few tables get
				// their own messages; every other code gets a generic one.
				if(responseCode == ResponseServer.SLOT_ALREADY_FULL)
					mActivity.showToastLong("Selected Slot has become full. Please check another slot for table Booking");
				else if(responseCode == ResponseServer.SLOT_ALREADY_PROCESSED)
					mActivity.showToastLong("Selected Slot is already processed.");
				else if (responseCode == ResponseServer.INSUFFICIENT_TABLE)
					mActivity.showToastLong("Unable to submit your booking request.\nInsufficient Tables.");
				else
					mActivity.showToastLong("Error while updating table booking request");
			}

		});
	}
	
	/**
	 * Posts a new appointment status with the role code and an optional time in milliseconds; the
	 * buttons pass null, while the reschedule dialog passes a time.
	 */
	private void makeACallToUpdateAppointmentStatus(int status, String type, Long deliveryDate)
	{
		pDialog = ProgressDialog.show( mActivity,"Updating appointment status", "Please Wait...", true) ;
		WebServiceHandler.updateAppointment(mActivity, ETPreferenceManager.getUserVO(mActivity), appointmentId, status, type, deliveryDate, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				// The screen is rebuilt from the server's status rather than updated locally.
				onAppointmentStatusChanged();
			}

			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				if(responseCode == ResponseServer.SLOT_ALREADY_FULL)
					mActivity.showToastLong("Selected Slot has become full. Please check another slot for appointment");
				else if(responseCode == ResponseServer.SLOT_ALREADY_PROCESSED)
					mActivity.showToastLong("Selected Slot is already processed.");
				else
					mActivity.showToastLong("Error occurred while Re-Scheduling appointment.\nPlease try again later.");
			}

		});
	}

	/**
	 * Hides every order control, extracts orderId from the description (empty string if absent)
	 * and fetches the order with the role code.
	 */
	private void displayOrderType(Event event, String type)
	{
		currentOrderType = type;
		txtOrderStatus.setVisibility(View.GONE);
		actionTabLayout.setVisibility(View.GONE);
		linLayMerchantControls.setVisibility(View.GONE);
		linLayCustomerControls.setVisibility(View.GONE);
		
		Pattern p = Pattern.compile("[?&]orderId=(\\d+)");
	    Matcher m = p.matcher(event.getEventDesc());
	    String orderId = "";
	    if(m.find())
	        orderId = m.group(1);
		
		pDialog = ProgressDialog.show( mActivity,"Fetching order details", "Please Wait...", true) ;
		WebServiceHandler.getOrderDetails(mActivity, ETPreferenceManager.getUserVO(mActivity), orderId, type, new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				if(response != null)
				{
					try
					{
						// The parsed order is kept in orderStatus because the button handlers read
						// its id when they post updates.
						orderStatus = new Gson().fromJson(response, OrderStatusVO.class);
						if(orderStatus != null)
						{
							Log.d("OrderStatus", orderStatus.toString());
							// The page shown comes from the order response, not from the event
							// text.
							loadUrlOnWebView(event, orderStatus.getOrderURL());
							// currentOrderType, not the type argument, chooses the button set, so
							// refreshes started from the update callback use the same role.
							if(MessageDetailsFragment.ORDER_TYPE_MERCHANT.equals(currentOrderType))
								setUpClicksOnMerchantButtons();
							else
								setUpClicksOnCustomerButtons();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				Log.d("OrderStatus", "Error occurred while fetching order status");
			}
		});
	}
	
	/**
	 * Merchant order flow: new orders can be confirmed or rejected, confirmed orders can be marked
	 * delivered, and later states only show the banner.
	 */
	private void setUpClicksOnMerchantButtons()
	{
		Button btnRequestConfirm = (Button)linLayMerchantControls.findViewById(R.id.btnRequestConfirm);
		Button btnRequestReject = (Button)linLayMerchantControls.findViewById(R.id.btnRequestReject);
		Button btnRequestDelivered = (Button)linLayMerchantControls.findViewById(R.id.btnRequestDelivered);
		
		txtOrderStatus.setVisibility(View.VISIBLE);
		// Controls stay hidden for statuses other than new and confirmed, because displayOrderType
		// hid them before the fetch.
		switch (orderStatus.getOrderStatus())
		{
			case Constants.ORDER_STATUS_NEW:
			{
				txtOrderStatus.setText("New Order has been received");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
				linLayMerchantControls.setVisibility(View.VISIBLE);
				btnRequestConfirm.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						makeACallToUpdateOrderStatus(Constants.ORDER_STATUS_CONFIRMED, ORDER_TYPE_MERCHANT);
					}
				});
				
				btnRequestReject.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						makeACallToUpdateOrderStatus(Constants.ORDER_STATUS_REJECTED, ORDER_TYPE_MERCHANT);
					}
				});
				// The delivered button is not offered until the order is confirmed.
				btnRequestDelivered.setVisibility(View.GONE);
				break;
			}
			case Constants.ORDER_STATUS_REJECTED:
			{
				txtOrderStatus.setText("Order has been rejected");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
				break;
			}
			case Constants.ORDER_STATUS_CONFIRMED:
			{
				txtOrderStatus.setText("Order has been confirmed");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
				linLayMerchantControls.setVisibility(View.VISIBLE);
				// After confirmation only the delivered button remains in the merchant bar.
				btnRequestConfirm.setVisibility(View.GONE);
				btnRequestReject.setVisibility(View.GONE);
				btnRequestDelivered.setVisibility(View.VISIBLE);
				
				btnRequestDelivered.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						makeACallToUpdateOrderStatus(Constants.ORDER_STATUS_DELIVERED, ORDER_TYPE_MERCHANT);
					}
				});
				
				break;
			}
			case Constants.ORDER_STATUS_DELIVERED:
			{
				txtOrderStatus.setText("Order has been delivered");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
				break;
			}
			case Constants.ORDER_STATUS_RECEVIED:
			{
				txtOrderStatus.setText("Order has been received");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
				break;
			}
		}
	}
	
	/**
	 * Customer order flow: only a delivered order offers the received button; a received order
	 * hides it.
	 */
	private void setUpClicksOnCustomerButtons()
	{
		Button btnOrderReceived = (Button)linLayCustomerControls.findViewById(R.id.btnOrderReceived);
		
		txtOrderStatus.setVisibility(View.VISIBLE);
		// For statuses with no case here the banner is made visible with whatever text it already
		// held.
		switch (orderStatus.getOrderStatus())
		{
			case Constants.ORDER_STATUS_DELIVERED:
			{
				txtOrderStatus.setText("Order has been delivered");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
				linLayCustomerControls.setVisibility(View.VISIBLE);
				btnOrderReceived.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						makeACallToUpdateOrderStatus(Constants.ORDER_STATUS_RECEVIED, ORDER_TYPE_CUSTOMER);
					}
				});
				break;
			}
			case Constants.ORDER_STATUS_RECEVIED:
			{
				txtOrderStatus.setText("Order has been received");
				txtOrderStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
				linLayCustomerControls.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Needs orderStatus from an earlier fetch for the order id; success rebuilds the whole order
	 * screen from orderEvent.
	 */
	private void makeACallToUpdateOrderStatus(int status, String type)
	{
		pDialog = ProgressDialog.show( mActivity,"Updating order status", "Please Wait...", true) ;
		// Order id and status are sent as strings.
		WebServiceHandler.updateOrder(mActivity,ETPreferenceManager.getUserVO(mActivity), orderStatus.getOrderId()+"", type, status+"", new WebServiceListener()
		{
			@Override
			public void onResult(String response)
			{
				if(pDialog != null)
					pDialog.dismiss();
				displayOrderType(orderEvent, currentOrderType);
			}
			
			@Override
			public void onError(int responseCode, String errorMessage)
			{
				if(pDialog != null)
					pDialog.dismiss();
				Toast.makeText(mActivity, "Error occurred while updating order status.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shown in the web view instead of a page when there is no network or a load error occurs.
	 */
	protected String offlineMessageHtml = "<!DOCTYPE html><html><body>" +
            "<h1>No Contents.</h1>"+
            "</body></html>";
	
	/**
	 * Shared web setup for workflow pages: the WebView is looked up in the activity, configured
	 * without caching, with JavaScript and geolocation, pointed at the URL, and then the layout
	 * switches to web mode.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrlOnWebView(Event event, String url) {

		mWebView = null;
		// The lookup goes through the activity's view tree, not this fragment's root view.
		mWebView = (WebView) getActivity().findViewById(R.id.webV);
		mWebView.clearFormData();
		mWebView.getSettings().setDomStorageEnabled(true);
		// Caching is off so status pages always show current server state.
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Geolocation permissions are stored under the app's private files directory.
		mWebView.getSettings().setGeolocationDatabasePath(getActivity().getApplicationContext().getFilesDir().getPath());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isOnline()){
					view.clearFormData();
					// Cache is cleared before each followed link as well, to match the no-cache
					// setting.
					view.clearCache(true);
					System.out.println(url + "");
					view.loadUrl(url);
				}else{
					view.loadData(offlineMessageHtml,"text/html", "utf-8");
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.loadData(offlineMessageHtml,"text/html", "utf-8");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			   // Site location requests go through an app dialog instead of being granted
			   // silently.
			   promptGeolocationPermission(origin, callback);
			}
		});
		mWebView.loadUrl(url);
		// Web mode hides the shareable card, the attachments and the plain message text.
		webLayout.setVisibility(View.VISIBLE);
		shareableLineView.setVisibility(View.VISIBLE);
		shareableLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		messageTv.setVisibility(View.GONE);
		// Web-based events still run the view/upload bookkeeping in initUI.
		initUI();
	}
	
	/**
	 * Same web setup as loadUrlOnWebView, but the cart URL is taken from the event description.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void displayShoppingCart(Event event) {

		mWebView = null;
		mWebView = (WebView) getActivity().findViewById(R.id.webV);
		mWebView.clearFormData();
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationDatabasePath(getActivity().getApplicationContext().getFilesDir().getPath());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isOnline()){
					view.clearFormData();
					view.clearCache(true);
					System.out.println(url + "");
					view.loadUrl(url);
				}else{
					view.loadData(offlineMessageHtml,"text/html", "utf-8");
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.loadData(offlineMessageHtml,"text/html", "utf-8");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			   promptGeolocationPermission(origin, callback);
			}
		});
		mWebView.loadUrl(event.getEventDesc());
		webLayout.setVisibility(View.VISIBLE);
		shareableLineView.setVisibility(View.VISIBLE);
		shareableLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		messageTv.setVisibility(View.GONE);
		initUI();
	}
	
	/**
	 * The dialog cannot be dismissed without choosing; the last argument false means WebView does
	 * not remember the choice, so each request asks again.
	 */
	private void promptGeolocationPermission(final String origin, final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(mActivity)
				.setTitle("Location")
				.setMessage(origin + " wants to use your location.")
				.setCancelable(false)
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
	}

	/**
	 * Offline means there is no active network or the active one is not connected.
	 */
	public boolean isOnline() {
      ConnectivityManager cm = (ConnectivityManager) mActivity.
              getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo i = cm.getActiveNetworkInfo();
      if (i == null) return false;
      if (!i.isConnected()) return false;
      return true;
	}

	/**
	 * Shows a shared promo card: the promo id comes from the alternate subject, the local promo
	 * table is tried first, and otherwise the promo is fetched, cached and shown.
	 */
	private void displayPromo(Event event) {

		getActivity().findViewById(R.id.messageDetailsLayout).setVisibility(View.VISIBLE);
		initShareableUI();
		mActivity.showProgress(false);
		// Without a promo id nothing can be shown, so the whole activity is closed.
		if (event.getAlternateSubject() == null) {
			mActivity.showToastLong("Error while opening Promo.");
			mActivity.finish();
		} else {
			// Long.parseLong expects the alternate subject to be a decimal id.
			promo = new _PromoDB(getActivity()
					.getApplicationContext()).getPromo(Long
					.parseLong(event.getAlternateSubject()));
			if (promo == null) {
				new PromoUtils().getPromoDetails(mActivity
						.getApplicationContext(),Long.parseLong(event.getAlternateSubject()),
						new WebServiceListener() {
							@Override
							public void onResult(String response) {
								promo = new Gson().fromJson(response,
										Adv.class);
								// Callback work is moved to the UI thread because it touches
								// views.
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										new PromoUtils().setThumbnailForPromo(mActivity, promo, thumbnailIv, handler);
										// The fetched promo is stored so the next viewing finds it
										// locally.
										new _PromoDB(getActivity()
												.getApplicationContext())
												.insertPromo(promo);
										displayPromoDetails(promo);
										// Status 0 is the value getNextEvent does not skip; the
										// status is written again here after the fetch.
										event.setStatus(0);
										_eventDB.updateEvent(event);
										mActivity.dismissProgress();
									}
								});
							}

							@Override
							public void onError(int responseCode,
									String errorMessage) {
								mActivity.dismissProgress();
								// Fetch failures show a blocking alert rather than a toast and
								// leave the card empty.
								new AlertDialog.Builder(mActivity)
										.setTitle("Error")
										.setMessage(
												"Either this promotion has been expired or its not available in your city.")
										.setPositiveButton("Okay",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												})
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.show();
							}
						});
			} else {
				new PromoUtils().setThumbnailForPromo(mActivity, promo, thumbnailIv, handler);
				displayPromoDetails(promo);
				mActivity.dismissProgress();
			}
			// The event's status is written as 0 right away, without waiting for the fetch.
			event.setStatus(0);
			_eventDB.updateEvent(event);
		}
	
	}

	private void displayPromoDetails(Adv promo) {
		String content = "watch this promo.";
		if (type == 0) {
			String name = mContactManager.getContactDisplayNameByNumber(displayedEvent.getEventFrom());
			String text = name + " thinks you should " + content;
			shareHintTextView.setText(text);
		} else {
			String text = "I think you should " + content;
			shareHintTextView.setText(text);
		}
		titleTextView.setText(promo.getName());
		viewedOrPromoCountTv.setVisibility(View.VISIBLE);
		viewedOrPromoCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promos_eye, 0, 0, 0);
		// The paid badge is decided from the locally stored channel; if that channel is not
		// stored, the badge keeps its layout state.
		channel = new _ChannelsDB(getActivity().getApplicationContext())
				.getChannel(promo.getChannelId());
		if (channel != null) {
			if (channel.getIsPaid()) {
				paidStatusIv.setVisibility(View.VISIBLE);
			} else {
				paidStatusIv.setVisibility(View.GONE);
			}
		}
		descriptionTextView.setText(promo.getDescription());
		// The action button opens the full promo through onClick.
		actionBtn.setOnClickListener(this);

	}

	/**
	 * Shows a shared channel card; the thumbnail URL is in the alternate message and the channel
	 * id in the alternate subject, with a local lookup before a fetch.
	 */
	private void displayChannel(final Event event) {
		initShareableUI();
		Util.loadWithPicassoWithErrors(mActivity,event.getAlternateMessage(), thumbnailIv);
		mActivity.showProgress(false);
		
		channel = new _ChannelsDB(getActivity().getApplicationContext()).getChannel(Long.parseLong(event.getAlternateSubject()));
		if (channel == null) {
			WebServiceHandler.getChannelDetails(mActivity.getApplicationContext(),ETPreferenceManager.getUserVO(mActivity), Long.parseLong(event.getAlternateSubject()), new WebServiceListener() {
				@Override
				public void onResult(String response) {
					channel = new Gson().fromJson(response, Channel.class);
					// Posted through the handler, created on the main thread, so the view updates
					// run on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							new _ChannelsDB(getActivity()
									.getApplicationContext())
									.insertChannel(channel);
							displayChannelDetails(channel);
							event.setStatus(0);
							_eventDB.updateEvent(event);
							mActivity.dismissProgress();
						}
					});
				}
	
				@Override
				public void onError(int responseCode,
						String errorMessage) {
					mActivity.showToastLong("Problem occured while fetching channel. Please try later");
					mActivity.dismissProgress();
				}
			});
		} else {
			displayChannelDetails(channel);
			mActivity.dismissProgress();
		}
		event.setStatus(0);
		_eventDB.updateEvent(event);
	}

	/**
	 * Fills the channel card with the same hint wording as promos and hides the view count line.
	 */
	public void displayChannelDetails(Channel channel) {
		String content = "view to this channel.";
		if (type == 0) {
			String name = mContactManager.getContactDisplayNameByNumber(displayedEvent.getEventFrom());
			String text = name + " thinks you should " + content;
			shareHintTextView.setText(text);
		} else {
			String text = "I think you should " + content;
			shareHintTextView.setText(text);
		}
		titleTextView.setText(channel.getSubCName());
		viewedOrPromoCountTv.setVisibility(View.GONE);
		descriptionTextView.setText(channel.getSubCDescription());
		actionBtn.setOnClickListener(this);

	}

	/**
	 * Shows a shared deal card; the deal is looked up locally by the id in the alternate subject,
	 * otherwise fetched with the user's city, state, country and time zone.
	 */
	private void displayDeal(final Event event) {

		getActivity().findViewById(R.id.messageDetailsLayout).setVisibility(View.VISIBLE);
		initShareableUI();
		Util.loadWithPicassoWithErrors(mActivity, event.getAlternateMessage(),
				thumbnailIv);
		mActivity.showProgress(false);
		actionBtn.setOnClickListener(this);
		try {
			deal = new _DealsDB(getActivity().getApplicationContext())
					.getDeal(Long.parseLong(event.getAlternateSubject()));
			if (deal == null) {
				WebServiceHandler.fetchDeals(mActivity.getApplicationContext(),
						ETPreferenceManager.getUserVO(mActivity), ETPreferenceManager	.getCity(mActivity).getId(),
						ETPreferenceManager.getState(mActivity).getId(),
						ETPreferenceManager.getCountry(mActivity).getId(),
						TimeZone.getDefault().getOffset(System.currentTimeMillis()),
						"", 0, 0,Long.parseLong(event	.getAlternateSubject()), 
						false, new WebServiceListener() {
							@Override
							public void onResult(String response) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// The deals endpoint returns an array; when it has
										// entries, only the first is used.
										Deal[] deals = new Gson().fromJson(response, Deal[].class);
										// An empty or null array is treated as a failure and stops
										// before the event status is updated.
										if (deals == null || deals.length == 0) {
											mActivity.dismissProgress();
											mActivity.showToastShort("Problem occured. Please try later.");
											return;
										}
										deal = deals[0];
										new _DealsDB(getActivity().getApplicationContext())
												.insertDeal(deal);
										displayDealDetails(deal);
										event.setStatus(0);
										_eventDB.updateEvent(event);
										mActivity.dismissProgress();
									}
								});
							}
	
							@Override
							public void onError(int responseCode,
									String errorMessage) {
								mActivity.dismissProgress();
								mActivity.showToastShort("Problem occured. Please try later.");
								Log.d("MsgDetails", "Problem occured while fetching deal : " + errorMessage);
							}
						});
			} else {
				displayDealDetails(deal);
				mActivity.dismissProgress();
			}
			event.setStatus(0);
			_eventDB.updateEvent(event);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mActivity.showToastLong("Error while opening shared deal.");
			mActivity.dismissProgress();
			mActivity.getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			mActivity.getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Fills the deal card with the shared hint wording; the count text is cleared and a location
	 * icon is shown instead.
	 */
	private void displayDealDetails(Deal deal) {
		titleTextView.setText(deal.getName());
		String content = "look out for this deal.";
		if (type == 0) {
			String name = mContactManager
					.getContactDisplayNameByNumber(displayedEvent.getEventFrom());
			String text = name + " thinks you should " + content;
			shareHintTextView.setText(text);
		} else {
			String text = "I think you should " + content;
			shareHintTextView.setText(text);
		}
		viewedOrPromoCountTv.setText("");
		viewedOrPromoCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deals_location_list_item, 0, 0, 0);
		paidStatusIv.setVisibility(View.GONE);
		descriptionTextView.setText(deal.getDescription());
	}

	/**
	 * Switches to card mode and binds the card's child views; display methods call it first
	 * because the card fields are null until then.
	 */
	private void initShareableUI() {
		shareableLayout.setVisibility(View.VISIBLE);
		webLayout.setVisibility(View.GONE);
		shareableLineView.setVisibility(View.VISIBLE);
		thumbnailIv = (ImageView) shareableLayout.findViewById(R.id.thumbnailIv);
		 titleTextView = (TextView) shareableLayout.findViewById(R.id.titleTextView);
		viewedOrPromoCountTv = (TextView) shareableLayout.findViewById(R.id.viewedOrPromoCountTv);
		descriptionTextView = (TextView) shareableLayout.findViewById(R.id.descriptionTextView);
		paidStatusIv = (ImageView) shareableLayout.findViewById(R.id.paidStatusIv);
		shareHintTextView = (TextView) shareableLayout.findViewById(R.id.shareHintTextView);
		actionBtn = (TextView) shareableLayout.findViewById(R.id.actionBtn);
		attachmentLayout.setVisibility(View.GONE);
		// When the event has no text, the card's share hint replaces the message body; otherwise
		// the body is shown and the hint is hidden.
		if(displayedEvent.getEventDesc().contentEquals("")){
			messageTv.setVisibility(View.GONE);
			shareHintTextView.setVisibility(View.VISIBLE);
		}else {
			messageTv.setVisibility(View.VISIBLE);
			shareHintTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders attachment rows for a plain event, then redraws them from a filtered copy of the
	 * event, and finally starts download or upload bookkeeping.
	 */
	private void downloadAnddisplayAttachments(Event event) {
		
		attachmentLayout.setVisibility(View.VISIBLE);
		shareableLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		shareableLineView.setVisibility(View.GONE);

		ArrayList<Attachment> attachments = event.getAttachmentArrayList();
		// Clears rows from any event shown earlier, since navigation reuses this layout.
		attachmentLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater(getArguments());
		try {
			// Works on a clone so the filtered attachment list below does not replace
			// displayedEvent's list.
			mUIEvent = (Event) displayedEvent.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// If cloning fails, nothing further is drawn and initUI is skipped, so no download or
			// upload starts.
			return;
		}
		// An event without attachments gets a centred placeholder view filling the area.
		if (attachments.size() == 0) {
			emptyAttachmentsTv = inflater.inflate(R.layout.empty_attachments_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			attachmentLayout.addView(emptyAttachmentsTv, params);
		} else {
			for (Attachment attach : attachments) {
				// First pass draws only attachments already on the device.
				if (attach.getIsDownloaded() == 1) {
					ViewHolder holder = new ViewHolder();
					final View attachmentView = inflater.inflate(
							R.layout.attachment_view_item, null);
					holder.attachmentNameTv = (TextView) attachmentView
							.findViewById(R.id.attachmentNameTv);
					holder.attachmentPreviewIv = (ImageView) attachmentView
							.findViewById(R.id.attachmentPreviewIv);

					attachmentView.setTag(attach.getPath());
					holder.attachmentNameTv.setText(attach.getFileName());

					Util.setBitmapOnThread(mCacheManager, handler,holder.attachmentPreviewIv, attach.getPath(), 200);

					attachmentView.setOnClickListener(attachmentOnClickListener);
					attachmentLayout.addView(attachmentView);
				}
			}
			// Keeps downloaded attachments, plus every attachment when the event is being
			// uploaded, since those files are local.
			ArrayList<Attachment> list = new ArrayList<Attachment>();
			for (Attachment att : displayedEvent.getAttachmentArrayList()) {
				if (att.getIsDownloaded() == 1) {
					list.add(att);
				} else if (startContext == Constants.UPLOAD_EVENT) {
					list.add(att);
				}
			}
			mUIEvent.setAttachmentArraylist(list);
			// Clears and redraws from the filtered list, replacing the rows drawn above.
			displaySentAttachments(mUIEvent);
		}
		initUI();
	}

	/**
	 * VIEW_EVENT clears all notifications, starts any needed download and marks the event status
	 * 0; UPLOAD_EVENT starts sending; any other context only shows a toast.
	 */
	private void initUI() {
		if(startContext == Constants.VIEW_EVENT) {
			
			Notifier notifier = new Notifier(mActivity);
			notifier.cancelAll();
			
			startDownloadIfNeeded();
			displayedEvent.setStatus(0);
			_eventDB.updateEvent(displayedEvent);
			
		} else if(startContext == Constants.UPLOAD_EVENT) {
			startEventUpload();
		} else {
			Toast.makeText(mActivity, R.string.cannot_view_this_event_, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Redraw used after downloads: clears the area and adds a row only for attachments marked
	 * downloaded; errors are logged and leave any rows already added.
	 */
	private void displayAttachments(Event event) {
		ArrayList<Attachment> attachments = event.getAttachmentArrayList();
		attachmentLayout.removeAllViews();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		try {
			for (Attachment attach : attachments) {
				if (attach.getIsDownloaded() == 1) {
					ViewHolder holder = new ViewHolder();
					final View attachmentView = inflater.inflate(
							R.layout.attachment_view_item, null);
					holder.attachmentNameTv = (TextView) attachmentView
							.findViewById(R.id.attachmentNameTv);
					holder.attachmentPreviewIv = (ImageView) attachmentView
							.findViewById(R.id.attachmentPreviewIv);

					attachmentView.setTag(attach.getPath());
					holder.attachmentNameTv.setText(attach.getFileName());

					Util.setBitmapOnThread(mCacheManager, handler,holder.attachmentPreviewIv, attach.getPath(), 200);

					attachmentView.setOnClickListener(attachmentOnClickListener);
					attachmentLayout.addView(attachmentView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the two child views of one attachment row while it is being filled; it is not kept
	 * afterwards.
	 */
	static class ViewHolder {
		TextView	attachmentNameTv;
		ImageView	attachmentPreviewIv;
	}

	/**
	 * Draws a row for every attachment regardless of its download flag, or the placeholder when
	 * the list is empty.
	 */
	private void displaySentAttachments(Event event) {
		ArrayList<Attachment> attachments = event.getAttachmentArrayList();
		attachmentLayout.removeAllViews();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		if (attachments.size() == 0) {
			emptyAttachmentsTv = inflater.inflate(R.layout.empty_attachments_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			attachmentLayout.addView(emptyAttachmentsTv, params);
		} else {
			for (Attachment attach : attachments) {
				ViewHolder holder = new ViewHolder();
				final View attachmentView = inflater.inflate(	R.layout.attachment_view_item, null);
				holder.attachmentNameTv = (TextView) attachmentView .findViewById(R.id.attachmentNameTv);
				holder.attachmentPreviewIv = (ImageView) attachmentView.findViewById(R.id.attachmentPreviewIv);

				// The file path is stored as the row's tag; the shared click listener reads it to
				// open the file.
				attachmentView.setTag(attach.getPath());
				holder.attachmentNameTv.setText(attach.getFileName());

				Util.setBitmapOnThread(mCacheManager, handler, holder.attachmentPreviewIv, attach.getPath(), 200);

				attachmentView.setOnClickListener(attachmentOnClickListener);
				attachmentLayout.addView(attachmentView);
			}
		}
	}

	/**
	 * Downloads attachments when enough storage is free; when nothing needs downloading it reports
	 * the event as viewed at once.
	 */
	private void startDownloadIfNeeded() {
		freeMemory = FileHandler.freeSDCardSize();
		// Downloading is refused below 1e7 as measured by FileHandler.freeSDCardSize().
		if (freeMemory < 1e7) {
			Toast.makeText(
					getActivity(),
					R.string.insufficient_space_please_free_up_memory_to_receive_incoming_messages_,
					Toast.LENGTH_SHORT).show();
		} else {
			toBeDownloadedEvent = Util.createEventForDownloadManager(displayedEvent);
			if (toBeDownloadedEvent.getAttachmentArrayList().size() > 0) {
				// The download runs on a new thread, and this fragment receives its progress
				// callbacks.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DownloadManager.getInstance(mActivity.getApplicationContext()).downloadEvent(toBeDownloadedEvent, MessageDetailsFragment.this);
					}
				}).start();
			} else {
				WebServiceHandler.eventViewedCall(getActivity().getApplicationContext(),displayedEvent.getEventId(), ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), eventViewedListener);
			}
		}
	}

	private void startEventUpload() 
	{
		
		// Upload runs on a new thread; the toast appears immediately, not when the upload ends.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				UploadManager.getInstance(mActivity.getApplicationContext()).uploadEvent(displayedEvent);
			}
		}).start();
		Toast.makeText(mActivity, getText(R.string.toast_event_will_be_sent), Toast.LENGTH_LONG).show();
	}


	/**
	 * Factory storing num under the "num" argument key.
	 */
	public static MessageDetailsFragment getInstance(int num) {
		MessageDetailsFragment fragment = new MessageDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Handles navigation, reply, reply-all, forward and the card's action button; reply, forward
	 * and view actions are handed to the host with a bundle.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previousBtn:
			// Position is decremented before lookup; getNextEvent walks further back past status-1
			// events, and a chat event found there is not shown.
			if (position >= 1) {
				Event prevEvent = getNextEvent(--position, eventId, type, -1);
				if(prevEvent != null) {
					if (prevEvent.isChatEvent() != 1) {
						eventId = prevEvent.getEventId();
						displayEvent(prevEvent, type);
					}
				}
				lastEvent = false;
			} else {
				// At position 0 the toast says "Last record." and the position is pinned to 0.
				mActivity.showToastShort("Last record.");
				position = 0;
			}
			break;
		case R.id.replyAllBtn:
			// Events whose sender contains the fixed server sender tag cannot be replied to or
			// forwarded.
			if (! displayedEvent.getEventFrom().contains("FundooServer")) {
				Bundle args = new Bundle();
				args.putInt("start_context", Constants.REPLY_ALL_TO_EVENT);
				
				Recipient[] recList = displayedEvent.getReceipientList();
				String recStr = "";
				if(recList != null) {
					for(int i = 0; i < recList.length; i ++) {
						Recipient rec = recList[i];
						// The user's own number is left out; recipients with no country code are
						// skipped.
						if(!ContactManager.chkMobileNo(rec.getNumber()).contains(ETPreferenceManager.getUserVO(mActivity).getPhoneNo())) {
							recStr += (rec.getCountryCode() == null ? "" : ("+" + rec.getCountryCode() + rec.getNumber() + ","));
						}
					}
				}
				
				// Recipients are joined as "+<code><number>," and the sender is added last, e.g.
				// others 111 and 222 with code 91, user 222, sender 333 give "+91111,+91333".
				args.putString(RECIPIENT_NUMBER,recStr+ "+" + displayedEvent.getSenderCountryCode() + displayedEvent.getEventFrom());
				args.putString(EVENT_SUBJECT, displayedEvent.getEventName());
				args.putString(EVENT_DESCRIPTION, displayedEvent.getEventDesc());
				mActionItemClickedListener.onClickedActionItem(view.getId(), args);
			} else {
				Toast.makeText(mActivity, R.string.cannot_perform_this_operation_, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.replyBtn:
			if (!displayedEvent.getEventFrom().contains("FundooServer")) {
				Bundle args = new Bundle();
				args.putInt("start_context", Constants.REPLY_TO_EVENT);
				args.putString(RECIPIENT_NUMBER, "+" + displayedEvent.getSenderCountryCode() + displayedEvent.getEventFrom());
				args.putString(EVENT_SUBJECT, displayedEvent.getEventName());
				args.putString(EVENT_DESCRIPTION, displayedEvent.getEventDesc());
				mActionItemClickedListener.onClickedActionItem(view.getId(), args);
			} else {
				Toast.makeText(mActivity, R.string.cannot_perform_this_operation_, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.forwardBtn:
			if (displayedEvent.getEventFrom().contains("FundooServer")) {
				Toast.makeText(mActivity, R.string.cannot_perform_this_operation_, Toast.LENGTH_LONG).show();
			} else {
				// Plain events are forwarded by id; deals, promos and channels open a share dialog
				// with the object loaded for the card; other kinds do nothing.
				switch (eventType) {
				case Constants.EVNT_TYPE:
					Bundle args = new Bundle();
					args.putInt("start_context", Constants.FORWARD_EVENT);
					args.putLong(EVENT_ID, displayedEvent.getEventId());
					mActionItemClickedListener.onClickedActionItem(view.getId(), args);
					break;
				case Constants.DEAL_TYPE:
					mActivity.displayShareItemDialog(deal);
					break;
				case Constants.PROMO_TYPE:
					mActivity.displayShareItemDialog(promo);
					break;
				case Constants.CHANNEL_TYPE:
					mActivity.displayShareItemDialog(channel);
					break;
				}
			}
			break;
		case R.id.nextBtn:
			if (!lastEvent) {
				// If nothing usable follows, the position increment is undone and lastEvent stops
				// further lookups.
				Event nextEvent = getNextEvent(++position, eventId, type, 1);
				if(nextEvent != null && nextEvent.isChatEvent() != 1) {
					eventId = nextEvent.getEventId();
					displayEvent(nextEvent, type);
				} else {
					lastEvent = true;
					position--;
					mActivity.showToastShort("Last record.");
				}
			} else {
				mActivity.showToastShort("Last record.");
			}
			break;
		case R.id.actionBtn:
			// The card object is serialised to JSON so the host can open its full view.
			switch (eventType) {
			case Constants.DEAL_TYPE:
				Bundle args = new Bundle();
				args.putInt("start_context", Constants.VIEW_DEAL);
				args.putString("selected_deal", new Gson().toJson(deal));
				mActionItemClickedListener.onClickedActionItem(view.getId(), args);
				break;
			case Constants.PROMO_TYPE:
				args = new Bundle();
				args.putInt("start_context", Constants.VIEW_PROMO);
				args.putString("selected_promo", new Gson().toJson(promo));
				mActionItemClickedListener.onClickedActionItem(view.getId(), args);
				break;
			case Constants.CHANNEL_TYPE:
				args = new Bundle();
				args.putInt("start_context", Constants.VIEW_CHANNEL);
				args.putString("selected_channel", new Gson().toJson(channel));
				mActionItemClickedListener.onClickedActionItem(view.getId(), args);
				break;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Cursor row of the shown event; set from the arguments and moved by navigation.
	 */
	private int position;

	/**
	 * Returns the event at a cursor row, stepping by counter (+1 or -1) past events whose status
	 * is 1; returns null when the row is outside the cursor or the cursor is empty.
	 */
	public Event getNextEvent(int positionInList, long currentEventId, int type, int counter) {
		Event event = null;
		// moveToFirst fails on an empty cursor and moveToPosition fails out of range; both end in
		// null.
		if (cur.moveToFirst() && cur.moveToPosition(positionInList)) {
			event = _eventDB.makeEvent(cur);
			if (event.getStatus() == 1) {
				// Example: row 3 has status 1 and counter is 1, so row 4 is tried next, and so on
				// until a row with another status or the end of the cursor.
				event = getNextEvent(positionInList + counter,currentEventId, type, counter);
			}
		}
		return event;
	}

	/**
	 * Opens a local file in an external app, choosing the MIME type from the file extension; any
	 * exception is only logged.
	 */
	protected void openAttachment(String path) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			if (Util.isIntentAvailable(mActivity, Intent.ACTION_VIEW)) {
				File file = new File(path);
				// The extension is taken from the file URI, e.g. ".../photo.jpg" gives "jpg",
				// which MimeTypeMap maps to "image/jpeg".
				String extension = MimeTypeMap
						.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				// Files without an extension are not opened, because no MIME type could be chosen.
				if ("".equals(extension)) {
					mActivity.showToastShort("File don't have an extension.");
					return;
				}
				String mimetype = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);
				myIntent.setDataAndType(Uri.fromFile(file), mimetype);
				startActivity(myIntent);
				mActivity.overridePendingTransition(0, R.anim.splash_fade_out);
			} else {
				mActivity.showToastShort("File cannot be opened");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every attachment row; the row's tag holds the file path.
	 */
	private OnClickListener	attachmentOnClickListener	= new OnClickListener() {
															@Override
															public void onClick(View view) 
															{
																String path = (String) view.getTag();
																openAttachment(path);
															}
														};

	/**
	 * Result of the viewed report is ignored either way.
	 */
	private WebServiceListener	eventViewedListener	= new WebServiceListener() {
														@Override
														public void onResult(String response) {
														}

														@Override
														public void onError(int responseCode, String errorMessage) {
														}
													};

	/**
	 * True between onStart and onDestroy; download error toasts check it.
	 */
	private boolean				isFragmentAlive;
	
	/**
	 * Result of the completion report is ignored either way.
	 */
	WebServiceListener		eventCompleteListener	= new WebServiceListener() {
														@Override
														public void onResult(String response) {
														}

														@Override
														public void onError(int responseCode, String errorMessage) {
														}
													};
	
	@Override
	public void onConnectionFailed() 
	{
	}

	/**
	 * Progress callback from the download manager; the queued status code chooses between a toast
	 * and a progress update.
	 */
	@Override
	public void inProgress(long bytes) 
	{
		int status = DownloadManager.getInstance(mActivity.getApplicationContext()).getQueuedEventStatus(displayedEvent.getEventId());
		boolean toast = true;
		int messageId = R.string.toast_download_in_progress;
		switch (status) {
		// -3 maps to the no-network toast, -2 to download complete, and -1 keeps the default
		// in-progress toast.
		case -3: 
			messageId = R.string.toast_no_network_connection;
			break;
		case -2: 
			messageId = R.string.toast_download_complete;
			break;
		case -1: 
			break;
		// Any other value is the number of completed attachments; the progress is shown and this
		// fragment is re-registered as the listener.
		default: 
			toast = false;
			int size = DownloadManager.getInstance(mActivity.getApplicationContext()).getEventTotalAttachmentSize();
			showUserNotification(getString(R.string.downloading), status, size);
			boolean updated = DownloadManager.getInstance(mActivity.getApplicationContext()).updateDownloadListener(displayedEvent.getEventId(), this);
			// If re-registering fails, the in-progress toast is shown instead.
			if(!updated) {
				toast = true;
			}
			break;
		}
		final int mId = messageId;
		if(toast) {
			// Toasts are posted to the UI thread because this callback can arrive from the
			// download thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, getString(mId), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	

	
	/**
	 * Before the last attachment it sets a "<msg><n>/<size>" text, e.g. completed 1 of 3 gives
	 * n=2; when completed equals size-1 it reports the event complete (code 2) and viewed, then
	 * toasts.
	 */
	private void showUserNotification(String msg, int completed, int size) {
		if (completed < size - 1) {
			int count = completed + 1;
			setDownloadMessage(msg + count + "/" + size);
		} else if (completed == size - 1) {
				WebServiceHandler.eventCompleteCall(getActivity().getApplicationContext(),displayedEvent.getEventId(), ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), 2, eventCompleteListener);
				WebServiceHandler.eventViewedCall(getActivity().getApplicationContext(),displayedEvent.getEventId(), ETPreferenceManager.getUserVO(mActivity.getApplicationContext()), eventViewedListener);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, getString(R.string.toast_download_complete), Toast.LENGTH_LONG).show();
					}
				});
		}
	}
	
	/**
	 * Fills the subject ("No Subject" when empty) and body; events with a translation flag and
	 * server code get a localised text, others show their description.
	 */
	private void showMessageText() {
		try {
			messageTv.setVisibility(View.VISIBLE);
			messageTitleTv.setText(displayedEvent.getEventName().contentEquals("") ? "No Subject" : displayedEvent.getEventName());
			if(messageTv != null) {
				// Both the translation flag and the server code must be non-null to take the
				// localised path.
				if(displayedEvent.getIsTranslateMessage() != null && displayedEvent.getServerMessageCode() != null) {
					int messageCode = displayedEvent.getServerMessageCode();
					String numbers = "";
					if(displayedEvent.getEventDesc() != null) {
						// The description is used as the argument inserted into the localised
						// templates.
						numbers = (displayedEvent.getEventDesc());
					}
					String message = null;
					switch (messageCode)
					{
						// Codes 2011 to 2015 format their string with that argument, 2016 takes
						// none, and any other code shows the alternate message.
						case 2011:
						{
							message = getString(R.string.server_code_2011, numbers);
							break;
						}
						case 2012:
						{
							message = getString(R.string.server_code_2012, numbers);
							break;
						}
						case 2013:
						{
							message = getString(R.string.server_code_2013, numbers);
							break;
						}
						case 2014:
						{
							message = getString(R.string.server_code_2014, numbers);
							break;
						}
						case 2015:
						{
							message = getString(R.string.server_code_2015, numbers);
							break;
						}
						case 2016:
						{
							message = getString(R.string.server_code_2016);
							break;
						}
						default:
						{
							message = displayedEvent.getAlternateMessage();
							break;
						}
					}
					messageTv.setText(message);
					// An empty result shows "No Content" instead of a blank body.
					messageTv.setText(message.contentEquals("") ? "No Content" : message);
					
				} else if(displayedEvent.getEventDesc() != null) {
					messageTv.setText(displayedEvent.getEventDesc().contentEquals("") ? "No Content" : displayedEvent.getEventDesc());
				}
			}
		} catch (Exception e) {
			// Exceptions such as a null subject are only logged, leaving the views partly filled.
			e.printStackTrace();
		}
	}
	
	public void setDownloadMessage(String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Called per finished attachment; repeats with the same completed count are ignored.
	 */
	@Override
	public void onDownloadComplete(int completed, int total, Attachment attach)
	{
		if (lastCompletedCount != completed) {
			lastCompletedCount = completed;
			try {
				// The attachment is marked downloaded and saved, then read back from the database
				// so the stored row is what gets added.
				attach.setIsDownloaded(1);
				new _AttachmentDB(getActivity().getApplicationContext()).updateAttachment(attach);
				ArrayList<Attachment> list = displayedEvent.getAttachmentArrayList();
				Attachment updatedAttachment = new _AttachmentDB(getActivity().getApplicationContext()).getAttachment(attach.getAttachmentId(), displayedEvent.getEventId());
				list.add(updatedAttachment);
				displayedEvent.setAttachmentArraylist(list);
				// displayAttachments draws only downloaded attachments, so the new row appears on
				// the UI thread redraw.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayAttachments(displayedEvent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports a failed attachment; -1 for both counts means there is not enough space.
	 */
	@Override
	public void OnDownloadError(int completed, int total) {
		if (completed == -1 && total == -1) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.not_enough_space_please_free_some_memory_to_download_attachment_, Toast.LENGTH_LONG).show();
				}
			});
		}
		if (isFragmentAlive) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity,getString(R.string.toast_error_downloading), Toast.LENGTH_LONG) .show();
				}
			});
			// The failing attachment, found by the completed index in the download copy, is given
			// the NA MIME type and appended to the shown event's list.
			if (lastCompletedCount != completed) {
				lastCompletedCount = completed;
				try {
					Attachment attachment = toBeDownloadedEvent	.getAttachmentArrayList().get(completed);
					attachment.setMimeType(MimeType.NA.getValue());
					ArrayList<Attachment> list = displayedEvent.getAttachmentArrayList();
					list.add(attachment);
					displayedEvent.setAttachmentArraylist(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reloads displayedEvent by its new id when the database rewrites it; the screen is not
	 * redrawn and the eventId field is not changed.
	 */
	@Override
	public void onEventIdsUpdated(long eventId) 
	{
		Log.d("FundooSpaceRevised", "event Id updated in DB : "+eventId);
		Log.d("FundooSpaceRevised", "now refreshing the displayed event");
		
		displayedEvent = _eventDB.getEvent(eventId);
	}

	/**
	 * Request code 1 is the GPS settings screen opened for carts; RESCHEDULE_APPOINTMENT is the
	 * reschedule activity, whose result of any kind triggers a status refresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			LocationManager manager = (LocationManager) mActivity.getSystemService( Context.LOCATION_SERVICE );
		    // If GPS is still off on return, the cart cannot be used and the back stack is popped.
		    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		            mActivity.showToastLong("Enable GPS to view this event...");
		            mActivity.getSupportFragmentManager().popBackStack();
		    } else {
		    	if(mWebView != null) {
		    		mWebView.reload();
					mWebView.reload();
					mWebView.reload();
		    	}
		    }
		} else if(requestCode == RESCHEDULE_APPOINTMENT)
		{
			onAppointmentStatusChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Builds a reschedule dialog with date/time picking; the positive button's listener is set in
	 * onShow so a failed check does not close the dialog.
	 */
	private void alertForDeliveryAvailable() {
		deliveryDate = null;
		deliveryTime = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View viewinflate = inflater.inflate(R.layout.dialog_reschedule_appointment, null, false);
		
		builder.setView(viewinflate)
	           .setPositiveButton("Re-Schedule", null )
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	           {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		
		final AlertDialog d = builder.create();
		d.setOnShowListener(new DialogInterface.OnShowListener(){

		    @Override
		    public void onShow(DialogInterface dialog) 
		    {
		        // Replacing the button's own click listener means the dialog closes only where
		        // d.dismiss() is called.
		        final Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
		        
		        b.setOnClickListener(new View.OnClickListener() 
		        {
			        @Override
			        public void onClick(View view) 
			        {
			        	if(b.getText().toString().equalsIgnoreCase("Re-Schedule"))
			        	{
				        	if(selectedDateTime != null)
				        	{
				        		Calendar currentDateTime = Calendar.getInstance(Locale.getDefault());
				        		if(currentDateTime.after(selectedDateTime))
				        		{
					        		pDialog = ProgressDialog.show( mActivity,"Re-Scheduling appointment", "Please Wait...", true) ;
									// Sends the merchant reschedule status with role "1" and the
									// chosen time in milliseconds; success closes the dialog and
									// refreshes the status.
									WebServiceHandler.updateAppointment(mActivity, ETPreferenceManager.getUserVO(mActivity), appointmentId, Constants.APPOINTMENT_STATUS_MERCHANT_RESCHEDULE, "1", selectedDateTime.getTimeInMillis(), new WebServiceListener()
									{
										@Override
										public void onResult(String response)
										{
											if(pDialog != null)
												pDialog.dismiss();
											d.dismiss();
											mActivity.showToastShort("Appointment has been Re-Scheduled successfully.");
											onAppointmentStatusChanged();
										}

										@Override
										public void onError(int responseCode, String errorMessage)
										{
											if(pDialog != null)
												pDialog.dismiss();
											if(responseCode == ResponseServer.SLOT_ALREADY_FULL)
												mActivity.showToastLong("Selected Slot has become full. Please check another slot for appointment");
											else if(responseCode == ResponseServer.SLOT_ALREADY_PROCESSED)
												mActivity.showToastLong("Selected Slot is already processed.");
											else
												mActivity.showToastLong("Error occurred while Re-Scheduling appointment.\nPlease try again later.");
										}
									});
				        		}
				        		else
				        			mActivity.showToastShort("Please select valid date and time");
				        	}
				        	else
				        		mActivity.showToastShort("Please select date and time");
			        	}
			        	else
			        		d.dismiss();
			        }
		        });
		    }
		});
		d.show();
		// The date field is bound after show(), and updateDisplay writes the chosen date and time
		// into it.
		dDisplayDate = (EditText)viewinflate.findViewById(R.id.displayDate);
		ImageView pickDateTextView = (ImageView)viewinflate.findViewById(R.id.pickDate);
		pickDateTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDateTimePickerDialog();
			}
		});
	}
	
	/**
	 * Opens a 12-hour picker limited to the window from one minute ago to the end of the day 30
	 * days ahead, then stores the chosen date and time in the p* fields.
	 */
	private void showDateTimePickerDialog()
	{
		calendarStart = Calendar.getInstance(TimeZone.getDefault());
		// One minute is subtracted so a time picked at the current minute still counts as not in
		// the past.
		calendarStart.add(Calendar.MINUTE, -1);
		
		calendarEnd = Calendar.getInstance(TimeZone.getDefault());
		int restrictionDays = 30;
		calendarEnd.add(Calendar.DATE, restrictionDays);
		// The upper bound becomes the end of that day, so the whole 30th day can be chosen.
		calendarEnd = Util.getEndOfDayCal(calendarEnd);
		
	    final CustomDateTimePicker c = new CustomDateTimePicker(getActivity(), 
	    	new CustomDateTimePicker.ICustomDateTimeListener() 
	    	{
	        	@Override
	        	public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM)
	        	{
	      			Calendar newDate = Calendar.getInstance();
	      			// Only the date part is compared against the window; the time part of newDate
	      			// is still the current time.
	      			newDate.set(year, monthNumber, date);
		            			
	      			Log.d("ContentValues", "Selected Date : "+newDate.get(Calendar.HOUR)+":"+newDate.get(Calendar.MINUTE)+":"+newDate.get(Calendar.AM_PM));
	            	Log.d("ContentValues", "CurrentDate : "+calendarStart.get(Calendar.HOUR)+":"+calendarStart.get(Calendar.MINUTE)+":"+calendarStart.get(Calendar.AM_PM));
	            	            			
	      			// A date before the window or after its end is replaced by today, with a
	      			// toast.
	      			if(calendarStart.after(newDate))
	      			{
	      				mActivity.showToastShort("You can not select previous date ");
	      				newDate = Calendar.getInstance(Locale.getDefault());
	      			}
	      			if(newDate.after(calendarEnd))
	      			{
	      				mActivity.showToastShort("You can not select restricted date");
	      				newDate = Calendar.getInstance(Locale.getDefault());
	      			}
	            	// A time earlier than the window start is replaced by the current hour and
	            	// minute.
	            	if(calendarStart.getTime().after(calendarSelected.getTime()))
	            	{
	            		mActivity.showToastShort("You can not select previous time.");
	            		newDate = Calendar.getInstance();
	            		pHour = newDate.get(Calendar.HOUR_OF_DAY);
	    		        pMinute = newDate.get(Calendar.MINUTE);
	    		        pAM = newDate.get(Calendar.AM_PM);
	    		        selectedAMPM = (pAM == 1 ? "PM" : "AM");
	            	}
	            	else
	            	{
	            		selectedAMPM = AM_PM;
	            		pHour = hour24;
	            		pMinute = min;
	            		// pAM is derived from the 24-hour value, e.g. 13 gives 1 (PM).
	            		pAM = (pHour >= 12 ? 1 : 0);
	            	}
	            	pYear = newDate.get(Calendar.YEAR);
					pMonth = newDate.get(Calendar.MONTH);
					pDay = newDate.get(Calendar.DAY_OF_MONTH);
					day_of_week = newDate.get(Calendar.DAY_OF_WEEK);
	            	selectedDateTime = Calendar.getInstance();
	            	// Seconds are set to 0; milliseconds keep whatever getInstance() gave.
	            	selectedDateTime.set(pYear, pMonth, pDay, pHour, pMinute, 0);
	            	updateDisplay();
	        	}
	 
	        	@Override
	        	public void onCancel() {}
		});
		
		int AM_orPM = calendarStart.get(Calendar.AM_PM);		
        // The picker expects true for AM, so Calendar's AM_PM value 0 maps to true.
        boolean ampm = AM_orPM == 1 ? false : true;
		c.setTimeIn12HourFormat(calendarStart.get(Calendar.HOUR), calendarStart.get(Calendar.MINUTE), ampm);
		c.set24HourFormat(false);
		
		c.showDialog();		
	}
	
	/**
	 * Writes the selection as M/D/YYYY hh:mm AM/PM into the date field, doing nothing while that
	 * field is unbound.
	 */
	private void updateDisplay() 
	{
		StringBuilder sb = new StringBuilder();
		if(dDisplayDate != null)
		{
			sb.append((pMonth + 1)).append("/")//Month is 0 based so add 1
	        	.append(pDay).append("/")
	        	.append(pYear).append(" ");
			// Converts 24-hour to 12-hour: 0 becomes 12, 13 becomes 1 and 12 stays 12.
			int setHour = pHour;
			if(setHour >= 12)
				setHour -= 12;
			if(setHour == 0)
				setHour = 12;
			// Single digits get a leading zero, so hour 1 and minute 7 show as "01:07".
			dDisplayDate.setText(sb.append((("" + setHour).length() > 1 ? setHour : ("0"+setHour))).append(":")
				.append((("" + pMinute).length() > 1 ? pMinute : ("0"+pMinute))).append(" ").append(selectedAMPM));
		}
	}
}
