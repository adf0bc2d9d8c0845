/*
 * Checks RatingsAndReviewsActivity: reading a merchant's reviews, a merchant with none, writing a
 * review and refusing an empty one. setUp saves a user and a local profile, whose name and email
 * must appear in the review dialog and on the stored review. open waits until the progress bar is
 * hidden; shownTexts lays the ExpandableListView out and collects what is visible, top to bottom.
 * reviews asks the server through the app's own WebServiceHandler.getReviews, while storedReviews
 * counts the reviews the server has recorded.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.dialog.RatingsReviewDialog;
import com.et.fundoospace.entity.FinalReviewJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Reading a merchant's reviews and writing one, as the merchant page starts them. */
@RunWith(RobolectricTestRunner.class)
public class RatingsAndReviewsActivityTest {

    private static final long CLINIC = 5001;
    private static final long RESTAURANT = 5002;
    /**
     * A merchant with no reviews, used for the empty case.
     */
    private static final long CITY_CABS = 5003;
    /**
     * The merchant a new review is written for, so its count and mean are compared before and
     * after.
     */
    private static final long SHOP = 5004;

    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        UserVO user = new UserVO();
        user.setPhoneNo("9845066666");
        user.setImei("imei-review");
        user.setCoreId(66);
        user.setActivationCode("1234");
        ETPreferenceManager.saveUserVO(app, user);
        // The profile name shows up as "Review By Kiran M" in the dialog, and its email must end
        // up on the stored review.
        ETPreferenceManager.saveUserProfileLocally(app,
                new ProfileVO("Kiran M", "kiran@example.com", "9845066666", "", 0L, 0, "Gender", 1, 1, 1001));
    }

    @Test
    public void readReviewsShowsTheMerchantsReviewsNewestFirst() {
        RatingsAndReviewsActivity activity = open(RESTAURANT);

        List<String> texts = shownTexts(activity);
        // The first three texts belong to the newest review (name, rating, text); the list itself
        // is the failure message, so a mismatch shows everything that was laid out.
        assertEquals(texts.toString(), "Divya R", texts.get(0));
        assertEquals("5.0", texts.get(1));
        assertEquals("Lovely filter coffee.", texts.get(2));
        assertTrue(texts.toString(), texts.indexOf("Rahul P") < texts.indexOf("Meera N"));
        assertTrue(texts.contains("Tasty, but the rasam was cold."));
        // the merchant's reply shows under Meera's review
        assertEquals(texts.indexOf("Best meals on Brigade Road.") + 2, texts.indexOf("Thanks Meera, come again!"));
        assertTrue(texts.contains("Spice Garden Restaurant"));
        // The mean of the three ratings: (4.5 + 3.5 + 5) / 3 = 13 / 3, about 4.333.
        assertEquals((4.5f + 3.5f + 5f) / 3, reviews(RESTAURANT).getChannelRating(), 0.001f);
    }

    @Test
    public void merchantWithoutReviewsShowsNone() {
        RatingsAndReviewsActivity activity = open(CITY_CABS);

        assertEquals("No Reviews found.", ShadowToast.getTextOfLatestToast());
        // The adapter is still set when there are no reviews, with zero groups.
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.expLvReviews)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void writeReviewIsShownWithTheNewMean() {
        // Taken before the screen opens, so n and the old mean describe the reviews as they were
        // before writing.
        FinalReviewJSON before = reviews(SHOP);
        RatingsAndReviewsActivity activity = open(SHOP);

        Dialog dialog = openReviewDialog(activity);
        assertEquals("Review By Kiran M", ((TextView) dialog.findViewById(R.id.textViewUserName)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ratingBarReview)).setRating(2);
        // Setting two stars changes the label at once to "Disliked it".
        assertEquals("Disliked it", ((TextView) dialog.findViewById(R.id.txtReviewRating)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editTextReview)).setText("Bananas were overripe.");
        dialog.findViewById(R.id.buttonSubmitReview).performClick();
        // The dialog closes only after the send, so its closing marks the end of the request.
        waitFor("the review to be sent", () -> !dialog.isShowing());
        assertEquals("Thanks for Review", ShadowToast.getTextOfLatestToast());

        // A new activity loads the list again from the server, where the new review now comes
        // first.
        List<String> texts = shownTexts(open(SHOP));
        assertEquals("Kiran M", texts.get(0));
        assertEquals("2.0", texts.get(1));
        assertEquals("Bananas were overripe.", texts.get(2));
        int n = before.getReviewList().size();
        FinalReviewJSON after = reviews(SHOP);
        assertEquals(n + 1, after.getReviewList().size());
        // The new mean folds the rating of 2 into the old one; for example, n = 3 with a mean of
        // 4.0 gives (12 + 2) / 4 = 3.5.
        assertEquals((before.getChannelRating() * n + 2) / (n + 1), after.getChannelRating(), 0.001f);
        assertEquals("kiran@example.com", after.getReviewList().get(0).getReviewEmail());
    }

    @Test
    public void emptyReviewTextShowsTheFieldsErrorAndSendsNothing() {
        int stored = storedReviews(CLINIC);
        RatingsAndReviewsActivity activity = open(CLINIC);

        Dialog dialog = openReviewDialog(activity);
        EditText review = (EditText) dialog.findViewById(R.id.editTextReview);
        // Text that is only spaces counts as empty.
        review.setText("   ");
        dialog.findViewById(R.id.buttonSubmitReview).performClick();
        // The condition is already true, so this call only passes once through waitFor before the
        // checks.
        waitFor("idle", () -> true);

        assertEquals("Please write some lines of review.", String.valueOf(review.getError()));
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        // The server's own count is unchanged, so nothing was sent.
        assertEquals(stored, storedReviews(CLINIC));
    }

    /** The reviews screen as the merchant page starts it, once its list has loaded. */
    private RatingsAndReviewsActivity open(long merchantId) {
        Intent intent = new Intent(app, RatingsAndReviewsActivity.class).putExtra("MERCHANT_ID", merchantId);
        final RatingsAndReviewsActivity activity = Robolectric.buildActivity(RatingsAndReviewsActivity.class, intent).setup().get();
        // A hidden progress bar is taken as the sign that the reviews have loaded.
        waitFor("the reviews", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static Dialog openReviewDialog(RatingsAndReviewsActivity activity) {
        activity.findViewById(R.id.buttonWriteReview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingsReviewDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The texts of the list's rows, top to bottom, as laid out on the screen. */
    private static List<String> shownTexts(RatingsAndReviewsActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expLvReviews);
        // An ExpandableListView only creates child views when it is measured and laid out; 4000
        // pixels of exact height gives room for every row, so none is left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips invisible and gone views together with everything inside them, so only text a user
        // could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses count as text and are not descended into.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the app's own GetReviews call reads for a merchant. */
    private FinalReviewJSON reviews(long merchantId) {
        // The result of call is parsed by Gson into FinalReviewJSON, the same type the activity
        // works with.
        return new Gson().fromJson(call("the reviews", l -> WebServiceHandler.getReviews(app,
                ETPreferenceManager.getUserVO(app), merchantId, 50, l)), FinalReviewJSON.class);
    }

    private static int storedReviews(long merchantId) {
        int count = 0;
        for (JsonElement e : state("reviews")) {
            // Counts server records by channelId, independently of what the screen shows.
            if (e.getAsJsonObject().get("channelId").getAsLong() == merchantId) {
                count++;
            }
        }
        return count;
    }
}
