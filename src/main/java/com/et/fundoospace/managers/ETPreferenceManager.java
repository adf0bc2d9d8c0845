/*
 * Stores and restores app settings and small objects in one private SharedPreferences file named
 * by APP_ID, through static methods that take a Context. Primitive values go through the readX and
 * writeX helpers, which open the file on every call and commit every write synchronously.
 * Composite objects are either split into several keys written in one editor commit, or turned
 * into JSON with Gson and kept under a single key. Readers return defaults when a key is absent:
 * id -1 and "NA" for the location entities, and null from getSavedLocation and
 * getDeliveryAddressVO. getProfileVO reads the stored country, state and city to build a default
 * profile the first time it is called, then saves that profile.
 */
package com.et.fundoospace.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.TripVO;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.DeliveryAddressVO;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.SIMDetails;
import com.google.gson.Gson;

public class ETPreferenceManager {
    /**
     * Name of the preferences file that every method here opens; changing it makes all previously
     * stored values unreachable.
     */
    private static final String APP_ID = "just_share";

    // Mode used for the preferences file: Context.MODE_PRIVATE
    private static final int PREFERENCES_MODE = Context.MODE_PRIVATE;
    /**
     * Six SIM keys, written one at a time by saveSimInfo and read back by getSimInfo.
     */
    private static final String SIM_NUMBER = "sim_number";
    private static final String SIM_COUNTRY_ISO = "sim_country_iso";
    private static final String SIM_LINE_NUMBER = "sim_line_number";
    private static final String SIM_MOBILE_OPERATOR = "sim_mobile_operator";
    private static final String SIM_SUBSCRIBER_ID = "sim_subscriber_id";
    private static final String SIM_STATUS = "sim_status";

    /**
     * Counter key advanced by getNextUniqueId.
     */
    private static final String UNIQUE_ID = "unique_id";

    /**
     * City keys, written together by saveCurrentCity and read by getCity.
     */
    private static final String CURRENT_CITY_ID = "current_city_id";
    private static final String CURRENT_CITY_NAME = "current_city_name";
    private static final String CURRENT_CITY_IS_STATE = "current_is_state";
    private static final String CURRENT_CITY_IS_COUNTRY = "current_is_country";

    /**
     * Country keys, written together by saveUserCountry and read by getCountry.
     */
    private static final String CURRENT_COUNTRY_ID = "current_country_id";
    private static final String CURRENT_COUNTRY_NAME = "current_country_name";
    private static final String CURRENT_COUNTRY_ISD = "current_country_isd";
    private static final String CURRENT_COUNTRY_CODE = "current_country_code";

    /**
     * These state keys are static but not final, so assigning them at runtime would send
     * saveUserState and getState to different keys; the region code is stored under the key text
     * "current_state_isd".
     */
    private static String CURRENT_STATE_ID = "current_state_id";
    private static String CURRENT_STATE_NAME = "current_state_name";
    private static String CURRENT_STATE_REGION = "current_state_isd";
    private static String CURRENT_STATE_COUNTRY_CODE = "current_state_country_code";


    /**
     * Flags written in one commit by saveLocationAvailability; both read false until then.
     */
    private static String IS_CITY_PRESENT = "is_city_present";
    private static String IS_STATE_PRESENT = "is_state_present";

    private static final String APPLICATION_STATE = "application_state";

    private static final String PREF_USER_DEFAULT_NAME = "user_default_name";
    private static final String PREF_USER_DEFAULT_ADDRESS = "user_default_address";
    /**
     * Public key names let other classes call readString and writeString directly with the same
     * keys.
     */
    public static final String FS_LOCATION = "FS_LOCATION";
    private static final String PROFILE_VO = "PROFILE_VO";
    private static final String DAYPARTS_AVAILABILITY = "dayparts_availability";
    private static final String IS_VALIDATED = "is_validated";
    private static final String KEYBOARD_HEIGHT="keyboard_height";
    private static final String TRIP_VO = "TripVO";
    private static final String IS_CAB_REQUESTED = "isCabRequested";
    private static final String IS_HOTEL_MERCHANT = "isHotelMerchant";
    private static final String IS_DOCTOR_MERCHANT = "isDoctorMerchant";
    public static final String DELIVERY_ADDRESS_VO="DeliveryAddressVO";
    public static final String DEALS_LIST_JSON = "DEALS_LIST_JSON";
    public static final String CATEGORY_LIST_JSON = "CATEGORY_LIST_JSON";
    public static final String CHANNELS_CATEGORIES = "CHANNELS_CATEGORIES";
    public static final String LANDING_DATA_JSON = "LANDING_DATA_JSON";
    private static final String IS_FIRST_TIME_FOR_PROMOS= "is_first_time_for_promos";


