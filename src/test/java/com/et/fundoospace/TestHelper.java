package com.et.fundoospace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.et.fundoospace.activity.AudioWidgetActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.dialog.AppointmentDetailsDialog;
import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.crypto.RSA;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.http.vo.WidShopCartResponse;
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
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the stand-in server, waiting on background work, requests and server state,
 * the user on the phone, screens, pickers and the mailbox.
 */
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
        return new Gson().fromJson(call("promotion " + promoId, l -> WebServiceHandler.getPromoDetails(app,
                ETPreferenceManager.getUserVO(app), ETPreferenceManager.getCity(app).getId(), promoId, l)), Adv.class);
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

        /** Contacts.CONTENT_VCARD_URI/<id>: the contact's card, of a length not told, as a phone's provider hands it. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            for (String[] c : contacts) {
                if (c[0].equals(uri.getLastPathSegment())) {
                    File card = new File(getContext().getCacheDir(), "card" + c[0] + ".vcf");
                    try {
                        Files.write(card.toPath(), vCard(c[1], c[2]).getBytes());
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    return ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        public static String vCard(String name, String number) {
            return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nTEL:" + number + "\r\nEND:VCARD\r\n";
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

    // ---- requests to the stand-in server and what it holds

    /** A request through WebServiceHandler, sent with the listener given. */
    public interface Call {
        void send(WebServiceListener listener);
    }

    /** Sends a request and waits for its answer: the data on success, an AssertionError otherwise. */
    public static String call(Call request) {
        return call("the server", request);
    }

    /** As call(request), naming the request in the wait and the failure. */
    public static String call(String what, Call request) {
        final String[] answer = new String[1];
        final String[] error = new String[1];
        final boolean[] done = new boolean[1];
        request.send(new WebServiceListener() {
            @Override
            public void onResult(String result) {
                answer[0] = result;
                done[0] = true;
            }

            @Override
            public void onError(int statusCode, String message) {
                error[0] = "error " + statusCode;
                done[0] = true;
            }
        });
        waitFor(what, () -> done[0]);
        if (error[0] != null) {
            fail(what + " refused: " + error[0]);
        }
        return answer[0];
    }

    /** The merchant as the merchant page has it and passes on as MERCHANT_INFO: its details for the saved user. */
    public static MerchantJSON merchant(long id) {
        Context app = RuntimeEnvironment.getApplication();
        return new Gson().fromJson(call("merchant " + id, l -> WebServiceHandler.getMerchantDetailsForUnknownLocation(app,
                ETPreferenceManager.getUserVO(app), id, l)), MerchantJSON.class);
    }

    /** A collection the stand-in server holds (e.g. "orders"), as stored. */
    public static JsonArray state(String collection) {
        return JsonParser.parseString(stubGet("/stub/state?name=" + collection)).getAsJsonArray();
    }

    /** The first record of the collection whose key has that value; an AssertionError if there is none. */
    public static JsonObject recordOf(String collection, String key, String value) {
        for (JsonElement e : state(collection)) {
            JsonObject record = e.getAsJsonObject();
            if (record.has(key) && !record.get(key).isJsonNull() && value.equals(record.get(key).getAsString())) {
                return record;
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + collection);
    }

    /** The record of the collection with that id; an AssertionError if there is none. */
    public static JsonObject byId(String collection, long id) {
        for (JsonElement e : state(collection)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no id " + id + " in " + collection);
    }

    /** The server's record of the sender's message with that subject, once its upload completed; null before. */
    public static JsonObject sentOnServer(String subject) {
        for (JsonElement e : state("events")) {
            JsonObject record = e.getAsJsonObject();
            if (record.has("event") && subject.equals(record.getAsJsonObject("event").get("eventName").getAsString())
                    && "complete".equals(record.get("state").getAsString())) {
                return record;
            }
        }
        return null;
    }

    /** A cash-on-delivery order of one Dal Tadka from the lunch menu (7002), placed as OrderSummaryActivity places it. */
    public static void placeOrder(float grandTotal) {
        Context app = RuntimeEnvironment.getApplication();
        WidShopCartResponse order = new WidShopCartResponse();
        order.setPromoId(7002);
        WidShopCartItem item = new WidShopCartItem(7303, "Dal Tadka", 0, "160", "", 1, null, false, null, null);
        item.setStockQuantity(-1);
        order.setItems(new ArrayList<WidShopCartItem>(Arrays.asList(item)));
        order.setGrandTotal(grandTotal);
        DeliveryDetails delivery = new DeliveryDetails();
        delivery.setPaymentOption(2);
        order.setDeliveryDetails(delivery);
        call("the order", l -> WebServiceHandler.submitCartDetails(app, ETPreferenceManager.getUserVO(app), order, 2, l));
    }

    // ---- the user on the phone

    /** The saved user, known by phone number only. */
    public static UserVO signIn(String phone) {
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The saved user with its phone id and core id, and an empty activation code. */
    public static UserVO signIn(String phone, String imei, long coreId) {
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        user.setImei(imei);
        user.setCoreId(coreId);
        user.setActivationCode("");
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The app's stored user, country (India) and state, as registration leaves them on the phone with this id. */
    public static void registered(String number, long coreId, String imei) {
        Application app = RuntimeEnvironment.getApplication();
        phone(imei);
        UserVO user = new UserVO();
        user.setPhoneNo(number);
        user.setImei(imei);
        user.setCoreId(coreId);
        ETPreferenceManager.saveUserVO(app, user);
        ETPreferenceManager.saveUserCountry(app, new Gson().fromJson(
                "{\"id\":1,\"name\":\"India\",\"isdCode\":\"+91\",\"countryCode\":\"IN\"}", Country.class));
        ETPreferenceManager.setApplicationState(app, 1);
    }

    /** The user's current city, as the app saves the one picked. */
    public static void city(long id, String name) {
        City city = new City();
        city.setId(id);
        city.setName(name);
        ETPreferenceManager.saveCurrentCity(RuntimeEnvironment.getApplication(), city);
    }

    // ---- screens

    /** The text the TextView with that id under parent (a row, a decor view) shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text the TextView with that id on the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text the TextView with that id in the dialog shows. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The row at position, scrolled into view and laid out as the next frame would draw it. */
    public static View rowAt(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            fail("no row " + position + " in a list of " + list.getAdapter().getCount());
        }
        return row;
    }

    /** The item names a list of menu or cart items (WidShopCartItem) holds. */
    public static List<String> itemNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WidShopCartItem) list.getAdapter().getItem(i)).getItemName());
        }
        return names;
    }

    /** A tap on a promotion fetches it and opens it through PromoHandler (an audio promotion: AudioWidgetActivity). */
    public static void assertOpensPromotion(Activity screen, long promoId) {
        Intent[] opened = new Intent[1];
        waitFor("the promotion", () -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AudioWidgetActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(promoId, new Gson().fromJson(opened[0].getStringExtra("NORMAL_PROMO"), Adv.class).getId());
    }

    // ---- dates, times and places

    /** The n-th day after today that is not a Sunday (the clinic's closed day). */
    public static Calendar openDay(int n) {
        Calendar day = Calendar.getInstance();
        while (n > 0) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                n--;
            }
        }
        return day;
    }

    /** The moment hour:minute on day, in milliseconds. */
    public static long at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** AppointmentBookingActivity (or its rescheduling twin): the date icon, then day in the picker. */
    public static void chooseDay(Activity screen, Calendar day) {
        screen.findViewById(R.id.datePickerImageView).performClick();
        pickDate(screen, "DatePickerDialog", day);
        TextView shown = (TextView) screen.findViewById(R.id.datePickerValueText);
        assertEquals((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR),
                shown.getText().toString().trim());
    }

    /** Submits the chosen slot and fills the form it opens: gender Female, age 34 (name and number are known). */
    public static Dialog fillAppointmentForm(Activity screen) {
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof AppointmentDetailsDialog);
        form.findViewById(R.id.txtGender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((EditText) form.findViewById(R.id.editTextAge)).setText("34");
        return form;
    }

    /** Taps the icon, then in CustomDateTimePicker: the date, Next, the time, Set. */
    public static void pickDateTime(View icon, Calendar day, int hourOfDay, int minute) {
        icon.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btnSet).performClick();
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
        time.setHour(hourOfDay);
        time.setMinute(minute);
        picker.findViewById(R.id.btnSet).performClick();
        assertFalse(picker.isShowing());
    }

    /** Taps the button, types the address into the place picker it opens and hands its result back. */
    public static void pickPlace(Activity screen, int buttonId, String address) {
        screen.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, started.intent).setup().get();
        ((EditText) picker.findViewById(android.R.id.edit)).setText(address);
        picker.findViewById(android.R.id.button1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ---- the mailbox

    /** The mailbox as home opens it (no extras): the inbox. */
    public static MailBoxActivity openMailBox() {
        return Robolectric.buildActivity(MailBoxActivity.class).setup().get();
    }

    /** The file browser's row of the file, laid out as shown; null while it is not listed. */
    public static View fileRow(Activity composer, String fileName) {
        ListView list = (ListView) composer.findViewById(android.R.id.list);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.filename_tv);
            if (name != null && fileName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item of the action mode bar with that title. */
    public static void clickActionItem(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = actionItem(activity.getWindow().getDecorView(), title);
        assertNotNull("no action item " + title, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View actionItem(View view, String title) {
        if (view instanceof ActionMenuItemView && view.isShown()
                && title.contentEquals(((ActionMenuItemView) view).getItemData().getTitle())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A file's content: size bytes, byte i being i * step. */
    public static byte[] bytes(int size, int step) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * step);
        }
        return bytes;
    }
}
