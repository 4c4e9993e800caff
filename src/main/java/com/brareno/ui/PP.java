package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * the service for brareno base features
 *
 */
public interface PP {


    /**
     * PPResponse 코드
     */
    int PP_RESPONSE_CODE_SUCCESS = 0;
    /**
     * Codes are grouped by hundreds. 301 is a specific case inside the 300 logic-failure range, so
     * range checks and exact checks give different answers for it.
     */
    int PP_RESPONSE_CODE_TIMEOUT = 100;
    int PP_RESPONSE_CODE_HTTP_STATUS_FAIL = 200;
    int PP_RESPONSE_CODE_LOGIC_FAIL = 300;
    int PP_RESPONSE_CODE_LOGIN_BLOCK = 301;
    int PP_RESPONSE_CODE_MARKET_FAIL = 400;
    int PP_RESPONSE_CODE_USER_CANCEL = 500;
    int PP_RESPONSE_CODE_UNKNOWN = 600;
    int PP_RESPONSE_CODE_PERMISSION_REQUIRED = 900;

    /**
     * The server reports success as the string "000", separate from the int
     * PP_RESPONSE_CODE_SUCCESS = 0. Compare it with equals, not as a number.
     */
    String PP_RESPONSE_CODE_SUCCESS_SERVER = "000";


    /**
     * view kind
     */
    int PP_VIEW_KIND_DASHBOARD_LEADERBOARD_ACHIEVEMENT = 0;
    /**
     * View kinds are consecutive ints from 0 to 5. Adding a kind means taking the next free value.
     */
    int PP_VIEW_KIND_PROMOTION_BANNER = 1;
    int PP_VIEW_KIND_INSPECTION_BANNER = 2;
    int PP_VIEW_KIND_CUSTOMER_CENTER = 3;
    int PP_VIEW_KIND_FRIEND_BLOCK = 4;
    int PP_VIEW_KIND_PROFILE_CHANGE = 5;


    ////////////////////////////////////////
    // AUTHENTICATION APIs
    ////////////////////////////////////////

    /**
     * Logs in GUEST account
     */
    void loginByGlobalGuest(Activity activity, PPCallback callback);

    /**
     * Logs in global account
     */
    void loginByGamePlayId(String gamePlayId, Activity activity, PPCallback callback);

    /**
     * Logs in Guest account, Game_id is not set
     */
    void loginByGamePlayIdGuest(Activity activity, PPCallback callback);

    /**
     * This is the only guest login here that returns a String as well as taking a callback.
     */
    String loginByGamePlayIdGuestCache(Activity activity, PPCallback callback);

    /**
     * Auto login with firebase auth
     */
    void autoLoginByFirebaseAuth(PPCallback callback);

    /**
     * Log out of the SNS accounts
     */
    void logoutByProviderSns();

    /**
     * check old member
     */
    void checkOldMember(String id, String password, PPCallback callback);

    /**
     * Argument order differs between these auth methods. Some put the callback last and others put
     * it first, and most arguments are Strings, so a swapped pair still compiles.
     */
    void conflictwithcheck(String access_token, String nickname, PPCallback callback);

    void swapMemberWithFirebaseAuth(PPCallback callback, String id, String firebase_access_token, String nickname);

    void SNSLinkWithFirebaseAuth(Activity activity, PPCallback callback, String access_token);

    void unLinkWithFirebaseAuth(Activity activity, PPCallback callback, String access_token);

    void swapMemberGuestToSNS(PPCallback callback, String id, String firebase_access_token);

    void loginByGuest_share(String id, Activity activity, PPCallback callback);

    /**
     * Login proceed with the server response to Global
     */
    void loginPostProcessWithGlobal(String strResponse);


    void conflictwithcheckFirebase(String access_token, String nickname, PPCallback callback);

    void logoutByFirebaseAuth(PPCallback callback);

    void logoutWithGooglePlay(Activity activity, PPCallback callback);

    /**
     * Logs in firebase account
     */
    void loginByFirebaseAuth(Activity activity, PPCallback callback, String access_token);

    /**
     * These five arguments are all Strings. Positions must match uid, email, signin_method and
     * access_token exactly.
     */
    void loginByFirebaseAuthNeon(PPCallback callback, String uid, String email, String signin_method, String access_token);

    /**
     * Logs in with SNS provider account
     */
    void loginByProviderSns(Activity activity, PPCallback callback, String access_token, String uid, String sns_id, String type);

    /**
     * The method is a raw String, and cached selects cached handling per call.
     */
    void request(String method, String endPoint, String body, boolean cached, String baseUrl, PPCallback callback);

    void leaveMember(PPCallback callback, int type);

    ////////////////////////////////////////
    // ETC APIs
    ////////////////////////////////////////

    /**
     * show promotion banner
     */
    void getBannerRoutine(Activity activity);

    /**
     * Calls to open the customer center
     */
    boolean openCustomerCenter(Activity activity, String userLangCode);

    /**
     * Calls to open the customer center
     */
    boolean openCustomerCenter(Activity activity, String userLangCode, String serverCode);

    /**
     * Calls to open the customer center
     */
    boolean openCustomerCenter(Activity activity);

