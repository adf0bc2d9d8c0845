/*
 * Robolectric tests of the mailbox's events, where one process plays several phones one after the
 * other. device() wipes the app's local data and registers another user. A test books, orders or
 * sends something as one user, switches to the receiving merchant or reader and calls fetch(),
 * which runs the listener service by hand and waits until the events are in the local database. It
 * then opens the events in the inbox, answers them, and switches back to check what the other side
 * sees. The server's records are read with TestHelper.state and recordOf, and events are located
 * by the page path in the server's inbox, so each test depends only on records it created. Most
 * waiting goes through waitFor, because the app's requests finish off the test's thread.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.at;
import static com.et.fundoospace.TestHelper.bytes;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.clickActionItem;
import static com.et.fundoospace.TestHelper.fileRow;
import static com.et.fundoospace.TestHelper.openDay;
import static com.et.fundoospace.TestHelper.openMailBox;
import static com.et.fundoospace.TestHelper.recordOf;
import static com.et.fundoospace.TestHelper.sentOnServer;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.stubGet;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.activity.AppointmentBookingActivity;
import com.et.fundoospace.activity.DealsDetailsActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.activity.MessageComposerActivity;
import com.et.fundoospace.activity.RescheduleAppointmentActivity;
import com.et.fundoospace.databases.DatabaseOpenHelper;
import com.et.fundoospace.databases._AttachmentDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.dialog.AppointmentDetailsDialog;
import com.et.fundoospace.dialog.RejectBookingCabRequestDialog;
import com.et.fundoospace.dialog.ReplyBookingCabRequestDialog;
import com.et.fundoospace.dialog.ReplyReviewDialog;
import com.et.fundoospace.dialog.TableBookingRejectionDialog;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartResponse;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.queues.QueueHelper;
import com.et.fundoospace.services.EventPromoListenerService;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reading the mailbox's events and answering them, with two phones: each step runs on the phone
 * of one user of the stand-in (users.json), with that phone's own app data, and the other side
 * sees the result after fetching its new events (EventPromoListenerService, started by the
 * mailbox). Each test books, orders or sends its own records and finds its events by their ids,
 * so the server's state does not depend on test order.
 */
@RunWith(RobolectricTestRunner.class)
public class MailBoxEventsTest {

    /** A user of the stand-in, validated on the phone with this id (users.json). */
    private static final class Phone {
        /**
         * The full mobile number, used for registration and matched against server records such as
         * phoneNo.
         */
        final String number;
        /**
         * Compared with the userId of server inbox entries in inboxEntries and inboxEntry, so it
         * must be the id the server gives this number.
         */
        final long coreId;
        /**
         * The device id the phone registers with.
         */
        final String imei;

        Phone(String number, long coreId, String imei) {
            this.number = number;
            this.coreId = coreId;
            this.imei = imei;
        }
    }

    /**
     * The sender of messages; readers get it as a contact, so the app shows its name.
     */
    private static final Phone SENDER = new Phone("919845000004", 4, "356938035643812");
    /**
     * The reader of messages; every event built by message() is addressed to this number.
     */
    private static final Phone READER = new Phone("919845000021", 21, "356938035643821");
    /**
     * The customer who books, orders and reviews, and who receives the merchants' answers.
     */
    private static final Phone CUSTOMER = new Phone("919845000022", 22, "356938035643822");
    /** The mobile numbers of Dr. Rao's Dental Clinic (5001), Spice Garden Restaurant (5002) and City Cabs (5003). */
    private static final Phone CLINIC = new Phone("919845012345", 23, "356938035643823");
    /**
     * The restaurant, merchant 5002, which receives table bookings and orders.
     */
    private static final Phone RESTAURANT = new Phone("919845054321", 24, "356938035643824");
    /**
     * The cab operator, merchant 5003, which receives cab requests.
     */
    private static final Phone CABS = new Phone("919845098765", 25, "356938035643825");

    /**
     * Robolectric's application, the Context for every database, preference and service call.
     */
    private Application app;
    /**
     * One controller for the listener service, reused by every fetch() on the current phone;
     * device() destroys it.
     */
    private ServiceController<EventPromoListenerService> service;
    /**
     * Start ids for startCommand; the pre-increment gives each command a new id within the test.
     */
    private int starts;

    @Before
    public void setUp() {
        // Local data is not reset here; each device() call resets it for the phone it sets up.
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- the jobs

    @Test
    public void aMessageWithAFileIsFetchedNotifiedListedAndDownloaded() throws Exception {
        // 12000 bytes from TestHelper.bytes, compared byte for byte with the downloaded file.
        byte[] bytes = bytes(12000, 7);
        // Runs on the sender's phone and returns the event id the server gave the message.
        long eventId = sendWithFile("Minutes of Monday", "The minutes are attached.", "minutes.pdf", bytes);

        // The sender is one of the reader's contacts, so the notification and the inbox show that
        // contact's name.
        device(READER, "Vikram Shah", "+" + SENDER.number);
        // Opening the mailbox asks for the listener service, whose start fetch() then runs.
        MailBoxActivity mailbox = openMailBox();
        fetch(eventId);

        // one notification names the sender and opens the mailbox on the event
        List<Notification> shown = new ArrayList<>();
        // Keeps only the notifications titled with the sender's name; there must be exactly one.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if ("Vikram Shah".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown.add(n);
            }
        }
        assertEquals(1, shown.size());
        assertEquals("Vikram Shah has sent a message.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent may hold several intents; the last one is the mailbox, with the event
        // id as event_id.
        Intent[] opened = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent open = opened[opened.length - 1];
        assertEquals(MailBoxActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(eventId, open.getLongExtra("event_id", -1));

        // the inbox on screen lists it at once
        View row = row(mailbox, eventId);
        assertEquals("Vikram Shah", text(row, R.id.senderTitleText));
        assertEquals("Minutes of Monday", text(row, R.id.you_are_from_Text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachmentClipImageView).getVisibility());

        // opening it downloads the file
        open(mailbox, eventId);
        assertEquals("Vikram Shah", mailbox.getTitle().toString());
        assertEquals("The minutes are attached.", text(mailbox, R.id.messageContentTv));
        LinearLayout files = (LinearLayout) mailbox.findViewById(R.id.attachmentLayout);
        // The download finishes in the background; the wait ends once the single file view has its
        // name.
        waitFor("the downloaded file", () -> files.getChildCount() == 1 && files.getChildAt(0).findViewById(R.id.attachmentNameTv) != null);
        assertEquals("minutes.pdf", text(files.getChildAt(0), R.id.attachmentNameTv));
        // The local attachment row records the download flag and the path of the saved file.
        Attachment stored = new _AttachmentDB(app).getAttachmentsOfEvent(eventId).get(0);
        assertEquals(1, stored.getIsDownloaded());
        assertArrayEquals(bytes, Files.readAllBytes(new File(stored.getPath()).toPath()));

        // opened again, with nothing left to download, it is marked read on the server
        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, eventId);
        // Polls the server's inbox entry for this reader until its read flag turns true.
        waitFor("the read mark", () -> inboxEntry(eventId, READER).get("read").getAsBoolean());
    }

