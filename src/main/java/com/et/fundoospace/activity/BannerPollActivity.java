/*
 * Shows a banner poll passed as promotion JSON in the launching intent and sends the user's
 * answers to the web service. onCreate parses the promotion, loads its banner and builds one view
 * per question: checkboxes for type 2 questions and a radio group for all others. Each WidPoll's
 * submit field holds the chosen option ids as a comma-separated string, where empty means
 * unanswered. The option listeners keep that field current, isValidPoll checks that none is empty,
 * and submitPollToServer turns the answers into responses. Scrolling fades the toolbar in and
 * moves the banner at half the scroll speed.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidPoll;
import com.et.fundoospace.http.vo.WidPollOption;
import com.et.fundoospace.http.vo.WidPollResponse;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class BannerPollActivity extends BaseActivity implements ObservableScrollViewCallbacks {

	private ObservableScrollView mScrollView;
	/**
	 * Scroll distance over which the toolbar goes from transparent to opaque.
	 */
	private int mParallaxImageHeight;
	private View mToolbarView;

	private ImageView mImageView;

	private Adv pollAdv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_poll);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		final String strNormalPromo = getIntent().getStringExtra("NORMAL_PROMO");
		if (strNormalPromo != null) {
			pollAdv = new Gson().fromJson(strNormalPromo, Adv.class);
			if (pollAdv != null) {
				mImageView = (ImageView) findViewById(R.id.image);
				Util.loadWithPicassoWithBanner(mContext, pollAdv.getThumbnailURL(), mImageView);
				mToolbarView = findViewById(R.id.toolbar);
				// Alpha 0 keeps the toolbar fully transparent until the user scrolls.
				mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.color_primary)));
				mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
				mScrollView.setScrollViewCallbacks(this);
				mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
				inItAllUiViews();
			} else {
				// A JSON null promotion closes the screen; a missing extra leaves the screen blank
				// with no scroll or poll views wired.
				finish();
				Toast.makeText(mContext, "This poll is not available.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void inItAllUiViews() {
		if (pollAdv.getWidPolls() != null) {
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout linLayPollQuestions = (LinearLayout) findViewById(R.id.linLayPollQuestions);
			linLayPollQuestions.removeAllViews();
			for (int i = 0; i < pollAdv.getWidPolls().size(); i++) {
				final WidPoll widPoll = pollAdv.getWidPolls().get(i);
				// Every answer starts empty, so isValidPoll rejects the poll until each question
				// has a selection.
				widPoll.setSubmit("");
				if (widPoll.getType() == 2) {// Multi Poll options
					final LinearLayout multiPoll = (LinearLayout) inflater.inflate(R.layout.each_multi_poll_question_lv_item, null);

					final TextView txtPollQuestion = (TextView) multiPoll.findViewById(R.id.txtPollQuestion);
					// Questions are numbered from one: the first reads "Q.1] " followed by its
					// text.
					txtPollQuestion.setText("Q." + (i + 1) + "] " + widPoll.getQtxt());

					final LinearLayout linLayMultiPollOptions = (LinearLayout) multiPoll.findViewById(R.id.linLayMultiPollOptions);
					linLayMultiPollOptions.removeAllViews();
					for (WidPollOption opt : widPoll.getOptions()) {
						final CheckBox chechBox = (CheckBox) inflater.inflate(R.layout.chechbox_poll_option, null);
						chechBox.setText(opt.getOpttext());
						// The option id becomes the view id, cast to int, and the listener reads
						// it back as the answer value.
						chechBox.setId((int) opt.getOptid());
						// The tag lets the listener find the question this box belongs to.
						chechBox.setTag(widPoll);
						chechBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								final WidPoll widPoll = (WidPoll) buttonView.getTag();
								// Example with option ids 5 and 7: checking 5 on an empty answer
								// gives "5", checking 7 then gives "5,7", unchecking 5 gives "7",
								// and unchecking 7 leaves an empty builder and resets the answer
								// to "".
								if ("".equals(widPoll.getSubmit())) {
									if (isChecked)
										widPoll.setSubmit("" + buttonView.getId());
								} else {
									final String[] arrTemp = widPoll.getSubmit().split(",");
									final StringBuilder builder = new StringBuilder();
									// The toggled id is dropped first, so re-checking never
									// duplicates it and unchecking removes it.
									for (String temp : arrTemp) {
										if (!temp.equals("" + buttonView.getId())) {
											builder.append(temp).append(",");
										}
									}
									if (isChecked) {
										builder.append(buttonView.getId()).append(",");
									}
									// Each kept id adds at least two characters, an id and a
									// comma, so a length above one means something remains and
									// only the trailing comma is cut.
									if (builder.length() > 1) {
										builder.deleteCharAt(builder.length() - 1);
										widPoll.setSubmit(builder.toString());
									} else {
										widPoll.setSubmit("");
									}
								}
							}
						});
						linLayMultiPollOptions.addView(chechBox);
					}
					linLayPollQuestions.addView(multiPoll);
				} else {
					// Single Poll options
					final LinearLayout singlePoll = (LinearLayout) inflater.inflate(R.layout.each_single_poll_question_lv_item, null);

					final TextView txtPollQuestion = (TextView) singlePoll.findViewById(R.id.txtPollQuestion);
					txtPollQuestion.setText("Q." + (i + 1) + "] " + widPoll.getQtxt());

					final RadioGroup rdoGrpOptions = (RadioGroup) singlePoll.findViewById(R.id.rdoGrpOptions);
					// The group's tag holds the question for its listener.
					rdoGrpOptions.setTag(widPoll);
					for (WidPollOption opt : widPoll.getOptions()) {
						final RadioButton rdoBtnUnit = (RadioButton) inflater.inflate(R.layout.rdo_btn_poll_option, null);
						// Radio ids are the option ids, so the checked id is the answer itself.
						rdoBtnUnit.setId((int) opt.getOptid());
						rdoBtnUnit.setText(opt.getOpttext());
						rdoGrpOptions.addView(rdoBtnUnit);
					}
					rdoGrpOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							final WidPoll widPoll = (WidPoll) group.getTag();
							// A single choice replaces the answer outright.
							widPoll.setSubmit("" + group.getCheckedRadioButtonId());
						}
					});
					linLayPollQuestions.addView(singlePoll);
				}
			}

			// The submit button is wired only when the poll has questions.
			final Button buttonSubmitPoll = (Button) findViewById(R.id.buttonSubmitPoll);
			buttonSubmitPoll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isValidPoll()) {
						submitPollToServer();
					} else {
						showToastShort("Please answer all questions and then submit.");
					}
				}
			});
		} else {
			showToastShort("No questions found");
		}
	}

	/**
	 * Stops at the first empty answer: answers "3" and "" give false, and an empty question list
	 * gives true.
	 */
	private boolean isValidPoll() {
		boolean isValid = true;
		for (WidPoll poll : pollAdv.getWidPolls()) {
			if ("".equals(poll.getSubmit())) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	private void submitPollToServer() {

		final UserVO user = ETPreferenceManager.getUserVO(getApplicationContext());
		final City city = ETPreferenceManager.getCity(getApplicationContext());

		ArrayList<WidPollResponse> arrWidPollResponses = new ArrayList<WidPollResponse>();

		// One response per question, in the order the questions were shown.
		for (int i = 0; i < pollAdv.getWidPolls().size(); i++) {

			WidPoll widPoll = pollAdv.getWidPolls().get(i);
			WidPollResponse response = new WidPollResponse();
			response.queid = widPoll.getQid();

			// An answer of "5,7" becomes ansIds [5, 7]; a non-numeric entry stops parsing and
			// leaves the remaining slots at 0.
			String[] arrTemp = widPoll.getSubmit().split(",");
			response.ansIds = new long[arrTemp.length];
			try {
				for (int j = 0; j < arrTemp.length; j++) {
					response.ansIds[j] = Long.parseLong(arrTemp[j]);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			arrWidPollResponses.add(response);
		}

		// Shown before the request and dismissed in both callbacks.
		showProgress(getString(R.string.sending_poll_response_), false);

		WebServiceHandler.submitPollResponseNew(getApplicationContext(), user, arrWidPollResponses, city.getId(), new WebServiceListener() {
			@Override
			public void onResult(String response) {

				// Posted to the UI thread because it dismisses the dialog, shows a toast and
				// finishes the activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						Toast.makeText(mContext, R.string.thank_you_for_your_valuable_response_, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// On error the screen stays open with the answers kept, so the user can
						// submit again.
						Toast.makeText(mContext, R.string.error_while_sending_response_please_try_again_, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the toolbar alpha and banner offset for the restored scroll position.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Translate overlay and image
		int baseColor = getResources().getColor(R.color.color_primary);
		// With a parallax height of 300 px, scrollY 150 gives alpha 0.5, and any scrollY from 300
		// up is capped at 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// Integer division moves the banner half as far as the scroll: scrollY 151 gives 75.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_deals_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_share_this_deal:
			// Opens the share dialog for this poll's promotion.
			displayShareItemDialog(pollAdv);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Handled items fall through to here and report the event as consumed.
		return true;
	}
}
