/*
 * Holds the app's shared values: string keys, integer codes for statuses, types and request kinds,
 * lowercase file-extension lists grouped by media kind, time spans in milliseconds and preference
 * keys, plus a few mutable static flags. Nested classes and interfaces group related codes.
 * Numbers are unique only inside a group, so the same small integer means different things in
 * different groups. Primitive and String constants here are inlined into the classes that use
 * them, so changing one means recompiling those classes too.
 */
package com.et.fundoospace.constants;

public class Constants {


	/**
	 * DEBUG and LOG are compile-time constants, so a branch guarded by them in another class is
	 * fixed when that class is compiled.
	 */
	public static final boolean DEBUG = false;
	public static final boolean LOG = false;

	/**
	 * Code that reads or writes these keys depends on the string values, not the field names. SENT
	 * holds "SMS_SENT" and IS_CHAT_EVENT holds "chat_event", so a raw literal used elsewhere must
	 * match the value. No two keys in this block share a value.
	 */
	public static final String SELECTED_CHANNEL = "selected_channel";
	public static final String SELECTED_PROMO = "selected_promo";
    public static final String SELECTED_DEAL = "selected_deal";
    public static final String TAG = "FundooSpaceRevised";
	public static final String TYPE_JSON = "TYPE_JSON";
    public static final String FROM_APPOINTMENT_TIME="FROM_APPOINTMENT_TIME";
    public static final String TO_APPOINTMENT_TIME="TO_APPOINTMENT_TIME";
	public static final String FILES_ATTACHMENT_LIMIT = "file_limit";
	public static final String SENT = "SMS_SENT";
    public static final String PROMO_POSITION="PROMO_POSITION";
    public static final String APPOINTMENT_ID="APPOINTMENT_ID";
	public static final String BUSINESS_PROMO="BUSINESS_PROMO";
	public static final String NORMAL_PROMO="NORMAL_PROMO";
	public static final String WID_POLL = "WID_POLL";
	public static final String SUB_SUB_CAT_OBJ = "SUB_SUB_CAT_OBJ";
	public static final String IS_CHAT_EVENT = "chat_event";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_TYPE = "event_type";
    public static final String ON_RESCHEDULED_INTERFACE="ON_RESCHEDULED_INTERFACE";
	public static final String APPOINTMENTS_TO_DISPLAY="APPOINTMENTS_TO_DISPLAY";
	public static final String DEAL_TO_DISPLAY="DEAL_TO_DISPLAY";
public static final String ADV_DOWNLOADER_TAG="AdDownloader";
public static final String ADV_TAG="AdScheduler";
    public static final String START_CONTEXT = "start_context";
	public static final String MERCHANT_INFO="MERCHANT_INFO";

	public static final String MENU_TYPE = "menu_type";

	/**
	 * 10 and 11 are also VIEW_PROMOS_FROM_CHANNEL and SELECT_FILES_FOR_CHAT_ATTACHMENT, so compare
	 * an appointment type only against this pair.
	 */
	public static final int APPOINTMENT_TYPE_MERCHANT=10;
	public static final int APPOINTMENT_TYPE_CUSTOMER=11;

	public static final int APPOINTMENT_STATUS_MERCHANT_NEW=1;
	public static final int APPOINTMENT_STATUS_MERCHANT_CONFIRM=2;
	public static final int APPOINTMENT_STATUS_MERCHANT_REJECT=3;
	public static final int APPOINTMENT_STATUS_CUSTOMER_CONFIRM=4;
	public static final int APPOINTMENT_STATUS_CUSTOMER_REJECT=5;
    public static final int APPOINTMENT_STATUS_MERCHANT_RESCHEDULE=6;


	/**
	 * EVNT_TYPE is 0, the default of an int field, so an unset type field reads as an event. No
	 * constant in this group uses 1 or 5.
	 */
	public static final int EVNT_TYPE = 0 ;
	public static final int DEAL_TYPE = 2 ;
	public static final int PROMO_TYPE = 3 ;
	public static final int CHANNEL_TYPE = 4 ;
    public static final int CART_TYPE = 6 ;

	public static final int SINGLE_SLOT_HORIZONTAL = 1 ;
    public static final int GROUP_SLOT_VERTICAL = 2 ;

	//Promo CODE
	public static class PROMO_LISTING{
		public static final  int VIEW_ALL_PROMOS = 9 ;
		public static final  int VIEW_PROMOS_FROM_CHANNEL = 10 ;
	}


