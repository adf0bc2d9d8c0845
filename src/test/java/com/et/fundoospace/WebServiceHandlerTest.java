/*
 * Tests WebServiceHandler against the test server, which is started before each test. The state
 * calls go through the secure path and the city call through the plain one. A shared listener
 * records the reply, the status code and whether the callback ran on the main looper. await blocks
 * until one of the two callbacks has fired. Each test then parses the JSON reply with Gson and
 * checks it.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's protocol as the screens call it: secure and plain calls, answers and error codes. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceHandlerTest {

    /**
     * Written only by the listener, and null until a callback arrives, which is what await tests
     * for. JUnit makes a new instance for each test, so nothing carries over between tests.
     */
    private String result;
    private Integer errorCode;
    private boolean onMainThread;

    private final WebServiceListener listener = new WebServiceListener() {
        @Override
        public void onResult(String r) {
            // True only when the callback is delivered on the UI thread's looper, not on the
            // network worker.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = r;
        }

        @Override
        public void onError(int statusCode, String error) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // Only the status code is kept; the error text is dropped.
            errorCode = statusCode;
        }
    };

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    private void await() {
        // Either callback ends the wait, so a test that expects an error goes on as well.
        waitFor("an answer", () -> result != null || errorCode != null);
    }

    @Test
    public void secureCallAnswersOnMainThread() {
        // With region 1 the server returns three states, and the first has region code "KA".
        WebServiceHandler.getStates(RuntimeEnvironment.getApplication(), new UserVO(), 1, listener);
        await();
        assertNull(errorCode);
        assertTrue(onMainThread);
        State[] states = new Gson().fromJson(result, State[].class);
        assertEquals(3, states.length);
        assertEquals("KA", states[0].getRegionCode());
    }

    @Test
    public void errorCodeReachesCaller() {
        // With 3 the server answers with an error, and status 2 must reach onError on the main
        // thread.
        WebServiceHandler.getStates(RuntimeEnvironment.getApplication(), new UserVO(), 3, listener);
        await();
        assertEquals(Integer.valueOf(2), errorCode);
        assertTrue(onMainThread);
    }

    @Test
    public void concurrentSecureCallsEachReadTheirOwnReply() {
        // A one-element array, so the anonymous listener can write to it even though the local
        // variable itself must stay effectively final.
        final String[] second = new String[1];
        // Both calls are issued before any wait, so they are in flight together. Region 1 must
        // give "KA" and region 2 "CA"; if the replies were crossed, both checks would fail.
        WebServiceHandler.getStates(RuntimeEnvironment.getApplication(), new UserVO(), 1, listener);
        WebServiceHandler.getStates(RuntimeEnvironment.getApplication(), new UserVO(), 2, new WebServiceListener() {
            @Override
            public void onResult(String r) {
                second[0] = r;
            }

            @Override
            public void onError(int statusCode, String error) {
                // An error still fills the slot so the wait ends; the Gson parse of the second
                // answer then fails.
                second[0] = "error " + statusCode;
            }
        });
        waitFor("both answers", () -> (result != null || errorCode != null) && second[0] != null);
        assertEquals("KA", new Gson().fromJson(result, State[].class)[0].getRegionCode());
        assertEquals("CA", new Gson().fromJson(second[0], State[].class)[0].getRegionCode());
    }

    @Test
    public void plainCallReturnsOnlyMatchingCities() {
        Country india = new Country(1, "India", "+91");
        // The plain variant, with a null state and the query "ben".
        WebServiceHandler.getCities_unencrypted(RuntimeEnvironment.getApplication(), india, null, "ben", listener);
        await();
        City[] cities = new Gson().fromJson(result, City[].class);
        // A non-empty result is required first, so the loop below cannot pass on an empty array.
        assertTrue(cities.length > 0);
        for (City city : cities) {
            // The match ignores case, so "Bengaluru" matches "ben".
            assertTrue(city.getName(), city.getName().toLowerCase().contains("ben"));
        }
    }
}
