/*
 * Drives the QR/barcode scanner page under Robolectric with native graphics. camera reaches the
 * scanner view's camera by reflection. frame builds NV21 preview bytes with or without a ZXing QR
 * code, and feeding them through the camera shadow's preview callback plays a scan. The single
 * test follows the scanned code from the result dialog to ChannelListingActivity and then to
 * MessageComposerActivity, building each activity from the intent the one before it started. setUp
 * resets the server, database, messaging, storage and contacts, then signs in a new user before
 * any page opens.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.activity.ChannelListingActivity;
import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.MessageComposerActivity;
import com.et.fundoospace.components.QrBarcodeScannerView;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.listeners.Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The drawer's QR_BARCODE_SCANNER page: the camera's preview frames (Robolectric's camera shadow;
 * 640x480 NV21) are scanned; a code is sent with its frame to a business channel through the
 * composer. The device's JPEG encoder for frames is ShadowJpegYuvImage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegYuvImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerPageTest {

    /**
     * Frame size of the camera shadow's preview; frame and the saved-image check both use it.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        TestHelper.resetMessaging();
        TestHelper.storage();
        TestHelper.contacts();
        app = RuntimeEnvironment.getApplication();
        // The phone number is "94" plus the last eight digits of nanoTime, zero-padded. For
        // example, 123456789012 gives 56789012, so the number is 9456789012. Runs therefore rarely
        // share a user.
        TestHelper.signIn(String.format(Locale.US, "94%08d", Math.abs(System.nanoTime() % 100000000L)), "imei-scanner", 0);
    }

    @Test
    public void scannedCodeIsSentWithItsFrameToABusinessChannel() throws Exception {
        MainActivity page = TestHelper.openPage(Page.QR_BARCODE_SCANNER);
        Camera camera = camera(page);
        assertTrue(shadowOf(camera).isPreviewing());

        // A frame with no code leaves the camera previewing and open, and shows nothing.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull("no code, no dialog", ShadowDialog.getLatestDialog());
        assertTrue("scanning goes on", shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());

        // A frame holding a code releases the camera and shows the result dialog with the decoded
        // text.
        shadowOf(camera).invokePreviewCallback(frame("ASSET-0042"));
        assertTrue("the camera stops on a code", shadowOf(camera).isReleased());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("Scan Result", text(result, R.id.dTitleText));
        assertEquals("ASSET-0042", text(result, R.id.dSubjectText));

        // the user reads the result (the page ignores a Send within a second of the clock's start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        result.findViewById(R.id.btnSend).performClick();
        assertFalse(result.isShowing());
        Intent toChannels = shadowOf(page).getNextStartedActivity();
        assertEquals(ChannelListingActivity.class.getName(), toChannels.getComponent().getClassName());
        assertEquals("ASSET-0042", toChannels.getStringExtra("send_code"));
        // barcode_images is a JSON list of Attachment objects, parsed back by attachments.
        ArrayList<Attachment> images = attachments(toChannels.getStringExtra("barcode_images"));
        assertEquals(1, images.size());
        File frameFile = new File(images.get(0).getPath());
        byte[] jpeg = Files.readAllBytes(frameFile.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved JPEG decodes at the full 640x480, so the whole preview frame is kept, not a
        // crop of the code.
        assertEquals("the frame is saved", WIDTH + "x" + HEIGHT, saved.getWidth() + "x" + saved.getHeight());
        // The size recorded in the attachment is the actual length of the frame file.
        assertEquals(frameFile.length(), (long) images.get(0).getFileSize());

        ChannelListingActivity channels = Robolectric.buildActivity(ChannelListingActivity.class, toChannels).setup().get();
        ListView list = (ListView) channels.findViewById(R.id.listViewBusinessChannels);
        waitFor("the channels", () -> list.getAdapter().getCount() > 0
                && channels.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // position throws if the channel is missing, so the test fails here rather than clicking a
        // wrong row.
        int techPark = position(list, "TechPark Facilities Desk");
        list.performItemClick(null, techPark, list.getAdapter().getItemId(techPark));
        AlertDialog attach = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(attach.isShowing());
        assertEquals("Do you want to attach barcode image with message?",
                ((TextView) attach.findViewById(android.R.id.message)).getText().toString());
        // Agreeing to attach the image closes the channel list and starts the composer.
        attach.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(channels.isFinishing());
        Intent toComposer = shadowOf(channels).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), toComposer.getComponent().getClassName());

        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, toComposer).setup().get();
        waitFor("the contacts", () -> composer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Barcode", composer.getTitle().toString());
        TextView to = (TextView) composer.findViewById(R.id.recipientEt);
        // The recipient comes already filled from the chosen channel and is locked against edits.
        assertEquals("9845066661", to.getText().toString());
        assertFalse(to.isEnabled());
        assertEquals("ASSET-0042", ((TextView) composer.findViewById(R.id.subjectEt)).getText().toString());
        shadowOf(composer).clickMenuItem(R.id.menu_attachments);
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(1, files.getAdapter().getCount());
        View file = files.getAdapter().getView(0, null, files);
        // The frame file is the composer's only attachment, listed under its file name.
        assertEquals(frameFile.getName(), ((TextView) file.findViewById(R.id.attachmentNameTv)).getText().toString());
    }

    // ---- helpers

    /** The camera the page's scanner view opened. */
    private static Camera camera(MainActivity page) throws Exception {
        // The scanner fragment's root view is cast to QrBarcodeScannerView through the reflected
        // field.
        View view = page.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Reads the private mCamera field, so the field name must match QrBarcodeScannerView.
        Field field = QrBarcodeScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        assertNotNull("the camera is open", camera);
        return camera;
    }

    /** A grey NV21 camera frame; with a QR code of the text in its middle, unless text is null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels: 640*480 = 307200 bytes plus 153600, which makes 460800.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 200 gives a light grey background.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 200);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (text != null) {
            // A 300x300 module matrix. It is centred at left (640-300)/2 = 170 and top (480-300)/2
            // = 90, so it fits inside the frame.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int left = (WIDTH - code.getWidth()) / 2;
            int top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only the luma plane is written: 16 for dark modules and 235 for light ones,
                    // the ends of the video luma range.
                    nv21[(top + y) * WIDTH + left + x] = (byte) (code.get(x, y) ? 16 : 235);
                }
            }
        }
        return nv21;
    }

    /**
     * Finds a channel by its MerchantJSON name; unlike the profile test's lookup, a missing name
     * fails at once.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((MerchantJSON) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic list type, so Gson builds Attachment
     * objects rather than maps.
     */
    private static ArrayList<Attachment> attachments(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Attachment>>() {
        }.getType());
    }
}