	/**
	 * These values are distinct within the group, but VIEW_DEAL's 3 equals UPLOAD_EVENT. A handler
	 * that receives both kinds cannot tell them apart by value alone.
	 */
	public static final int SUBSCRIBE_CHANNEL = 1 ;
	public static final int VIEW_EVENT = 2 ;
	public static final int VIEW_DEAL = 3 ;
	public static final int VIEW_PROMO = 5 ;
	public static final int VIEW_CHANNEL= 8 ;
public static final int VIEW_EVENT_FROM_NOTIFICATION= 18 ;
	public static final int BARCODE_EVENT= 19 ;
	public static  final String ACTION_CLEAN_UP = "com.et.fundoospace.CLEAN_UP";
	/**
	 * Every entry is lowercase with a leading dot, and no entry appears in two arrays or ends
	 * another entry. A suffix test against a lowercased file name therefore matches at most one
	 * array: "Clip.MP4" becomes "clip.mp4" and matches only VIDEO_FORMAT.
	 */
	public static final String[] VIDEO_FORMAT = {".3gp", ".avi", ".dat", ".flv", ".mov", ".mpeg",".mpg", ".mpe", ".swf",".mp4"};
	public static final String[] AUDIO_FORMAT = {".wav",".mp3", ".amr"};
	public static final String[] IMAGE_FORMAT = {".jpg", ".jpeg", ".png", ".tiff", ".exif", ".bmp", ".gif"};
	public static final String[] HTML_FORMAT = {".html", ".htm", ".jsp", ".asp"};
	public static final String[] PDF_FORMAT = {".pdf"};
	public static final String[] SPREADSHEET_FORMAT = {".xls" , ".csv", ".xlsx"};
	public static final String[] APK_FORMAT = {".apk"};
	public static final String[] TEXT_FORMAT = {".txt", ".java"};
	public static final String[] DOCUMENT_FORMAT = {".docx", ".doc"};
	public static final String[] PRESENTATION_FORMAT = {".ppt", ".pptx"};
	public static final String[] XML = {".xml"};
	public static final String[] ZIP_FORMAT = {".zip", ".rar", ".7z", ".jar"};

	public static final int UPLOAD_EVENT = 3;
	public static final int REPLY_ALL_TO_EVENT = 0;
	public static final int REPLY_TO_EVENT = 1;
	public static final int FORWARD_EVENT = 2;


	public static final int SELECT_FILES_FOR_CHAT_ATTACHMENT = 11;
	public static final int FEEDBACK = 12;

    public static final int CAB_BOOKING_NEW = 1;
    public static final int CAB_BOOKING_CONFIRM = 2;
    public static final int CAB_BOOKING_REJECT = 3;

    /**
     * 12 is also FEEDBACK, so the two requests cannot be told apart by code alone if one handler
     * receives both.
     */
    public static final int CAB_BOOKING_REQUEST = 12 ;

    public static final int EBS_PAYMENT_GATEWAY = 1;
    public static final int INSTAMOJO_PAYMENT_GATEWAY = 3;


    /**
     * Values do not follow declaration order (DELIVERED is 3, CONFIRMED is 5), and no constant
     * here uses 2. Treat them as labels and never compare them with < or >.
     */
    public static final int ORDER_STATUS_NEW=1;
    public static final int ORDER_STATUS_DELIVERED=3;
    public static final int ORDER_STATUS_CONFIRMED=5;
	public static final int ORDER_STATUS_REJECTED=4;
    public static final int ORDER_STATUS_RECEVIED=6;

	/**
	 * This value is negative, so it cannot collide with any directory type or status code in this
	 * file, since all of those are 0 or greater.
	 */
	public static final int NOT_ENOUGH_SPACE_TO_DOWNLOAD = -1;

	/**TYPE OF FILES OR DIRECTORY */
	public static final int ADVERTISEMENT_DIRECTORY = 1;
	public static final int PROMO_DIRECTORY = 2;

	//Alaram manager time constants

	public static final long ONE_MINUTE = 1000*60;
	/**
	 * ONE_MINUTE is 60000 milliseconds, computed as the int 1000*60 and then widened. Multiplying
	 * by it gives a long, so FIFTEEN_MINUTES is 900000 with no int overflow even for far larger
	 * multipliers.
	 */
	public static final long FIFTEEN_MINUTES = ONE_MINUTE * 15;


	/** Boolean values	 */
	public static boolean IS_LOCATION_ALERT_SHOWN = false ;

	/**
	 * This flag is mutable and not persisted. Every class in the process sees the same value, and
	 * it is false again whenever the class is loaded anew. ALREADY_REGISTERED below behaves the
	 * same way.
	 */
	public static boolean isChatting = false;


	public static final int     MERCHANT_TYPE =  7 ;
	public static final int     CUSTOMER_TYPE =  8 ;
	public static final int     REVIEW_TYPE =  9 ;
	public static boolean ALREADY_REGISTERED = false;
	public static final int TABLE_BOOKING_TYPE_MERCHANT = 13;
	public static final int TABLE_BOOKING_TYPE_CUSTOMER = 14;
    public static final String ENCRYPTION_SALT = "ENCRYPTION_SALT_PLACEHOLDER";