    /**
     * Query product price list
     */
    void getPriceLocalization(Activity activity, String[] productId, long delayTimeMs, boolean reload);

    /**
     * This is the same query without the delayTimeMs argument in milliseconds.
     */
    void getPriceLocalization(Activity activity, String[] productId, boolean reload);

    void vibrate(long milliseconds);

    String getTimeZoneOffset();

    void setAdvertisePolicy(boolean advertisePush, boolean advertiseNightPush);

    void setAdvertisePolicyLocal(boolean advertisePush, boolean advertiseNightPush);

    /**
     * The four setAdvertisePolicy overloads differ only in the trailing argument. A String selects
     * the adOptiondate form and a boolean selects the dialogOff form.
     */
    void setAdvertisePolicy(boolean advertisePush, boolean advertiseNightPush, String adOptiondate);

    void setAdvertisePolicy(boolean advertisePush, boolean advertiseNightPush, boolean dialogOff);

    boolean isMobileService();

    boolean isPrivacyPolicy();

    String getAdvertisingID();

    void openTermsAndPolicy(Activity activity);

    void openTermsAndPolicy(Activity activity, String language);

    void openTermsAndPolicy(Activity activity, String language, String type);

    void openPersonalPolicy(Activity activity);

    void openPrivacyPolicy(Activity activity, String language);

    boolean isAdvertiseTerm();

    boolean isAdvertiseNightTerm();

    ////////////////////////////////////////
    // Setter
    ////////////////////////////////////////

    /**
     * set main delegate
     */
    void setMainDelegate(PPDelegate impl);

    void setPriceLocalizationCache(PPCallback callback, JSONObject priceInfo);

    void getPriceLocalizationCache(PPCallback callback, String[] productIds, String currencyCode);

    void eventTracking(Context context, String action, HashMap<String, String> usage);

    void setUserIdAndProperties(Context context, String userId, HashMap<String, String> props);

    void logTrackingEvent(String event, String action);

    void setProperties(String props);

    ////////////////////////////////////////
    // Report API
    ////////////////////////////////////////

    /**
     * send referrer
     */
    void sendReferrer();

    /**
     * count, result and response_code are all ints, so their order is checked only by position.
     */
    void sendDownloadLog(String type, int count, int result, int response_code, String message);

    ////////////////////////////////////////
    // PUSH APIs
    ////////////////////////////////////////

    /**
     * set push allow value<br/>
     *
     * @param value
     */
    void setPushAllow(boolean value);

    /**
     * get push allow value<br/>
     */
    boolean isPushAllow();

    /**
     * set local push allow value<br/>
     *
     * @param value
     */
    void setLocalPushAllow(boolean value);

    /**
     * get local push allow value<br/>
     */
    boolean isLocalPushAllow();

    /**
     * register alarm
     */
    void registerAlarm(int second, long id, String message);

    /**
     * get groups
     *
     * @param callback get groups function
     */
    void getpushgroup(PPCallback callback);

    /**
     * set groups
     *
     * @param callback set groups function
     */
    void setpushgroup(PPCallback callback, String tag, String value);

    /**
     * subscribe push topic
     *
     * @param topic   subscribe topic
     */
    void subscribeToTopicPush(String topic);

    /**
     * unsubscribe push topic
     *
     * @param topic unsubscribe topic
     */
    void unsubscribeFromTopicPush(String topic);

    /**
     * Unlike the other topic calls, this takes no callback and returns nothing.
     */
    void getSubscribedToTopicPush(String topic);

    /**
     * GetFCMToken
     *
     * @return token for FCM
     */
    String getGcmRegistrationId();

    ////////////////////////////////////////
    // PURCHASE APIs
    ////////////////////////////////////////

    /**
     * purchase product.
     */
    boolean purchase(Activity activity, String productId);

    /**
     * purchase product.
     */
    boolean purchase(Activity activity, String productId, String payload);

    /**
     * purchase product.
     */
    boolean purchase(Activity activity, String productId, boolean consume);

    boolean purchase(Activity activity, String productId, boolean consume, String itemId, String price, String currency);

    boolean purchaseSub(Activity activity, String sku, String basePlanId, String offerToken, int prorationMode);

    /**
     * retry unfinished purchase.
     */
    void retryUnfinishedPurchase(PPCallback callback);

    /**
     * Both finishPurchase overloads take the purchase JSON as a String. The two-argument form also
     * passes its signature.
     */
    void finishPurchase(String purchaseJSON, String signature);

    void finishPurchase(String purchaseJSON);

    /**
     * token and revokeToken are both Strings, so their order is checked only by position.
     */
    void finishPurchaseToken(String token, String revokeToken);

    void checkSubscription(PPCallback callback, int type);

    long exportContacts(PPCallback callback);

    Bitmap getContactsProfileImage(String contactId);

    void checkPublisherPolicy(Activity activity, PPCallback callback, String policyKey);

    void setPublisherPolicy(boolean termsAgree);

    void checkPublisherPolicy(Activity activity, PPCallback callback);
    void cancelAlarm(int alarmID);

    void cancelAllAlarm(Context context);
}
