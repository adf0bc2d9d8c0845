/*
 * Builds the compose screen for a message: a recipient field with contact autocompletion, a
 * subject, a body and a list of attachments. The form is prefilled either from the arguments
 * (reply, forward, feedback or barcode setup) or from the host activity's share intent (send,
 * send-multiple or sendto). Attachments collect in selectedAttachments from shares, camera, video
 * and audio results, and from the host's file browser through setSelectedFilesAsAttachment.
 * newlyAddedAttach and deletedAttachPath record files added in this session and paths removed in
 * the dialog, and the forward and barcode rebuilds read both. Sending either posts feedback
 * through WebServiceHandler or builds an Event, stores it in the local event database and uploads
 * it on a background thread, then notifies the host through EventSentListener. The host must be a
 * BaseActivity implementing both listener interfaces, and onActivityCreated relies on the views
 * that onViewCreated has already looked up.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MessageComposerActivity;
import com.et.fundoospace.adapter.AttachmentSpinnerAdapter;
import com.et.fundoospace.adapter.ContactPickerAdapter;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.ConfigurationVO;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.managers.UploadManager;
import com.et.fundoospace.util.FileHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.et.fundoospace.vo.FileVO;
import com.et.fundoospace.vo.GroupMeber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ComposeMessageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	private static final int CAPTURE_IMAGE_CODE = 1;
	private static final int RECORD_VIDEO_CODE = 2;
	private static final int RECORD_AUDIO_CODE = 3;

	private CustomMultiAutoCompleteTextView recipientEt;
	private EditText subjectEt, messageEt;

	private ProgressBar progressBar;

	private LinearLayout messageActionContainer;

	private BaseActivity mActivity;

	private EventSentListener mEventSentListener;
	private FileBrowserActionListener mFileBrowserActionListener;

	/**
	 * Attachments shown in the dialog and sent with the event; their sizes are summed against the
	 * configured maximum both before sending and when the file browser is opened.
	 */
	private ArrayList<FileVO> selectedAttachments = new ArrayList<FileVO>();
	/**
	 * Path the camera was asked to write to; it is saved in onSaveInstanceState so
	 * onActivityResult can still find the photo after recreation when the camera returns no data
	 * URI.
	 */
	private String mCapturedImagePath;
	private boolean mShareHandled;
	private ContactPickerAdapter mContactsAdapter;
	private _EventDB mDatabaseManager;
	/**
	 * Id of the event being composed, assigned in createEventForUpload; attachments built earlier
	 * in setSelectedFilesAsAttachment copy whatever value it holds at that time, 0 before the
	 * first send.
	 */
	private long mEventId;
	/**
	 * Set from the start_context argument; handleStartContext reads the same key again into its
	 * own local.
	 */
	private int startContext;
	private AttachmentSpinnerAdapter mAttachmentAdapter;
	/**
	 * The four attach button ids; onClick checks against them to decide whether the free-space
	 * test applies.
	 */
	private int[] attachmentActionIds;
	/**
	 * Gson JSON strings of Attachment objects for files picked through
	 * setSelectedFilesAsAttachment; removing such a file in the dialog deletes its entry here
	 * instead of adding its path to deletedAttachPath.
	 */
	private ArrayList<String> newlyAddedAttach;
	/**
	 * Paths removed in the dialog that were not in newlyAddedAttach; the forward and barcode
	 * setups skip list entries whose url appears here.
	 */
	private ArrayList<String> deletedAttachPath;
	/**
	 * Read once in onActivityCreated and compared in onClick, so space used after that point is
	 * not reflected.
	 */
	private double freeMemoryCount;

	/**
	 * Assigned only in handleStartContext, and only to Constants.FEEDBACK; onCreateOptionsMenu
	 * reads it to hide the attachments item.
	 */
	private int start_context = 0;

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

	public static interface EventSentListener {
		public void onEventSent(long eventId, int messageAction);
	}

	public static interface FileBrowserActionListener {
		public void onFileBrowserActionClicked(View view, long maxSizeAllowed);
	}

	/**
	 * Scratch flag for the attachment-cancel callback: it is set when the removed file is found in
	 * newlyAddedAttach and reset to false after each removal.
	 */
	boolean removed = false;
	private boolean mSearchCheck;

	/**
	 * Both callbacks return false, which leaves the SearchView's default handling in place.
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (mSearchCheck) {
			}
			return false;
		}
	};

	/**
	 * The arguments carry only TEXT_FRAGMENT and no start_context, so onActivityCreated treats the
	 * host intent as a possible share.
	 */
	public static ComposeMessageFragment newInstance(String text) {
		ComposeMessageFragment mFragment = new ComposeMessageFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * As with newInstance, the absence of start_context sends onActivityCreated into the
	 * share-intent branch.
	 */
	public static ComposeMessageFragment getInstance(int position) {
		ComposeMessageFragment fragment = new ComposeMessageFragment();
		Bundle args = new Bundle();
		args.putInt("num", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_compose_message, container, false);
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		inItAllUiViews(view);

	}

	/**
	 * Caches the views used later and routes the four attach buttons to onClick;
	 * attachmentActionIds must list the same ids so onClick can recognise an attach action.
	 */
	private void inItAllUiViews(View v) {
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		recipientEt = (CustomMultiAutoCompleteTextView) v
				.findViewById(R.id.recipientEt);
		subjectEt = (EditText) v.findViewById(R.id.subjectEt);
		messageEt = (EditText) v.findViewById(R.id.messageEt);
		messageActionContainer = (LinearLayout) v
				.findViewById(R.id.messageActionContainer);

		ImageView attachBtn = (ImageView) v.findViewById(R.id.attachBtn);
		ImageView cameraBtn = (ImageView) v.findViewById(R.id.cameraBtn);
		ImageView videoBtn = (ImageView) v.findViewById(R.id.videoBtn);
		ImageView audioBtn = (ImageView) v.findViewById(R.id.audioBtn);

		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.rootLayout);

		attachBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		audioBtn.setOnClickListener(this);

		attachmentActionIds = new int[] { R.id.attachBtn, R.id.cameraBtn,
				R.id.videoBtn, R.id.audioBtn };

	}

	/**
	 * Runs after onViewCreated, so the views exist before the arguments or a share intent fill
	 * them. The saved camera path is taken only when the field is empty, because a retained
	 * instance already keeps its own value.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && mCapturedImagePath == null) {
			mCapturedImagePath = savedInstanceState.getString("captured_image_path");
		}
		mActivity = (BaseActivity) getActivity();
		mActivity.setTitle("Compose");
		setHasOptionsMenu(true);

		freeMemoryCount = FileHandler.freeSDCardSize();
		mDatabaseManager = new _EventDB(getActivity().getApplicationContext());

		// Contacts load off the UI thread, and the recipient field gets its autocomplete adapter
		// only when the task finishes.
		new ContactFetcherTask().execute();

		final Bundle extraParams = getArguments();

		// With no arguments, neither the prefill branch nor the share branch runs.
		if (extraParams != null) {

			// An explicit start_context takes priority over whatever action the host intent
			// carries.
			if (extraParams.containsKey("start_context")) {
				startContext = extraParams.getInt("start_context");
				handleStartContext(extraParams);

			} else {

				Intent intent = getActivity().getIntent();
				// A retained instance handles the share intent only once.
				String action = mShareHandled ? null : intent.getAction();
				mShareHandled = true;

				if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND)) {

					Uri sharedStuff = (Uri) intent
							.getParcelableExtra(Intent.EXTRA_STREAM);
					// With no stream, plain text fills the body and returns; if there is no text
					// either, the share is refused and the activity closes.
					if (sharedStuff == null) {

						String message = intent
								.getStringExtra(Intent.EXTRA_TEXT);
						if (message != null) {
							messageEt.setText(message);
							return;
						} else {
							mActivity
									.showToastShort(getString(R.string.cannot_send_this_file_));
							mActivity.finish();
							return;
						}
					} else {
						String path = sharedStuff.getPath(); // in case of file
																// uri
						File file = new File(path);
						// A file inside the app's own data directory is rejected like a missing
						// one, so a share cannot attach the app's private files; on rejection the
						// URI is resolved again as a content URI.
						if (file != null && file.exists() && !isInAppDataDir(file)) {

							FileVO fileVO = FileHandler.createFileVO(file);
							selectedAttachments.add(fileVO);
							mActivity.showToastShort("File attached");

						} else {
							// in case of content uri
							path = FileHandler.getRealPathFromURI(sharedStuff,
									mActivity);
							file = new File(path);
							// Failing this second check refuses the whole share: a toast is shown
							// and the host activity finishes.
							if (file != null && file.exists() && !isInAppDataDir(file)) {
								FileVO fileVO = FileHandler.createFileVO(file);
								selectedAttachments.add(fileVO);
								mActivity.showToastShort("File attached");

							} else {
								mActivity
										.showToastShort(getString(R.string.cannot_send_this_file_));
								mActivity.finish();
								return;
							}
						}

					}

				} else if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {

					// Each URI goes through the same file-then-content resolution. With three URIs
					// where the second fails, the first is already attached, a toast appears and
					// the activity finishes before the third is read.
					ArrayList<Uri> sharedStuff = intent
							.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if (sharedStuff == null) {
						mActivity
								.showToastShort(getString(R.string.cannot_send_this_file_));
						mActivity.finish();
						return;
					}

					File file;
					for (Uri shared : sharedStuff) {
						String path = shared.getPath(); // in case of file uri
						file = new File(path);
						if (file != null && file.exists() && !isInAppDataDir(file)) {
							FileVO fileVO = FileHandler.createFileVO(file);
							selectedAttachments.add(fileVO);
							mActivity.showToastShort("File attached");
						} else {
							// in case of content uri
							path = FileHandler
									.getRealPathFromURI(shared, mActivity);
							file = new File(path);
							if (file != null && file.exists() && !isInAppDataDir(file)) {
								FileVO fileVO = FileHandler.createFileVO(file);
								selectedAttachments.add(fileVO);
								mActivity.showToastShort("File attached");
							} else {
								mActivity
										.showToastShort(getString(R.string.cannot_send_this_file_));
								mActivity.finish();
								return;
							}
						}

					}

				} else if (action != null
						&& action.equalsIgnoreCase(Intent.ACTION_SENDTO)) {

					// The scheme-specific part of the data URI becomes the recipient text; for
					// smsto:12345 the field gets 12345.
					Uri data = null;
					if (mActivity.getIntent() != null) {
						data = mActivity.getIntent().getData();
					}
					if (data != null) {
						Log.d("RECEIVED: ", data.getSchemeSpecificPart() + "");
						recipientEt.setText(data.getSchemeSpecificPart());
					}
				}

			}

		}

		// Keeps this instance across configuration changes, so the attachment lists and
		// mShareHandled survive rotation.
		setRetainInstance(true);

	}

	/**
	 * Compares canonical paths so that symlinks and ../ segments resolve before the test. The
	 * separator check stops a sibling such as /data/data/app2 from matching a data dir of
	 * /data/data/app. If canonicalisation throws, the file counts as inside, and callers reject
	 * it.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(mActivity.getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Both casts must succeed, so a host missing either interface fails at attach time rather than
	 * on the first send or attach click.
	 */
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		try {
			mEventSentListener = (EventSentListener) mActivity;
			mFileBrowserActionListener = (FileBrowserActionListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					mActivity.toString()
							+ " must implement EventSentListener and FileBrowserActoinListener");
		}
	}

	/**
	 * In feedback mode the attachments item is hidden; because updateAttachmentLayout invalidates
	 * the menu, this method runs again after each attachment change.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_compose_message, menu);
		if (start_context == Constants.FEEDBACK) {
			MenuItem attachmentItem = menu.findItem(R.id.menu_attachments);
			attachmentItem.setVisible(false);
		}

	}

	/**
	 * The Up target depends on the host: MessageComposerActivity goes up to MailBoxActivity, and
	 * any other host goes to MessageComposerActivity. Every item, handled or not, is reported as
	 * consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mActivity instanceof MessageComposerActivity) {
				NavUtils.navigateUpTo(mActivity, new Intent(mActivity,
						MailBoxActivity.class));
			} else {
				NavUtils.navigateUpTo(mActivity, new Intent(mActivity,
						MessageComposerActivity.class));
			}
			break;
		case R.id.menu_send_message:

			sendMessageToServer();

			break;
		case R.id.menu_attachments:
			showAttachmentPopUp();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * The recipient text chooses the path: the literal FSFeedback, which createFeedbackEvent
	 * writes into the field, sends feedback; anything else is validated and passed to sendEvent.
	 */
	private void sendMessageToServer() {
		if (recipientEt.getText().toString().contentEquals("FSFeedback")) {

			// Feedback needs at least 10 characters after trimming: "  hi there  " trims to 8 and
			// is refused with a toast.
			if (messageEt.getText().toString().trim().length() >= 10) {

				mActivity.showProgress(false);
				WebServiceHandler.sendFeedback(
						mActivity.getApplicationContext(),
						ETPreferenceManager.getUserVO(
								mActivity.getApplicationContext()).getPhoneNo(),
						messageEt.getText().toString(), subjectEt.getText()
								.toString(), new WebServiceListener() {

							@Override
							public void onResult(String response) {
								// The result is posted to the UI thread before any view is
								// touched; the form is cleared and the activity finished before
								// the progress indicator is dismissed.
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mActivity
												.showToastShort(ComposeMessageFragment.this
														.getString(R.string.feedback_sent_successfully_));
										recipientEt.setFocusableInTouchMode(true);
										recipientEt.setFocusable(true);
										recipientEt.setText("");
										messageActionContainer
												.setVisibility(View.VISIBLE);
										subjectEt.setText("");
										messageEt
												.setHint(R.string.message);
										messageEt.setText("");
										mActivity.finish();
										mActivity.dismissProgress();
									}
								});
							}

							@Override
							public void onError(int responseCode,
									String errorMessage) {
								mActivity
										.showToastLong(getString(R.string.error_while_sending_feedback_please_try_later_));
								mActivity.dismissProgress();
							}
						});
			} else {
				mActivity
						.showToastShort(getString(R.string.please_enter_atleast_10_characters_));
			}

		} else {
			// A recipient needs at least two characters after trimming; an all-digit one must also
			// pass Util.isNumberValid for the stored country's code.
			String strRecipient = recipientEt.getText().toString().trim();
			if (!strRecipient.equalsIgnoreCase("")
					&& strRecipient.length() >= 2) {
				try {
					// parseLong works here only as a digit test: a name such as Bob, or a digit
					// string too long for a long, throws NumberFormatException, which is logged,
					// and the send continues to the size check without number validation.
					Long.parseLong(strRecipient);
					Country selectedCountry = ETPreferenceManager
							.getCountry(mActivity);
					if ( !Util.isNumberValid(strRecipient,
							selectedCountry.getCountryCode()) ) {
						mActivity
							.showToastShort("Please enter valid recipient contact number.");
						return;
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				// Attachment sizes are summed: three files of 2, 3 and 4 give 9, and the send is
				// refused if the configured maximum is below 9.
				long size2 = 0;
				for (FileVO file : selectedAttachments) {
					size2 += file.getSize();
				}
				if (size2 > ConfigurationVO.getConfiguration(mActivity)
						.getMaxAttachmentSize()) {
					mActivity
							.showToastLong("File size limit reached. Only upto 7 MB is allowed.");
				} else {
					sendEvent();
				}

			} else {
				mActivity
						.showToastShort(getString(R.string.toast_empty_recipient));

			}
		}

	}

	/**
	 * The dialog lists selectedAttachments directly, so removals through the adapter's cancel
	 * callback change the list that sendEvent later uploads. The empty OK listener still closes
	 * the dialog, because AlertDialog buttons dismiss it by default.
	 */
	private void showAttachmentPopUp() {
		Log.d("Selected Attachments: ",
				Arrays.toString(selectedAttachments.toArray()));
		if (!mActivity.isFinishing()) {

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					View view = mActivity.getLayoutInflater().inflate(
							R.layout.dialog_attachment_view, null);
					builder.setView(view).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {

								}
							});

					Dialog d = builder.create();

					ListView list = (ListView) view
							.findViewById(R.id.listview);
					mAttachmentAdapter = new AttachmentSpinnerAdapter(
							mActivity, R.layout.each_attachment_lv_item,
							selectedAttachments);
					list.setAdapter(mAttachmentAdapter);
					mAttachmentAdapter
							.setAttachmentCancelListener(new AttachmentSpinnerAdapter.AttachmentCancelListener() {

								@Override
								public void onAttachmentCancelled(int pos,
										FileVO vo) {
									Log.d("remove file : ", "" + vo);
									// Only the first entry whose url matches is removed;
									// duplicates of the same path stay in the list.
									Iterator<FileVO> iterator = selectedAttachments
											.iterator();
									if (iterator.hasNext()) {

										do {
											FileVO vo2 = iterator
													.next();

											if (vo2.getUrl().contentEquals(
													vo.getUrl())) {

												if (deletedAttachPath == null) {
													deletedAttachPath = new ArrayList<String>();
												}

												if (newlyAddedAttach == null) {
													newlyAddedAttach = new ArrayList<String>();
												}

												// Each JSON entry is decoded back into an Attachment
												// so its path can be compared. The break right after
												// remove stops the enhanced for from touching the
												// changed list, which would otherwise throw
												// ConcurrentModificationException.
												for (String str : newlyAddedAttach) {
													Attachment attch = new Gson()
															.fromJson(str,
																	Attachment.class);
													FileVO f = new FileVO(
															attch.getPath(),
															MimeType.getMimeType(attch
																	.getMimeType()),
															attch.getFileName());
													if (f.getUrl().equals(
															vo2.getUrl())) {
														newlyAddedAttach
																.remove(str);
														removed = true;
														break;
													}

												}

												// Only paths not picked in this session are recorded
												// as deleted, so later forward and barcode rebuilds
												// skip them.
												if (!removed) {
													deletedAttachPath
															.add(vo2.getUrl());
												}
												removed = false;

												// Removal goes through the iterator because the list
												// is being iterated.
												iterator.remove();

												break;
											}
										} while (iterator.hasNext());
									}

									mAttachmentAdapter
											.notifyDataSetChanged();
								}
							});

					d.show();
				}
			});

		}
	}

	/**
	 * Reply and reply-all share one setup, and only the feedback case sets start_context for the
	 * menu; an unknown value leaves the form empty.
	 */
	private void handleStartContext(final Bundle extraParams) {
		int startContext = extraParams.getInt("start_context");
		switch (startContext) {
		case Constants.REPLY_ALL_TO_EVENT:
		case Constants.REPLY_TO_EVENT:
			createReplyToEvent(extraParams);
			break;
		case Constants.FORWARD_EVENT:
			createForwardEvent(extraParams);
			break;
		case Constants.FEEDBACK:
			start_context = Constants.FEEDBACK;
			createFeedbackEvent(extraParams);
			break;
		case Constants.BARCODE_EVENT:
			createBarcodeEvent(extraParams);
			break;
		default:
			break;
		}

	}

	/**
	 * Locks the recipient and subject to the supplied values with bold-italic gray text and hides
	 * the action row, then rebuilds the attachment list from the JSON argument.
	 */
	private void createBarcodeEvent(Bundle extraParams) {
		String recipient = extraParams.getString("recipient_number");
		String eventSubject = extraParams.getString("event_subject");
		String attachement = extraParams.getString("attachment_list");
		mActivity.setTitle("Barcode");
		recipientEt.setFocusableInTouchMode(false);
		recipientEt.setFocusable(false);
		recipientEt.setText(recipient);
		recipientEt.setEnabled(false);
		recipientEt.setLongClickable(false);
		recipientEt.setTextColor(mActivity.getResources().getColor(
				R.color.dark_gray));
		recipientEt.setTypeface(recipientEt.getTypeface(), Typeface.BOLD_ITALIC);

		subjectEt.setFocusableInTouchMode(false);
		subjectEt.setFocusable(false);
		subjectEt.setText(eventSubject);
		subjectEt.setEnabled(false);
		subjectEt.setLongClickable(false);
		subjectEt
				.setTextColor(mActivity.getResources().getColor(R.color.dark_gray));
		subjectEt.setTypeface(recipientEt.getTypeface(), Typeface.BOLD_ITALIC);
		messageActionContainer.setVisibility(View.GONE);
		// The subject may grow by 5 characters past the supplied one; a 12-character subject
		// allows at most 17.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(eventSubject.length() + 5);
		subjectEt.setFilters(FilterArray);

		// The JSON array is parsed into Attachment objects; entries whose url is in
		// deletedAttachPath are skipped, and entries from newlyAddedAttach are then appended under
		// the same filter.
		if (attachement != null) {
			Type attachmentListType = new TypeToken<ArrayList<Attachment>>() {
			}.getType();

			ArrayList<Attachment> attachList = new Gson().fromJson(attachement,
					attachmentListType);
			selectedAttachments.clear();
			for (Attachment attachment : attachList) {
				FileVO file = new FileVO(attachment.getPath(),
						MimeType.getMimeType(attachment.getMimeType()),
						attachment.getFileName());
				if (deletedAttachPath != null
						&& deletedAttachPath.contains(file.getUrl())) {
					continue;
				}

				Log.d("Attachment file size : ", attachment.getFileSize() + "");

				file.setSize(attachment.getFileSize());

				selectedAttachments.add(file);
			}
			if (newlyAddedAttach != null) {
				for (String strAttachment : newlyAddedAttach) {
					Attachment attachment = new Gson().fromJson(
							strAttachment, Attachment.class);
					FileVO file = new FileVO(attachment.getPath(),
							MimeType.getMimeType(attachment.getMimeType()),
							attachment.getFileName());
					if (deletedAttachPath != null
							&& deletedAttachPath.contains(file.getUrl())) {
						continue;
					}
					Log.d("Attachment file size : ", attachment.getFileSize()
							+ "");

					file.setSize(attachment.getFileSize());

					selectedAttachments.add(file);
				}
			}
			updateAttachmentLayout();

		}

	}

	/**
	 * The fixed text FSFeedback is what sendMessageToServer checks to take the feedback path;
	 * disabling the field stops the user from changing it.
	 */
	private void createFeedbackEvent(Bundle extraParams) {
		mActivity.setTitle("Feedback");
		recipientEt.setFocusableInTouchMode(false);
		recipientEt.setFocusable(false);
		recipientEt.setText("FSFeedback");
		recipientEt.setEnabled(false);
		recipientEt.setLongClickable(false);
		recipientEt.setTextColor(mActivity.getResources().getColor(
				R.color.dark_gray));
		recipientEt.setTypeface(recipientEt.getTypeface(), Typeface.BOLD_ITALIC);
		messageActionContainer.setVisibility(View.GONE);
		subjectEt.setText("");
	}

	/**
	 * The event is looked up in the local database; an id of -1 or no stored event shows a toast
	 * and finishes the activity. Stored attachments are copied except deleted paths, then entries
	 * from newlyAddedAttach are appended without that check.
	 */
	private void createForwardEvent(Bundle extraParams) {
		long eventId = extraParams.getLong("event_id");
		Event event = mDatabaseManager
				.getEvent(eventId);
		if (eventId != -1 && event != null) {
			recipientEt.setEnabled(true);
			setEventSubject("Fwd: " + event.getEventName());
			setEventDescription(event.getEventDesc());
			ArrayList<Attachment> attachList = event
					.getAttachmentArrayList();
			selectedAttachments.clear();
			for (Attachment attachment : attachList) {
				FileVO file = new FileVO(attachment.getPath(),
						MimeType.getMimeType(attachment.getMimeType()),
						attachment.getFileName());
				if (deletedAttachPath != null
						&& deletedAttachPath.contains(file.getUrl())) {
					continue;
				}

				Log.d("Attachment file size : ", attachment.getFileSize() + "");

				file.setSize(attachment.getFileSize());

				selectedAttachments.add(file);
			}
			if (newlyAddedAttach != null) {
				for (String strAttachment : newlyAddedAttach) {
					Attachment attachment = new Gson().fromJson(
							strAttachment, Attachment.class);
					FileVO file = new FileVO(attachment.getPath(),
							MimeType.getMimeType(attachment.getMimeType()),
							attachment.getFileName());
					Log.d("Attachment file size : ", attachment.getFileSize()
							+ "");

					file.setSize(attachment.getFileSize());

					selectedAttachments.add(file);
				}
			}

			updateAttachmentLayout();
		} else {
			Toast.makeText(mActivity,
					R.string.cannot_perform_this_operation_,
					Toast.LENGTH_LONG).show();
			mActivity.finish();
		}
	}

	/**
	 * Rejects id -1 and senders containing FundooServer with a toast and a back-stack pop.
	 * Otherwise the subject gets "Re: ", a non-empty description hello becomes "hello" in quotes
	 * followed by two newlines, and the recipient gets a trailing comma.
	 */
	private void createReplyToEvent(Bundle extraParams) {
		long eventId = extraParams.getLong("event_id");
		String recipient = extraParams.getString("recipient_number");
		String eventSubject = extraParams.getString("event_subject");
		String eventDescr = extraParams.getString("event_description");
		if (eventId != -1 && !recipient.contains("FundooServer")) {
			setEventSubject("Re: " + eventSubject);
			if(eventDescr.length() != 0){
				setEventDescription("\"" + eventDescr
					+ "\"\n\n");
			}
			setEventRecipient(recipient + ",");
		} else {
			Toast.makeText(mActivity,
					R.string.cannot_perform_this_operation_,
					Toast.LENGTH_LONG).show();
			mActivity.getSupportFragmentManager().popBackStack();

		}
	}

	private void setEventRecipient(String string) {
		recipientEt.setText(string);
	}

	private void setEventDescription(String string) {
		messageEt.setText(string);

	}

	private void setEventSubject(String string) {
		subjectEt.setText(string);

	}

	/**
	 * The file is named by the current millis, and its path is stored before the camera starts so
	 * onActivityResult can use it when no data URI comes back. When the manufacturer string
	 * contains Sony, the output target is a new MediaStore row instead of a file URI.
	 */
	private void captureImage() {
		File file = new File(NetworkManager.PROJECT_DIRECTORY_PATH,
				System.currentTimeMillis() + ".jpg");
		mCapturedImagePath = file.getAbsolutePath();

		Uri outuri = null;
		if (Build.MANUFACTURER.contains("Sony")) {
			String fileName = file.getAbsolutePath();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			outuri = mActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			outuri = Uri.fromFile(file);
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		startActivityForResult(intent, CAPTURE_IMAGE_CODE);
		getActivity().overridePendingTransition(0, R.anim.splash_fade_out);

	}

	/**
	 * No output location is given, so onActivityResult attaches whatever URI the recorder returns
	 * in its result data.
	 */
	private void recordVideo() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(takeVideoIntent, RECORD_VIDEO_CODE);
		getActivity().overridePendingTransition(0, R.anim.splash_fade_out);
	}

	private long mLastClickTime = 0;

	@Override
	public void onClick(View view) {

		// ignore clicks that follow the previous one within two seconds
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		// A click on any of the four attach ids counts as attaching and is refused while the free
		// space read at start is below 10000000.
		boolean userAttaching = false;
		for (int i = 0; i < attachmentActionIds.length; i++) {
			if (attachmentActionIds[i] == view.getId()) {
				userAttaching = true;
			}
		}

		// Runs on every click that passes the two-second gate, before any capture or browse
		// starts.
		Util.createProjectFolder();

		if (userAttaching && this.freeMemoryCount < 10000000) {
			mActivity
					.showToastLong(getString(R.string.insufficient_space_please_free_up_some_memory_));
		} else {
			switch (view.getId()) {
			case R.id.attachBtn:
				// The file browser receives the space left: a configured maximum of 100 with 30
				// already attached passes 70, and the value is zero or negative once the limit is
				// reached.
				long size = 0;
				for (FileVO file : selectedAttachments) {
					size += file.getSize();
				}

				mFileBrowserActionListener
						.onFileBrowserActionClicked(
								view,
								ConfigurationVO.getConfiguration(
										mActivity)
										.getMaxAttachmentSize() - size);
				break;
			case R.id.cameraBtn:
				captureImage();
				break;
			case R.id.videoBtn:
				recordVideo();
				break;
			case R.id.audioBtn:
				showRecordAudioDialog();
				break;
			}
		}

	}

	/**
	 * Stops with a toast when Util.parseRecipient yields no recipients. A null event, caused by a
	 * missing file, ends the send silently here. Otherwise the event is stored locally first, then
	 * uploaded on a plain thread, while the host is told through onEventSent without waiting for
	 * the upload.
	 */
	private void sendEvent() {
		Recipient[] recipient = Util.parseRecipient(recipientEt);
		if (recipient.length > 0) {
			final Event event = createEventForUpload(recipient);
			if (event != null) {
				mDatabaseManager.insertEvent(event);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mActivity.showToastShort(getString(R.string.please_wait));
				new Thread(new Runnable() {

					@Override
					public void run() {
						UploadManager.getInstance(
								mActivity.getApplicationContext())
								.uploadEvent(event);
					}
				}).start();
				mEventSentListener.onEventSent(event.getEventId(), 1);
			}
		} else {
			mActivity.showToastLong("Please enter valid recipient.");
		}
	}

	/**
	 * A camera result arrives either as a data URI, resolved through attachFile, or with no data,
	 * in which case the file at mCapturedImagePath is attached with its on-disk length as size.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CAPTURE_IMAGE_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					attachFile(data, MimeType.IMAGE);
				} else {
					File file = new File(mCapturedImagePath);
					FileVO fileVO = new FileVO(mCapturedImagePath,
							MimeType.IMAGE, file.getName());
					fileVO.setSize(file.length());
					selectedAttachments.add(fileVO);
					updateAttachmentLayout();

				}

			} else {
				Toast.makeText(mActivity,
						R.string.failed_to_attach_selected_image_,
						Toast.LENGTH_LONG).show();
			}
			break;
		case RECORD_VIDEO_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// A null data intent throws inside attachFile and is reported by its catch as a
				// failed attach.
				attachFile(data, MimeType.VIDEO);
			} else {
				Toast.makeText(mActivity,
						R.string.failed_to_attach_selected_video_,
						Toast.LENGTH_LONG).show();
			}
			break;
		case RECORD_AUDIO_CODE:
			// Audio is attached whenever a URI comes back, regardless of the result code, and a
			// cancelled recording shows no message.
			if (data != null && data.getData() != null)
				attachFile(data, MimeType.AUDIO);
			break;
		default:
			break;
		}
	}

	/**
	 * Only invalidates the options menu, which makes onCreateOptionsMenu run again.
	 */
	private void updateAttachmentLayout() {
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * Called by the host after its file browser returns. Each file goes into selectedAttachments
	 * and, as Gson JSON of an Attachment with a negated unique id, into newlyAddedAttach, so the
	 * removal dialog and later rebuilds can recognise files added in this session.
	 */
	public void setSelectedFilesAsAttachment(FileVO[] selectedFiles) {
			for (FileVO file : selectedFiles) {
				Attachment item = new Attachment();
				item.setAttachmentId(-ETPreferenceManager.getNextUniqueId(mActivity.getApplicationContext()));
				item.setMimeType(file.getMimeType().getValue());
				item.setFileName(file.getName());
				item.setPath(file.getUrl());
				item.setEventId(mEventId);
				item.setFileSize(file.getSize());

				if (newlyAddedAttach == null) {
					newlyAddedAttach = new ArrayList<String>();
				}
				newlyAddedAttach.add(new Gson().toJson(item, Attachment.class)
						+ "");

				selectedAttachments.add(file);
			}
			updateAttachmentLayout();
	}

	/**
	 * Builds the outgoing Event from the form and gives it a new negated unique id, which is also
	 * copied onto every attachment. A blank subject becomes the subject string resource, while "
	 * Hi " is kept untrimmed. Any selected file missing on disk aborts with a toast and returns
	 * null.
	 */
	private Event createEventForUpload(Recipient[] recipientlist) {
		final Event event = new Event();
		mEventId = -ETPreferenceManager.getNextUniqueId(mActivity.getApplicationContext());
		event.setEventId(mEventId);
		event.setEventDesc(messageEt.getText().toString());
		event.setMimeType(MimeType.TEXT.getValue());
		event.setReceipientList(recipientlist);
		event.setEventName(subjectEt.getText().toString().trim()
				.equals("") ? getString(R.string.subject) : subjectEt.getText()
				.toString());
		event.setReceived(1);
		event.setStatus(2);
		event.setEventFrom(ETPreferenceManager.getUserVO(
				mActivity.getApplicationContext()).getPhoneNo());
		event.setStartDate(System.currentTimeMillis());
		event.setEndDate(Util.getEventEndDate());
		event.setIsTranslateMessage(null);
		event.setSenderCountryCode(ETPreferenceManager.getCountry(
				mActivity.getApplicationContext()).getCountryCode());

		ArrayList<Attachment> attachList = new ArrayList<Attachment>();
		Attachment item = null;
		for (final FileVO fileVO : selectedAttachments) {
			if (!new File(fileVO.getUrl()).exists()) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mActivity,
								"File: " + fileVO.getUrl()
										+ " cannot be found.", Toast.LENGTH_LONG)
								.show();
					}
				});
				return null;
			}
			item = new Attachment();
			item.setAttachmentId(-ETPreferenceManager.getNextUniqueId(mActivity.getApplicationContext()));
			item.setMimeType(fileVO.getMimeType().getValue());
			item.setFileName(fileVO.getName());
			item.setPath(fileVO.getUrl());
			item.setEventId(mEventId);
			item.setFileSize(fileVO.getSize());
			attachList.add(item);
		}
		event.setAttachmentArraylist(attachList);
		Log.d("Sent Event: ", event + "");
		// The shared selected-contact list is cleared only after the event has been built
		// successfully.
		if (ContactManager.selectedContact != null) {
			ContactManager.selectedContact.clear();
		}
		return event;
	}

	/**
	 * Resolves the URI to a path with Util.getRealPathFromURI and adds a FileVO sized by
	 * File.length; any exception shows a toast and returns null.
	 */
	private FileVO attachFile(Intent data, MimeType mimeType) {
		FileVO vo = null;
		try {
			String path = Util.getRealPathFromURI(data.getData(), mActivity);
			File file = new File(path);
			vo = new FileVO(path, mimeType, file.getName());
			vo.setSize(file.length());
			selectedAttachments.add(vo);
			updateAttachmentLayout();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, R.string.failed_to_attach_selected_file_,
					Toast.LENGTH_LONG).show();
			vo = null;
		}
		return vo;
	}

	private void showRecordAudioDialog() {
		Intent intent;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				throw new IOException("SD Card is not mounted.  It is " + state
						+ ".");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (Util.isIntentAvailable(mActivity,
				MediaStore.Audio.Media.RECORD_SOUND_ACTION)) {
			if (Util.isHoneyCombAndAbove()) {
				intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				startActivityForResult(intent, RECORD_AUDIO_CODE);
				getActivity()
						.overridePendingTransition(0, R.anim.splash_fade_out);

			} else {
				intent = new Intent();
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent,
								getString(R.string.complete_action_using)),
						RECORD_AUDIO_CODE);
				getActivity()
						.overridePendingTransition(0, R.anim.splash_fade_out);

			}

		}
	}

	/**
	 * Null lists and a null path are left out rather than stored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (deletedAttachPath != null) {

			outState.putStringArrayList("attachment_keys", deletedAttachPath);

		}
		if (newlyAddedAttach != null) {
			outState.putStringArrayList("added_keys", newlyAddedAttach);

		}
		if (mCapturedImagePath != null) {
			outState.putString("captured_image_path", mCapturedImagePath);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * True when any field has non-blank text or at least one attachment is selected;
	 * whitespace-only fields count as empty.
	 */
	public boolean isDirty() {
		return (recipientEt.getText().toString().trim().length() > 0)
				|| (subjectEt.getText().toString().trim().length() > 0)
				|| (messageEt.getText().toString().trim().length() > 0)
				|| (selectedAttachments.size() > 0);
	}

	/**
	 * Shows the progress bar, reads phone and SIM contacts in the background, then installs the
	 * adapter on the recipient field and hides the bar; AsyncTask runs onPreExecute and
	 * onPostExecute on the UI thread, so views are touched only there.
	 */
	class ContactFetcherTask extends
			AsyncTask<Void, Void, ArrayList<GroupMeber>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<GroupMeber> doInBackground(Void... params) {
			return ContactManager.getInstance(mActivity)
					.getContactsFromSimNPhone(mActivity, true);
		}

		@Override
		protected void onPostExecute(final ArrayList<GroupMeber> result) {
			super.onPostExecute(result);
			mContactsAdapter = new ContactPickerAdapter(mActivity,
					android.R.layout.simple_list_item_1, result);
			recipientEt.setAdapter(mContactsAdapter);
			progressBar.setVisibility(View.GONE);
		}
	}
	
}
