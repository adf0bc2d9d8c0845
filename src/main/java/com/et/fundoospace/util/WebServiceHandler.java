/*
 * Builds form-style request bodies for the app's server endpoints and sends them through
 * HttpUtils, almost always encrypted. Each public call turns the caller's UserVO and other value
 * objects into JSON with Gson. It joins them with name=value pairs separated by "&" and hands the
 * string and a fixed endpoint URL to writeToServer, which either AES-encrypts the string and
 * RSA-wraps its session key or posts it as plain text. Outcomes reach the caller through the
 * WebServiceListener, except in isDoctorMerchant, getUploadedBytesFromServer and
 * getEventAndAttachmentId, which encrypt inline and return the server's answer directly. Country
 * and state lists are read from bundled asset files on a background thread instead of from the
 * server.
 */
package com.et.fundoospace.util;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.crypto.RSA;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.entity.SuggestMerchant;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.IMTextVO;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.RegistrationResponseVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidPollResponse;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.http.vo.WidShopCartResponse;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.vo.CipherPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

public class WebServiceHandler {

	public static final String LOCAL_HOST = "192.168.2.109";
	public static final String AMAZON_STAGING_SERVER = "staging.platform.example";
	/**
	 * Read once from the "fs.host" system property when the class loads, falling back to the
	 * built-in host when the property is unset. Setting the property after the class has loaded
	 * has no effect, because every endpoint URL below is a string built from this value during
	 * class initialization. Static initializers run in textual order, so this field has to stay
	 * declared above the URL fields that read it.
	 */
	public static final String HOST_ADDRESS = System.getProperty("fs.host", "api.platform.example");

	public static final String ADSERVER_SERVER_IP = "http://" + HOST_ADDRESS
			+ "/";
	public static final String KDC_HOST = HOST_ADDRESS;
	public static final String SERVER_IP = "http://" + HOST_ADDRESS + "/";

	/**
	 * registerCall, validationCall and regenerateCodeCall all post to this one URL and differ only
	 * in the TYPE parameter they send.
	 */
	private static final String REGISTER_URL = SERVER_IP
			+ "FundooSpace/MobileRegistration";

	private static final String ACTIVATION_URL = SERVER_IP
			+ "FundooSpace/MobileActivation";

	private static final String PULL_CITY_URL = ADSERVER_SERVER_IP
			+ "Adserver/PullCities";

	/**
	 * Used only by getCities_unencrypted, the only call in this class that passes false to
	 * writeToServer, so its body goes out as plain text.
	 */
	private static final String PULL_CITY_UNENCRYPTED_URL = ADSERVER_SERVER_IP
			+ "Adserver/SearchCities";

	private static final String PULL_STATE_URL = ADSERVER_SERVER_IP
			+ "Adserver/PullStates";

	private static final String PULL_CITY_FOR_COUNTRY_URL = ADSERVER_SERVER_IP
			+ "Adserver/PullCitiesForCountry";

	private static final String GET_CHANNEL_DETAILS_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetChannelDetails";

	private static final String SUBSCRIPTION_URL = ADSERVER_SERVER_IP
			+ "Adserver/PushSubCategorySubscribtion";

	private static final String PUSH_CITY_URL = SERVER_IP
			+ "FundooSpace/PushCitySubscription";

	private static final String GET_MASTER_ID_URL = SERVER_IP
			+ "FundooSpace/GetImMasterId";

	private static final String PUSH_IM_TEXT_URL = SERVER_IP
			+ "FundooSpace/PushIMText";

	private static final String GET_DEALS_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetDeals";

	private static final String POST_PAYMENT_RESPONSE_URL = ADSERVER_SERVER_IP
			+ "Adserver/PostPaymentResponse";
    /**
     * Used by submitPollResponseNew. The older submitPollResponse does not use it and posts to
     * whatever URL its caller supplies.
     */
    private static final String SUBMIT_POLL_RESPONSE = WebServiceHandler.ADSERVER_SERVER_IP + "Adserver/PollResponse";

	private static final String REG_WIDGET_URL = ADSERVER_SERVER_IP
			+ "Adserver/RegisResponse";

	private static final String GET_PROMO_DETAILS_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetPromoDetails";

	private static final String LIKE_PROMO_URL = ADSERVER_SERVER_IP
			+ "Adserver/FavouritePromo";

	private static final String LIKE_CHANNEL_URL = ADSERVER_SERVER_IP
			+ "Adserver/FavouriteChannel";

	private static final String SEND_FEEDBACK_URL = SERVER_IP
			+ "FundooSpace/FSFeedback";

	private static final String GET_PAYMENT_TRANSACTION_ID = ADSERVER_SERVER_IP
			+ "Adserver/GetPaymentTransactionIdV1";

	private static final String GET_CREDIT_HISTORY_OF_CORE_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetCreditHistoryOfCore";

	private static final String GET_CREDITS_PROVIDER_LIST_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetCreditProviderList";

	private static final String GET_CREDIT_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetCreditV1";

	private static final String GET_CREDIT_INFO_URL = ADSERVER_SERVER_IP
			+ "Adserver/GetCreditInfoUser";

	private static final String GET_CATEGORIES = ADSERVER_SERVER_IP
			+ "Adserver/GetCategories";

	private static final String GET_LANDING_PAGE_DATA = ADSERVER_SERVER_IP
			+ "Adserver/GetLandingPageData";

	private static final String SEARCH_FS = ADSERVER_SERVER_IP
			+ "Adserver/SearchFS";

	private static final String GET_MERCHANTS_OF_CATEGORY = ADSERVER_SERVER_IP
			+ "Adserver/GetMerchantsOfCatagory";

	private static final String GET_PREVIEW_MERCHANT_LIST_URL = ADSERVER_SERVER_IP
			+ "Adserver/PreviewMerchant";

	private static final String GET_BUSINESS_CHANNELS = ADSERVER_SERVER_IP
			+ "Adserver/GetBusinessChannels";

	private static final String GET_PROMO_FOR_CHANNEL = ADSERVER_SERVER_IP
			+ "Adserver/GetPromoForChannels";

	private static final String GET_FAVOURITES = ADSERVER_SERVER_IP
			+ "Adserver/GetFavourites";

	private static final String GET_SHOPPING_HISTORY = ADSERVER_SERVER_IP
			+ "Adserver/GetShoppingHistory";

	private static final String REDEEM_CREDITS_URL = ADSERVER_SERVER_IP
			+ "Adserver/RedeemCredits";

	private static final String PUBLISH_EVENT_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/UploadEvent";

	private static final String UPLOADER_SERVLET_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/UploaderServlet";

	private static final String GET_MERCHANT_DETAILS = ADSERVER_SERVER_IP
			+ "Adserver/GetMerchantDetails";

	private static final String GET_PROMOS_OF_MERCHANTS = ADSERVER_SERVER_IP
			+ "Adserver/GetPromosOfMerchants";

	private static final String GET_SUB_CATEGORY_ITEMS = ADSERVER_SERVER_IP
			+ "Adserver/GetSubCategoryItems";

	private static final String SEARCH_SUBCATEGORY_ITEM = ADSERVER_SERVER_IP
			+ "Adserver/SearchSubCategoryItem";

	private static final String UPDATE_PROFILE = WebServiceHandler.SERVER_IP
			+ "FundooSpace/ProfileUpdate";

	private static final String GET_EVENT_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/GetChatEvent";

	private static final String EVENT_COMPLETE_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/EventComplete";

	private static final String GET_PROMOTIONS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetPromotions";

	private static final String GET_NEW_CHANNELS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetNewChannels";

	private static final String GET_FS_HOT = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetFSHot";

	public static final String DOWNLOAD_SERVER_URL = SERVER_IP
			+ "FundooSpace/GetAttachment";

	public static final int VERSION_NO = 1;

	private static final String UPDATE_DEVICE_TOKEN = SERVER_IP
			+ "FundooSpace/UpdateDeviceToken";

	private static final String GET_EVENT_ID_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/GetEventId";

	private static final String EVENT_VIEWED_URL = WebServiceHandler.SERVER_IP
			+ "FundooSpace/EventRead";

	private static final String SEND_EMAIL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/SendOrdersToEmail";

	private static final String GET_ORDER_DETAILS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetOrderDetails";

	private static final String UPDATE_ORDER = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/UpdateOrder";

	private static final String DELIVERY_AVAILABLE = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/IsDeliveryAvailable";

	private static final String CART_ITEMS_CHECK = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/CartItemCheck";

	private static final String GET_FREQUENTLY_BOUGHT_ITEMS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/FrequentlyBoughtItems";

	private static final String WRITE_REVIEW = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/WriteReview";

	private static final String WRITE_REVIEW_COMMENT = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/WriteReviewComment";

	private static final String GET_REVIEWS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetReviews";

	private static final String GET_REVIEW_STATUS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/ReviewStatus";

    private static final String SHOP_CART_URL = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/ShoppingCartResult";