    public static final String TEMP_VOUCHER_ID = "TEMP_VOUCHER_ID";

    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String USER_PHOTO_URI = "user_photo_uri";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String LAST_LP_DATA_FETCHED_ON = "LAST_LP_DATA_FETCHED_ON";
    public static final String LAST_DEALS_DATA_FETCHED_ON = "LAST_DEALS_DATA_FETCHED_ON";
    public static final String IS_FCM_TOKEN_POSTED = "is_fcm_token_posted";

    public static final String IS_DEFAULT_CHANNEL_CHECKED = "is_default_channel_checked";

    public static final String IS_HOME_GUIDE_SHOWN = "IS_HOME_GUIDE_SHOWN";
    public static final String IS_ITEMS_CATALOG_GUIDE_SHOWN = "IS_ITEMS_CATALOG_GUIDE_SHOWN";
    public static final String IS_MENUCARD_GUIDE_SHOWN = "IS_MENUCARD_GUIDE_SHOWN";
    public static final String IS_SLIDING_CATALOG_GUIDE_SHOWN = "IS_SLIDING_CATALOG_GUIDE_SHOWN";

    /**
     * Base64 text used by getServerPublicKey only when the fs.server.key system property is not
     * set.
     */
    private static String server_public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgJW84rWUHHhGeQTg4yh/mOS+xb40dWnYXoFwgy/klht4hhxkCLm3Ta8QMyJt9yWu0OiDQkQ00A61Fy1xvhHb17W6EUSQnO7C3dkOIdBIMVnD8KWrbSgN9ApypALP0Akef8HI4mL1l8eMXb0yU6lJcud7HUeAWJLsuGLCu9/wGQoNm7pcYzyuj6WGYUsWNHnjay5He51Tvz99/UsisK+2iOPuzSuWBz4n2tY2eyr/qOljA3vHj9K6SVqSg234FOKPxVbeJWQWfg/NR//TAHtF/ivJIN7FppHIcSZTVLcanOEqoSw5pzlneqYkMnkBdjb9vR32NurpV7PStMdCvD06UwIDAQAB";

    /**
     * The merchant flags go through readBoolean, so they read false until they are saved.
     */
    public static void saveIsHotelMerchant(Context context, boolean flag) {
        writeBoolean(context, IS_HOTEL_MERCHANT, flag);
    }

    public static boolean getIsHotelMerchant(Context context) {
        return readBoolean(context, IS_HOTEL_MERCHANT);
    }

    public static void saveIsDoctorMerchant(Context context, boolean flag) {
        writeBoolean(context, IS_DOCTOR_MERCHANT, flag);
    }

    public static boolean getIsDoctorMerchant(Context context) {
        return readBoolean(context, IS_DOCTOR_MERCHANT);
    }


    public static void saveCabRequestedFlag(Context context, boolean flag) {
        writeBoolean(context, IS_CAB_REQUESTED, flag);
    }

    public static boolean getIsCabRequestedFlag(Context context) {
        return readBoolean(context, IS_CAB_REQUESTED);
    }

    /**
     * After removal, getIsCabRequestedFlag falls back to readBoolean's default of false.
     */
    public static void removeIsCabRequested(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(IS_CAB_REQUESTED);
        editor.commit();
    }


    /**
     * A null trip is ignored, so any trip stored earlier stays in place.
     */
    public static void saveOnGoingTrip(Context ctx, TripVO tripVO) {
        if (null != tripVO) {
            Gson gson = new Gson();
            String gsonTripVO = gson.toJson(tripVO);
            writeString(ctx, TRIP_VO, gsonTripVO);
        }
    }

