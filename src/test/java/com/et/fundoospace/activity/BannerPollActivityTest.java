/*
 * Checks a poll promotion end to end. Each test saves a user and a city in preferences under its
 * own phone number and builds BannerPollActivity with the promotion's JSON. It then taps options
 * by their text and submits. Results are read back from the server's state: votes for each option
 * come from the promotion record, and stored responses are filtered by phone. The server state is
 * not reset here, so vote counts are read before submitting and compared afterwards.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.byId;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A poll promotion (type 13) as PromoHandler opens it: BannerPollActivity with the Adv as JSON in
 * NORMAL_PROMO. Its first question takes one answer, its second several.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerPollActivityTest {

    /**
     * Id of the poll promotion, both on the server and in TestHelper.promotion.
     */
    private static final long POLL = 8013;

    /**
     * Set by login and used by responsesOf. Each test uses its own number, so responses from other
     * tests are never counted.
     */
    private String phone;

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    @Test
    public void answersAreCountedPerOption() {
        login("9845081301");
        // Baselines, so votes left by earlier runs don't affect the expected increments.
        int month = votes(81312), south = votes(81321), north = votes(81322), chinese = votes(81323);
        BannerPollActivity screen = open();
        LinearLayout questions = screen.findViewById(R.id.linLayPollQuestions);
        // Each question is one child view of this layout.
        assertEquals(2, questions.getChildCount());
        assertEquals("Q.1] How often do you eat out?", question(questions, 0));
        assertEquals("Q.2] Which cuisines do you like?", question(questions, 1));

        option(questions, 0, "Every month").performClick();
        option(questions, 1, "South Indian").performClick();
        // The second question allows several answers. Tapping North Indian twice unticks it, so
        // the expected changes are: Every month +1, South Indian +1, North Indian 0, Chinese +1.
        option(questions, 1, "North Indian").performClick();
        option(questions, 1, "Chinese").performClick();
        option(questions, 1, "North Indian").performClick(); // changed my mind
        screen.findViewById(R.id.buttonSubmitPoll).performClick();

        // The screen finishes only after the poll has been sent.
        waitFor("the poll to be sent", screen::isFinishing);
        assertEquals(screen.getString(R.string.thank_you_for_your_valuable_response_), ShadowToast.getTextOfLatestToast());
        assertEquals(month + 1, votes(81312));
        assertEquals(south + 1, votes(81321));
        assertEquals(north, votes(81322));
        assertEquals(chinese + 1, votes(81323));
        List<JsonObject> mine = responsesOf(phone);
        // Exactly one response is stored for this phone, tagged with the poll and with city 1001
        // from login.
        assertEquals(1, mine.size());
        assertEquals(POLL, mine.get(0).get("promotionId").getAsLong());
        assertEquals(1001, mine.get(0).get("cityId").getAsLong());
    }

    @Test
    public void aQuestionLeftUnansweredIsNotSent() {
        login("9845081302");
        BannerPollActivity screen = open();
        LinearLayout questions = screen.findViewById(R.id.linLayPollQuestions);

        // Unticking the only ticked option leaves the question unanswered again.
        option(questions, 0, "Rarely").performClick();
        CompoundButton chinese = option(questions, 1, "Chinese");
        // Ticked and then unticked, so question 2 has no answer again while question 1 does.
        chinese.performClick();
        chinese.performClick();
        screen.findViewById(R.id.buttonSubmitPoll).performClick();
        // The refusal comes as a toast, so the wait is for any toast text.
        TestHelper.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Please answer all questions and then submit.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Nothing may reach the server for this phone.
        assertTrue(responsesOf(phone).isEmpty());
    }

    private BannerPollActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerPollActivity.class);
        // The promotion is serialized as Adv under NORMAL_PROMO, the same extra PromoHandler uses.
        intent.putExtra("NORMAL_PROMO", new Gson().toJson(TestHelper.promotion(POLL), Adv.class));
        return Robolectric.buildActivity(BannerPollActivity.class, intent).setup().get();
    }

    private void login(String number) {
        phone = number;
        UserVO user = new UserVO();
        user.setPhoneNo(number);
        user.setImei("356938035643809");
        user.setCoreId(1);
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        // City 1001 is the cityId expected in the stored response.
        TestHelper.city(1001, "Bengaluru");
    }

    private static String question(LinearLayout questions, int index) {
        return ((TextView) questions.getChildAt(index).findViewById(R.id.txtPollQuestion)).getText().toString();
    }

    /** The radio button or check box with this text under the question at index. */
    private static CompoundButton option(LinearLayout questions, int index, String text) {
        // The options container is the second child (index 1) of each question's view.
        ViewGroup options = (ViewGroup) ((ViewGroup) questions.getChildAt(index)).getChildAt(1);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // The text must match exactly. Every CompoundButton is a TextView, so the cast is
            // valid for radio buttons and check boxes.
            if (text.equals(((TextView) option).getText().toString())) {
                return (CompoundButton) option;
            }
        }
        // A missing option fails the test outright instead of tapping nothing.
        throw new AssertionError("no option " + text);
    }

    /** The votes the server has counted for a poll option. */
    private static int votes(long optid) {
        // Walks every question of the poll's widPolls and every one of its options until an optid
        // matches.
        for (JsonElement question : byId("promotions", POLL).getAsJsonArray("widPolls")) {
            for (JsonElement option : question.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject o = option.getAsJsonObject();
                if (o.get("optid").getAsLong() == optid) {
                    // An option that has never been voted for has no votes field and counts as
                    // zero.
                    return o.has("votes") ? o.get("votes").getAsInt() : 0;
                }
            }
        }
        throw new AssertionError("no option " + optid);
    }

    private static List<JsonObject> responsesOf(String user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state("poll_responses")) {
            // Keeps every stored response whose userPhone equals the given number, in stored
            // order.
            if (user.equals(e.getAsJsonObject().get("userPhone").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }
}