	private static final String MAKE_CHANNEL_VIEWED = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/ChannelRead";

	private static final String MAKE_PROMO_VIEWED = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/PromotionRead";

	private static final String MAKE_DEAL_VIEWED = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/PDealRead";

	/**
	 * Parameter names shared by getUploadedBytesFromServer and getEventAndAttachmentId when they
	 * assemble their bodies by hand.
	 */
	private static final String ATTACHMENT_ID = "attachmentId";
	private static final String FILE_NAME = "fileName";
	private static final String EVENT_ID = "eventId";
	private static final String COUNT = "count";
	/**
	 * Sent as the "type" value to the uploader servlet, which getUploadedBytesFromServer then
	 * expects to answer with a byte count.
	 */
	private static final int GET_FILE_SIZE = 1;

	public static final int UPLOAD_COMPLETE = 1;
	public static final int DOWNLOAD_COMPLETE = 2;

	public static final String PRIVACY_POLICY_URL = "http://info.platform.example/privacy_policy.html";
	public static final String TERMS_URL = "http://info.platform.example/terms.html";
	public static final String HITACHI_TERMS_URL = "http://203.0.113.20/PartnerServer/static/terms.html";

    private static final String BOOK_APPOINTMENT = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/BookAppointment";

    private static final String BOOK_TAXI = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/BookTaxi";

    private static final String GET_TRIP_DETAILS = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/GetTripDetails";

    private static final String GET_NEARBY_DRIVERS = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/GetNearbyDrivers";

    private static final String VOUCHER_CODE_CHECK = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/VoucherCodeCheck";

	private static final String UPDATE_APPOINTMENT = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/UpdateAppointment";

	private static final String GET_APPOINTMENT_STATUS = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/AppointmentStatus";

	private static final String GET_APPROVE_MERCHANT_URL = WebServiceHandler.ADSERVER_SERVER_IP
            + "Adserver/ApproveMerchant";

	private static final String CAB_BOOKING_REQUEST_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/BookCab";

	private static final String SUGGEST_MERCHANT = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/SuggestMerchant";

	private static final String BOOKING_STATUS_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/BookingStatus";

	private static final String CAB_BOOKING_REQUEST_STATUS_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/CabBookingStatus";

    /**
     * Parameter name and the three values that tell the shared registration endpoint which step is
     * meant: 1 for a new registration, 2 for validating a code, and 3 for regenerating a code.
     */
    private static final String TYPE = "type";
	private static final int TYPE_NEW_REGISTRATION = 1;
	private static final int TYPE_VALIDATE = 2;
	private static final int TYPE_REGENERATE = 3;
	/**
	 * Sent as the "os" value in every registration-step body.
	 */
	private static final int ANDROID = 1;

	private static final String IS_DOCTOR_MERCHANT_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/IsDoctorMerchant";

	private static final String GET_APPOINTMENT_DETAILS = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetAppointmentDetails";

	private static final String GET_MERCHANT_BY_APPOINTMENT = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetMerchantByAppointId";

	private static final String BOOK_TABLE_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/BookTable";

	private static final String GET_TABLE_BOOKING_DETAILS_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/GetTableBookingDetails";

	private static final String TABLE_BOOKING_STATUS_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/TableBookingStatus";

	private static final String UPDATE_TABLE_BOOKING_STATUS_URL = WebServiceHandler.ADSERVER_SERVER_IP
			+ "Adserver/UpdateTableBookingStatus";