    /**
     * Parses the JSON written by saveOnGoingTrip into a new TripVO on every call; changes made to
     * the returned object are not stored until saveOnGoingTrip runs again.
     */
    public static TripVO getOnGoingTrip(Context ctx) {
        TripVO tripVO = null;

        String gsonTripVO = readString(ctx, TRIP_VO);

        if (null != gsonTripVO) {
            Gson gson = new Gson();
            tripVO = gson.fromJson(gsonTripVO, TripVO.class);
        }
        return tripVO;
    }

    /**
     * Removes only the trip JSON; the cab-requested flag has its own removal method.
     */
    public static void removeOnGoingTripData(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(TRIP_VO);
        editor.commit();
    }


    /**
     * Absent keys read as false; settings that must default to true read the file directly instead
     * of using this helper.
     */
    public static boolean readBoolean(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean(key, false);
    }

    public static void writeBoolean(Context ctx, String key, boolean val) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * The default is 1, not 0, so getNextUniqueId starts at 1 and getTwitterOAuthUserId returns 1
     * when no user id has been saved.
     */
    public static long readLong(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getLong(key, 1l);
    }

    public static void writeLong(Context ctx, String key, long val) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * Absent keys read as 0.
     */
    public static int readInt(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getInt(key, 0);
    }

