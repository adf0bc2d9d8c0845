/*
 * Drives the mailbox and the message composer end to end under Robolectric. setUp prepares the
 * server, database, messaging state, storage and device contacts, and each test then registers a
 * sender and opens screens through TestHelper. A send goes from the mailbox menu to the composer,
 * which finishes and starts the mailbox again while the event and its file are uploaded off the
 * main thread. Tests therefore poll with waitFor until the server's records, a toast or the upload
 * queue show the result. The received helper writes inbox events straight into _EventDB, so the
 * delete test needs no server round trip.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.bytes;
import static com.et.fundoospace.TestHelper.clickActionItem;
import static com.et.fundoospace.TestHelper.fileRow;
import static com.et.fundoospace.TestHelper.openMailBox;
import static com.et.fundoospace.TestHelper.registered;
import static com.et.fundoospace.TestHelper.sentOnServer;
import static com.et.fundoospace.TestHelper.stubGet;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.util.Util;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The mailbox: writing a message with a file to a contact and sending it (the upload to the
 * stand-in server), the sent tab and the message, deleting messages. Each test sends under its own
 * subject, so the server's events do not depend on test order.
 */
@RunWith(RobolectricTestRunner.class)
public class MailBoxActivityTest {

    /** The sender (users.json: validated on the phone with this id). */
    private static final String ME = "919845000004";
    /**
     * Passed to registered together with ME in most tests; MainActivityTest saves the same value
     * as the user's IMEI.
     */
    private static final String MY_PHONE = "356938035643812";
    /** A registered user, in the phone's contacts as Asha Rao. */
    private static final String ASHA = "9845000002";