	/**DELIVERY TIME OPTION CODES*/
	public interface DTimeOptionCodes {
		/**FOR PREBOOKING ORDERS, LET CUSTOMER SELECT DELIVERY TIME*/
		public static final int DELIVERY_AVAILABLE = 1;
		/**FOR ASAP ORDERS, INFORM CUSTOMER THAT DELIVERY IS NOT AVAILABLE*/
		public static final int DELIVERY_NOT_AVAILABLE = 2;
		/**CURRENTLY CLOSED// Merchant is closed at the moment, come back later*/
		public static final int CLOSED = 3;
		/**CAN DELIVERY AT THE SPECIFIC TIME ONLY*/
		public static final int DELIVERY_SPECIFIC_TIME = 4;
		/**TIME REQUIRED BY MERCHANT TO PROCESS ORDER IS GREATER THEN THE TIME AVAILABLE AS PER MERCHANT CALENDAR*/
		public static final int INSUFFICIENT_PROCESS_TIME = 5;
		/**OUT OF DATE RANGE*/
		public static final int OUT_OF_DATE_RANGE = 6;
		/**INFORM THAT MERCHANT IS UNABLE TO BOOK THE TIME SLOT THAT WAS REQUESTED*/
		public static final int TIME_SLOT_UNAVAILABLE = 7;

	}

	/**PAYMENT TYPES (WITH CODES)*/
	public interface PaymentType {
		/**
		 * CASH_ON_DELIVERY is 0, the default of an int field, so an unset payment type reads as
		 * cash on delivery.
		 */
		public static final int CASH_ON_DELIVERY = 0;
		public static final int CARD_PAYMENT = 1;
		public static final int PREPAID = 2;
	}

	public static class Config {
		public final static String VERSION_NAME = "2.0.2"; //major.minnor.revision
		public static final boolean DEVELOPER_MODE = false;
	}
	public static class AdServerConstants
	{
		/**
		 * ADV_TYPE_, WID_TYPE_, PRODUCT_TYPE_ and WID_POLL_TYPE_ are separate families that reuse
		 * small numbers. 1 is a banner ad, a redirect widget, no product type and a single-choice
		 * poll, so a code only has meaning together with its family.
		 */
		public static final int ADV_TYPE_BANNER = 1;
		public static final int ADV_TYPE_BANNER_AUD = 2;
		public static final int ADV_TYPE_VID = 3;
		public static final int ADV_TYPE_AUD = 4;
		public static final int ADV_TYPE_FILE = 6;
		public static final int ADV_TYPE_REDIRECT_VIDEO = 8;
		public static final int ADV_TYPE_GALLERY = 9;
		public static final int ADV_TYPE_SHOPPING_CART = 10;
		public static final int ADV_TYPE_CATALOGUE = 11;
		public static final int ADV_TYPE_BANNER_TEXT = 12;
		public static final int ADV_TYPE_BANNER_POLL = 13;
		public static final int ADV_TYPE_WEBSITE_REDIRECTION = 14;
		public static final int ADV_TYPE_REGISTRATION = 15;
		public static final int ADV_TYPE_VIDEO_TEXT = 16;
		public static final int WID_TYPE_REDIRECT = 1;
		public final static int WID_TYPE_INFO = 2;
		public final static int WID_TYPE_POLL = 3;
		public final static int WID_TYPE_SHOP = 4;
		public final static int WID_TYPE_SHARE_ADV = 5;
		public final static int WID_TYPE_MENUCARD = 6;
		public final static int WID_TYPE_TAX = 7;
		public final static int PRODUCT_TYPE_CLOTHS = 2;
		public final static int PRODUCT_TYPE_GLOSSARY = 3;
		public final static int PRODUCT_TYPE_OTHERS = 4;
		public final static int PRODUCT_TYPE_NONE = 1;

		public final static int WID_TYPE_REGISTRATION = 8;

		public final static int WID_TYPE_LOCATION = 9;

		public final static int WID_TYPE_WEBVIEW = 12;


		public static final int WID_POLL_TYPE_SINGLE = 1;

		public static final int WID_POLL_TYPE_MULTIPLE = 2;
		/**
		 * This constant belongs to the ADV_TYPE_ family despite where it sits. No ADV_TYPE_
		 * constant uses 17 or 18.
		 */
		public static final int ADV_TYPE_SLIDING_CATALOGUE = 19;
	}

	public static class CHAT_CONSTANTS{
        public static final String RECIPIENT = "recipient" ;
        public static final String MASTER_ID = "master_id";
    }

	/**
	 * Shared preference constants here
	 */

	public static  interface Preference{
		/**
		 * These are keys into a stored preference set. Changing a value here leaves data saved
		 * under the old key unreadable through the new one.
		 */
		public static final String SOUND = "sound";

		public static final String VIBRATE = "vibrate";

		public static final String BUZZ = "buzz" ;

		public static final String BUZZ_DURATION = "buzz_duration";

		public static final String BUZZ_ACTIVATION_TIME = "buzz_activation_time";
		
		public static final String MOBILE_NUMBER = "mobile_number";

		public static final String DEVICE_IMEI = "device_imei";

		public static final String ACTIVATION_CODE = "activation_code";
		public static final String SERVER_ID = "Team FundooSpace";
		public static final String CORE_ID = "core_id";
		public static final String CLICKED_MERCHANT_ID = "clicked_merchant_id";

		public static final String CLICKED_MERCHANT_TYPE = "clicked_merchant_type";
        public static final String DEL_ADDRESS = "del_address";
        public static final String DEL_EMAIL = "del_email";
        public static final String DEL_MOBILE_NUMBER = "del_mob_no";
        public static final String DEL_USER_NAME = "del_user_name";

    }
}