    @Test
    public void appointmentAcceptedByTheClinicAndItsReschedule() {
        device(CUSTOMER);
        // openDay(12) supplies the day; the slot on it is picked on the booking screen.
        Calendar day = openDay(12);
        bookAppointmentThroughScreen(day);
        // The appointment is found by the customer's phone number; its id builds the page path
        // that both sides' events refer to.
        long appointmentId = recordOf("appointments", "userPhone", CUSTOMER.number).get("id").getAsLong();
        String page = "/pages/appointment?appointmentId=" + appointmentId;

        // Switching wipes the customer's data, so the clinic's mailbox holds only the clinic's
        // events.
        device(CLINIC);
        MailBoxActivity mailbox = openMailBox();
        // eventFor asserts exactly one inbox entry for the clinic with this page.
        long booked = eventFor(CLINIC, page);
        fetch(booked);
        assertTrue(new _EventDB(app).getEvent(booked).getEventName().startsWith("New appointment: FS User, "));
        open(mailbox, booked);
        waitForStatus(mailbox, "New Appointment received");
        // A new appointment shows the reply controls and hides the action tab.
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayReplyAppointmentControlsLayout).getVisibility());
        assertEquals(View.GONE, mailbox.findViewById(R.id.actionTabLayout).getVisibility());

        // Re-Schedule opens the slots of the clinic for this appointment
        mailbox.findViewById(R.id.btnAppointmentReschedule).performClick();
        // The reschedule screen is only recorded, not built, so the mailbox keeps showing the
        // event for the Accept below.
        Intent reschedule = waitForStartedActivity(mailbox);
        assertEquals(RescheduleAppointmentActivity.class.getName(), reschedule.getComponent().getClassName());
        // The clinic's merchant id and the appointment id are passed as the extras the reschedule
        // screen needs.
        assertEquals(5001, ((MerchantJSON) reschedule.getParcelableExtra("MERCHANT_INFO")).getId());
        assertEquals(String.valueOf(appointmentId), reschedule.getStringExtra("APPOINTMENT_ID"));

        mailbox.findViewById(R.id.btnAppointmentAccept).performClick();
        waitForStatus(mailbox, "This Appointment accepted by you");
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayReplyAppointmentControlsLayout).getVisibility());
        // After Accept the server's appointmentStatus is 2.
        assertEquals(2, recordOf("appointments", "id", String.valueOf(appointmentId)).get("appointmentStatus").getAsInt());

        // Back on the customer's phone, a fresh device() means its events come only from fetch().
        device(CUSTOMER);
        mailbox = openMailBox();
        long accepted = eventFor(CUSTOMER, page);
        fetch(accepted);
        assertEquals("Appointment accepted: Dr. Rao's Dental Clinic", new _EventDB(app).getEvent(accepted).getEventName());
        open(mailbox, accepted);
        waitForStatus(mailbox, "Appointment has been accepted by Doctor");
        // The event's web view ends on the appointment's page path.
        assertTrue(shadowOf((WebView) mailbox.findViewById(R.id.webV)).getLastLoadedUrl().endsWith(page));
    }

    @Test
    public void tableBookingsAcceptedAndRejectedWithAReason() {
        device(CUSTOMER);
        Calendar day = Calendar.getInstance();
        // Twelve days ahead; both bookings use the same day at different times.
        day.add(Calendar.DAY_OF_MONTH, 12);
        // The times and names differ, because bookTable finds a booking by date and name.
        long first = bookTable(day, 13, 0, "Meera Nair");
        long second = bookTable(day, 13, 30, "Meera N");

        device(RESTAURANT);
        MailBoxActivity mailbox = openMailBox();
        long firstNew = eventFor(RESTAURANT, "/pages/tableBooking?bookingId=" + first);
        long secondNew = eventFor(RESTAURANT, "/pages/tableBooking?bookingId=" + second);
        // Both new-booking events must be stored before either is opened.
        fetch(firstNew, secondNew);

        open(mailbox, firstNew);
        waitForStatus(mailbox, "New Table Booking received");
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayReplyTableControls).getVisibility());
        mailbox.findViewById(R.id.btnBookTableAccept).performClick();
        waitForStatus(mailbox, "Table booking has been accepted by you");
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayReplyTableControls).getVisibility());

        // Back plus idle returns to the list before the next row is tapped.
        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, secondNew);
        waitForStatus(mailbox, "New Table Booking received");
        mailbox.findViewById(R.id.btnBookTableReject).performClick();
        // Reject opens the rejection dialog, whose comment is sent as the reason.
        Dialog reject = ShadowDialog.getLatestDialog();
        assertTrue(reject instanceof TableBookingRejectionDialog);
        ((EditText) reject.findViewById(R.id.commentsEditText)).setText("Closed for a private party");
        reject.findViewById(R.id.rejectButtonRequest).performClick();
        waitForStatus(mailbox, "Table Booking has been rejected by you");
        assertFalse(reject.isShowing());
        JsonObject rejected = recordOf("tableBookings", "id", String.valueOf(second));
        // A rejected booking has status 3 with the comment stored; the accepted first booking
        // stays at 2.
        assertEquals(3, rejected.get("status").getAsInt());
        assertEquals("Closed for a private party", rejected.get("statusComments").getAsString());
        assertEquals(2, recordOf("tableBookings", "id", String.valueOf(first)).get("status").getAsInt());

        device(CUSTOMER);
        mailbox = openMailBox();
        long firstAnswer = eventFor(CUSTOMER, "/pages/tableBooking?bookingId=" + first);
        long secondAnswer = eventFor(CUSTOMER, "/pages/tableBooking?bookingId=" + second);
        fetch(firstAnswer, secondAnswer);
        open(mailbox, firstAnswer);
        waitForStatus(mailbox, "Table Booking has been accepted by Merchant");
        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, secondAnswer);
        waitForStatus(mailbox, "Table Booking has been rejected");
    }

    @Test
    public void aTableBookingAnsweredMeanwhileFromTheRestaurantsOtherPhoneIsRefused() {
        device(CUSTOMER);
        Calendar day = Calendar.getInstance();
        // A different day and hour from the other table test, so the two tests' bookings cannot be
        // confused by date and name.
        day.add(Calendar.DAY_OF_MONTH, 13);
        long booking = bookTable(day, 14, 0, "Meera Nair");
        String page = "/pages/tableBooking?bookingId=" + booking;

        device(RESTAURANT);
        MailBoxActivity mailbox = openMailBox();
        long onPhone = eventFor(RESTAURANT, page);
        fetch(onPhone);
        open(mailbox, onPhone);
        waitForStatus(mailbox, "New Table Booking received");

        // meanwhile the restaurant's other number (8045678901) accepts it, as its Accept sends it
        UserVO desk = new UserVO();
        desk.setPhoneNo("918045678901");
        // Accepts the booking on the server with status 2 before this phone's Accept arrives.
        call(listener -> WebServiceHandler.updateTableBookingStatus(app, desk, String.valueOf(booking), 2, "1", listener));

        mailbox.findViewById(R.id.btnBookTableAccept).performClick();
        // The refusal comes back as a toast; the wait also needs the progress dialog closed so
        // later checks see the final state.
        waitFor("the refusal", () -> "Selected Slot is already processed.".equals(ShadowToast.getTextOfLatestToast())
                && !progressShowing());
        // The status stays 2 from the desk's accept.
        assertEquals(2, recordOf("tableBookings", "id", String.valueOf(booking)).get("status").getAsInt());
        // The customer has a single inbox entry for the page, so the refused accept added no
        // second answer.
        assertEquals(1, inboxEntries(CUSTOMER, page).size());
    }

    @Test
    public void cabRequestsConfirmedWithTheDriverAndRejected() {
        device(CUSTOMER);
        // Two requests told apart by their start point, which requestCab uses to find each one's
        // id.
        long first = requestCab("MG Road", "Airport");
        long second = requestCab("Indiranagar", "Majestic");

        device(CABS);
        MailBoxActivity mailbox = openMailBox();
        long firstNew = eventFor(CABS, "/pages/cab?bookingId=" + first);
        long secondNew = eventFor(CABS, "/pages/cab?bookingId=" + second);
        fetch(firstNew, secondNew);

        open(mailbox, firstNew);
        waitForStatus(mailbox, "New Booking received");
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayReplyBookingCabControls).getVisibility());
        mailbox.findViewById(R.id.btnBookCabAccept).performClick();
        // Accept opens a dialog for the driver and car details that go with the confirmation.
        Dialog reply = ShadowDialog.getLatestDialog();
        assertTrue(reply instanceof ReplyBookingCabRequestDialog);
        ((EditText) reply.findViewById(R.id.driverName)).setText("Ramesh");
        ((EditText) reply.findViewById(R.id.driverPhone)).setText("9845077777");
        ((EditText) reply.findViewById(R.id.carDetails)).setText("KA 01 AB 1234, Indica");
        reply.findViewById(R.id.submitButtonRequest).performClick();
        waitForStatus(mailbox, "Booking request has been confirmed");
        assertFalse(reply.isShowing());
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayReplyBookingCabControls).getVisibility());
        JsonObject confirmed = recordOf("cabBookings", "id", String.valueOf(first));
        // A confirmed request has bookingStatus 2, with the driver, number and vehicle stored as
        // typed.
        assertEquals(2, confirmed.get("bookingStatus").getAsInt());
        assertEquals("Ramesh", confirmed.get("driverName").getAsString());
        assertEquals("9845077777", confirmed.get("driverMobileNumber").getAsString());
        assertEquals("KA 01 AB 1234, Indica", confirmed.get("vehicleNumber").getAsString());

        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, secondNew);
        waitForStatus(mailbox, "New Booking received");
        mailbox.findViewById(R.id.btnBookCabReject).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        assertTrue(reject instanceof RejectBookingCabRequestDialog);
        ((EditText) reject.findViewById(R.id.commentsEditText)).setText("No cab free then");
        reject.findViewById(R.id.rejectButtonRequest).performClick();
        waitForStatus(mailbox, "Booking request has been rejected");
        JsonObject rejected = recordOf("cabBookings", "id", String.valueOf(second));
        // A rejected request has bookingStatus 3 and the typed comment.
        assertEquals(3, rejected.get("bookingStatus").getAsInt());
        assertEquals("No cab free then", rejected.get("comments").getAsString());

        device(CUSTOMER);
        mailbox = openMailBox();
        long firstAnswer = eventFor(CUSTOMER, "/pages/cab?bookingId=" + first);
        long secondAnswer = eventFor(CUSTOMER, "/pages/cab?bookingId=" + second);
        fetch(firstAnswer, secondAnswer);
        open(mailbox, firstAnswer);
        waitForStatus(mailbox, "Booking request has been confirmed");
        // On the customer's phone a confirmed request shows no reply buttons.
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayReplyBookingCabControls).getVisibility());
        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, secondAnswer);
        waitForStatus(mailbox, "Booking request has been rejected");
    }

    @Test
    public void orderConfirmedDeliveredAndReceived() {
        device(CUSTOMER);
        long orderId = placeOrder();
        String page = "/pages/order?orderId=" + orderId;

        device(RESTAURANT);
        MailBoxActivity mailbox = openMailBox();
        long placed = eventFor(RESTAURANT, page);
        fetch(placed);
        open(mailbox, placed);
        waitForStatus(mailbox, "New Order has been received");
        assertTrue(shadowOf((WebView) mailbox.findViewById(R.id.webV)).getLastLoadedUrl().endsWith(page));
        // orderPageStatus reads the status paragraph of the server's page, which changes with each
        // step.
        assertEquals("New order", orderPageStatus(page));
        // Before confirming, only Confirm is offered; Delivered appears once the order is
        // confirmed.
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.btnRequestConfirm).getVisibility());
        assertEquals(View.GONE, mailbox.findViewById(R.id.btnRequestDelivered).getVisibility());

        mailbox.findViewById(R.id.btnRequestConfirm).performClick();
        waitForStatus(mailbox, "Order has been confirmed");
        assertEquals("Confirmed", orderPageStatus(page));
        assertEquals(View.GONE, mailbox.findViewById(R.id.btnRequestConfirm).getVisibility());
        mailbox.findViewById(R.id.btnRequestDelivered).performClick();
        waitForStatus(mailbox, "Order has been delivered");
        // After delivery the merchant's controls are hidden altogether.
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayMerchantControls).getVisibility());
        assertEquals("Delivered", orderPageStatus(page));

        device(CUSTOMER);
        mailbox = openMailBox();
        // The customer has an entry for each status change of this order; the one whose name
        // contains " delivered: " is kept, the last such match winning, or -1 if none matches.
        long delivered = -1;
        for (JsonObject entry : inboxEntries(CUSTOMER, page)) {
            if (entry.getAsJsonObject("event").get("eventName").getAsString().contains(" delivered: ")) {
                delivered = entry.get("eventId").getAsLong();
            }
        }
        long deliveredEvent = delivered;
        fetch(deliveredEvent);
        open(mailbox, deliveredEvent);
        waitForStatus(mailbox, "Order has been delivered");
        // A delivered order lets the customer confirm receipt; after that the controls hide and
        // the page reads Received.
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayCustomerControls).getVisibility());
        mailbox.findViewById(R.id.btnOrderReceived).performClick();
        waitForStatus(mailbox, "Order has been received");
        assertEquals(View.GONE, mailbox.findViewById(R.id.linLayCustomerControls).getVisibility());
        assertEquals("Received", orderPageStatus(page));
    }

    @Test
    public void aReviewAnsweredByTheMerchant() {
        device(CUSTOMER);
        // A 4-star review of merchant 5001 written as the customer, through the same call the app
        // uses.
        call(listener -> WebServiceHandler.writeReview(app, ETPreferenceManager.getUserVO(app), 5001,
                "Painless filling, friendly staff.", 4f, ETPreferenceManager.getProfileVO(app), listener));
        // The review is found by its text, which must be unique on the server.
        long reviewId = recordOf("reviews", "channelComment", "Painless filling, friendly staff.").get("id").getAsLong();

        device(CLINIC);
        MailBoxActivity mailbox = openMailBox();
        long written = eventFor(CLINIC, "/pages/review?reviewId=" + reviewId);
        fetch(written);
        // The event name carries the star count and the reviewer's name.
        assertEquals("New review: 4 stars from FS User", new _EventDB(app).getEvent(written).getEventName());
        open(mailbox, written);
        waitForStatus(mailbox, "New Review received");
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayReplyReviewControls).getVisibility());

        mailbox.findViewById(R.id.btnReviewAccept).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertTrue(reply instanceof ReplyReviewDialog);
        ((EditText) reply.findViewById(R.id.editTextReply)).setText("Thank you, see you at the check-up.");
        reply.findViewById(R.id.buttonReplyReview).performClick();
        waitForStatus(mailbox, "Review has been confirmed");
        assertFalse(reply.isShowing());
        JsonObject review = recordOf("reviews", "id", String.valueOf(reviewId));
        // An answered review has reviewStatus 2, and the reply is the first entry of
        // reviewComments.
        assertEquals(2, review.get("reviewStatus").getAsInt());
        assertEquals("Thank you, see you at the check-up.",
                review.getAsJsonArray("reviewComments").get(0).getAsJsonObject().get("channelComment").getAsString());
    }

    @Test
    public void sharedDealPromotionAndMerchantOpenTheirItem() {
        device(READER, "Vikram Shah", "+" + SENDER.number);
        // A current city is stored before opening; it is built from JSON with Gson.
        ETPreferenceManager.saveCurrentCity(app, new Gson().fromJson("{\"id\":1001,\"name\":\"Bengaluru\"}",
                City.class));
        // Shares are inserted straight into the local database, with no server inbox entry; kinds
        // 2, 3 and 4 are a deal, a promotion and a merchant.
        received(share(9201, 2, "6001", "Lunch there on Friday?"));
        received(share(9202, 3, "8014", ""));
        received(share(9203, 4, "5002", ""));
        MailBoxActivity mailbox = openMailBox();

        open(mailbox, 9201);
        // The deal's title is loaded after the event opens, so the test polls for it.
        waitFor("the deal", () -> "20% off South Indian meals".equals(text(mailbox, R.id.titleTextView)));
        assertEquals("Lunch there on Friday?", text(mailbox, R.id.messageContentTv));
        mailbox.findViewById(R.id.actionBtn).performClick();
        Intent deal = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(DealsDetailsActivity.class.getName(), deal.getComponent().getClassName());
        // The action button opens the deal's details with the Deal as DEAL_TO_DISPLAY.
        assertEquals(6001, ((Deal) deal.getParcelableExtra("DEAL_TO_DISPLAY")).getId());

        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, 9202);
        waitFor("the promotion", () -> "Festival Offers Page".equals(text(mailbox, R.id.titleTextView)));
        assertEquals("Vikram Shah thinks you should watch this promo.", text(mailbox, R.id.shareHintTextView));
        mailbox.findViewById(R.id.actionBtn).performClick();
        // PromoHandler opens a web page promotion in the browser
        Intent promo = waitForStartedActivity(mailbox);
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertTrue(promo.getDataString(), promo.getDataString().endsWith("/media/offers.html"));

        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, 9203);
        // The merchant's title also loads after the event opens.
        waitFor("the merchant", () -> "Spice Garden Restaurant".equals(text(mailbox, R.id.titleTextView)));
        mailbox.findViewById(R.id.actionBtn).performClick();
        Intent merchant = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(5002, ((TypeJSON) merchant.getParcelableExtra("TYPE_JSON")).getId());
    }

    @Test
    public void replyReplyAllAndForwardOpenTheComposer() throws Exception {
        device(READER, "Vikram Shah", "+" + SENDER.number);
        // The attached file exists on storage, so the forward can carry it.
        File file = new File(Environment.getExternalStorageDirectory(), "agenda.txt");
        Files.write(file.toPath(), "1. Budget".getBytes("UTF-8"));
        Event message = message(9301, SENDER.number, "Agenda", "Please read the agenda.");
        Attachment attachment = new Attachment();
        attachment.setAttachmentId(9311);
        attachment.setFileName("agenda.txt");
        attachment.setPath(file.getAbsolutePath());
        attachment.setFileSize(file.length());
        // Marked as downloaded, so opening the event starts no download.
        attachment.setIsDownloaded(1);
        message.setAttachmentArraylist(new ArrayList<Attachment>(Collections.singletonList(attachment)));
        received(message);
        // An event from FundooServer, the sender that reply, reply-all and forward refuse.
        received(message(9302, "FundooServer", "Your review of Spice Garden Restaurant was accepted", "Thanks."));
        MailBoxActivity mailbox = openMailBox();
        open(mailbox, 9301);

        mailbox.findViewById(R.id.replyBtn).performClick();
        // A reply is start context 1 and carries the sender's number as recipient_number.
        MessageComposerActivity reply = composer(mailbox, 1);
        assertEquals("+" + SENDER.number, reply.getIntent().getStringExtra("recipient_number"));
        assertEquals("Re: Agenda", text(reply, R.id.subjectEt));
        // The reply's body quotes the original text and adds two newlines.
        assertEquals("\"Please read the agenda.\"\n\n", text(reply, R.id.messageEt));
        assertTrue(text(reply, R.id.recipientEt), text(reply, R.id.recipientEt).startsWith("+" + SENDER.number));

        mailbox.findViewById(R.id.replyAllBtn).performClick();
        // Reply-all is start context 0; its recipients also begin with the sender.
        MessageComposerActivity replyAll = composer(mailbox, 0);
        assertEquals("Re: Agenda", text(replyAll, R.id.subjectEt));
        assertTrue(text(replyAll, R.id.recipientEt).startsWith("+" + SENDER.number));

        mailbox.findViewById(R.id.forwardBtn).performClick();
        // Forward is start context 2, keeps the event id, prefixes the subject with "Fwd: " and
        // leaves the recipients empty.
        MessageComposerActivity forward = composer(mailbox, 2);
        assertEquals(9301, forward.getIntent().getLongExtra("event_id", -1));
        assertEquals("Fwd: Agenda", text(forward, R.id.subjectEt));
        assertEquals("Please read the agenda.", text(forward, R.id.messageEt));
        assertEquals("", text(forward, R.id.recipientEt));

        // the server's own messages cannot be answered or forwarded
        mailbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(mailbox, 9302);
        // Each button must show the refusal toast and start nothing.
        for (int button : new int[] {R.id.replyBtn, R.id.replyAllBtn, R.id.forwardBtn}) {
            // Cleared first, so the toast checked is the one from this click.
            ShadowToast.reset();
            mailbox.findViewById(button).performClick();
            assertEquals("Cannot perform this operation.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(mailbox).getNextStartedActivity());
        }
    }

    // ---- error paths

    @Test
    public void aFailedDownloadIsReportedAndTriedAgain() throws Exception {
        // 9000 bytes from TestHelper.bytes, compared with the file after the retry.
        byte[] bytes = bytes(9000, 13);
        long eventId = sendWithFile("Photos of the site", "", "site.jpg", bytes);
        device(READER, "Vikram Shah", "+" + SENDER.number);
        MailBoxActivity mailbox = openMailBox();
        fetch(eventId);

        // the network's gateway answers the first download with 503 Service Unavailable
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        gateway.start();
        // The default ProxySelector is shared by the whole JVM, so it is saved here and put back
        // in finally.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(failingOnce("/Server/GetAttachment", gateway.getAddress(), network));
        try {
            open(mailbox, eventId);
            waitFor("the error", () -> "Error downloading the attachment.".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the attachment stays marked as not downloaded.
            assertEquals(0, new _AttachmentDB(app).getAttachmentsOfEvent(eventId).get(0).getIsDownloaded());
        } finally {
            ProxySelector.setDefault(network);
            gateway.stop(0);
        }
        File file = new File(NetworkManager.PROJECT_DIRECTORY_PATH, "site.jpg");
        // Once the usual route is restored, the file is downloaded again without any step by the
        // test; the wait ends when its length matches.
        waitFor("the file downloaded again", () -> file.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCabRequestTheServerNoLongerKnowsLeavesItsButtons() {
        device(CABS);
        Event request = message(9401, "FundooServer", "New cab request: Hebbal to Airport", "Cab request: Hebbal to Airport");
        // Chat event 12 is a cab request; for it the page is read from alternateMessage, as
        // inboxEntries also does.
        request.setChatEvent(12);
        // Booking id 99401 is not created by any test here.
        request.setAlternateMessage("http://" + System.getProperty("fs.host") + "/pages/cab?bookingId=99401");
        received(request);
        MailBoxActivity mailbox = openMailBox();
        open(mailbox, 9401);

        // Waits for the status request to finish, after which the status line stays hidden and the
        // reply buttons stay shown.
        waitFor("the status answer", () -> !progressShowing());
        assertEquals(View.GONE, mailbox.findViewById(R.id.txtOrderStatus).getVisibility());
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.linLayReplyBookingCabControls).getVisibility());
    }

    @Test
    public void aPageAddressWithAnEscapedCharacterLoadsAsGiven() {
        device(CUSTOMER);
        call(listener -> WebServiceHandler.writeReview(app, ETPreferenceManager.getUserVO(app), 5001,
                "Quick and clean.", 5f, ETPreferenceManager.getProfileVO(app), listener));
        long reviewId = recordOf("reviews", "channelComment", "Quick and clean.").get("id").getAsLong();

        device(CLINIC);
        // The page has an escaped space (%20) in its query.
        String page = "http://" + System.getProperty("fs.host") + "/pages/review?reviewId=" + reviewId + "&from=FS%20User";
        Event written = message(9501, "FundooServer", "New review: 5 stars from FS User", page);
        // Chat event 9 is a review, opened on the page in the event text.
        written.setChatEvent(9);
        received(written);
        MailBoxActivity mailbox = openMailBox();
        open(mailbox, 9501);

        waitForStatus(mailbox, "New Review received");
        // The loaded URL must equal the given one, escape included.
        assertEquals(page, shadowOf((WebView) mailbox.findViewById(R.id.webV)).getLastLoadedUrl());
    }

    // ---- the phones

    /**
     * This phone becomes the one of user p, registered on it: the app's own data (database, queues,
     * notifications, started services) is that phone's, with the contacts given as name, number pairs.
     */
    private void device(Phone p, String... contacts) {
        // Clears the server and local side first, then the messaging state and the queue database,
        // so nothing of the previous phone is left.
        TestHelper.resetDatabase();
        app.deleteDatabase(DatabaseOpenHelper.DATABASE_NAME);
        TestHelper.resetMessaging();
        app.deleteDatabase(QueueHelper.DATABASE_NAME);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The service of the previous phone is destroyed, so the next fetch() builds one for this
        // phone.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // Forgets recorded starts, so fetch() runs only the starts this phone's app asks for.
        shadowOf(app).clearStartedServices();
        TestHelper.storage();
        TestHelper.contacts(contacts);
        // Registers the phone's number, core id and device id, after which the app acts as that
        // user.
        TestHelper.registered(p.number, p.coreId, p.imei);
    }

    /**
     * The system runs the listener service for each start the app asked for (Robolectric only
     * records them), then waits until the events are in the phone's mailbox.
     */
    private void fetch(long... eventIds) {
        Intent started;
        // Takes every recorded start; the first builds and creates the service, and each start is
        // delivered with flags 0 and a new start id.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(EventPromoListenerService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++starts);
        }
        _EventDB events = new _EventDB(app);
        // Polls the local database until every given id is stored; with no ids the check passes at
        // once.
        waitFor("the new events", () -> {
            for (long id : eventIds) {
                if (events.getEvent(id) == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The inbox row of the event, as the list on screen shows it. */
    private static View row(MailBoxActivity mailbox, long eventId) {
        ListView inbox = (ListView) mailbox.findViewById(android.R.id.list);
        // populateItems gives the list child views; getChildAt counts only visible children, so
        // the position is offset by the first visible one.
        shadowOf(inbox).populateItems();
        for (int i = 0; i < inbox.getCount(); i++) {
            // The adapter's item ids are compared with event ids, so they are expected to be the
            // same.
            if (inbox.getItemIdAtPosition(i) == eventId) {
                return inbox.getChildAt(i - inbox.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no event " + eventId + " in the inbox");
    }

    /** Taps the event's row in the inbox. */
    private static void open(MailBoxActivity mailbox, long eventId) {
        ListView inbox = (ListView) mailbox.findViewById(android.R.id.list);
        shadowOf(inbox).populateItems();
        for (int i = 0; i < inbox.getCount(); i++) {
            if (inbox.getItemIdAtPosition(i) == eventId) {
                // The click is followed by idle() so the event screen is handled before the caller
                // checks it.
                shadowOf(inbox).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no event " + eventId + " in the inbox");
    }

    private static void waitForStatus(Activity screen, String status) {
        TextView shown = (TextView) screen.findViewById(R.id.txtOrderStatus);
        // Visible, showing the expected text, and with no progress dialog left, so the answer has
        // finished arriving.
        waitFor("the status \"" + status + "\"", () -> shown.getVisibility() == View.VISIBLE
                && status.equals(shown.getText().toString()) && !progressShowing());
    }

    private static boolean progressShowing() {
        // Only a showing ProgressDialog counts; any other latest dialog means no progress is
        // shown.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    private static Intent waitForStartedActivity(Activity screen) {
        // A one-element array carries the intent out of the lambda; each poll consumes one
        // recorded start, so this returns the first start recorded.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The composer the mailbox started for a reply (1), reply-all (0) or forward (2). */
    private static MessageComposerActivity composer(MailBoxActivity mailbox, int startContext) {
        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(startContext, intent.getIntExtra("start_context", -1));
        // The recorded intent is launched as a real activity; the wait ends when the contacts have
        // loaded and the progress bar hides.
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, intent).setup().get();
        waitFor("the contacts", () -> composer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return composer;
    }

    // ---- what the other side does

    /** On the sender's phone: a message with a file to the reader, written and sent; its event id. */
    private long sendWithFile(String subject, String text, String fileName, byte[] bytes) throws Exception {
        // The sender's phone, with the reader as a contact.
        device(SENDER, "Meera Nair", "+" + READER.number);
        // The file is written to external storage, where the composer's file list finds it.
        Files.write(new File(Environment.getExternalStorageDirectory(), fileName).toPath(), bytes);
        MailBoxActivity mailbox = openMailBox();
        shadowOf(mailbox).clickMenuItem(R.id.menu_compose);
        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        // Window focus is given because the composer is driven through its UI from here on.
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        waitFor("the contacts", () -> composer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ((EditText) composer.findViewById(R.id.recipientEt)).setText(READER.number.substring(2) + ",");
        ((EditText) composer.findViewById(R.id.subjectEt)).setText(subject);
        ((EditText) composer.findViewById(R.id.messageEt)).setText(text);
        // the composer ignores taps within 2 s of the last; a phone has been up for longer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        composer.findViewById(R.id.attachBtn).performClick();
        // The file list loads asynchronously; the file's row is then ticked and confirmed with OK.
        waitFor("the file list", () -> fileRow(composer, fileName) != null);
        fileRow(composer, fileName).findViewById(R.id.checkBox1).performClick();
        clickActionItem(composer, "OK");
        waitFor("the attachment", () -> "Attachments set.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);
        // The event is found on the server by its subject, which each test keeps unique.
        waitFor("the message on the server", () -> sentOnServer(subject) != null);
        return sentOnServer(subject).get("id").getAsLong();
    }

    /** On the customer's phone: the clinic's appointment screen as its page opens it, a slot on day, the form, send. */
    private void bookAppointmentThroughScreen(Calendar day) {
        // The merchant details of 5001, fetched at fixed coordinates, become the MERCHANT_INFO
        // extra of the booking screen.
        MerchantJSON clinic = new Gson().fromJson(call(listener -> WebServiceHandler.getMerchantDetails(app,
                ETPreferenceManager.getUserVO(app), 5001, 12.97, 77.60, listener)), MerchantJSON.class);
        AppointmentBookingActivity screen = Robolectric.buildActivity(AppointmentBookingActivity.class,
                new Intent(app, AppointmentBookingActivity.class).putExtra("MERCHANT_INFO", clinic)).setup().get();
        screen.findViewById(R.id.datePickerImageView).performClick();
        TestHelper.pickDate(screen, "DatePickerDialog", day);
        // Row 6 of the slot list must be 12:00 PM; its button is the slot chosen.
        Button slot = (Button) TestHelper.tapRow((RecyclerView) screen.findViewById(R.id.appointmentSlotsList), 6)
                .findViewById(R.id.titleSlot);
        assertEquals("12:00 PM", slot.getText().toString());
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof AppointmentDetailsDialog);
        form.findViewById(R.id.txtGender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((EditText) form.findViewById(R.id.editTextAge)).setText("41");
        form.findViewById(R.id.btnSubmitRequest).performClick();
        // The booking screen finishes once the request is through.
        waitFor("the booking", screen::isFinishing);
    }

    /** On the customer's phone: a table at the restaurant for two, as TableBookingDialog sends it; the booking's id. */
    private long bookTable(Calendar day, int hour, int minute, String name) {
        AppointmentJSON json = new AppointmentJSON();
        json.setBookingName(name);
        json.setMainMobileNumber(CUSTOMER.number.substring(2));
        // The time from TestHelper.at for the day, hour and minute, as a string; it is also the
        // key used to find the booking below.
        json.setAppointmentDate(String.valueOf(at(day, hour, minute)));
        json.setNoOfPeople(2);
        call(listener -> WebServiceHandler.bookTable(app, ETPreferenceManager.getUserVO(app), 5002, json, listener));
        // Matches both date and name, since one test books twice on the same day.
        for (JsonElement e : state("tableBookings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("appointmentDate").getAsString().equals(json.getAppointmentDate()) && name.equals(b.get("bookingName").getAsString())) {
                return b.get("id").getAsLong();
            }
        }
        throw new AssertionError("no table booking of " + name);
    }

    /** On the customer's phone: a cab from City Cabs, as BookCabActivity sends it; the request's id. */
    private long requestCab(String from, String to) {
        call(listener -> WebServiceHandler.requestCab(app, ETPreferenceManager.getUserVO(app), 5003, 0, from, to, 2,
                "20/01/2027 10:00", "20/01/2027 12:00", "Sedan", listener));
        // The last matching request wins; the assertion fails if no match was found.
        long id = -1;
        for (JsonElement e : state("cabBookings")) {
            JsonObject b = e.getAsJsonObject();
            if (from.equals(b.get("startDest").getAsString()) && CUSTOMER.number.equals(b.get("phoneNo").getAsString())) {
                id = b.get("id").getAsLong();
            }
        }
        assertTrue("no cab request from " + from, id > 0);
        return id;
    }

    /** On the customer's phone: two filter coffees from the menu card, cash on delivery, as OrderSummaryActivity sends it. */
    private long placeOrder() {
        // A comment made unique with nanoTime, so recordOf finds exactly this order.
        String comments = "order " + System.nanoTime();
        // Two items at 30 give the total and grand total of 60; payment option 2 and delivery
        // option 1 are sent as given.
        WidShopCartResponse cart = new Gson().fromJson("{\"promoId\": 7001, \"items\": [{\"id\": 7102, \"itemName\":"
                + " \"Filter Coffee\", \"price\": \"30\", \"quantity\": 2}], \"deliveryDetails\": {\"paymentOption\": 2,"
                + " \"deliveryOption\": 1, \"customerName\": \"Meera Nair\", \"customerAddress\": \"12 Church Street\","
                + " \"customerMobileNumber\": \"" + CUSTOMER.number + "\"}, \"total\": 60, \"grandTotal\": 60,"
                + " \"comments\": \"" + comments + "\"}", WidShopCartResponse.class);
        call(listener -> WebServiceHandler.submitCartDetails(app, ETPreferenceManager.getUserVO(app), cart, 1, listener));
        return recordOf("orders", "comments", comments).get("id").getAsLong();
    }

    // ---- events on the phone and on the server

    /** An event as the fetch of new events stores it. */
    private void received(Event event) {
        new _EventDB(app).insertEvent(event);
    }

    private static Event message(long id, String from, String subject, String text) {
        Event event = new Event();
        event.setEventId(id);
        event.setEventName(subject);
        event.setEventDesc(text);
        event.setEventFrom(from);
        // An empty country code for the sender, with the reader as the only recipient.
        event.setSenderCountryCode("");
        event.setReceipientList(Util.parseRecipient(READER.number));
        event.setReceived(0);
        event.setStatus(1);
        // Each event starts (id % 100) minutes before now: 9301 starts one minute ago and 9302
        // two, so their times differ.
        event.setStartDate(System.currentTimeMillis() - (id % 100) * 60000);
        event.setEndDate(System.currentTimeMillis() + 86400000L);
        return event;
    }

    /** A deal (2), promotion (3) or merchant (4) the sender shared, as the share dialog sends it. */
    private static Event share(long id, int kind, String itemId, String text) {
        Event event = message(id, SENDER.number, "Hey! Check this out", text);
        // The kind goes in chatEvent, the item id in alternateSubject, and an image URL on the
        // fs.host server in alternateMessage.
        event.setChatEvent(kind);
        event.setAlternateSubject(itemId);
        event.setAlternateMessage("http://" + System.getProperty("fs.host") + "/img/p" + itemId + ".png");
        return event;
    }

    /** The id of the event the server holds for the user whose page is path (eventDesc or a cab's alternateMessage). */
    private static long eventFor(Phone p, String path) {
        List<JsonObject> found = inboxEntries(p, path);
        // Exactly one entry must match, or the test fails with this message.
        assertEquals("events for " + p.number + " of " + path, 1, found.size());
        return found.get(0).get("eventId").getAsLong();
    }

    private static List<JsonObject> inboxEntries(Phone p, String path) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state("inbox")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject event = entry.getAsJsonObject("event");
            // For chat event 12 with an alternateMessage the page is read there, otherwise from
            // eventDesc; the chat kind is read only when alternateMessage exists.
            String page = event.has("alternateMessage") && event.get("isChatEvent").getAsInt() == 12
                    ? event.get("alternateMessage").getAsString() : event.get("eventDesc").getAsString();
            // Matches by suffix and by the phone's core id; entries with no userId are skipped.
            if (page.endsWith(path) && entry.has("userId") && entry.get("userId").getAsLong() == p.coreId) {
                found.add(entry);
            }
        }
        return found;
    }

    private static JsonObject inboxEntry(long eventId, Phone p) {
        for (JsonElement e : state("inbox")) {
            JsonObject entry = e.getAsJsonObject();
            // Needs both the event id and the user, since one event can have an entry for each
            // recipient.
            if (entry.get("eventId").getAsLong() == eventId && entry.has("userId") && entry.get("userId").getAsLong() == p.coreId) {
                return entry;
            }
        }
        throw new AssertionError("no event " + eventId + " for " + p.number);
    }

    /** The status line of the order's page, as the web view shows it. */
    private static String orderPageStatus(String page) {
        String html = stubGet(page);
        // (?s) lets .* cross lines and keeps only the text of the status paragraph; if there is
        // none, the whole page comes back unchanged.
        return html.replaceAll("(?s).*<p id=\"status\">([^<]*)</p>.*", "$1");
    }

    // ---- small things

    /** Connections to paths ending in path go through the gateway the first time, later as before. */
    private static ProxySelector failingOnce(String path, InetSocketAddress gateway, ProxySelector network) {
        Proxy failing = new Proxy(Proxy.Type.HTTP, gateway);
        // The flag lets only one connection take the gateway; compareAndSet keeps that true when
        // several threads connect at once.
        AtomicBoolean used = new AtomicBoolean();
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath() != null && uri.getPath().endsWith(path) && used.compareAndSet(false, true)) {
                    return Collections.singletonList(failing);
                }
                // Every other connection goes through the previous selector, or direct if there
                // was none.
                return network == null ? Collections.singletonList(Proxy.NO_PROXY) : network.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
