/*
 * Opens the screen or action that matches a tapped promotion's type. handleAdvClick first records
 * the view on the server, then switches on adv.getType(). Most branches start an activity for
 * result from the caller's context and play a fade-out transition. The promotion travels as Gson
 * JSON in the NORMAL_PROMO extra, as an id extra, or through a static field set on the target
 * activity before it starts. A file promotion opens from the local promo directory, or is first
 * downloaded by DownloadFileFromURL, which shows the static progress dialog it shares with this
 * class. handleAdvResponse parses a JSON answer into an Adv and sends it through the same
 * dispatch. Callers must pass an Activity as the context, because the casts throw
 * ClassCastException otherwise.
 */
package com.et.fundoospace.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.AudioWidgetActivity;
import com.et.fundoospace.activity.BannerPollActivity;
import com.et.fundoospace.activity.GalleryPagerActivity;
import com.et.fundoospace.activity.ItemsCatalogueActivity;
import com.et.fundoospace.activity.MenuCardActivity;
import com.et.fundoospace.activity.PlayerViewDemoActivity;
import com.et.fundoospace.activity.RegistrationWidgetActivity;
import com.et.fundoospace.activity.SlidingCatalogueActivity;
import com.et.fundoospace.activity.VideoBufferActivity;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PromoHandler {


    /**
     * A single progress dialog shared by every download: onPreExecute creates it, the file
     * branch's onPostExecute dismisses it and the base onPostExecute drops the reference.
     */
    private static ProgressDialog pDialog;

    /**
     * Sends the view record with the stored user and the stored city's id; if no city is stored,
     * city.getId() throws NullPointerException.
     */
    private static void markPromoAsViewed(Context mContext, long promoId) {
        City city = ETPreferenceManager.getCity(mContext);
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        WebServiceHandler.makePromoViewed(mContext, userVO, promoId, city.getId());
    }

    /**
     * Opens the promotion of a promotion-details answer as handleAdvClick does; an answer that is
     * null or not a promotion opens nothing.
     */
    public static void handleAdvResponse(Context mContext, String response) {
        Adv adv = null;
        // Malformed JSON is printed and leaves adv null, so nothing opens.
        try {
            adv = new Gson().fromJson(response, Adv.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (adv != null) {
            // There is no list position for a promotion from a response, so 0 is passed.
            handleAdvClick(mContext, adv, 0);
        }
    }

    /**
     * Every branch works from the same Adv; pos is used only by the catalogue and shopping-cart
     * branches, which forward it as PROMO_POSITION.
     */
    public static void handleAdvClick(Context mContext, Adv adv, int pos) {

        // The stock-management flag goes into a static Util field before any screen opens, so it
        // always holds the value from the last promotion tapped.
        Util.isStockMgmt = adv.isStockMgmt();

        // The view is recorded before the type check, so unhandled types and promotions blocked by
        // a missing connection still count as viewed.
        markPromoAsViewed(mContext, adv.getId());

        switch (adv.getType()) {
            // A plain video is handed to any installed player as video/mp4 rather than to an
            // activity of this app.
            case Constants.AdServerConstants.ADV_TYPE_VID:
                if (Util.isNetworkAvailable(mContext)) {
                    if (adv.getFileURL() != null) {
                        Intent vdoIntent = new Intent(Intent.ACTION_VIEW);
                        // Only spaces are encoded, e.g. "a b.mp4" becomes "a%20b.mp4"; other
                        // characters pass through unchanged.
                        vdoIntent.setDataAndType(Uri.parse(adv.getFileURL().replace(" ", "%20")), "video/mp4");
                        ((Activity) mContext).startActivityForResult(vdoIntent, 0);
                        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                    } else {
                        Toast.makeText(mContext, "Invalid video data", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please enable your internet connection", Toast.LENGTH_SHORT).show();
                }

                break;

            case Constants.AdServerConstants.ADV_TYPE_REDIRECT_VIDEO:
                if (Util.isNetworkAvailable(mContext)) {
                    // The in-app player gets only the video id, in the youtubeVideoId extra.
                    if (adv.getVideoId() != null) {
                        Intent urlIntent = new Intent(mContext, PlayerViewDemoActivity.class);
                        urlIntent.putExtra("youtubeVideoId", adv.getVideoId());
                        ((Activity) mContext).startActivityForResult(urlIntent, 0);
                        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                    } else {
                        Toast.makeText(mContext, "Invalid video data", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please enable your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case Constants.AdServerConstants.ADV_TYPE_GALLERY: // Image
                // The gallery receives the promotion through a static field, which must be set
                // before the activity starts so that it can read the field.
                GalleryPagerActivity.adv = adv;
                ((Activity) mContext).startActivityForResult(new Intent(mContext, GalleryPagerActivity.class), 0);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                break;

            case Constants.AdServerConstants.ADV_TYPE_CATALOGUE:
                // The catalogue helper also resets the temporary order and voucher ids before
                // opening.
                showItemsForCategory(mContext, adv, pos);
                break;


            case Constants.AdServerConstants.ADV_TYPE_REGISTRATION: // registration

                handleRegistrationWidget(mContext, adv);

                break;

            // The banner-text, banner and banner-audio types all open AudioWidgetActivity with the
            // promotion as JSON in NORMAL_PROMO.
            case Constants.AdServerConstants.ADV_TYPE_BANNER_TEXT: // ITEM DESCRIPTION

                Intent intent = new Intent(mContext, AudioWidgetActivity.class);
                String strNormalPromo = new Gson().toJson(adv, Adv.class);
                intent.putExtra("NORMAL_PROMO", strNormalPromo);
                ((Activity) mContext).startActivityForResult(intent, 0);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

                break;

            case Constants.AdServerConstants.ADV_TYPE_BANNER:

                Intent audio = new Intent(mContext, AudioWidgetActivity.class);
                String promoStr = new Gson().toJson(adv, Adv.class);
                audio.putExtra("NORMAL_PROMO", promoStr);
                ((Activity) mContext).startActivityForResult(audio, 0);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

                break;

            // Unlike ADV_TYPE_VID, this type stays in the app: VideoBufferActivity gets the whole
            // promotion as JSON, but only after the URL is checked.
            case Constants.AdServerConstants.ADV_TYPE_VIDEO_TEXT: // VIDEO

                if (Util.isNetworkAvailable(mContext)) {
                    if (adv.getFileURL() != null) {
                        Intent vdo = new Intent(mContext, VideoBufferActivity.class);
                        String strVdoPromo = new Gson().toJson(adv, Adv.class);
                        vdo.putExtra("NORMAL_PROMO", strVdoPromo);
                        ((Activity) mContext).startActivityForResult(vdo, 0);
                        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                    } else {
                        Toast.makeText(mContext, "Invalid video data", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please enable your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.AdServerConstants.ADV_TYPE_SLIDING_CATALOGUE:
                showItemsForSlidingCategory(mContext, adv, pos);
                break;

            case Constants.AdServerConstants.ADV_TYPE_BANNER_POLL: // POLL

                handlePollWidget(mContext, adv);
                break;

            // The URL may be null here; the helper then does nothing, with no message.
            case Constants.AdServerConstants.ADV_TYPE_WEBSITE_REDIRECTION: // WEBPAGE

                handleRedirectWidget(mContext, adv.getFileURL());
                break;

            case Constants.AdServerConstants.ADV_TYPE_BANNER_AUD:

                Intent audio1 = new Intent(mContext, AudioWidgetActivity.class);
                String promoStr1 = new Gson().toJson(adv, Adv.class);
                audio1.putExtra("NORMAL_PROMO", promoStr1);
                ((Activity) mContext).startActivityForResult(audio1, 0);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                break;

            case Constants.AdServerConstants.ADV_TYPE_FILE: // FILE

                String fileUrl = adv.getFileURL();
                if (fileUrl != null) {
                    // The local name is the last path segment, e.g. "a/b/menu.pdf" gives
                    // PROMO_DIRECTORY_PATH + "/menu.pdf"; split drops trailing empty strings, so
                    // "a/b/" gives "b".
                    String arrTemp[] = fileUrl.split("/");
                    String filePath = NetworkManager.PROMO_DIRECTORY_PATH + "/" + arrTemp[arrTemp.length - 1];
                    File file = new File(filePath);
                    // A file already on disk opens without any network check, so files downloaded
                    // before are available offline.
                    if (file.exists()) {
                        FileHandler.openFileOnPath(mContext, filePath);
                    } else {
                        if (Util.isNetworkAvailable(mContext)) {
                            // This override dismisses the shared dialog and opens the path the
                            // task returns; it does not call super, so the base cleanup of pDialog
                            // and mContext does not run for this task.
                            new DownloadFileFromURL(mContext) {
                                @Override
                                protected void onPostExecute(String filePath) {
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                    FileHandler.openFileOnPath(mContext, filePath);
                                }
                            }.execute(fileUrl, filePath);
                        } else {
                            Toast.makeText(mContext, "Please enable your internet connection to download file", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Invalid file data", Toast.LENGTH_SHORT).show();
                }

                break;
            case Constants.AdServerConstants.ADV_TYPE_SHOPPING_CART:
                // A shopping-cart promotion without widget items shows a message instead of
                // opening the menu card.
                if(adv.getWidItems()!=null) {
                    handleMenuCardWidget(mContext, adv, pos);
                }else{
                    Toast.makeText(mContext, "No data found", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Types not listed above only show this message, after the view has already been
                // recorded.
                Toast.makeText(mContext, "This type not handled yet.", Toast.LENGTH_SHORT).show();
                break;

        }
    }


    /**
     * Resets Util.tempOrderId and the stored TEMP_VOUCHER_ID to -1, then hands the promotion over
     * through a static field and the list position through an extra; the sliding catalogue and the
     * menu card helpers repeat this pattern.
     */
    private static void showItemsForCategory(Context mContext, Adv adv, int position) {
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(mContext, "TEMP_VOUCHER_ID", -1);
        Intent searchIntent = new Intent(mContext, ItemsCatalogueActivity.class);
        // The static field must be assigned before startActivityForResult, because the activity
        // reads it once it starts.
        ItemsCatalogueActivity.businessPromo = adv;
        searchIntent.putExtra("PROMO_POSITION", position);
        ((Activity) mContext).startActivityForResult(searchIntent, 0);
        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

    }

    private static void showItemsForSlidingCategory(Context mContext, Adv adv, int position) {
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(mContext, "TEMP_VOUCHER_ID", -1);
        Intent searchIntent = new Intent(mContext, SlidingCatalogueActivity.class);
        SlidingCatalogueActivity.businessPromo = adv;
        searchIntent.putExtra("PROMO_POSITION", position);
        ((Activity) mContext).startActivityForResult(searchIntent, 0);
        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

    }

    /**
     * Shows a widget's HTML info in a WebView inside a dialog that cannot be cancelled, so only
     * the OK button closes it; any exception while building it is printed and swallowed.
     */
    private static void handleInfoWidget(Context mContext, WidItem widget) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(R.string.more_info);

            WebView wView = new WebView(mContext);
            // The info string is loaded as text/html in UTF-8, with no base URL.
            wView.loadData(widget.getInfo(), "text/html", "UTF-8");

            dialog.setView(wView);

            dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The poll screen receives the promotion as JSON in NORMAL_PROMO, like the banner types.
     */
    private static void handlePollWidget(Context mContext, Adv adv) {
        Intent intent = new Intent(mContext, BannerPollActivity.class);
        String strNormalPromo = new Gson().toJson(adv, Adv.class);
        intent.putExtra("NORMAL_PROMO", strNormalPromo);
        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

    }

    /**
     * Opens a web page with whatever app handles ACTION_VIEW for the URI; a null URL does nothing.
     */
    private static void handleRedirectWidget(Context mContext, String url) {
        if (url != null) {
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                ((Activity) mContext).startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
            } catch (Exception e) {
                // Exceptions, such as ActivityNotFoundException when no app handles the URI, are
                // printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so that other code can open the menu card directly; like the catalogue helpers it
     * first resets the temporary order and voucher ids to -1.
     */
    public static void handleMenuCardWidget(Context mContext, Adv adv, int position) {
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(mContext, "TEMP_VOUCHER_ID", -1);
        Intent menuIntent = new Intent(mContext, MenuCardActivity.class);
        MenuCardActivity.businessPromo = adv;
        menuIntent.putExtra("PROMO_POSITION", position);
        ((Activity) mContext).startActivityForResult(menuIntent, 0);
        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

    }


    private static void handleRegistrationWidget(Context mContext, Adv adv) {
        Intent registrationWidgetIntent = new Intent(mContext, RegistrationWidgetActivity.class);
        // Only the promotion id is passed, as wid_id.
        registrationWidgetIntent.putExtra("wid_id", adv.getId());
        ((Activity) mContext).startActivityForResult(registrationWidgetIntent, 0);
        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);

    }

    /**
     * Background Async Task to download file
     */
    public static class DownloadFileFromURL extends AsyncTask<String, String, String> {

        // Progress Dialog
        public static final int PROGRESS_BAR_TYPE = 0;

        /**
         * Works on the outer class's static dialog, so it dismisses whichever download dialog is
         * current.
         */
        public void dismissDialog() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * Used to build the dialog in onPreExecute; the base onPostExecute sets it to null so the
         * finished task does not hold on to the Activity.
         */
        private Context mContext;

        public DownloadFileFromURL(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The horizontal style with a maximum of 100 matches the whole percentages sent by
            // publishProgress.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Takes f_url[0] as the source URL and f_url[1] as the destination path; both must be
            // given, or indexing throws.
            int count;
            InputStream input = null;
            OutputStream output = null;
            boolean completed = false;
            URLConnection connection = null;
            try {
                // Only spaces are encoded before the URL is built.
                URL url = new URL(f_url[0].replace(" ", "%20")); // replacing space by
                // %20
                connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lengthOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                // This runs before the output file is opened, because FileOutputStream throws
                // FileNotFoundException when the file's directory does not exist.
                Util.createProjectFolder();

                // Output stream
                output = new FileOutputStream(f_url[1]);

                // Reads in 1 KB chunks from a stream buffered in 8 KB blocks.
                byte data[] = new byte[1024];

                // Running byte count for the percentage, e.g. 512 of 2048 bytes gives (512 * 100)
                // / 2048 = 25.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Set only after both streams are closed, so any exception on the way leaves the
                // download counted as failed.
                completed = true;

            } catch (FileNotFoundException fnf) {
                // A missing remote resource or a bad destination path lands here; like any other
                // exception it is only logged, and the cleanup below still runs.
                Log.e("FileNotFoundException", String.valueOf(fnf.getMessage()));

            } catch (Exception e) {
                Log.e("Error Occurred :", String.valueOf(e.getMessage()));
            } finally {
                // The streams may already be closed by the try block; closing them again here
                // covers the paths where an exception skipped those calls.
                closeQuietly(output);
                closeQuietly(input);
                // Only HTTP connections have disconnect; other URLConnection types are left as
                // they are.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // The destination path is returned whether or not the copy finished; on failure the
            // partial file is removed, so it is fetched again next time.
            if (!completed) {
                new File(f_url[1]).delete();
            }
            return f_url[1];
        }

        /**
         * Null-safe and swallows IOException, so a failure closing one stream does not stop the
         * other from being closed.
         */
        private static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task release the progress dialog reference
         **/
        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground; subclasses that do not call super skip
            // the cleanup below.
            super.onPostExecute(s);
            if (pDialog != null) {
                pDialog = null;
            }
            // Clearing the context ends this task's hold on the Activity once it has finished.
            mContext = null;

        }

    }

}
