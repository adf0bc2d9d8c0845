package com.et.fundoospace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.crypto.RSA;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.managers.DownloadManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.UploadManager;
import com.et.fundoospace.queues.DownloadQueue;
import com.et.fundoospace.queues.QueueHelper;
import com.et.fundoospace.queues.UploadQueue;
import com.et.fundoospace.stub.StubServer;
import com.et.fundoospace.vo.CipherPacket;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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

    /**
     * The device as a phone is: a default SMS app, a phone id (the app reads it as the user's
     * device) and the phone-state permission the manifest asks for.
     */
    public static void phone(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /**
     * Fresh messaging singletons for the next test: the upload and download managers, their queue
     * database, the contacts cache and the picked recipients are static in the app.
     */
    public static void resetMessaging() {
        try {
            for (Class<?> c : new Class<?>[] {UploadManager.class, DownloadManager.class, UploadQueue.class,
                    DownloadQueue.class, ContactManager.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field helper = QueueHelper.class.getDeclaredField("queueHelper");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                ((SQLiteOpenHelper) helper.get(null)).close();
            }
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ContactManager.selectedContact.clear();
    }

    /** Mounted external storage with 500 MB free, as a phone has it. */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 128000, 128000);
    }

    /** The phone's contacts: pairs of name and number, e.g. "Asha Rao", "+919845000002". */
    public static void contacts(String... nameNumber) {
        DeviceContacts provider = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceContacts.class, "icc");
        for (int i = 0; i < nameNumber.length; i += 2) {
            provider.contacts.add(new String[] {String.valueOf(i / 2 + 1), nameNumber[i], nameNumber[i + 1]});
        }
    }

    /** The contacts provider of a phone, answering what the app asks of it. */
    public static class DeviceContacts extends ContentProvider {
        final List<String[]> contacts = new ArrayList<>();   // id, name, number

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            String[] all;
            List<String[]> rows = new ArrayList<>();
            if (path.get(0).equals("adn")) {            // the SIM's phone book (the icc provider): empty
                all = new String[] {"_id", "name", "number"};
            } else if (path.get(0).equals("phone_lookup")) {   // PhoneLookup.CONTENT_FILTER_URI/<number>
                all = new String[] {"_id", "display_name"};
                String digits = path.get(1).replaceAll("[^0-9]", "");
                for (String[] c : contacts) {
                    String number = c[2].replaceAll("[^0-9]", "");
                    if (digits.length() >= 7 && (number.endsWith(digits) || digits.endsWith(number))) {
                        rows.add(new String[] {c[0], c[1]});
                    }
                }
            } else if (path.get(0).equals("data")) {    // Phone.CONTENT_URI, by contact id
                all = new String[] {"contact_id", "data1"};
                for (String[] c : contacts) {
                    if (args == null || c[0].equals(args[0])) {
                        rows.add(new String[] {c[0], c[2]});
                    }
                }
            } else {                                    // Contacts.CONTENT_URI; a name filter finds none
                all = new String[] {"_id", "display_name", "has_phone_number"};
                if (path.size() == 1) {
                    for (String[] c : contacts) {
                        rows.add(new String[] {c[0], c[1], "1"});
                    }
                }
            }
            String[] columns = projection == null ? all : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int at = java.util.Arrays.asList(all).indexOf(columns[i]);
                    values[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The bytes the stand-in holds for an attachment, fetched as the app downloads one. */
    public static byte[] attachmentOnServer(long attachmentId) {
        try {
            CipherPacket packet = AES.encrypt("", "attachmentId=" + attachmentId + "&downloadedBytes=0");
            byte[] key = RSA.encryptRSA(RuntimeEnvironment.getApplication(), packet.getSessionKey());
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fs.download.url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(1);
                out.write(key);
                out.write(packet.getEncryptedData());
            }
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types the start of a name into a recipient field and picks the one contact suggested. The
     * field shows its suggestions once filtered; Robolectric reports its window as gone, so they
     * are shown here.
     */
    public static void pickContact(CustomMultiAutoCompleteTextView to, String typed) {
        to.requestFocus();
        to.setText(typed);
        waitFor("the suggestions", () -> to.getAdapter() != null && to.getAdapter().getCount() == 1);
        to.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        to.setListSelection(0);
        to.performCompletion();
        waitFor("the chip", () -> !to.isPopupShowing());
    }

    /** The drawer's labels by page id (listeners.Page). */
    private static final String[] PAGE_TITLES = {"Profile", "Home", "Categories", "Book a Cab", "Check Appointments",
            "Deals", "My Businesses", "Corporate Business", "Suggest Merchant", "Reward Points", "QR/Barcode Scanner",
            "About Us", "Feedback", "Share App"};

    /** MainActivity as the app opens it for a registered user, with the page picked in its drawer. */
    public static MainActivity openPage(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = (ListView) main.findViewById(R.id.navigationList);
        for (int i = 0; i < pages.getCount(); i++) {
            if (PAGE_TITLES[page].equals(pages.getItemAtPosition(i))) {
                shadowOf(pages).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return main;
            }
        }
        throw new AssertionError("no page " + PAGE_TITLES[page] + " in the drawer");
    }
}
