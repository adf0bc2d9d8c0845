package com.et.fundoospace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.stub.StubServer;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Shared by the tests: the stand-in server, waiting on background work, reading server state. */
public final class TestHelper {

    private TestHelper() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Idles the main looper until the condition holds (background work runs on real threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** GET of a stand-in-only path, e.g. "/stub/state?name=appointments"; null on 404. */
    public static String stubGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("fs.host") + path).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the row at position into view and taps its centre as a finger would; returns the row as redrawn. */
    public static View tapRow(RecyclerView list, int position) {
        View row = rowAt(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        return rowAt(list, position);
    }

    /** The row at position, scrolled into view and laid out as the next frame would draw it. */
    public static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) {
            fail("no row " + position + " in a list of " + list.getAdapter().getItemCount());
        }
        return row;
    }

    /** Picks day in the open date picker (wdullaer DatePickerDialog shown with this tag) and presses OK. */
    public static void pickDate(Activity activity, String tag, Calendar day) {
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        if (picker == null) {
            fail("no date picker " + tag);
        }
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh app database for the next screen: DatabaseManager keeps its open helper in a static
     * field, which would otherwise keep the rows of earlier tests.
     */
    public static void resetDatabase() {
        try {
            Field helper = DatabaseManager.class.getDeclaredField("DBHelper");
            helper.setAccessible(true);
            Object open = helper.get(null);
            if (open != null) {
                ((SQLiteOpenHelper) open).close();
            }
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The promotion as the app reads it before opening it: WebServiceHandler.getPromoDetails for the
     * saved user and city.
     */
    public static Adv promotion(long promoId) {
        Context app = RuntimeEnvironment.getApplication();
        final String[] answer = new String[1];
        final int[] error = new int[1];
        WebServiceHandler.getPromoDetails(app, ETPreferenceManager.getUserVO(app), ETPreferenceManager.getCity(app).getId(),
                promoId, new WebServiceListener() {
                    @Override
                    public void onResult(String response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onError(int responseCode, String errorMessage) {
                        error[0] = responseCode == 0 ? -1 : responseCode;
                    }
                });
        waitFor("promotion " + promoId, () -> answer[0] != null || error[0] != 0);
        if (answer[0] == null) {
            fail("promotion " + promoId + " not served: error " + error[0]);
        }
        return new Gson().fromJson(answer[0], Adv.class);
    }
}
