package com.et.fundoospace.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.ConfigurationVO;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.DayPart;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.services.EventPromoListenerService;
import com.et.fundoospace.vo.FileVO;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** The shopping cart shared by the catalogue, menu card, cart and order screens. */
	public static ArrayList<WidShopCartItem> finalOrder = new ArrayList<WidShopCartItem>();
	/** Whether the promotion whose cart is open keeps stock counts. */
	public static boolean isStockMgmt;
	/** The server's temporary order id for the open cart, -1 when there is none. */
	public static long tempOrderId = -1;
	/** Set up by initLruCache. */
	public static CacheManager cacheManager;

	/**
	 * Holds one bitmap cache for the whole process, sized to an eighth of the app's memory class,
	 * and the size attachment previews are cut to.
	 */
	public static class CacheManager {
		private LruCache<String, Bitmap> lruCache;
		private int imgWidth;
		private int imgHeight;

		public LruCache<String, Bitmap> getInstance(Context context) {
			if (lruCache == null) {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int cacheSize = 1024 * 1024 * am.getMemoryClass() / 8;
				lruCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
			return lruCache;
		}

		public void setImgResolution(int width, int height) {
			imgWidth = width;
			imgHeight = height;
		}
	}

	public static void initLruCache(Context context) {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		cacheManager.getInstance(context);
	}

	/**
	 * Merges cart entries for the same item (same id and, for items sold in units, the same unit)
	 * into the first of them, adding up the quantities.
	 */
	public static void checkForItemDuplication() {
		if (finalOrder == null) {
			return;
		}
		for (int i = 0; i < finalOrder.size(); i++) {
			WidShopCartItem item = finalOrder.get(i);
			for (int j = finalOrder.size() - 1; j > i; j--) {
				WidShopCartItem other = finalOrder.get(j);
				if (item.getId() == other.getId()
						&& (!item.isUnitAvailable() || TextUtils.equals(item.getUnits(), other.getUnits()))) {
					item.setQuantity(item.getQuantity() + other.getQuantity());
					finalOrder.remove(j);
				}
			}
		}
	}

	/**
	 * True unless stock management is on and some item asks for more than its stock. A stock
	 * quantity of -1 means unlimited.
	 */
	public static boolean isOrderItemsInStock() {
		if (!isStockMgmt || finalOrder == null) {
			return true;
		}
		for (WidShopCartItem item : finalOrder) {
			if (item.getStockQuantity() != -1 && item.getQuantity() > item.getStockQuantity()) {
				return false;
			}
		}
		return true;
	}

	public static String getFormattedAmount(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * The icon with count drawn in a red circle on its top right corner; counts above 99 show as
	 * "99+".
	 */
	public static Drawable buildBadgeActionDrawable(Context context, int count, int iconResId) {
		Drawable icon = context.getResources().getDrawable(iconResId);
		int width = icon.getIntrinsicWidth();
		if (width <= 0) {
			width = (int) (32 * context.getResources().getDisplayMetrics().density);
		}
		int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : width;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);

		String text = count > 99 ? "99+" : String.valueOf(count);
		float radius = Math.min(width, height) / 3f;
		Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		badgePaint.setColor(Color.RED);
		canvas.drawCircle(width - radius, radius, radius, badgePaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(text.length() > 2 ? radius * 0.8f : radius * 1.1f);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, width - radius, radius + textBounds.height() / 2f, textPaint);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** "dd MMM yyyy", e.g. "05 Mar 2016". */
	public static String getDateString(long time) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * The hour of day of a slot time split at ':', e.g. {"07", "30", "PM"} gives 19. 12 PM stays 12,
	 * and a slot ending at 12 AM ends at midnight after its day, so it gives 24. An hour that is not
	 * a number throws NumberFormatException.
	 */
	public static int getSlotHourOfDay(String[] slotTime) {
		int hour = Integer.parseInt(slotTime[0].trim());
		if ("PM".equalsIgnoreCase(slotTime[2].trim()) && hour != 12) {
			hour += 12;
		} else if ("AM".equalsIgnoreCase(slotTime[2].trim()) && hour == 12) {
			hour = 24;
		}
		return hour;
	}

	/** Time of day, e.g. "09:30 AM". */
	public static String getShortReadableTime(long time) {
		return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time));
	}

	/** e.g. "05/03/2016 09:30 AM". */
	public static String getReadableTimeInSlashes(long time) {
		return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(new Date(time));
	}

	/** e.g. "05-Mar-2016 09:30 AM". */
	public static String getDateTimeString(Calendar calendar) {
		return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(calendar.getTime());
	}

	/**
	 * Time left until expiryDate (ms), e.g. "2 days 3 hours", "5 hours 10 minutes" or "Expired".
	 */
	public static String getDealExpiryTime(long expiryDate) {
		long left = expiryDate - System.currentTimeMillis();
		if (left <= 0) {
			return "Expired";
		}
		long days = left / DAY;
		long hours = (left % DAY) / HOUR;
		long minutes = (left % HOUR) / MINUTE;
		if (days > 0) {
			return plural(days, "day") + " " + plural(hours, "hour");
		} else if (hours > 0) {
			return plural(hours, "hour") + " " + plural(minutes, "minute");
		}
		return plural(minutes, "minute");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}

	/** End date of a newly composed event: ConfigurationVO.EXPIRY_LENGTH days from now. */
	public static long getEventEndDate() {
		return System.currentTimeMillis() + ConfigurationVO.EXPIRY_LENGTH * DAY;
	}

	/** A copy of calendar set to 23:59:59.999 of its day. */
	public static Calendar getEndOfDayCal(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal;
	}

	/** A copy of calendar set to 00:00:00.000 of its day. */
	public static Calendar getStartOfDayCal(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static long getStartOfDayTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return getStartOfDayCal(cal).getTimeInMillis();
	}

	public static long getEndOfDayTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return getEndOfDayCal(cal).getTimeInMillis();
	}

	/**
	 * A booking's time (ms) with seconds cleared. It keeps its own date, which the callers compare with
	 * the date shown (year, month, day, month 0-based), so a booking marks its slot on its own day only.
	 */
	public static Calendar getCalendarObject(int year, int month, int day, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * The given date (month 0-based) at a time written as "hh:mm:AM", "hh:mm AM" or "HH:mm", e.g.
	 * "7:30:PM" gives 19:30 and "12:15:AM" gives 00:15. An unreadable time leaves 00:00.
	 */
	public static Calendar getCalenderFromColonTime(int year, int month, int day, String colonTime) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);

		String text = colonTime.trim().toUpperCase(Locale.US);
		boolean isAm = text.endsWith("AM");
		boolean isPm = text.endsWith("PM");
		if (isAm || isPm) {
			text = text.substring(0, text.length() - 2);
		}
		String[] parts = text.split(":");
		try {
			int hour = Integer.parseInt(parts[0].trim());
			int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			if (isPm && hour != 12) {
				hour += 12;
			} else if (isAm && hour == 12) {
				hour = 0;
			}
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return cal;
	}

	public static void waitForXsec(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isHoneyCombAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isKitkatAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isIntentAvailable(Context context, String action) {
		Intent intent = new Intent(action);
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * The telephony device id; where that is refused or missing, the ANDROID_ID; "" when neither
	 * is available.
	 */
	public static String getDeviceImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** The user being registered: the given number and this device's id, no core id yet (-1). */
	public static UserVO getUserVO(Activity activity, String number) {
		UserVO userVO = new UserVO();
		userVO.setPhoneNo(number);
		userVO.setImei(getDeviceImei(activity));
		userVO.setCoreId(-1);
		return userVO;
	}

	public static int getCenterOfScreen(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels / 2;
	}

	public static void dialPhoneNumber(Context context, String number) {
		startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
	}

	/** Opens a map app on the point, with label as the pin's name. */
	public static void showLocationOnMap(Context context, double latitude, double longitude, String label) {
		String point = latitude + "," + longitude;
		Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label == null ? "" : label) + ")");
		startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
	}

	/** Starts the intent from any context (a new task outside an activity); no app for it does nothing. */
	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The newest last known fix of the enabled providers. Without one, the location saved in
	 * preferences when useSavedLocation is set, else null.
	 */
	public static FsLocation getLastKnownLoaction(boolean useSavedLocation, Context context) {
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				try {
					Location location = lm.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		if (best != null) {
			return new FsLocation(best.getLatitude(), best.getLongitude());
		}
		return useSavedLocation ? ETPreferenceManager.getSavedLocation(context) : null;
	}

	/**
	 * The address lines of the point joined by ", ", or "latitude, longitude" when the geocoder
	 * finds none. Blocks on the geocoder.
	 */
	public static String getCurrentLocationAddress(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(address.getAddressLine(i));
				}
				if (sb.length() > 0) {
					return sb.toString();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return latitude + ", " + longitude;
	}

	/** Whether number is a valid phone number of the country with region code countryCode ("IN"). */
	public static boolean isNumberValid(String number, String countryCode) throws NumberParseException {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryCode);
		return phoneUtil.isValidNumber(phoneNumber);
	}

	/**
	 * The international number without '+', prefix or separators, e.g. "098765-43210" with "IN"
	 * gives "919876543210": the form the app stores as the user's number.
	 */
	public static String getValidNumber(String number, String countryCode) throws NumberParseException {
		Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, countryCode);
		return "" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Recipients typed or picked in the field. A token that names a picked contact stands for the
	 * numbers picked for that contact; any other token must look like a phone number. Each number
	 * is kept once.
	 */
	public static Recipient[] parseRecipient(CustomMultiAutoCompleteTextView recipientView) {
		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		ArrayList<String> numbers = new ArrayList<String>();
		for (String token : recipientView.getText().toString().split(",")) {
			String name = token.trim();
			if (name.length() == 0) {
				continue;
			}
			List<String> contactNumbers = null;
			for (Map.Entry<String, List<String>> entry : ContactManager.selectedContact.entrySet()) {
				if (entry.getKey().replaceAll(" ", "").equals(name.replaceAll(" ", ""))) {
					contactNumbers = entry.getValue();
					break;
				}
			}
			if (contactNumbers != null) {
				for (String contactNumber : contactNumbers) {
					addRecipient(recipients, numbers, ContactManager.chkMobileNo(contactNumber), name);
				}
			} else if (PhoneNumberUtils.isGlobalPhoneNumber(name.replaceAll("[\\s()-]", ""))) {
				addRecipient(recipients, numbers, ContactManager.chkMobileNo(name), null);
			}
		}
		return recipients.toArray(new Recipient[recipients.size()]);
	}

	/** Recipients stored as comma separated numbers, e.g. "9876543210,+14155550123". */
	public static Recipient[] parseRecipient(String recipientNumbers) {
		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		ArrayList<String> numbers = new ArrayList<String>();
		if (recipientNumbers != null) {
			for (String token : recipientNumbers.split(",")) {
				addRecipient(recipients, numbers, token.trim(), null);
			}
		}
		return recipients.toArray(new Recipient[recipients.size()]);
	}

	private static void addRecipient(ArrayList<Recipient> recipients, ArrayList<String> numbers, String number, String name) {
		if (number.length() == 0 || numbers.contains(number)) {
			return;
		}
		numbers.add(number);
		Recipient recipient = new Recipient();
		recipient.setNumber(number);
		recipient.setName(name);
		recipients.add(recipient);
	}

	public static ArrayList<Recipient> getRecipientsFromEventInList(Event event, Context context) {
		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		if (event.getReceipientList() != null) {
			for (Recipient recipient : event.getReceipientList()) {
				if (recipient != null) {
					recipients.add(recipient);
				}
			}
		}
		return recipients;
	}

	/** The recipients' contact names (or numbers), joined by ", ". */
	public static String getRecipientsFromEvent(Event event, Context context) {
		StringBuilder sb = new StringBuilder();
		for (Recipient recipient : getRecipientsFromEventInList(event, context)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(ContactManager.getInstance(context).getContactDisplayNameByNumber(recipient.getNumber()));
		}
		return sb.toString();
	}

	/**
	 * Moves the attachments of event that are not downloaded yet into a new event with the same
	 * id, for the DownloadManager. The downloaded ones stay on event; the fragment adds the others
	 * back as they complete.
	 */
	public static Event createEventForDownloadManager(Event event) {
		ArrayList<Attachment> downloaded = new ArrayList<Attachment>();
		ArrayList<Attachment> pending = new ArrayList<Attachment>();
		for (Attachment attachment : event.getAttachmentArrayList()) {
			if (attachment.getIsDownloaded() == 1) {
				downloaded.add(attachment);
			} else {
				pending.add(attachment);
			}
		}
		event.setAttachmentArraylist(downloaded);

		Event downloadEvent = new Event();
		downloadEvent.setEventId(event.getEventId());
		downloadEvent.setAttachmentArraylist(pending);
		return downloadEvent;
	}

	public static Bitmap getContactBitmap(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		return ContactManager.getInstance(context).getContactBitmap(number);
	}

	/** Creates the app's folder on external storage with its Promo and Adv folders. */
	public static void createProjectFolder() {
		new File(NetworkManager.PROJECT_DIRECTORY_PATH).mkdirs();
		new File(NetworkManager.PROMO_DIRECTORY_PATH).mkdirs();
		new File(NetworkManager.ADV_DIRECTORY_PATH).mkdirs();
	}

	/** The entries of the external storage root, where the file browser starts. */
	public static ArrayList<FileVO> getAllTheFiles(Activity activity) {
		return FileHandler.getFileListFromDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static MimeType getMimeType(File file) {
		return FileHandler.getMimeType(file);
	}

	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		return FileHandler.getRealPathFromURI(contentUri, activity);
	}

	public static void copyFile(File source, File destination) throws IOException {
		File parent = destination.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readFromStream(InputStream is) throws IOException {
		try {
			return HttpUtils.readStream(is);
		} finally {
			is.close();
		}
	}

	public static void loadWithPicassoWithErrors(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoWithBanner(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoWithOriginal(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoWithSimple(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoWithSimpleExpList(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoForDeals(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	public static void loadWithPicassoWithUserIcon(Context context, String url, ImageView imageView) {
		picassoLoad(context, url).into(imageView);
	}

	/** A blank url loads nothing instead of making Picasso throw. */
	private static RequestCreator picassoLoad(Context context, String url) {
		return Picasso.with(context).load(url == null || url.trim().length() == 0 ? null : url);
	}

	/** Shows the photo saved under "user_photo_uri"; leaves the view as it is when there is none. */
	public static void setUserProfilePhoto(Context context, ImageView imageView) {
		String path = ETPreferenceManager.readString(context, ETPreferenceManager.USER_PHOTO_URI);
		if (!"".equals(path) && new File(path).exists()) {
			Bitmap bitmap = BitmapResizer.decodeFile(path, 256);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public static void setBitmapOnUiThread(Handler handler, final ImageView imageView, final Bitmap bitmap) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Sets a preview of the file at path on imageView: taken from cache when there, else made on
	 * a new thread (decoded to about size pixels, then cut to the resolution set on cacheManager
	 * if any) and cached under path.
	 */
	public static void setBitmapOnThread(final LruCache<String, Bitmap> cache, final Handler handler,
			final ImageView imageView, final String path, final int size) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.get(path);
				if (bitmap == null) {
					File file = new File(path);
					MimeType mimeType = FileHandler.getMimeType(file);
					if (mimeType == MimeType.IMAGE) {
						bitmap = BitmapResizer.decodeFile(path, size);
					} else if (mimeType == MimeType.VIDEO) {
						bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
					}
					if (bitmap != null && cacheManager != null && cacheManager.imgWidth > 0 && cacheManager.imgHeight > 0) {
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, cacheManager.imgWidth, cacheManager.imgHeight);
					}
					if (bitmap == null) {
						bitmap = createLabelBitmap(file.getName(), mimeType, size);
					}
					cache.put(path, bitmap);
				}
				setBitmapOnUiThread(handler, imageView, bitmap);
			}
		}).start();
	}

	/**
	 * A size x size preview for a file that is not an image: a video's first frame, otherwise a
	 * grey square naming the file's type.
	 */
	public static Bitmap getBitmapForAttachment(Context context, FileVO file, int size) {
		if (file.getMimeType() == MimeType.VIDEO) {
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getUrl(), MediaStore.Images.Thumbnails.MINI_KIND);
			if (thumbnail != null) {
				return ThumbnailUtils.extractThumbnail(thumbnail, size, size);
			}
		}
		return createLabelBitmap(file.getName(), file.getMimeType(), size);
	}

	/** The file's extension, or its type's name when it has none, on a grey square. */
	private static Bitmap createLabelBitmap(String fileName, MimeType mimeType, int size) {
		String label = mimeType == null ? "" : mimeType.name();
		if (fileName != null && fileName.lastIndexOf('.') > 0 && fileName.lastIndexOf('.') < fileName.length() - 1) {
			label = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase(Locale.US);
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.LTGRAY);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 4f);
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);
		canvas.drawText(label, size / 2f, (size + bounds.height()) / 2f, paint);
		return bitmap;
	}

	public static void expandOrCollapse(View view) {
		expandOrCollapse(view, null);
	}

	/**
	 * Shows a hidden view by growing it to its full height, or hides a shown one by shrinking it
	 * to nothing. After growing, scrollView (if given) scrolls to the view's top.
	 */
	public static void expandOrCollapse(final View view, final ScrollView scrollView) {
		final boolean expand = view.getVisibility() != View.VISIBLE;
		int startHeight;
		int endHeight;
		if (expand) {
			View parent = (View) view.getParent();
			int widthSpec = parent != null && parent.getWidth() > 0
					? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			startHeight = 0;
			endHeight = view.getMeasuredHeight();
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		} else {
			startHeight = view.getHeight();
			endHeight = 0;
		}

		ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!expand) {
					view.setVisibility(View.GONE);
				}
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
				if (expand && scrollView != null) {
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							Rect rect = new Rect();
							view.getDrawingRect(rect);
							scrollView.offsetDescendantRectToMyCoords(view, rect);
							scrollView.smoothScrollTo(0, rect.top);
						}
					});
				}
			}
		});
		animator.start();
	}

	/** True while the daypart has not ended yet; false for null. */
	public static boolean ifDaypartIsAlive(DayPart dayPart) {
		return dayPart != null && dayPart.getEndDate() != null
				&& dayPart.getEndDate().getTime() > System.currentTimeMillis();
	}

	/** Makes sure the listener service runs, so new events are fetched and counted. */
	public static void checkForNewEvents(Context context) {
		EventPromoListenerService.startEventListenerService(context.getApplicationContext());
	}
}