    // Encrypted requests carry the AES-encrypted data together with the RSA-encrypted session key.
    protected static void writeToServer(Context context, String urlToSend, boolean isEncryptionRequired,
                                        String data, WebServiceListener mWebServiceListener) {
        // With encryption, the plain body goes through AES.encrypt first, because the session key
        // handed to RSA.encryptRSA comes out of that same CipherPacket. Without encryption, the
        // string is passed unchanged to HttpUtils.callInsecure. Either way, how the listener later
        // receives a result is up to HttpUtils.
        if (isEncryptionRequired) {
            try {
                // Each encrypted path in this class passes the same salt literal to AES.encrypt.
                String salt = "YOUR_SALT_HERE";
                CipherPacket packet = AES.encrypt(salt, data);
                byte[] encryptedSessionKey = RSA.encryptRSA(context,
                        packet.getSessionKey());
                HttpUtils.callSecure(context, urlToSend, encryptedSessionKey,
                        packet.getEncryptedData(), mWebServiceListener);
            } catch (Exception e) {
                // Any exception thrown while encrypting or starting the call is reported as
                // onError(-1, message). When the listener is null, as the make*Viewed calls pass
                // it, the failure is only printed.
                e.printStackTrace();
                if (mWebServiceListener != null) {
                    mWebServiceListener.onError(-1, e.getMessage());
                }
            }
        } else {
            // Plain-text path: the body is sent unchanged, so any field values in it appear in the
            // clear.
            try {
                HttpUtils.callInsecure(context, urlToSend, data,
                        mWebServiceListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (mWebServiceListener != null) {
                    mWebServiceListener.onError(-1, e.getMessage());
                }
            }
        }
    }

    protected static ResponseServer getResponseFromServer(Context context,
                                                          String urlToSend, boolean isEncryptionRequired, String data) {
        // Synchronous counterpart of writeToServer: it returns the ResponseServer instead of
        // notifying a listener. The payload always goes through the AES/RSA path. Any exception is
        // printed and swallowed, so callers must treat a null return as failure.
        ResponseServer resp = null;
        try {
            String salt = "YOUR_SALT_HERE";
            CipherPacket packet = AES.encrypt(salt, data);
            byte[] encryptedSessionKey = RSA.encryptRSA(context,
                    packet.getSessionKey());
            resp = HttpUtils.httpSecureCall(context, urlToSend,
                    encryptedSessionKey, packet.getEncryptedData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

	/**
	 * URL-encodes one parameter value as UTF-8. For example, "a b&c" becomes "a+b%26c", so a "&"
	 * inside user text cannot split the body into extra fields. A null input returns null, and
	 * that null then appears as the text "null" once it is concatenated into a body.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	public static void getEventPost(Context context, UserVO userVO,
			Double latitude, Double longitude,
			WebServiceListener webServiceListener) {
		String dataStr;

		// The location pair is added only when both values are non-null. If either one is missing,
		// both are left out, so the server never receives just one coordinate.
		if (latitude != null & longitude != null) {
			dataStr = "userVO=" + new Gson().toJson(userVO, UserVO.class)
					+ "&latitude=" + latitude + "&longitude=" + longitude;
		} else {
			dataStr = "userVO=" + new Gson().toJson(userVO, UserVO.class);
		}

		// Reads the global Constants.isChatting flag at call time. The same method therefore sends
		// isChat=1 or isChat=0 depending on app state rather than on any argument.
		if (Constants.isChatting) {
			dataStr = dataStr + "&isChat=1";
		} else {
			dataStr = dataStr + "&isChat=0";
		}

		writeToServer(context, GET_EVENT_URL, true, dataStr,
				webServiceListener);
	}

	public static void eventCompleteCall(Context context, long eventId,
			UserVO userVO, int type, WebServiceListener webServiceListener) {
		// Sends the event id and a caller-chosen type code along with the user JSON. The meaning
		// of the type values is defined by the callers and the server.
		String dataStr = "userVO="
				+ new Gson().toJson(userVO, UserVO.class) + "&type="
				+ type + "&eventId=" + eventId;

		writeToServer(context, EVENT_COMPLETE_URL, true, dataStr,
				webServiceListener);
	}

	public static void publishEvent(Context context, UserVO user, Event event,
			WebServiceListener webServiceListener) {

		Gson gson = new Gson();
		String eventString;
		try {
			// Only the event JSON is URL-encoded here, while the user JSON is appended as is. If
			// encoding fails, the listener gets onError(0, message) and no request is sent, so a
			// null listener would throw at that point.
			eventString = URLEncoder.encode(gson.toJson(event), "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			webServiceListener.onError(0, e1.getMessage());
			return;
		}
		String dataStr = "userVO=" + gson.toJson(user) + "&eventVO="
				+ eventString;

		writeToServer(context, PUBLISH_EVENT_URL, true, dataStr,
				webServiceListener);
	}

	public static long getUploadedBytesFromServer(Context context, long eventId,
			long attachmentId, String fileName) {
		// Builds the body by hand from the named keys. The file name is inserted without encoding,
		// so a name containing "&" or "=" changes how the body splits.
		String data2send = "type=" + GET_FILE_SIZE + "&" + ATTACHMENT_ID + "="
				+ attachmentId + "&" + FILE_NAME + "=" + fileName + "&"
				+ EVENT_ID + "=" + eventId;
		long filesize = 0l;
		try {
			String salt = "YOUR_SALT_HERE";
			CipherPacket packet = AES.encrypt(salt, data2send);
			byte[] encryptedSessionKey = RSA.encryptRSA(context,
					packet.getSessionKey());
			// The call returns directly, so this method only comes back once HttpUtils has
			// produced a response.
			ResponseServer response = HttpUtils.httpSecureCall(context,
					UPLOADER_SERVLET_URL, encryptedSessionKey,
					packet.getEncryptedData());
			// The response data must be a plain decimal number. A null response, null data or
			// non-numeric text each throws inside the try, and the method then returns 0. Callers
			// cannot tell "nothing uploaded yet" from a failed query.
			filesize = Long.parseLong(response.getData());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesize;

	}

	public static String getEventAndAttachmentId(Context context, int count,
			int isChatEvent, UserVO userVO, Long masterId) {
		String data2send;
		String returnData = null;

		String userVOStr = new Gson().toJson(userVO, UserVO.class);

		// masterId and isChatEvent travel together: when masterId is null, isChatEvent is dropped
		// as well and only the user and count are sent.
		if (masterId != null) {
			data2send = "userVO=" + userVOStr + "&" + COUNT + "=" + count
					+ "&masterId=" + masterId + "&isChatEvent="
					+ isChatEvent;
		} else {
			data2send = "userVO=" + userVOStr + "&" + COUNT + "=" + count;
		}

		try {
			String salt = "YOUR_SALT_HERE";
			CipherPacket packet = AES.encrypt(salt, data2send);
			byte[] encryptedSessionKey = RSA.encryptRSA(context,
					packet.getSessionKey());
			ResponseServer responseServer = HttpUtils.httpSecureCall(context,
					GET_EVENT_ID_URL, encryptedSessionKey,
					packet.getEncryptedData());
			// Returns the server's raw data string unparsed. It stays null if encryption, the call
			// or the response fails, because a null response makes getData throw into the catch.
			returnData = responseServer.getData();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return returnData;
	}

	public static void eventViewedCall(Context context, long eventId,
			UserVO userVO, WebServiceListener webServiceListener) {
		// Reports that an event was viewed, identified by the event id plus the user JSON.
		String data2send = "userVO=" + new Gson().toJson(userVO, UserVO.class)
				+ "&eventId=" + eventId;
		writeToServer(context, EVENT_VIEWED_URL, true, data2send,
				webServiceListener);
	}

	public static void sendFeedback(Context context, String number,
			String comment, String subject,
			WebServiceListener webServiceListener) {
		// All three free-text fields pass through encodeParam, so spaces, "&" and "=" in a comment
		// survive as data. A null field is sent as the text "null".
		String data2send = "mobileNumber=" + encodeParam(number) + "&comment="
				+ encodeParam(comment) + "&subject=" + encodeParam(subject);
		writeToServer(context, SEND_FEEDBACK_URL, true, data2send,
				webServiceListener);
	}

	public static void pushChatText(Context context, UserVO user,
									IMTextVO imTextVO, WebServiceListener webServiceListener) {
		String imTextparam;
		try {
			// This Gson instance serializes only IMTextVO fields marked with Gson's @Expose.
			// Fields without the annotation never reach the server, while the user is serialized
			// in full with a plain Gson below.
			Gson gsoner = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().create();
			imTextparam = URLEncoder.encode(gsoner.toJson(imTextVO), "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			// On an encoding failure the listener gets onError(0, message) and nothing is sent.
			webServiceListener.onError(0, e1.getMessage());
			e1.printStackTrace();
			return;
		}

		String data2Send = "userVO=" + new Gson().toJson(user) + "&"
				+ "imTextVO" + "=" + imTextparam;
		writeToServer(context, PUSH_IM_TEXT_URL, true, data2Send,
				webServiceListener);
	}

	public static void getCredit(Context context, UserVO user, int type,
								 WebServiceListener webServiceListener) {
		// The type code is passed through unchanged; its meaning is fixed by the caller and the
		// server.
		String data2Send = "userVO=" + new Gson().toJson(user) + "&type=" + type;

		writeToServer(context, GET_CREDIT_URL, true, data2Send,
				webServiceListener);
	}

	public static void getCreditHistoryOfProvider(Context context,
												  UserVO userVo, long creditUserId,
												  WebServiceListener WebServiceListener) {
		// The provider id is sent under the key "creditUserId". getCreditProvidersInfo builds the
		// same body but posts it to a different endpoint.
		String data2send = "userVO=" + new Gson().toJson(userVo) + "&"
				+ "creditUserId" + "=" + creditUserId;

		writeToServer(context, GET_CREDIT_HISTORY_OF_CORE_URL, true,
				data2send, WebServiceListener);

	}

	public static void getCreditProvidersInfo(Context context, UserVO userVo,
											  long creditUserId, WebServiceListener webServiceListener) {
		String data2send = "userVO=" + new Gson().toJson(userVo) + "&"
				+ "creditUserId" + "=" + creditUserId;

		writeToServer(context, GET_CREDIT_INFO_URL, true, data2send,
				webServiceListener);

	}

	public static void getCreditProvidersList(Context context, UserVO userVO,
			long SrcId, WebServiceListener webServiceListener) {
		// The source provider id goes out as "srcProviderId", the same key redeemPoints uses for
		// its source.
		String data2send = "userVO=" + new Gson().toJson(userVO) + "&"
				+ "srcProviderId" + "=" + SrcId;

		writeToServer(context, GET_CREDITS_PROVIDER_LIST_URL, true,
				data2send, webServiceListener);
	}

	public static void redeemPoints(Context context, UserVO userVO, int count,
			long SrcId, long destId, WebServiceListener webServiceListener) {
		// The count argument is sent under the key "points", alongside source and destination
		// provider ids.
		String data2send = "userVO=" + new Gson().toJson(userVO)
				+ "&points=" + count + "&srcProviderId=" + SrcId + "&"
				+ "destProviderId" + "=" + destId;

		writeToServer(context, REDEEM_CREDITS_URL, true, data2send,
				webServiceListener);
	}

	public static void pushSubscription(Context context, int type, Long id,
			UserVO user, long cityId, long countryId,
			WebServiceListener webServiceListener) {
		// id is a boxed Long, so a null id is sent as the text "channelId=null" rather than being
		// left out.
		String data2send = "userVO=" + new Gson().toJson(user)
				+ "&channelId=" + id + "&" + "type" + "=" + type + "&cityId="
				+ cityId + "&countryId=" + countryId;

		writeToServer(context, SUBSCRIPTION_URL, true, data2send,
				webServiceListener);

	}

	public static void getPaymentTransactionId(Context context, UserVO userVO,
			long merchantId, double paymentAmount, int gatewayId,
			WidShopCartResponse response, int type,
			WebServiceListener webServiceListener) {

		Gson gson = new Gson();
		// If encoding fails, the cart string stays empty. The request is still sent, with an empty
		// widShopCartResponse value rather than an error.
		String shopcartString = "";
		try {
			shopcartString = URLEncoder.encode(gson.toJson(response), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The amount is a double appended with Java's default formatting, so 150.0 goes out as
		// "150.0" and very large or tiny values may use exponent form.
		String data2send = "userVO=" + gson.toJson(userVO) + "&" + "merchantId"
				+ "=" + merchantId + "&amount=" + paymentAmount + "&gatewayId="
				+ gatewayId + "&" + "widShopCartResponse" + "=" + shopcartString
				+ "&" + "type" + "=" + type;

		writeToServer(context, GET_PAYMENT_TRANSACTION_ID, true,
				data2send, webServiceListener);
	}

	public static void likeChannel(Context context, UserVO userVO,
			long channelId, WebServiceListener webServiceListener) {

		String data2send = "userVO=" + new Gson().toJson(userVO) + "&"
				+ "channelId" + "=" + channelId;

		writeToServer(context, LIKE_CHANNEL_URL, true, data2send,
				webServiceListener);
	}

	public static void getChannelDetails(Context context, UserVO userVO,
			long channelId, WebServiceListener webServiceListener) {

		String data2send = "userVO=" + new Gson().toJson(userVO) + "&"
				+ "channelId" + "=" + channelId;

		writeToServer(context, GET_CHANNEL_DETAILS_URL, true, data2send,
				webServiceListener);
	}

	public static void registerCall(Context context, UserVO userVO,
			String modelName, String simId, Country countryVO,
			State stateVO, boolean stateAvailable,
			WebServiceListener registerResponseListener) {

		Gson gson = new Gson();
		String userVO_json = gson.toJson(userVO, UserVO.class);
		String countryVO_json = gson.toJson(countryVO, Country.class);

		String data2send;
		try {
			// tzo is the default time zone's offset from UTC in milliseconds at this moment,
			// including daylight saving. A zone at UTC+05:30 yields 19800000. Only the phone model
			// is URL-encoded; the SIM id and the JSON values are appended as is.
			data2send = "userVO=" + userVO_json + "&" + TYPE + "="
					+ TYPE_NEW_REGISTRATION + "&" + "os" + "=" + ANDROID + "&"
					+ "simId" + "=" + simId + "&" + "phoneModel" + "="
					+ URLEncoder.encode(modelName, "UTF-8") + "&" + "countryVO"
					+ "=" + countryVO_json + "&" + "tzo" + "="
					+ TimeZone.getDefault().getOffset(System.currentTimeMillis());
			// stateVO is read only when stateAvailable is true, so callers may pass null for it
			// whenever that flag is false.
			if (stateAvailable) {
				data2send += "&stateId=" + stateVO.getId();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// An encoding failure reports onError(0, message) and skips the request.
			registerResponseListener.onError(0, e1.getMessage());
			return;
		}
		writeToServer(context, REGISTER_URL, true, data2send,
				registerResponseListener);
	}

	public static void validationCall(Context context, UserVO userVO,
			String modelName, String simId, String otp, Country countryVO,
			State stateVO, boolean stateAvailable,
			WebServiceListener ActivationResponseListener) {

		Gson gson = new Gson();
		String userVO_json = gson.toJson(userVO, UserVO.class);
		String countryVO_json = gson.toJson(countryVO, Country.class);

		String data2send;
		try {
			// Same body as registerCall with type 2, plus the one-time code under "code", and
			// posted to the same registration URL.
			data2send = "userVO=" + userVO_json + "&" + TYPE + "="
					+ TYPE_VALIDATE + "&code=" + otp + "&" + "os" + "="
					+ ANDROID + "&" + "simId" + "=" + simId + "&"
					+ "phoneModel" + "="
					+ URLEncoder.encode(modelName, "UTF-8")
					+ "&" + "countryVO" + "=" + countryVO_json
					+ "&tzo="
					+ TimeZone.getDefault()
							.getOffset(System.currentTimeMillis());
			if (stateAvailable) {
				data2send += "&stateId=" + stateVO.getId();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			ActivationResponseListener.onError(0, e1.getMessage());
			return;
		}
		writeToServer(context, REGISTER_URL, true, data2send,
				ActivationResponseListener);
	}

	public static void regenerateCodeCall(Context context, UserVO userVO,
			String modelName, String simId, Country countryVO,
			State stateVO, boolean stateAvailable,
			WebServiceListener registerResponseListener) {

		Gson gson = new Gson();
		String userVO_json = gson.toJson(userVO, UserVO.class);
		String countryVO_json = gson.toJson(countryVO, Country.class);

		String data2send;
		try {
			// Same body as registerCall, but with type 3, so the server regenerates a code instead
			// of registering.
			data2send = "userVO=" + userVO_json + "&" + TYPE + "="
					+ TYPE_REGENERATE + "&" + "os" + "=" + ANDROID + "&"
					+ "simId" + "=" + simId + "&" + "phoneModel" + "="
					+ URLEncoder.encode(modelName, "UTF-8") + "&" + "countryVO"
					+ "=" + countryVO_json + "&" + "tzo" + "="
					+ TimeZone.getDefault().getOffset(System.currentTimeMillis());
			if (stateAvailable) {
				data2send += "&stateId=" + stateVO.getId();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			registerResponseListener.onError(0, e1.getMessage());
			return;
		}
		writeToServer(context, REGISTER_URL, true, data2send,
				registerResponseListener);
	}

	public static void activationCall(Context context, UserVO userVO,
			int type, String message, WebServiceListener webServiceListener) {
		// The free-text message is encoded; the type is sent as given.
		String data2send = "userVO=" + new Gson().toJson(userVO, UserVO.class)
				+ "&type=" + type + "&msg=" + encodeParam(message);

		writeToServer(context, ACTIVATION_URL, true, data2send,
				webServiceListener);
	}

	public static void getStates(Context context, UserVO user, long countryId,
			WebServiceListener webServiceListener) {
		// Asks the server for the states of one country. The local alternative is getStatesLocal,
		// which reads a bundled file instead.
		String data2send = "userVO=" + new Gson().toJson(user)
				+ "&countryId=" + countryId;

		writeToServer(context, PULL_STATE_URL, true, data2send,
				webServiceListener);
	}

	public static void getCities(Context context, UserVO user, State state,
								 WebServiceListener webServiceListener) {
		String data2send;
		try {
			// The whole state object is sent as URL-encoded JSON under "stateVO", unlike the user
			// JSON before it.
			data2send = "userVO=" + new Gson().toJson(user) + "&"
					+ "stateVO"
					+ "="
					+ URLEncoder.encode(new Gson().toJson(state), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Unlike the registration calls, an encoding failure here is reported with code -1.
			webServiceListener.onError(-1, e1.getMessage());
			return;
		}

		writeToServer(context, PULL_CITY_URL, true, data2send,
				webServiceListener);

	}

	public static void getCities_unencrypted(Context context, Country countryVo,
			State stateVo, String searchkey,
			WebServiceListener CitiesResponseListener) {
		String data2send;

		// A null state or one with id -1 means "no state chosen", so only the country id is sent.
		// Otherwise the state's region code is sent as well. In each case a non-empty search key
		// is appended as "key"; searchkey must not be null because its length is read. Example:
		// country 5, no state, key "del" gives "countryId=5&key=del".
		if ((stateVo == null) || (stateVo.getId() == -1L)) {
			if (searchkey.length() > 0) {
				data2send = "countryId" + "=" + countryVo.getId() + "&key="
						+ encodeParam(searchkey);
			} else {
				data2send = "countryId" + "=" + countryVo.getId();
			}
		} else {
			if (searchkey.length() > 0) {
				data2send = "regionCode=" + stateVo.getRegionCode() + "&"
						+ "countryId" + "=" + countryVo.getId() + "&key="
						+ encodeParam(searchkey);

			} else {
				data2send = "regionCode=" + stateVo.getRegionCode() + "&"
						+ "countryId" + "=" + countryVo.getId();
			}
		}

		// Posted without encryption; this body carries no user JSON.
		writeToServer(context, PULL_CITY_UNENCRYPTED_URL, false, data2send,
				CitiesResponseListener);

	}

	public static void getCitiesForCountry(Context context, UserVO user,
			String countryCode, WebServiceListener webServiceListener) {
		// The country code string is appended without encoding.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryCode" + "=" + countryCode;
		writeToServer(context, PULL_CITY_FOR_COUNTRY_URL, true, data2send,
				webServiceListener);

	}

	public static void getCountriesLocal(Context context,
			final WebServiceListener mCountryResponseListener) {
		// Reads the bundled countries file on a new thread, so the listener is called on that
		// worker thread rather than on the caller's thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				AssetManager am = context.getAssets();
				try {
					InputStream is = am.open("countries_json.txt");
					String messageStr = new String(Util.readFromStream(is));
					Gson gsonResponseServer = new Gson();
					ResponseServer responseServer = gsonResponseServer
							.fromJson(messageStr, ResponseServer.class);
					// Only a success code reaches onResult, and any other code produces no
					// callback at all. A file that is not valid JSON throws a Gson exception that
					// this catch does not handle, ending the thread without notifying the
					// listener.
					if (responseServer.getResponseCode() == ResponseServer.SUCCESS) {
						mCountryResponseListener.onResult(responseServer
								.getData());
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A missing or unreadable asset is reported as onError(-1, message).
					mCountryResponseListener.onError(-1,
							e.getMessage());
				}
			}
		};
		t.start();
	}

	public static void getStatesLocal(final Context context,
	                                  final long countryId, final WebServiceListener mStatesResponseListener) {
		// responseServer and messageStr are fields of this one-shot thread object, so the catch
		// below can still see whether parsing happened before the failure.
		Thread t = new Thread() {
			private ResponseServer responseServer;
			private String messageStr;

			@Override
			public void run() {
				AssetManager am = context.getAssets();
				Gson gsonResponseServer = new Gson();
				try {
					// The asset name is built from the numeric id; for example, country 91 reads
					// "states_91_json.txt". A country without such a file ends in the catch below.
					InputStream is = am.open("states_" + countryId + "_json.txt");
					messageStr = new String(Util.readFromStream(is));
					responseServer = gsonResponseServer.fromJson(messageStr,
							ResponseServer.class);
					if (responseServer.getResponseCode() == ResponseServer.SUCCESS) {
						mStatesResponseListener.onResult(responseServer
								.getData());
					} else if (responseServer.getResponseCode() == ResponseServer.NO_RECORD) {
						mStatesResponseListener.onError(responseServer
								.getResponseCode(), "No states avaiable.");
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The response is not parsed yet when reading the asset fails
					mStatesResponseListener.onError(responseServer != null
							? responseServer.getResponseCode() : -1, "No states avaiable.");
				}
			}
		};
		t.start();
	}

	public static void pushCity(Context context, UserVO user, Country countryVo,
			City cityVo, State stateVo, boolean isCityPresent,
			boolean isStatesPresent,
			WebServiceListener subscriptionResponseListener) {

		Gson gson = new Gson();
		String userVOStr = gson.toJson(user);
		String countryVoString = gson.toJson(countryVo);
		String data2send;

		// The two flags decide which ids are added, and cityVo or stateVo is read only when its
		// flag is true. For example, isCityPresent true with isStatesPresent false sends userVO,
		// countryVO and cityId but no stateId.
		if (isCityPresent && isStatesPresent) {
			data2send = "userVO=" + userVOStr + "&" + "countryVO" + "="
					+ countryVoString + "&" + "cityId" + "=" + cityVo.getId()
					+ "&" + "stateId" + "=" + stateVo.getId();
		} else if (isCityPresent && !isStatesPresent) {
			data2send = "userVO=" + userVOStr + "&" + "countryVO" + "="
					+ countryVoString + "&" + "cityId" + "=" + cityVo.getId();
		} else if (!isCityPresent && isStatesPresent) {
			data2send = "userVO=" + userVOStr + "&" + "countryVO" + "="
					+ countryVoString + "&" + "stateId" + "=" + stateVo.getId();
		} else {
			data2send = "userVO=" + userVOStr + "&" + "countryVO" + "="
					+ countryVoString;
		}

		writeToServer(context, PUSH_CITY_URL, true, data2send,
				subscriptionResponseListener);

	}

	public static void fetchDeals(Context context, UserVO userVO,
								  long cityId, long state, long country, int tzo, String toSearch, int limit,
								  int offset, Long dealId, boolean getFirst,
								  WebServiceListener webServiceListener) {
		String data2send;
		// The branches are chosen by priority: a non-empty search string wins even when a deal id
		// is given. toSearch must not be null. The deal-id branch sends dealIds but no stateId or
		// countryId, and getFirst goes out as "true" or "false".
		if (toSearch.length() > 0) {
			data2send = "userVO=" + new Gson().toJson(userVO) + "&" + "key"
					+ "=" + encodeParam(toSearch) + "&cityId=" + cityId + "&stateId="
					+ state + "&countryId=" + country + "&tzo=" + tzo
					+ "&limit=" + limit + "&isFirstTime=" + getFirst + "&offset=" + offset + "&stateId=" + state;
		} else if (dealId != null) {
			// A single deal id is sent under the plural key "dealIds".
			data2send = "userVO=" + new Gson().toJson(userVO) + "&cityId="
					+ cityId + "&tzo=" + tzo + "&limit=" + limit + "&offset="
					+ offset + "&isFirstTime=" + getFirst + "&dealIds=" + dealId;
		} else {
			data2send = "userVO=" + new Gson().toJson(userVO) + "&cityId="
					+ cityId + "&tzo=" + tzo + "&isFirstTime=" + getFirst
					+ "&limit=" + limit + "&offset=" + offset + "&stateId=" + state + "&countryId=" + country;
		}

		writeToServer(context, GET_DEALS_URL, true, data2send,
				webServiceListener);
	}

	public static void submitPollResponse(Context context, UserVO user, WidPollResponse widPollResponse, String url, int type, long cityId, WebServiceListener pollResponseListener) {
		Gson gson = new Gson();

		// The poll answer goes in as raw JSON, not URL-encoded, so its text must not contain "&"
		// that the server would read as a separator.
		String data2send =
				"userVO=" + gson.toJson(user) + "&" +
						"widPollResponse" + "=" + gson.toJson(widPollResponse) + "&" +
						"type" + "=" + type + "&" +
						"cityId" + "=" + cityId;

		// The endpoint comes from the caller, so this method can post the same body shape to
		// different URLs.
		writeToServer(context, url, true, data2send,
				pollResponseListener);
	}

    public static void submitCartDetails(Context context, UserVO user, WidShopCartResponse widShopCartResponse, int type, WebServiceListener shopCartResponseListener) {
        Gson gson = new Gson();
        String widShopCartResString = "";
        try {
            // If encoding fails, the cart string stays empty and the request is still sent.
            widShopCartResString = URLEncoder.encode(gson.toJson(widShopCartResponse), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        }
        String data2send =
                "userVO=" + gson.toJson(user) + "&" +
                        "widShopCartResponse" + "=" + widShopCartResString + "&" +
                        "type" + "=" + type;

        writeToServer(context, SHOP_CART_URL, true, data2send,
                shopCartResponseListener);
    }

	public static void postPaymentResponse(Context context, UserVO user, int gatewayId, long orderId, WidShopCartResponse widShopCartResponse, String paymentResponse, int type, WebServiceListener paymentResponsePostListener) {

		Gson gson = new Gson();

		String widShopCartResponseString = "";
		try {
			widShopCartResponseString = URLEncoder.encode(gson.toJson(widShopCartResponse), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		}

		// paymentResponse is appended exactly as received from the caller. It must already be safe
		// to put in a body split on "&" and "=".
		String data2send =
				"userVO=" + gson.toJson(user) + "&" +
						"gatewayId" + "=" + gatewayId + "&" +
						"orderId" + "=" + orderId + "&" +
						"widShopCartResponse" + "=" + widShopCartResponseString + "&" +
						"type" + "=" + type + "&" +
						"paymentResponse" + "=" + paymentResponse;

		writeToServer(context, POST_PAYMENT_RESPONSE_URL, true, data2send,
				paymentResponsePostListener);
	}

	public static void submitRegistrationDetails(Context context, UserVO user,
			RegistrationResponseVO registrationResponseVO,
			WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		String registrationStringResponse = "";
		try {
			registrationStringResponse = URLEncoder.encode(
					gson.toJson(registrationResponseVO), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Reports the app's version from Constants.Config.VERSION_NAME. getPromoDetails and
		// getPromosOfMerchants send a fixed version string instead.
		String data2send = "userVO=" + gson.toJson(user) + "&" + "respVO" + "="
				+ registrationStringResponse + "&" + "version" + "=" + Constants.Config.VERSION_NAME;

		writeToServer(context, REG_WIDGET_URL, true, data2send,
				webServiceListener);
	}

	public static void getPromoDetails(Context context, UserVO userVO,
			long cityId, long promoId, WebServiceListener webServiceListener) {
		// The version parameter is a fixed "2.0.2" rather than the configured app version.
		String data2send = "userVO=" + new Gson().toJson(userVO) + "&"
				+ "cityId" + "=" + cityId + "&" + "promoId" + "=" + promoId
				+ "&" + "version" + "=" + "2.0.2";

		writeToServer(context, GET_PROMO_DETAILS_URL, true, data2send,
				webServiceListener);
	}

	public static void likePromo(Context context, UserVO userVO,
			long promoId, WebServiceListener webServiceListener) {
		String data2send = "userVO=" + new Gson().toJson(userVO) + "&"
				+ "promoId" + "=" + promoId;

		writeToServer(context, LIKE_PROMO_URL, true, data2send,
				webServiceListener);
	}

	public static void updateDeviceToken(Context context, UserVO user,
			String token, WebServiceListener webServiceListener) {
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "deviceToken" + "=" + token;

		writeToServer(context, UPDATE_DEVICE_TOKEN, true, data2send,
				webServiceListener);
	}

	/* Ad server messages */
	public static void getCategories(Context context, UserVO user,
			long countryId, long stateId, long cityId, double lat, double lon,
			WebServiceListener webServiceListener) {
		// Location-aware overload: it also sends latitude and longitude, which the overload
		// without them leaves out. Both post to the same endpoint.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&" + "latitude" + "="
				+ lat + "&longitude=" + lon;

		writeToServer(context, GET_CATEGORIES, true, data2send,
				webServiceListener);
	}

	public static void getCategories(Context context, UserVO user,
			long countryId, long stateId, long cityId,
			WebServiceListener webServiceListener) {
		// Overload for when no location is known: only the country, state and city ids go with the
		// user.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId;

		writeToServer(context, GET_CATEGORIES, true, data2send,
				webServiceListener);
	}

	public static void getLandingPageData(Context context, UserVO user,
			long countryId, long stateId, long cityId, double lat, double lon,
			WebServiceListener webServiceListener) {
		// Same field set as the location-aware getCategories, posted to the landing-page endpoint
		// instead.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&" + "latitude" + "="
				+ lat + "&longitude=" + lon;

		writeToServer(context, GET_LANDING_PAGE_DATA, true, data2send,
				webServiceListener);
	}

	public static void getLandingPageData(Context context, UserVO user,
			long countryId, long stateId, long cityId,
			WebServiceListener webServiceListener) {
		// Landing-page request without coordinates, paired with the overload above.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId;

		writeToServer(context, GET_LANDING_PAGE_DATA, true, data2send,
				webServiceListener);
	}

	public static void searchFS(Context context, UserVO user, long countryId,
			long stateId, long cityId, double lat, double lon,
			String keywords, WebServiceListener webServiceListener) {
		// The search keywords are encoded, and the location fields match the getCategories shape.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&" + "latitude" + "="
				+ lat + "&longitude=" + lon + "&keywords=" + encodeParam(keywords);

		writeToServer(context, SEARCH_FS, true, data2send,
				webServiceListener);
	}

	public static void searchFSWithoutLocation(Context context, UserVO user,
			long countryId, long stateId, long cityId, String keywords,
			WebServiceListener webServiceListener) {
		// Same search without coordinates, posted to the same SEARCH_FS endpoint.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&keywords=" + encodeParam(keywords);

		writeToServer(context, SEARCH_FS, true, data2send,
				webServiceListener);
	}

	public static void getMerchantsOfCategory(Context context, UserVO user,
			long countryId, long stateId, long cityId, double lat, double lon,
			long catagoryId, WebServiceListener webServiceListener) {
		// The category id is sent under the key "subTagId".
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&" + "latitude" + "="
				+ lat + "&longitude=" + lon + "&subTagId=" + catagoryId;

		writeToServer(context, GET_MERCHANTS_OF_CATEGORY, true, data2send,
				webServiceListener);
	}

	public static void getMerchantsOfCategoryWithoutLocation(Context context,
			UserVO user, long countryId, long stateId, long cityId,
			long catagoryId, WebServiceListener webServiceListener) {
		// Location-free variant of getMerchantsOfCategory, using the same endpoint and "subTagId"
		// key.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "=" + stateId
				+ "&" + "cityId" + "=" + cityId + "&subTagId=" + catagoryId;

		writeToServer(context, GET_MERCHANTS_OF_CATEGORY, true, data2send,
				webServiceListener);
	}

	public static void getBusinessChannels(Context context, UserVO user,
			WebServiceListener webServiceListener) {
		// The body is only the user JSON.
		String data2send = "userVO=" + new Gson().toJson(user);

		writeToServer(context, GET_BUSINESS_CHANNELS, true, data2send,
				webServiceListener);
	}

	public static void getPromoForChannels(Context context, UserVO user,
			long channelId, WebServiceListener webServiceListener) {
		// Asks for the promotions of one channel, identified by id.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "channelId" + "=" + channelId;

		writeToServer(context, GET_PROMO_FOR_CHANNEL, true, data2send,
				webServiceListener);
	}

	public static void getFavourites(Context context, UserVO user, int isCart,
			int limit, WebServiceListener webServiceListener) {
		// isCart is sent as the "type" value, so a caller passes the server's type code here
		// rather than a boolean.
		String data2send = "userVO=" + new Gson().toJson(user) + "&type="
				+ isCart + "&limit=" + limit;

		writeToServer(context, GET_FAVOURITES, true, data2send,
				webServiceListener);
	}

	public static void getShoppingHistory(Context context, UserVO user,
			int type, int seqId, WebServiceListener webServiceListener) {
		// seqId is sent under the key "limit". getShoppingHistoryForType2 uses the same endpoint
		// with an order id instead.
		String data2send = "userVO=" + new Gson().toJson(user) + "&type="
				+ type + "&limit=" + seqId;

		writeToServer(context, GET_SHOPPING_HISTORY, true, data2send,
				webServiceListener);
	}

	public static void updateUserProfile(Context context, UserVO userVO,
			ProfileVO profileVO, WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// Both objects go in as raw JSON. Profile text containing "&" would split the body, since
		// neither value passes through encodeParam.
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "profileVO" + "=" + gson.toJson(profileVO);

		writeToServer(context, UPDATE_PROFILE, true, data2send,
				webServiceListener);
	}

	public static void getMerchantDetails(Context context, UserVO userVO,
			long channelId, double lat, double lon,
			WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// Coordinates go with the channel id so the server can use the caller's position.
		// getMerchantDetailsForUnknownLocation sends the same request without them.
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "channelId" + "=" + channelId + "&" + "latitude" + "=" + lat
				+ "&" + "longitude" + "=" + lon;

		writeToServer(context, GET_MERCHANT_DETAILS, true, data2send,
				webServiceListener);
	}

	public static void getMerchantDetailsForUnknownLocation(Context context,
			UserVO userVO, long channelId,
			WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// Same endpoint as getMerchantDetails, with latitude and longitude left out.
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "channelId" + "=" + channelId;

		writeToServer(context, GET_MERCHANT_DETAILS, true, data2send,
				webServiceListener);
	}

	public static void getPromosOfMerchants(Context context, UserVO userVO,
			long channelId, boolean isPublished,
			WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// isPublished is sent as "true" or "false" under the key "isMerchantView", next to the
		// fixed version string.
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "channelId" + "=" + channelId + "&version=2.0.2" + "&"
				+ "isMerchantView" + "=" + isPublished;

		writeToServer(context, GET_PROMOS_OF_MERCHANTS, true, data2send,
				webServiceListener);
	}

	public static void getSubCategoryItems(Context context, UserVO userVO,
			long promoId, WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// promoId is sent under the key "subCategoryId".
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "subCategoryId" + "=" + promoId + "&version=2.0.2";

		writeToServer(context, GET_SUB_CATEGORY_ITEMS, true, data2send,
				webServiceListener);
	}

	public static void searchSubCategoryItem(Context context, UserVO userVO,
			long promoId, String query, WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// The query is encoded and sent as "keywords", and the id goes out as "promotionId".
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "promotionId" + "=" + promoId + "&" + "keywords" + "="
				+ encodeParam(query);

		writeToServer(context, SEARCH_SUBCATEGORY_ITEM, true, data2send,
				webServiceListener);
	}

	public static void getFrequentlyBoughtItems(Context context, UserVO userVO,
			long promoId, WebServiceListener webServiceListener) {
		Gson gson = new Gson();
		// Asks for items commonly bought together for one promotion id.
		String data2send = "userVO=" + gson.toJson(userVO) + "&"
				+ "promotionId" + "=" + promoId;

		writeToServer(context, GET_FREQUENTLY_BOUGHT_ITEMS, true, data2send,
				webServiceListener);
	}

	public static void getPromotions(Context context, UserVO user,
			long countryId, long stateId, long cityId, double lat, double lon,
			int limit, WebServiceListener webServiceListener) {
		// getPromotions, getNewChannels and getFsHot build the same body, ending with a limit, and
		// differ only in endpoint.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "="
				+ stateId + "&" + "cityId" + "=" + cityId + "&" + "latitude"
				+ "=" + lat + "&longitude=" + lon + "&limit=" + limit;

		writeToServer(context, GET_PROMOTIONS, true, data2send,
				webServiceListener);
	}

	public static void getNewChannels(Context context, UserVO user,
			long countryId, long stateId, long cityId, double lat, double lon,
			int limit, WebServiceListener webServiceListener) {
		// Same body as getPromotions, posted to the new-channels endpoint.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "="
				+ stateId + "&" + "cityId" + "=" + cityId + "&" + "latitude"
				+ "=" + lat + "&longitude=" + lon + "&limit=" + limit;

		writeToServer(context, GET_NEW_CHANNELS, true, data2send,
				webServiceListener);
	}

	public static void getFsHot(Context context, UserVO user, long countryId,
			long stateId, long cityId, double lat, double lon, int limit,
			WebServiceListener webServiceListener) {
		// Same body as getPromotions, posted to the hot-items endpoint.
		String data2send = "userVO=" + new Gson().toJson(user) + "&"
				+ "countryId" + "=" + countryId + "&" + "stateId" + "="
				+ stateId + "&" + "cityId" + "=" + cityId + "&" + "latitude"
				+ "=" + lat + "&longitude=" + lon + "&limit=" + limit;

		writeToServer(context, GET_FS_HOT, true, data2send,
				webServiceListener);
	}

    public static void getOrderDetails(Context context, UserVO user,
                                       String orderId, String orderType, WebServiceListener webServiceListener) {

        // orderId and orderType are strings appended without encoding.
        String data2send = "userVO=" + new Gson().toJson(user) + "&"
                + "orderId" + "=" + orderId + "&" + "orderType" + "=" + orderType;

        writeToServer(context, GET_ORDER_DETAILS, true, data2send,
                webServiceListener);
    }

    public static void updateOrder(Context context, UserVO user,
                                   String orderId, String orderType, String status, WebServiceListener webServiceListener) {

        // Adds the new status under "orderStatus", using the same unencoded order fields as
        // getOrderDetails.
        String data2send = "userVO=" + new Gson().toJson(user) + "&"
                + "orderId" + "=" + orderId + "&" + "orderType" + "=" + orderType + "&" + "orderStatus" + "=" + status;

        writeToServer(context, UPDATE_ORDER, true, data2send,
                webServiceListener);
    }

    public static void getShoppingHistoryForType2(Context context, UserVO user,
                                                  int type, long orderId, WebServiceListener webServiceListener) {
        // Shares GET_SHOPPING_HISTORY with getShoppingHistory but sends an order id instead of the
        // "limit" value.
        String data2send = "userVO=" + new Gson().toJson(user) + "&type="
                + type + "&orderId=" + orderId;
        writeToServer(context, GET_SHOPPING_HISTORY, true, data2send,
                webServiceListener);
    }

    public static void sendEmail(Context context, UserVO user, String email,
                                 long orderId, WebServiceListener webServiceListener) {

        // Only the email address is encoded.
        String data2send = "userVO=" + new Gson().toJson(user) + "&email=" + encodeParam(email) + "&orderId=" + orderId;
        writeToServer(context, SEND_EMAIL, true, data2send,
                webServiceListener);
    }

    public static void getDeliveryAvailability(Context context, UserVO userVO, long channelId, String address, int deliveryType, ArrayList<WidShopCartItem> cartItems,
                                               long promoId, long tempOrderId, WebServiceListener webServiceListener) {
        Gson gson = new Gson();
        // Newlines in the address become spaces before encoding; for example, "12 Road\nCity" is
        // sent as "12+Road+City". address must not be null. The cart list goes in as raw JSON.
        String data2send = "userVO=" + gson.toJson(userVO) + "&" + "channelId=" + channelId + "&" + "address=" + encodeParam(address.replace("\n", " ")) + "&deliveryOption=" + deliveryType + "&itemList=" + gson.toJson(cartItems)
                + "&promoId=" + promoId + "&tempOrderId=" + tempOrderId;

        writeToServer(context, DELIVERY_AVAILABLE, true, data2send, webServiceListener);
    }

    public static void cartItemCheck(Context context, UserVO userVO, ArrayList<WidShopCartItem> cartItems,
                                     long promoId, long orderId, WebServiceListener webServiceListener) {
        Gson gson = new Gson();
        // The order id is sent under the key "tempOrderId", the same key getDeliveryAvailability
        // uses.
        String data2send = "userVO=" + gson.toJson(userVO) + "&itemList=" + gson.toJson(cartItems)
                + "&promoId=" + promoId + "&tempOrderId=" + orderId;

        writeToServer(context, CART_ITEMS_CHECK, true, data2send, webServiceListener);
    }

    public static void submitPollResponseNew(Context context, UserVO user, ArrayList<WidPollResponse> arrWidPollResponses, long cityId, WebServiceListener pollResponseListener) {
        Gson gson = new Gson();

        // The whole list is sent as one JSON array under "widPollResponse" to the fixed poll
        // endpoint.
        String data2send =
                "userVO=" + gson.toJson(user) + "&" +
                        "widPollResponse" + "=" + gson.toJson(arrWidPollResponses) + "&" +
                        "cityId" + "=" + cityId;

        writeToServer(context, SUBMIT_POLL_RESPONSE, true, data2send,
                pollResponseListener);
    }

    public static void writeReview(Context context, UserVO user, long merchantId, String review,
                                   float rating, ProfileVO profileVO, WebServiceListener pollResponseListener) {
        Gson gson = new Gson();
        // profileVO must not be null because its name and email are read. The rating float is
        // appended in Java's default form, such as 4.5, and the phone number is not encoded.
        String data2send = "userVO=" + gson.toJson(user) + "&channelId=" + merchantId + "&review=" + encodeParam(review) + "&rating=" + rating + "&name=" + encodeParam(profileVO.getName())
                + "&mobileNumber=" + user.getPhoneNo() + "&email=" + encodeParam(profileVO.getEmail());

        writeToServer(context, WRITE_REVIEW, true, data2send, pollResponseListener);
    }

    public static void replyReview(Context context, UserVO user, String reviewId,
                                   String comment, ProfileVO profileVO, boolean isAccepted, WebServiceListener pollResponseListener) {
        Gson gson = new Gson();
        // isAccepted becomes type "1" when true and "2" when false.
        String data2send = "userVO=" + gson.toJson(user) + "&reviewId=" + reviewId + "&review=" + encodeParam(comment)
                + "&name=" + encodeParam(profileVO.getName()) + "&mobileNumber=" + user.getPhoneNo() + "&type=" + (isAccepted ? "1" : "2");

        writeToServer(context, WRITE_REVIEW_COMMENT, true, data2send, pollResponseListener);
    }

    public static void getReviews(Context context, UserVO user, long merchantId, int offset,
                                  WebServiceListener pollResponseListener) {
        Gson gson = new Gson();
        // The offset argument is sent under the key "limit".
        String data2send = "userVO=" + gson.toJson(user) + "&channelId=" + merchantId + "&limit=" + offset;

        writeToServer(context, GET_REVIEWS, true, data2send, pollResponseListener);
    }

    public static void getReviewStatus(Context context, UserVO user, String reviewId,
                                       WebServiceListener pollResponseListener) {
        String data2send = "userVO=" + new Gson().toJson(user) + "&reviewId=" + reviewId;

        writeToServer(context, GET_REVIEW_STATUS, true, data2send, pollResponseListener);
    }

    public static void bookAppointment(Context context, UserVO user, long merchantId, AppointmentJSON appointmentJSON,
                                       WebServiceListener pollResponseListener) {
        Gson gson = new Gson();
        // The appointment JSON is appended without URL encoding.
        String data2send = "userVO=" + gson.toJson(user) + "&channelId=" + merchantId + "&appointmentJson=" + gson.toJson(appointmentJSON);


        writeToServer(context, BOOK_APPOINTMENT, true, data2send, pollResponseListener);
    }

    public static void getAppointmentStatus(Context context, UserVO user, String appointmentId,
                                            WebServiceListener pollResponseListener) {
        // Asks for the status of one appointment, identified by its string id.
        String data2send = "userVO=" + new Gson().toJson(user) + "&appointmentId=" + appointmentId;

        writeToServer(context, GET_APPOINTMENT_STATUS, true, data2send, pollResponseListener);
    }

    public static void updateAppointment(Context context, UserVO user, String appointmentId, int statusType,
                                         String comment, Long newAppointmentDate, WebServiceListener pollResponseListener) {
        String data2send;

        // The new date is added only when non-null. The comment text is encoded and sent under the
        // key "appointmentType".
        if (newAppointmentDate != null) {
            data2send = "userVO=" + new Gson().toJson(user) + "&appointmentId=" + appointmentId +
                    "&appointmentStatus=" + statusType + "&appointmentType=" + encodeParam(comment) + "&newAppointmentDate=" + newAppointmentDate;
        } else {
            data2send = "userVO=" + new Gson().toJson(user) + "&appointmentId=" + appointmentId +
                    "&appointmentStatus=" + statusType + "&appointmentType=" + encodeParam(comment);
        }
        writeToServer(context, UPDATE_APPOINTMENT, true, data2send, pollResponseListener);
    }

    public static void getPreviewMerchantList(Context context, UserVO userVO, String accessCode, WebServiceListener webServiceListener) {

        // The access code is encoded before it is appended.
        String data2send = "userVO=" + new Gson().toJson(userVO)
                + "&accessCode=" + encodeParam(accessCode);

        writeToServer(context, GET_PREVIEW_MERCHANT_LIST_URL, true, data2send, webServiceListener);
    }

    public static void approveMerchant(Context context, UserVO userVO, long merchantId, WebServiceListener webServiceListener) {
        // Sends the merchant id under the key "channelId".
        String data2send = "userVO=" + new Gson().toJson(userVO)
                + "&channelId=" + merchantId;

        writeToServer(context, GET_APPROVE_MERCHANT_URL, true, data2send, webServiceListener);
    }

    public static void makeChannelViewed(Context context, UserVO user, long channelId, long cityId) {
        // Fire-and-forget report: it passes a null listener, so no result or error reaches the
        // caller.
        String data = "userVO=" + new Gson().toJson(user) + "&channelId=" + channelId + "&cityId=" + cityId;
        writeToServer(context, MAKE_CHANNEL_VIEWED, true, data, null);
    }

    public static void makePromoViewed(Context context, UserVO user, long promotionId, long cityId) {
        // Same fire-and-forget pattern as makeChannelViewed, for a promotion.
        String data = "userVO=" + new Gson().toJson(user) + "&promotionId=" + promotionId + "&cityId=" + cityId;
        writeToServer(context, MAKE_PROMO_VIEWED, true, data, null);
    }

    public static void makeDealViewed(Context context, UserVO user, long dealId, long cityId) {
        // Same fire-and-forget pattern, for a deal.
        String data = "userVO=" + new Gson().toJson(user) + "&dealId=" + dealId + "&cityId=" + cityId;
        writeToServer(context, MAKE_DEAL_VIEWED, true, data, null);
    }

	public static void postPaymentResponseInstaMojo(Context context, UserVO user, int gatewayId, long orderId, WidShopCartResponse widShopCartResponse, String paymentResponse, int type, long instamojoId, WebServiceListener paymentResponsePostListener) {

		Gson gson = new Gson();

		String widShopCartResponseString = "";
		try {
			widShopCartResponseString = URLEncoder.encode(gson.toJson(widShopCartResponse), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		}

		// Same body and endpoint as postPaymentResponse, with the extra "instaMojoId" appended
		// last. The cart again falls back to an empty string if encoding fails.
		String data2send =
				"userVO=" + gson.toJson(user) + "&" +
						"gatewayId" + "=" + gatewayId + "&" +
						"orderId" + "=" + orderId + "&" +
						"widShopCartResponse" + "=" + widShopCartResponseString + "&" +
						"type" + "=" + type + "&" +
						"paymentResponse" + "=" + paymentResponse + "&" +
						"instaMojoId" + "=" + instamojoId;

		writeToServer(context, POST_PAYMENT_RESPONSE_URL, true, data2send,
				paymentResponsePostListener);
	}

    public static void voucherCodeCheck(Context context, UserVO user, long channelId,
                                        long tempOrderId, String voucherCode, float orderValue, WebServiceListener listener) {
        // tempOrderId is sent under the key "tempVoucherId", and orderValue goes out as "amount".
        String data = "userVO=" + new Gson().toJson(user) + "&channelId=" + channelId + "&tempVoucherId=" + tempOrderId
                + "&voucherCode=" + encodeParam(voucherCode) + "&amount=" + orderValue;

        writeToServer(context, VOUCHER_CODE_CHECK, true, data, listener);
    }

    public static void suggestMerchant (Context context, UserVO userVO, SuggestMerchant suggestMerchant, WebServiceListener listener) {
        Gson gson = new Gson();
        // Both objects are sent as raw JSON under their own keys.
        String data = "userVO=" + gson.toJson(userVO) + "&suggestMerchant=" + gson.toJson(suggestMerchant);
        writeToServer(context, SUGGEST_MERCHANT, true, data, listener);
    }

    public static void getNearbyDrivers(Context context, UserVO userVO, double latitude, double longitude, WebServiceListener listener) {
        Gson gson = new Gson();

        String data = "userVO=" + gson.toJson(userVO) + "&latitude=" + latitude + "&longitude=" + longitude;
        // Writes the full body, including the user JSON, to the debug log before sending.
        Log.d(TAG, "Nearby drivers :" + data);
        writeToServer(context, GET_NEARBY_DRIVERS, true, data, listener);
    }

    public static void bookTaxi(Context context, UserVO userVO, double latitude, double longitude, long selectedDriverId,
                                String pickUpAddress, String dropAddress, WebServiceListener listener) {
        Gson gson = new Gson();
        // Both addresses are encoded, while the coordinates and the driver id are appended as
        // numbers.
        String data = "userVO=" + gson.toJson(userVO) + "&latitude=" + latitude + "&longitude=" + longitude + "&driverId=" + selectedDriverId
                + "&pickUpAddress=" + encodeParam(pickUpAddress) + "&dropAddress=" + encodeParam(dropAddress);
        writeToServer(context, BOOK_TAXI, true, data, listener);
    }

    public static void getTripDetails(Context context, UserVO userVO, long tripId, WebServiceListener listener) {
        Gson gson = new Gson();
        String data = "userVO=" + gson.toJson(userVO) + "&tripId=" + tripId;
        // Logs the request body at debug level before posting it.
        Log.d(TAG, "############ GEt trip details status  \n" + data);
        writeToServer(context, GET_TRIP_DETAILS, true, data, listener);
    }

    public static void requestCab(Context context, UserVO userVO, long merchantId, int duration,
                                  String startDestination, String endDestination, int noOfTravellers,
                                  String startString, String endString, String vehicle, WebServiceListener listener) {
        Gson gson = new Gson();
        // Maps the arguments to server keys: endString becomes "endDate", startString becomes
        // "startDate", and noOfTravellers becomes "noOfPersons". Every free-text value is encoded.
        String data = "userVO=" + gson.toJson(userVO) + "&merchantId=" + merchantId + "&endDate=" + encodeParam(endString) +
                "&startDest=" + encodeParam(startDestination) + "&endDest=" + encodeParam(endDestination) + "&noOfPersons=" + noOfTravellers +
                "&startDate=" + encodeParam(startString) + "&vehicleType=" + encodeParam(vehicle);
        Log.d(TAG, "############ \n" + data);
        writeToServer(context, CAB_BOOKING_REQUEST_URL, true, data, listener);
    }

    public static void sendCabBookingRequestStatus(Context context, UserVO userVO, String bookingId, int bookingStatus,
                                                   String driverName, String mobileNumber, String vehicleNumber, String comment, WebServiceListener listener) {
        Gson gson = new Gson();
        String data;
        // Only the confirm status sends driver name, mobile number and vehicle number. Every other
        // status sends just the comment text.
        if (bookingStatus == Constants.CAB_BOOKING_CONFIRM) {
            data = "userVO=" + gson.toJson(userVO) + "&bookingId=" + bookingId + "&bookingStatus=" + bookingStatus +
                    "&driverName=" + encodeParam(driverName) + "&driverMobileNumber=" + encodeParam(mobileNumber) + "&vehicleNumber=" + encodeParam(vehicleNumber);
        } else {
            data = "userVO=" + gson.toJson(userVO) + "&bookingId=" + bookingId + "&bookingStatus=" + bookingStatus +
                    "&comments=" + encodeParam(comment);
        }
        writeToServer(context, CAB_BOOKING_REQUEST_STATUS_URL, true, data, listener);
    }

    public static void getCabBookingRequestStatus(Context context, UserVO userVO, String bookingId, WebServiceListener listener) {
        Gson gson = new Gson();
        // The booking id string is appended without encoding.
        String data = "userVO=" + gson.toJson(userVO) + "&bookingId=" + bookingId;
        writeToServer(context, BOOKING_STATUS_URL, true, data, listener);
    }

    public static ResponseServer isDoctorMerchant(Context context, UserVO userVO) {
        Gson gson = new Gson();
        // Returns the server's response directly and yields null if the encrypted call fails, so
        // callers must check for null.
        String data = "userVO=" + gson.toJson(userVO);

        return getResponseFromServer(context, IS_DOCTOR_MERCHANT_URL, true, data);
    }

	public static void getAppointmentDetails(Context context, UserVO userVO,
			long startDate, long endDate,WebServiceListener listener) {
		Gson gson = new Gson();
		// The two longs are sent unchanged as "fromDate" and "toDate"; their unit is set by the
		// callers and the server.
		String data = "userVO=" + gson.toJson(userVO) + "&fromDate=" + startDate +"&toDate="+endDate;
		writeToServer(context, GET_APPOINTMENT_DETAILS, true, data, listener);
	}

	public static void getMerchantByAppointment(Context context, UserVO userVO,
			 String appointmentId,WebServiceListener listener) {
		Gson gson = new Gson();
		// The appointment id is sent under the key "appointId".
		String data = "userVO=" + gson.toJson(userVO) + "&appointId=" + appointmentId;
		writeToServer(context, GET_MERCHANT_BY_APPOINTMENT, true, data, listener);
	}

	public static void bookTable(Context context, UserVO userVO, long channelId,
			AppointmentJSON appointmentJSON,WebServiceListener listener) {
		Gson gson = new Gson();
		
		// Same body shape as bookAppointment, posted to the table-booking endpoint.
		String data = "userVO=" + gson.toJson(userVO) + "&channelId=" + channelId
				+ "&appointmentJson=" + gson.toJson(appointmentJSON);
		writeToServer(context, BOOK_TABLE_URL, true, data, listener);
	}

	public static void getTableBookingDetails(Context context, UserVO userVO,
			long startDate, long endDate,WebServiceListener listener) {
		Gson gson = new Gson();
		// Same date-range body as getAppointmentDetails, for table bookings.
		String data = "userVO=" + gson.toJson(userVO) + "&fromDate=" + startDate +"&toDate="+endDate;
		writeToServer(context, GET_TABLE_BOOKING_DETAILS_URL, true, data, listener);
	}

	public static void checkTableBookingStatus(Context context, UserVO userVO,
			 String appointmentId,WebServiceListener listener) {
		Gson gson = new Gson();
		// The appointment id argument is sent under the key "bookingId".
		String data = "userVO=" + gson.toJson(userVO) + "&bookingId=" + appointmentId;
		writeToServer(context, TABLE_BOOKING_STATUS_URL, true, data, listener);
	}
	
	public static void updateTableBookingStatus(Context context, UserVO userVO,
			 String appointmentId,int appointmentStatus,String appointmentType,WebServiceListener listener) {
		Gson gson = new Gson();
		
		// appointmentType is appended without encoding in this overload.
		String data = "userVO=" + gson.toJson(userVO) + "&appointmentId=" + appointmentId
				+ "&appointmentStatus=" + appointmentStatus + "&appointmentType=" + appointmentType;
		writeToServer(context, UPDATE_TABLE_BOOKING_STATUS_URL, true, data, listener);
	}

	public static void updateTableBookingStatus(Context context, UserVO userVO,
												String appointmentId,int appointmentStatus,String appointmentType,String comments,WebServiceListener listener) {
		Gson gson = new Gson();

		// Same body as the overload above, plus the comments encoded under "comments".
		String data = "userVO=" + gson.toJson(userVO) + "&appointmentId=" + appointmentId
				+ "&appointmentStatus=" + appointmentStatus + "&appointmentType=" + appointmentType
				+"&comments="+encodeParam(comments);
		writeToServer(context, UPDATE_TABLE_BOOKING_STATUS_URL, true, data, listener);
	}
}