    /**
     * Private overload with a caller-chosen default, used by getTweetAdvertisementConfigs to
     * default to 40.
     */
    private static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getInt(key, defaultValue);
    }

    public static void writeInt(Context ctx, String key, int val) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Absent keys return "" rather than null; the JSON readers compare against "" to detect that
     * nothing was stored.
     */
    public static String readString(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getString(key, "");
    }

    /**
     * Under the SharedPreferences.Editor contract, a null value removes the key, so a later
     * readString returns "".
     */
    public static void writeString(Context ctx, String key, String val) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Returns 0 if setApplicationState has never been called.
     */
    public static int getApplicationState(Context context) {
        return readInt(context, APPLICATION_STATE);
    }

    public static void setApplicationState(Context context, int state) {
        writeInt(context, APPLICATION_STATE, state);
    }

    /**
     * Splits four UserVO fields into separate keys in one commit; userVO is dereferenced, so it
     * must not be null.
     */
    public static void saveUserVO(Context ctx, UserVO userVO) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("mobile_number", userVO.getPhoneNo());
        editor.putString("device_imei", userVO.getImei());
        editor.putLong("core_id", userVO.getCoreId());
        editor.putString("activation_code", userVO.getActivationCode());
        editor.commit();
    }

    /**
     * Builds a fresh UserVO from the stored keys, with core id -1 when never saved. Java evaluates
     * the default argument first, so Util.getDeviceImei runs on every call even when an IMEI is
     * already stored.
     */
    public static UserVO getUserVO(Context ctx) {
        SharedPreferences preference = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        UserVO userVO = new UserVO();
        userVO.setCoreId(preference.getLong("core_id", -1l));
        userVO.setImei(preference.getString("device_imei", Util.getDeviceImei(ctx)));
        userVO.setPhoneNo(preference.getString("mobile_number", ""));
        userVO.setActivationCode(preference.getString("activation_code", ""));
        return userVO;
    }

    /**
     * Returns null when saveLocationLocally has never run or the key was cleared.
     */
    public static FsLocation getSavedLocation(Context ctx) {
        FsLocation location = null;
        String jsonLocation = ETPreferenceManager.readString(ctx, FS_LOCATION);
        Gson gson = new Gson();
        if (!"".equals(jsonLocation)) {
            location = gson.fromJson(jsonLocation, FsLocation.class);
        }
        return location;
    }

    public static void saveLocationLocally(Context ctx, FsLocation location) {
        ETPreferenceManager.writeString(ctx, FS_LOCATION, new Gson().toJson(location, FsLocation.class));
    }

    /**
     * On the first call the profile is empty, so a default is built from the current country,
     * state and city ids and saved. If no location was saved, all three ids are -1. Later calls
     * parse the stored copy, so location changes made afterwards do not reach the profile until
     * saveUserProfileLocally overwrites it.
     */
    public static ProfileVO getProfileVO(Context ctx) {
        String jsonProfileVo = ETPreferenceManager.readString(ctx, PROFILE_VO);

        Gson gson = new Gson();
        ProfileVO pvo;
        if ("".equals(jsonProfileVo)) {
            Country country = getCountry(ctx);
            State state = getState(ctx);
            City city = getCity(ctx);

            // The literal placeholder values are stored unchanged in the default profile.
            pvo = new ProfileVO("FS User", "", "", "", 0L, 0, "Gender",
                    country.getId(), state.getId(), city.getId());
            jsonProfileVo = gson.toJson(pvo);
            ETPreferenceManager.writeString(ctx, PROFILE_VO, jsonProfileVo);
        } else {
            pvo = gson.fromJson(jsonProfileVo, ProfileVO.class);
        }
        return pvo;
    }

    /**
     * Overwrites the whole profile JSON, including a default created by getProfileVO.
     */
    public static void saveUserProfileLocally(Context ctx, ProfileVO pvo) {
        ETPreferenceManager.writeString(ctx, PROFILE_VO, new Gson().toJson(pvo, ProfileVO.class));
    }

    /**
     * Defaults when nothing has been saved: id -1, name "Select City", and both flags false.
     */
    public static City getCity(Context ctx) {
        SharedPreferences preference = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        City city = new City();
        city.setId(preference.getLong(CURRENT_CITY_ID, -1l));
        city.setName(preference.getString(CURRENT_CITY_NAME, "Select City"));
        city.setState(preference.getBoolean(CURRENT_CITY_IS_STATE, false));
        city.setCountry(preference.getBoolean(CURRENT_CITY_IS_COUNTRY, false));
        return city;
    }

    /**
     * All four city keys go in one commit, so readers do not see a half-written city from this
     * method.
     */
    public static void saveCurrentCity(Context ctx, City city) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(CURRENT_CITY_ID, city.getId());
        editor.putString(CURRENT_CITY_NAME, city.getName());
        editor.putBoolean(CURRENT_CITY_IS_STATE, city.isState());
        editor.putBoolean(CURRENT_CITY_IS_COUNTRY, city.isCountry());
        editor.commit();
    }


    /**
     * Returns the stored counter and saves counter+1. On a fresh or cleared file readLong yields
     * 1, so the first call returns 1 and stores 2, and the next call returns 2. Because the read
     * and the write are separate operations, clearAllPrefs restarts the sequence at 1.
     */
    public static long getNextUniqueId(Context context) {
        long id = readLong(context, UNIQUE_ID);
        long newId = id;
        writeLong(context, UNIQUE_ID, ++newId);
        return id;
    }

    /**
     * A null argument is ignored. Otherwise the six fields are committed one by one, each with its
     * own synchronous write.
     */
    public static void saveSimInfo(Context context, SIMDetails simInfo) {
        if (null != simInfo) {
            writeString(context, SIM_NUMBER, simInfo.getNumber());
            writeString(context, SIM_COUNTRY_ISO, simInfo.getCountryISO());
            writeString(context, SIM_LINE_NUMBER, simInfo.getLineNumber());
            writeString(context, SIM_MOBILE_OPERATOR, simInfo.getMobileOperator());
            writeString(context, SIM_SUBSCRIBER_ID, simInfo.getSubscriberId());
            writeString(context, SIM_STATUS, simInfo.getStatus());
        }
    }

    /**
     * Missing fields come back as "". The constructor takes its arguments in the order number,
     * status, line number, subscriber id, country ISO, operator, which differs from the order of
     * the reads above.
     */
    public static SIMDetails getSimInfo(Context context) {
        SIMDetails simInfo = null;
        String number = readString(context, SIM_NUMBER);
        String countryIso = readString(context, SIM_COUNTRY_ISO);
        String lineNUmber = readString(context, SIM_LINE_NUMBER);
        String operator = readString(context, SIM_MOBILE_OPERATOR);
        String subscriberId = readString(context, SIM_SUBSCRIBER_ID);
        String status = readString(context, SIM_STATUS);
        if (null != number) {
            simInfo = new SIMDetails(number, status, lineNUmber, subscriberId, countryIso, operator);
        }
        return simInfo;
    }

    public static void setSoundEnabled(Context ctx, boolean value) {
        writeBoolean(ctx, "sound", value);
    }

    /**
     * Reads the file directly so that an unset key defaults to true; readBoolean would give false.
     * The vibrate and buzz getters below do the same.
     */
    public static boolean isSoundEnabled(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean("sound", true);
    }

    public static void setVibrateEnabled(Context ctx, boolean value) {
        writeBoolean(ctx, "vibrate", value);
    }

    public static boolean isVibrateEnabled(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean("vibrate", true);
    }


    public static void setBuzzEnabled(Context ctx, boolean value) {
        writeBoolean(ctx, "buzz", value);
    }

    public static boolean isBuzzEnabled(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean("buzz", true);
    }

    /**
     * Returns 0 when no mute duration has been stored.
     */
    public static int getBuzzMuteDuration(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getInt("buzz_duration", 0);
    }

    public static void setBuzzMuteDuration(Context ctx, int value){
        writeInt(ctx,"buzz_duration",value);
    }

    /**
     * The four country fields go in one commit; the argument is dereferenced and must not be null.
     */
    public static void saveUserCountry(Context ctx, Country selected_country) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(CURRENT_COUNTRY_ID, selected_country.getId());
        editor.putString(CURRENT_COUNTRY_NAME, selected_country.getName());
        editor.putString(CURRENT_COUNTRY_ISD, selected_country.getIsdCode());
        editor.putString(CURRENT_COUNTRY_CODE, selected_country.getCountryCode());
        editor.commit();
    }

    /**
     * The four state fields go in one commit under the non-final state keys.
     */
    public static void saveUserState(Context ctx, State selected_State) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(CURRENT_STATE_ID, selected_State.getId());
        editor.putString(CURRENT_STATE_NAME, selected_State.getName());
        editor.putString(CURRENT_STATE_REGION, selected_State.getRegionCode());
        editor.putString(CURRENT_STATE_COUNTRY_CODE, selected_State.getCountryCode());
        editor.commit();
    }

    /**
     * Each setter below replaces what it sets with the stored value or its default: id -1, name
     * "NA", and empty ISD and country codes.
     */
    public static Country getCountry(Context ctx) {
        SharedPreferences preference = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        Country country = new Country(-1L, "na", "121");
        country.setId(preference.getLong(CURRENT_COUNTRY_ID, -1l));
        country.setName(preference.getString(CURRENT_COUNTRY_NAME, "NA"));
        country.setIsdCode(preference.getString(CURRENT_COUNTRY_ISD, ""));
        country.setCountryCode(preference.getString(CURRENT_COUNTRY_CODE, ""));
        return country;
    }

    /**
     * Defaults when nothing has been saved: id -1, name "NA", and empty region and country codes.
     */
    public static State getState(Context ctx) {
        SharedPreferences preference = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        State state = new State();
        state.setId(preference.getLong(CURRENT_STATE_ID, -1l));
        state.setName(preference.getString(CURRENT_STATE_NAME, "NA"));
        state.setRegionCode(preference.getString(CURRENT_STATE_REGION, ""));
        state.setCountryCode(preference.getString(CURRENT_STATE_COUNTRY_CODE, ""));
        return state;
    }

    /**
     * Both availability flags are committed together, so they change as a pair.
     */
    public static void saveLocationAvailability(Context context, boolean is_city, boolean is_state) {
        SharedPreferences pref = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_CITY_PRESENT, is_city);
        editor.putBoolean(IS_STATE_PRESENT, is_state);
        editor.commit();
    }

    public static boolean isCityPresent(Context context) {
        SharedPreferences preference = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return preference.getBoolean(IS_CITY_PRESENT, false);
    }

    public static boolean isStatePresent(Context context) {
        SharedPreferences preference = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return preference.getBoolean(IS_STATE_PRESENT, false);
    }

    public static void setBuzzActivationTime(Context ctx, long currentTimeMillis) {
        writeLong(ctx, "buzz_activation_time", currentTimeMillis);
    }

    /**
     * Returns 0 when no activation time has been stored.
     */
    public static long getBuzzActivationTime(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getLong("buzz_activation_time",0);
    }

    /**
     * Returns a boxed Boolean that is true until setIsFirstTime(false) is stored, so a fresh
     * install reports a first time.
     */
    public static Boolean getIsFirstTime(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean(IS_FIRST_TIME_FOR_PROMOS, true);
    }


    public static void setIsFirstTime(Context ctx, boolean isFirstTime) {
        writeBoolean(ctx,IS_FIRST_TIME_FOR_PROMOS,isFirstTime);
    }

    public static void setDaypartsAvailable(Context ctx, boolean areAvilable) {
        writeBoolean(ctx,DAYPARTS_AVAILABILITY,areAvilable);
    }

    /**
     * Absent keys read as false.
     */
    public static boolean areDaypartsAvailable(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean(DAYPARTS_AVAILABILITY, false);
    }

    public static void setIsValidated(Context ctx, boolean valid) {
        writeBoolean(ctx,IS_VALIDATED,valid);
    }

    /**
     * Absent keys read as false.
     */
    public static boolean isValidated(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getBoolean(IS_VALIDATED, false);
    }

    public static void setKeyBoardHeight(Context ctx, int  keyboardHeight) {
        writeInt(ctx,KEYBOARD_HEIGHT, keyboardHeight);
    }
    /**
     * Returns 0 when no height has been stored.
     */
    public static int getKeyBoardHeight(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        return pref.getInt(KEYBOARD_HEIGHT,0);
    }

    /**
     * Twitter keys; only the token, secret, user id and login flag are removed by
     * clearTwitterCredentials.
     */
    private static final String PREF_TWITTER_LOGIN_STATUS = "isTwitterLogedIn";
    private static final String PREF_TWITTER_KEY_OAUTH_TOKEN = "twitter_oauth_token";
    private static final String PREF_TWITTER_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_TWITTER_INVITE = "twitter_invite_id_";
    private static final String PREF_TWITTER_KEY_OAUTH_USER_ID = "twitter_outh_user_id";
    private static final String PREF_TWEET_ADVERTISEMENT_COUNT = "tweet_advertisement_count";

    public static String getTwitterOAuthToken(Context ctx) {
        return readString(ctx,PREF_TWITTER_KEY_OAUTH_TOKEN);
    }

    public static String getTwitterOAuthSecret(Context ctx) {
        return readString(ctx,PREF_TWITTER_KEY_OAUTH_SECRET);
    }

    public static void setTwitterOAuthToken(Context context, String token){
        writeString(context,PREF_TWITTER_KEY_OAUTH_TOKEN,token);
    }

    public static void setTwitterOAuthSecret(Context context, String secret){
        writeString(context,PREF_TWITTER_KEY_OAUTH_SECRET,secret);
    }

    public static void setTwitterOAuthUserId(Context context, long userId){
        writeLong(context,PREF_TWITTER_KEY_OAUTH_USER_ID,userId);
    }

    /**
     * Goes through readLong, so it returns 1 when no user id is stored.
     */
    public static long getTwitterOAuthUserId(Context context){
        return readLong(context,PREF_TWITTER_KEY_OAUTH_USER_ID);
    }

    public static boolean getTwitterLogin(Context context){
        return readBoolean(context,PREF_TWITTER_LOGIN_STATUS);
    }

    public static void setTwitterLogin(Context context,boolean flag){
        writeBoolean(context,PREF_TWITTER_LOGIN_STATUS,flag);
    }

    /**
     * Each id gets its own boolean key made by appending the id to the prefix; for example, id 42
     * gives "twitter_invite_id_42". These keys are removed only by clearAllPrefs.
     */
    public static void setTwitterInviteSent(Context context,long id){
        writeBoolean(context,PREF_TWITTER_INVITE+id,true);
    }

    public static boolean getTwitterInvite(Context context,long id){
        return readBoolean(context,PREF_TWITTER_INVITE+id);
    }

    /**
     * Removes the four credential keys in one commit; invite flags and the tweet advertisement
     * count remain.
     */
    public static void clearTwitterCredentials(Context context){
        SharedPreferences pref = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_TWITTER_KEY_OAUTH_SECRET);
        editor.remove(PREF_TWITTER_KEY_OAUTH_TOKEN);
        editor.remove(PREF_TWITTER_KEY_OAUTH_USER_ID);
        editor.remove(PREF_TWITTER_LOGIN_STATUS);
        editor.commit();
    }

    /**
     * Empties the whole file, including the unique-id counter, profile, location and Twitter keys,
     * so every reader falls back to its default.
     */
    public static void clearAllPrefs(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns 40 when no limit has been stored.
     */
    public static int getTweetAdvertisementConfigs(Context context){
        return readInt(context,PREF_TWEET_ADVERTISEMENT_COUNT,40);
    }

    public static void setTweetAdvertisementConfigs(Context context,int limit){
        writeInt(context,PREF_TWEET_ADVERTISEMENT_COUNT,limit);
    }

    /**
     * Decodes the fs.server.key system property if it is set, otherwise the embedded field, using
     * Android Base64.DEFAULT. Malformed Base64 makes the decoder throw IllegalArgumentException.
     */
    public static byte[] getServerPublicKey(Context context) {
        return Base64.decode(System.getProperty("fs.server.key", server_public_key), Base64.DEFAULT);
    }

    public static void saveNameData(Context context, String name) {
        writeString(context, PREF_USER_DEFAULT_NAME,name);
    }
    public static String getNameData(Context context) {
        return readString(context,PREF_USER_DEFAULT_NAME);
    }

    /**
     * The address is written under this key by saveDelivaryUserVO.
     */
    public static String getAddressData(Context context) {
        return  readString(context,PREF_USER_DEFAULT_ADDRESS);
    }

    /**
     * The del_* keys are written together by saveDelivaryUserVO; each reads "" until then.
     */
    public static String getDelUserName(Context context) {
        return readString(context,"del_user_name");
    }

    public static String getDelMoblieNo(Context context) {
        return readString(context,"del_mob_no");
    }
    public static String getDelEmail(Context context) {
        return readString(context,"del_email");
    }


    /**
     * Four strings in one commit. The delivery address shares its key with getAddressData, not
     * with a del_* key.
     */
    public static void saveDelivaryUserVO(Context ctx, String user_mob_no, String full_name, String email, String delivery_address) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("del_mob_no", user_mob_no);
        editor.putString("del_user_name", full_name);
        editor.putString("del_email", email);
        editor.putString(PREF_USER_DEFAULT_ADDRESS, delivery_address);
        editor.commit();
    }


    /**
     * Stores only the id and type of the TypeJSON; other fields are not kept.
     */
    public static void saveClickedTypedJson(Context ctx, TypeJSON typeJSON) {
        SharedPreferences pref = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("clicked_merchant_id", typeJSON.getId());
        editor.putInt("clicked_merchant_type", typeJSON.getType());

        editor.commit();
    }

    /**
     * Returns a TypeJSON with id 0 and type 0 when nothing has been saved.
     */
    public static TypeJSON getClickedTypedJson(Context ctx) {
        SharedPreferences preference = ctx.getSharedPreferences(APP_ID, PREFERENCES_MODE);
        TypeJSON typeJSON = new TypeJSON();
        typeJSON.setId(preference.getLong("clicked_merchant_id",0l));
        typeJSON.setType(preference.getInt("clicked_merchant_type",0));
        return typeJSON;
    }


    /**
     * Returns null when nothing is stored under DELIVERY_ADDRESS_VO.
     */
    public static DeliveryAddressVO getDeliveryAddressVO(Context ctx) {
        DeliveryAddressVO deliveryAddressVO = null;
        String jsonDeliveryAddressVo = ETPreferenceManager.readString(ctx, DELIVERY_ADDRESS_VO);
        Gson gson = new Gson();
        if (!"".equals(jsonDeliveryAddressVo)) {
            deliveryAddressVO = gson.fromJson(jsonDeliveryAddressVo, DeliveryAddressVO.class);
        }
        return deliveryAddressVO;
    }

    /**
     * Overwrites the stored address JSON in full, serialized with the explicit DeliveryAddressVO
     * type.
     */
    public static void saveDeliveryAddressVOLocally(Context ctx, DeliveryAddressVO deliveryAddressVO) {
        ETPreferenceManager.writeString(ctx, DELIVERY_ADDRESS_VO, new Gson().toJson(deliveryAddressVO, DeliveryAddressVO.class));
    }



    /**
     * Public and not final, unlike most keys here, so any assignment to it changes the key that
     * later callers use.
     */
    public static String LAST_GCM_TIME_CHECK="LAST_GCM_TIME_CHECK";

}