    /**
     * Runs before every test, so each one starts from a fresh database and messaging state and the
     * same two contacts, one number written with a space after +91 and one without.
     */
    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        TestHelper.resetMessaging();
        TestHelper.storage();
        TestHelper.contacts("Asha Rao", "+91 " + ASHA, "Ravi Kumar", "+919845000005");
    }

    /** Compose from the mailbox's menu; waits for the contacts. */
    private static MessageComposerActivity compose(MailBoxActivity mailbox) {
        // Clicking the menu item only records the intent the mailbox started, and the composer is
        // then built from that intent so it gets the mailbox's extras.
        shadowOf(mailbox).clickMenuItem(R.id.menu_compose);
        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), intent.getComponent().getClassName());
        // the window shown has the focus, as on a phone
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // Returns only once the progress bar is gone, so callers can pick recipients from the
        // loaded contacts.
        waitFor("the contacts", () -> composer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return composer;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** A file in the phone's storage root, where the file browser starts. */
    private static File storageFile(String name, byte[] bytes) throws Exception {
        // Files.write creates the file or overwrites one of the same name, so the browser lists
        // exactly these bytes.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Attach, tick the file in the browser, OK. */
    private static void attach(MessageComposerActivity composer, String fileName) {
        // the composer ignores taps within 2 s of the last; a phone has been up for longer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The file browser fills its list asynchronously, hence the wait for the file's row before
        // its check box is ticked.
        composer.findViewById(R.id.attachBtn).performClick();
        TestHelper.waitFor("the file list", () -> fileRow(composer, fileName) != null);
        fileRow(composer, fileName).findViewById(R.id.checkBox1).performClick();
        clickActionItem(composer, "OK");
        // The toast text is the only sign checked that the composer took the attachment, so the
        // send must come after this wait.
        waitFor("the attachment", () -> "Attachments set.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writeAMessageWithAFileToAContactAndSendIt() throws Exception {
        registered(ME, 4, MY_PHONE);
        // The same array is later compared byte for byte with what the server stored for the
        // attachment.
        byte[] bytes = bytes(10000, 7);
        storageFile("menu.pdf", bytes);

        MailBoxActivity mailbox = openMailBox();
        MessageComposerActivity composer = compose(mailbox);
        TestHelper.pickContact((CustomMultiAutoCompleteTextView) composer.findViewById(R.id.recipientEt), "Ash");
        type(composer, R.id.subjectEt, "Menu for Saturday");
        type(composer, R.id.messageEt, "The menu is attached.");
        attach(composer, "menu.pdf");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);

        // the composer hands over to the mailbox, which shows the message being sent
        assertTrue(composer.isFinishing());
        Intent next = shadowOf(composer).getNextStartedActivity();
        assertEquals(MailBoxActivity.class.getName(), next.getComponent().getClassName());
        // The mailbox is started again with start_context 3; the test checks only this value.
        assertEquals(3, next.getIntExtra("start_context", 0));

        // The upload runs off the main thread, so the test polls the server until a record with
        // this subject appears.
        waitFor("the message on the server", () -> sentOnServer("Menu for Saturday") != null);
        JsonObject record = sentOnServer("Menu for Saturday");
        assertEquals(ME, record.get("from").getAsString());
        JsonObject event = record.getAsJsonObject("event");
        assertEquals("The menu is attached.", event.get("eventDesc").getAsString());
        // The regex strips a leading "91" or "+91", so the stored number compares equal to ASHA
        // whether or not it carries the country code.
        assertEquals(ASHA, event.getAsJsonArray("receipientList").get(0).getAsJsonObject().get("number").getAsString()
                .replaceAll("^\\+?91", ""));
        JsonObject attachment = event.getAsJsonArray("attachmentList").get(0).getAsJsonObject();
        assertEquals("menu.pdf", attachment.get("fileName").getAsString());
        // The attachmentId recorded in the event finds the uploaded file on the server, and the
        // array comparison shows that the whole file arrived unchanged.
        assertArrayEquals(bytes, TestHelper.attachmentOnServer(attachment.get("attachmentId").getAsLong()));

        // the sent tab lists it; opening it shows the subject, text and file
        MailBoxActivity again = openMailBox();
        again.findViewById(R.id.secondTab).performClick();
        // Idling the main looper runs the work posted by the tab click before the title is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Sent", again.getTitle().toString());
        ListView sent = (ListView) again.findViewById(android.R.id.list);
        // populateItems lays out the rows, so that getChildAt returns views and not null.
        shadowOf(sent).populateItems();
        // Exactly one row, because the database was reset before the test and this is its only
        // send.
        assertEquals(1, sent.getCount());
        View row = sent.getChildAt(0);
        // The row shows the recipient's contact name from the phone's contacts, not the number.
        assertEquals("Asha Rao", text(row, R.id.senderTitleText));
        assertEquals("Menu for Saturday", text(row, R.id.you_are_from_Text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachmentClipImageView).getVisibility());
        shadowOf(sent).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Menu for Saturday", text(again.getWindow().getDecorView(), R.id.messageTitleTv));
        assertEquals("The menu is attached.", text(again.getWindow().getDecorView(), R.id.messageContentTv));
        LinearLayout files = (LinearLayout) again.findViewById(R.id.attachmentLayout);
        assertEquals(1, files.getChildCount());
        assertEquals("menu.pdf", text(files.getChildAt(0), R.id.attachmentNameTv));
        // Once the message is open, the title changes from "Sent" to the recipient's name.
        assertEquals("Asha Rao", again.getTitle().toString());
    }

    @Test
    public void aContactCardSharedToTheComposerIsAttached() throws Exception {
        registered(ME, 4, MY_PHONE);
        Intent share = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "1"));
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, share).setup().get();

        // The toast confirms the attachment, and the composer stays open for the rest of the
        // message.
        assertEquals("File attached", ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
        // The composer writes the card into external storage under a name starting with
        // "Contacts_"; exactly one such file must exist, and its text must equal the vCard
        // TestHelper builds for that contact.
        File[] cards = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("Contacts_"));
        assertEquals(1, cards.length);
        assertEquals(TestHelper.DeviceContacts.vCard("Asha Rao", "+91 " + ASHA), new String(Files.readAllBytes(cards[0].toPath())));
    }

    @Test
    public void withoutARecipientNothingIsSent() {
        registered(ME, 4, MY_PHONE);
        MessageComposerActivity composer = compose(openMailBox());
        type(composer, R.id.subjectEt, "Nobody to send to");
        type(composer, R.id.messageEt, "Where does this go?");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);

        // Without a recipient the composer shows this toast, stays open and starts no screen.
        assertEquals(composer.getString(R.string.toast_empty_recipient), ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
        assertNull(shadowOf(composer).getNextStartedActivity());
        // A count of zero sent events shows that the message was not even stored locally.
        assertEquals(0, new _EventDB(composer).getCountOfSentEvents());
    }

    /** A message in the inbox, as the fetch of new events stores it. */
    private static void received(long id, String from, String subject) {
        Event event = new Event();
        event.setEventId(id);
        event.setEventName(subject);
        event.setEventDesc("");
        event.setEventFrom(from);
        // Addresses the event to ME, the user who is registered in the tests that call this.
        event.setReceipientList(Util.parseRecipient(ME));
        event.setReceived(0);
        event.setStatus(1);
        // Moves the start time back by id minutes, so 9101 starts 9101 minutes before now and 9103
        // two minutes earlier still; the delete test's asserts rely on rows 0 and 2 being 9101 and
        // 9103.
        event.setStartDate(System.currentTimeMillis() - id * 60000);
        // 86400000 ms is 24 hours, so each event ends a day after it is stored.
        event.setEndDate(System.currentTimeMillis() + 86400000L);
        // Written straight into the database, without the server.
        new _EventDB(RuntimeEnvironment.getApplication()).insertEvent(event);
    }

    @Test
    public void selectedMessagesAreDeleted() {
        registered(ME, 4, MY_PHONE);
        received(9101, ASHA, "Lunch on Friday?");
        received(9102, "9845000005", "Your parcel");
        received(9103, ASHA, "Photos");
        MailBoxActivity mailbox = openMailBox();
        ListView inbox = (ListView) mailbox.findViewById(android.R.id.list);
        shadowOf(inbox).populateItems();
        assertEquals(3, inbox.getCount());
        // The first tab's label carries the number of inbox messages.
        assertEquals("Inbox (3)", text(mailbox.getWindow().getDecorView(), R.id.firstTab));

        // a long press selects a row and opens the delete mode; a tap selects another
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, inbox.getChildAt(0), 0, inbox.getItemIdAtPosition(0));
        // Once the long press has opened the delete mode, a tap on position 2 adds that row to the
        // selection.
        shadowOf(inbox).performItemClick(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickActionItem(mailbox, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mailbox.getString(R.string.event_delete_confimation), shadowOf(confirm).getMessage().toString());
        // Confirming deletes the selected events; the idle lets the list and the tab label update
        // before the asserts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(mailbox.getString(R.string.toast_event_deleted), ShadowToast.getTextOfLatestToast());
        shadowOf(inbox).populateItems();
        assertEquals(1, inbox.getCount());
        // Only the message from the other sender is left, so the deleted rows were the first and
        // the third.
        assertEquals("Your parcel", text(inbox.getChildAt(0), R.id.you_are_from_Text));
        assertEquals("Inbox (1)", text(mailbox.getWindow().getDecorView(), R.id.firstTab));
        _EventDB db = new _EventDB(mailbox);
        assertNull(db.getEvent(9101));
        assertNull(db.getEvent(9103));
        // 9102 is still in the database while both selected events are gone from it.
        assertNotNull(db.getEvent(9102));
    }

    @Test
    public void aMessageRefusedForAnUnknownUserDoesNotHoldUpTheNextOnes() throws Exception {
        // a user the server does not know (deleted there): GetEventId answers 5 and the upload stops
        registered("919845099999", 99999, MY_PHONE);
        MessageComposerActivity composer = compose(openMailBox());
        // The recipient is typed as text ending in a comma instead of being picked from the list.
        type(composer, R.id.recipientEt, ASHA + ",");
        type(composer, R.id.subjectEt, "From nobody");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);
        // the server refuses the unknown user's upload; the upload thread then drops it from its queue
        waitFor("the refusal", () -> stubGet("/stub/state?name=refusedEventIds").contains("919845099999"));
        // Waiting for the queue to empty before the second send shows that the refused event is no
        // longer queued ahead of it.
        waitFor("the refused upload to leave the queue", () -> com.et.fundoospace.queues.UploadQueue
                .getUploadQueue(RuntimeEnvironment.getApplication()).getQueuedEventCount() == 0);

        // Registering again as ME changes the sender before the second composer opens.
        registered(ME, 4, MY_PHONE);
        composer = compose(openMailBox());
        type(composer, R.id.recipientEt, ASHA + ",");
        type(composer, R.id.subjectEt, "After the refused one");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);
        waitFor("the next message on the server", () -> sentOnServer("After the refused one") != null);
        // Checked only after the later message has arrived, so the refused one has had its chance
        // to reach the server.
        assertNull(sentOnServer("From nobody"));
    }
}
