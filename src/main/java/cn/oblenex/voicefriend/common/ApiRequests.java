/*
 * Builds the name/value parameter list for each server request and hands it, with a numeric
 * request type and the caller's ActionListener, to a new HttpRequestTask that is started at once.
 * Most requests carry a cmd and often an action field as decimal text, plus the account and
 * password that AppConfig holds at call time. Those credentials are usually passed through
 * PushUtils.encrypt, with mode 4 for the account and other identifiers and mode 0 for the
 * password. The only shared state is the static serverUrls table. The methods keep nothing between
 * calls and need no particular call order. Each method returns void, so any outcome can come back
 * only through the listener given to the task.
 */
package cn.oblenex.voicefriend.common;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import cn.oblenex.voicefriend.util.PushUtils;

/**
 * serverUrls has 51 entries, positions 0 to 50, and every request type used below falls in that
 * span. The methods that send no cmd field use types 1, 13, 23, 24 and 47. Read as table
 * positions, those entries either carry cmd and action in their query string (13 and 23) or name a
 * separate endpoint (1, 24 and 47). When adding or renumbering a type, check the table entry
 * against the fields the method sends.
 */
public class ApiRequests implements ApiConstants {
    
    // Server endpoints, indexed by the request type passed to HttpRequestTask
    static final String[] serverUrls = {
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/RSATradeV2",
        "http://pictures.example:8080/sqb/uploadImg",
        "http://media.example:8080/sqb/uploadMedia",
        "http://staging.example:7000/yinyuanTest/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21?cmd=15",
        "http://staging.example:7000/yinyuanTest/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://staging.example:7000/yinyuanTest/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://staging.example:7000/yinyuanTest/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21?cmd=19&action=3",
        "http://api.example:8080/sqb/clientUploadLogFile",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/msgpush",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://mobile.example:8080/yinyuan/android/json",
        "http://mobile.example:8080/yinyuan/android/json",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://api.example:8080/sqb/androidSnsV21",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://mobile.example:8080/yinyuan/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/spQhCallback",
        "http://staging.example:7000/yinyuanTest/androidSnsV21",
        "http://staging.example:7000/yinyuanTest/android/json",
        "http://staging.example:7000/yinyuanTest/android/json"
    };
    
    /**
     * Sends cmd 17 with the caller's action code as the action field, and the friend's id
     * encrypted the same way as the account. hugTa builds the same field layout under cmd 18.
     */
    public static void sendFriendAction(Context context, final int action, ActionListener listener, String friendId) {

        // Credentials are read when the request is built. A request therefore carries whatever
        // account and password AppConfig holds at that moment, not a value captured earlier.
        final AppConfig config = AppConfig.getInstance(context);
        // The constructor argument is only a starting capacity, and ArrayList grows past it. When
        // a method adds more fields than this number, as several below do, only allocation
        // changes.
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        
        // cmd is sent as a string literal. Every value in these lists is text by the time it
        // reaches BasicNameValuePair.
        params.add(new BasicNameValuePair("cmd", "17"));
        
        // Concatenating with the empty string turns the int into decimal text: action 2 becomes
        // "2" and -1 becomes "-1". No range check is made here.
        params.add(new BasicNameValuePair("action", "" + action));
        // Mode 4 for the account and mode 0 for the password is the pairing used by every
        // encrypting method here. A new request modelled on these should keep the same modes for
        // the same fields.
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("friendId", PushUtils.encrypt(friendId, 4)));

        // 15 is the request type for this call. The listener goes to the task together with the
        // params, because the method itself returns nothing.
        HttpRequestTask task = new HttpRequestTask(context, 15, listener, params);
        // Each call builds a fresh list and a fresh task, so no parameter list is shared between
        // two requests started from this class.
        task.execute();
    }


    /**
     * Sends cmd 1 with imsi, imei, cid and pid from AppConfig, unencrypted and without account or
     * password. The request type is 4. queryAccount also sends cmd 1, but with only the encrypted
     * account and type 29.
     */
    public static void registerDevice(Context context, ActionListener listener) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        
        params.add(new BasicNameValuePair("cmd", "1"));
        params.add(new BasicNameValuePair("imsi", config.getImsi()));
        params.add(new BasicNameValuePair("imei", config.getImei()));
        params.add(new BasicNameValuePair("cid", config.getCid()));
        params.add(new BasicNameValuePair("pid", config.getPid()));
        System.out.println("ssss " + params);
        
        // Request type 4 is one of the types whose table entry sits on a different host from the
        // plain command endpoint at position 0.
        HttpRequestTask task = new HttpRequestTask(context, 4, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 21 with the encrypted credentials and the sex value as decimal text, under request
     * type 19.
     */
    public static void updateSexFilter(Context context, ActionListener listener, int sex) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("cmd", "21"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        // The int is sent as given. This method places no limit on which values are allowed.
        params.add(new BasicNameValuePair("sex", "" + sex));

        HttpRequestTask task = new HttpRequestTask(context, 19, listener, params);
        task.execute();
    }

    /**
     * Pages a list with cmd 4 and request type 6. Five fields go into a list sized for four, which
     * ArrayList absorbs.
     */
    public static void loadFriendList(Context context, ActionListener listener, int begin, int count) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("cmd", "4"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        // begin and count are passed through unchecked. For example, begin 20 and count 10 send
        // "20" and "10", and a negative count is sent as it is.
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));

        HttpRequestTask task = new HttpRequestTask(context, 6, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 35 with action fixed at 1, the count as decimal text and the caller's clientTime,
     * under request type 35.
     */
    public static void loadMessages(Context context, ActionListener listener, int count, String clientTime) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        
        params.add(new BasicNameValuePair("cmd", "35"));
        params.add(new BasicNameValuePair("action", "1"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("count", "" + count));
        // clientTime is sent exactly as the caller formatted it. Nothing here parses it, fills in
        // a default or checks its format.
        params.add(new BasicNameValuePair("clienttime", clientTime));

        HttpRequestTask task = new HttpRequestTask(context, 35, listener, params);
        task.execute();
    }

    /**
     * The largest request here, with eleven fields under cmd 11 and request type 11. sex, state
     * and friend become decimal text, and the app version is appended last.
     */
    public static void searchFriends(Context context, ActionListener listener, int ctype, String clientTime, int begin, int count, int sex, int state, int friend) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(11);
        
        params.add(new BasicNameValuePair("cmd", "11"));
        // The parameter named ctype fills the action field, so callers choose the action value
        // through it.
        params.add(new BasicNameValuePair("action", "" + ctype));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("clienttime", clientTime));
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));
        params.add(new BasicNameValuePair("sex", "" + sex));
        params.add(new BasicNameValuePair("state", "" + state));
        params.add(new BasicNameValuePair("friend", "" + friend));
        // The version comes from AppConfig, as in checkUpdate. reportDeviceInfo sends the platform
        // release string under the same key instead.
        params.add(new BasicNameValuePair("version", config.getVersion()));

        HttpRequestTask task = new HttpRequestTask(context, 11, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 36 with action 3, plus count, clientTime and codeId, under request type 39.
     * queryCallHistory and cancelCall use the same cmd with actions 1 and 2.
     */
    public static void fetchCodeDetail(Context context, ActionListener listener, int count, String clientTime, String codeId) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        
        params.add(new BasicNameValuePair("cmd", "36"));
        params.add(new BasicNameValuePair("action", "3"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("count", "" + count));
        params.add(new BasicNameValuePair("clienttime", clientTime));
        // codeId is sent unencrypted, unlike the account beside it.
        params.add(new BasicNameValuePair("codeId", codeId));
        
        HttpRequestTask task = new HttpRequestTask(context, 39, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 2 under request type 5, with no password field. buyItem, money and cardType travel
     * as decimal text, for example money 50 becomes "50".
     */
    public static void payWithCard(Context context, ActionListener listener, int buyItem, String cardNo, String cardPassword, int money, int cardType) {

        // No AppConfig local is kept, because only the account is read, inline on the next field.
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);

        params.add(new BasicNameValuePair("cmd", "2"));
        // The account, the card number and the card password each go through PushUtils.encrypt
        // with mode 4. The card password does not use mode 0 like the account password.
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(AppConfig.getInstance(context).getAccount(), 4)));
        params.add(new BasicNameValuePair("buyItem", "" + buyItem));
        params.add(new BasicNameValuePair("cardno", PushUtils.encrypt(cardNo, 4)));
        params.add(new BasicNameValuePair("cardpwd", PushUtils.encrypt(cardPassword, 4)));
        params.add(new BasicNameValuePair("money", "" + money));
        params.add(new BasicNameValuePair("cardtype", "" + cardType));

        HttpRequestTask task = new HttpRequestTask(context, 5, listener, params);
        task.execute();
    }
    
    /**
     * Sends no cmd field, under request type 23. goodsType is sent under the goodsid key, and the
     * receiver's name, phone and address are passed as given.
     */
    public static void submitGoodsOrder(Context context, ActionListener listener, int goodsType, String receiver, String phone, String address) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        
        // account and password are passed as AppConfig returns them, without PushUtils.encrypt,
        // unlike most requests in this class.
        params.add(new BasicNameValuePair("account", config.getAccount()));
        params.add(new BasicNameValuePair("password", config.getPassword()));
        params.add(new BasicNameValuePair("goodsid", "" + goodsType));
        params.add(new BasicNameValuePair("receiver", receiver));
        params.add(new BasicNameValuePair("receiverPhone", phone));
        params.add(new BasicNameValuePair("receiverAddress", address));

        HttpRequestTask task = new HttpRequestTask(context, 23, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 13 under request type 3, with objType as the action value. The voiceId, size and
     * length strings fill file_path, file_size and file_time.
     */
    public static void uploadVoiceFile(Context context, ActionListener listener, int objType, String voiceId, String size, String length, String objId) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        
        params.add(new BasicNameValuePair("cmd", "13"));
        params.add(new BasicNameValuePair("action", "" + objType));
        // Both credentials here are sent as AppConfig returns them, without encryption.
        params.add(new BasicNameValuePair("account", config.getAccount()));
        // objId goes out under calledAccount unencrypted. callTa, queryCallAccount,
        // queryCallHistory and cancelCall encrypt their calledAccount with mode 4.
        params.add(new BasicNameValuePair("calledAccount", objId));
        params.add(new BasicNameValuePair("password", config.getPassword()));
        params.add(new BasicNameValuePair("file_path", voiceId));
        params.add(new BasicNameValuePair("file_size", size));
        params.add(new BasicNameValuePair("file_time", length));
        
        HttpRequestTask task = new HttpRequestTask(context, 3, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 12 with action 2 and the plain credentials, under request type 2.
     */
    public static void confirmFileUpload(Context context, ActionListener listener, String voiceId) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        
        params.add(new BasicNameValuePair("cmd", "12"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", config.getAccount()));
        params.add(new BasicNameValuePair("password", config.getPassword()));
        // voiceId fills file_path, the same key uploadVoiceFile fills from its own voiceId
        // argument.
        params.add(new BasicNameValuePair("file_path", voiceId));

        HttpRequestTask task = new HttpRequestTask(context, 2, listener, params);
        task.execute();
    }

    /**
     * Sends no cmd field, under request type 47. The credentials are encrypted, payCode is sent as
     * given and money becomes decimal text.
     */
    public static void payWithCode(Context context, ActionListener listener, String code, int money) {
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);

        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("payCode", code));
        params.add(new BasicNameValuePair("money", "" + money));

        HttpRequestTask task = new HttpRequestTask(context, 47, listener, params);
        task.execute();
    }

    /**
     * Sends no cmd and no password, under request type 1. buyItem and goodsId become decimal text
     * under buyItem and goodsid.
     */
    public static void buyGoods(Context context, ActionListener listener, String codeNum, int buyItem, int goodsId) {
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        // The codeNum string is sent under the money key unchanged. The key name and the argument
        // name do not match, so callers must pass whatever this field is meant to hold.
        params.add(new BasicNameValuePair("money", codeNum));
        params.add(new BasicNameValuePair("buyItem", "" + buyItem));
        params.add(new BasicNameValuePair("goodsid", "" + goodsId));
        
        HttpRequestTask task = new HttpRequestTask(context, 1, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 34 with action 3, under request type 43. The coordinates are the caller's strings,
     * followed by count, clientTime, sex and id. Ten fields go into a list sized for three.
     */
    public static void searchNearbyUsers(Context context, ActionListener listener, String clientTime, int count, int sex, String longitude, String latitude, String id) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        
        params.add(new BasicNameValuePair("cmd", "34"));
        params.add(new BasicNameValuePair("action", "3"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("count", "" + count));
        params.add(new BasicNameValuePair("clienttime", clientTime));
        params.add(new BasicNameValuePair("sex", "" + sex));
        // Concatenation turns a null id into the four-character text "null" instead of leaving the
        // value null. A caller that means "no id" gets that literal sent.
        params.add(new BasicNameValuePair("id", "" + id));

        HttpRequestTask task = new HttpRequestTask(context, 43, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 34 with action 2 and only the two coordinate strings, under request type 42. It
     * shares its cmd with searchNearbyUsers and differs in the action value and in sending no
     * search fields.
     */
    public static void updateLocation(Context context, ActionListener listener, String longitude, String latitude) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        
        params.add(new BasicNameValuePair("cmd", "34"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        
        HttpRequestTask task = new HttpRequestTask(context, 42, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 43 with action 4, the coordinates, and userName under the name key, under request
     * type 50.
     */
    public static void setLocationName(Context context, ActionListener listener, String longitude, String latitude, String userName) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        
        // cmd 43 is shared by reportLocation (action 1), clearLocation (2), loadLocationHistory
        // (3), this method (4) and searchLocationUsers (5). Only the action value and the trailing
        // fields tell these bodies apart.
        params.add(new BasicNameValuePair("cmd", "43"));
        params.add(new BasicNameValuePair("action", "4"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("name", userName));
        HttpRequestTask task = new HttpRequestTask(context, 50, listener, params);
        task.execute();
    }
    
    /**
     * Sends no cmd field, under request type 13. The stored account and password are unencrypted,
     * and phone, nickname, birthday, signature (under sign) and address are passed as given.
     */
    public static void updateProfile(Context context, ActionListener listener, String phone, String newPassword, String birthday, String nickname, String signature, String address) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);

        params.add(new BasicNameValuePair("account", config.getAccount()));
        params.add(new BasicNameValuePair("password", config.getPassword()));
        // Nothing here writes newPassword back to AppConfig. Requests built after this one keep
        // sending the stored password until AppConfig is updated elsewhere.
        params.add(new BasicNameValuePair("newpassword", newPassword));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("nickname", nickname));
        params.add(new BasicNameValuePair("birthday", birthday));
        params.add(new BasicNameValuePair("sign", signature));
        params.add(new BasicNameValuePair("address", address));
        
        HttpRequestTask task = new HttpRequestTask(context, 13, listener, params);
        task.execute();
    }

    
    /**
     * Sends cmd 32 with action 2 and the encrypted credentials only, under request type 6.
     */
    public static void queryAccountInfo(Context context, ActionListener listener) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);

        params.add(new BasicNameValuePair("cmd", "32"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        
        HttpRequestTask task = new HttpRequestTask(context, 6, listener, params);
        task.execute();
    }
    
    /**
     * Pages with begin and count like loadFriendList, but sends cmd 14 instead of 4 and uses
     * request type 12.
     */
    public static void loadFriends(Context context, ActionListener listener, int begin, int count) {

        final AppConfig config = AppConfig.getInstance(context);

        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        
        params.add(new BasicNameValuePair("cmd", "14"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));

        HttpRequestTask task = new HttpRequestTask(context, 12, listener, params);
        task.execute();
    }

    /**
     * Sends no cmd and no password, under request type 24. The plain account, pid and fileName
     * under file_path go out with it.
     */
    public static void uploadVoiceClip(Context context, ActionListener listener, String fileName) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("account", config.getAccount()));
        params.add(new BasicNameValuePair("pid", config.getPid()));
        // clientType is a fixed literal, so every upload from this method reports the same
        // platform string.
        params.add(new BasicNameValuePair("clientType", "Android"));
        params.add(new BasicNameValuePair("file_path", fileName));

        HttpRequestTask task = new HttpRequestTask(context, 24, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 16 with action 3 under request type 14, followed by begin and count for paging.
     */
    public static void loadFriendMessages(Context context, ActionListener listener, String friendId, int begin, int count) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        
        params.add(new BasicNameValuePair("cmd", "16"));
        params.add(new BasicNameValuePair("action", "3"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        // friendId is encrypted with mode 4, the same treatment as the account two fields above.
        params.add(new BasicNameValuePair("friendId", PushUtils.encrypt(friendId, 4)));
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));

        HttpRequestTask task = new HttpRequestTask(context, 14, listener, params);
        task.execute();
    }
    
    /**
     * Mirrors searchNearbyUsers, but sends cmd 43 with action 5 instead of cmd 34, and name
     * instead of id, under request type 46.
     */
    public static void searchLocationUsers(Context context, ActionListener listener, String clientTime, int count, int sex, String longitude, String latitude, String name) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        
        params.add(new BasicNameValuePair("cmd", "43"));
        params.add(new BasicNameValuePair("action", "5"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("count", "" + count));
        params.add(new BasicNameValuePair("clienttime", clientTime));
        params.add(new BasicNameValuePair("sex", "" + sex));
        params.add(new BasicNameValuePair("name", name));

        HttpRequestTask task = new HttpRequestTask(context, 46, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 43 with action 1 and only the coordinates, under request type 44. updateLocation
     * sends the same fields under cmd 34 with action 2.
     */
    public static void reportLocation(Context context, ActionListener listener, String longitude, String latitude) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        
        params.add(new BasicNameValuePair("cmd", "43"));
        params.add(new BasicNameValuePair("action", "1"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));

        HttpRequestTask task = new HttpRequestTask(context, 44, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 5 under request type 7. The credentials are encrypted, while pid and the AppConfig
     * version are sent unencrypted.
     */
    public static void checkUpdate(Context context, ActionListener listener) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "5"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("pid", config.getPid()));
        params.add(new BasicNameValuePair("version", config.getVersion()));

        HttpRequestTask task = new HttpRequestTask(context, 7, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 19 with action 1 and begin/count paging, under request type 18.
     */
    public static void loadVisitors(Context context, ActionListener listener, int begin, int count) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        
        params.add(new BasicNameValuePair("cmd", "19"));
        params.add(new BasicNameValuePair("action", "1"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));

        HttpRequestTask task = new HttpRequestTask(context, 18, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 27 with no action field, under request type 48. The encrypted account and
     * rechargeCode under codeId go with it. reportDeviceInfo also sends cmd 27, with action 2 and
     * a device code in that same codeId key.
     */
    public static void queryRechargeCode(Context context, ActionListener listener, String rechargeCode) {
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);

        params.add(new BasicNameValuePair("cmd", "27"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("codeId", rechargeCode));
        // The type value is a fixed literal, so every call from this method sends the same one.
        params.add(new BasicNameValuePair("type", "SP_QH"));

        HttpRequestTask task = new HttpRequestTask(context, 48, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 20 under request type 17. The type argument is a free string passed through
     * unchanged.
     */
    public static void callTa(Context context, ActionListener listener, String called, String calledAccount, String type) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        
        params.add(new BasicNameValuePair("cmd", "20"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        // caller is the phone number AppConfig holds, sent unencrypted. called is the
        // caller-supplied number as given, and only calledAccount is encrypted.
        params.add(new BasicNameValuePair("caller", config.getPhoneNumber()));
        params.add(new BasicNameValuePair("called", called));
        params.add(new BasicNameValuePair("calledAccount", PushUtils.encrypt(calledAccount, 4)));
        params.add(new BasicNameValuePair("type", type));

        HttpRequestTask task = new HttpRequestTask(context, 17, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 43 with action 3 and the credentials only, under request type 42.
     */
    public static void loadLocationHistory(Context context, ActionListener listener) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("cmd", "43"));
        params.add(new BasicNameValuePair("action", "3"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));

        HttpRequestTask task = new HttpRequestTask(context, 42, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 22 with begin/count paging, under request type 20.
     */
    public static void loadMessageHistory(Context context, ActionListener listener, int begin, int count) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "22"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("begin", "" + begin));
        params.add(new BasicNameValuePair("count", "" + count));

        HttpRequestTask task = new HttpRequestTask(context, 20, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 28 with the encrypted account and the encrypted calledAccount and no password,
     * under request type 27.
     */
    public static void queryCallAccount(Context context, ActionListener listener, String calledAccount) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        
        params.add(new BasicNameValuePair("cmd", "28"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("calledAccount", PushUtils.encrypt(calledAccount, 4)));

        HttpRequestTask task = new HttpRequestTask(context, 27, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 43 with action 2 and the credentials only, under request type 45.
     */
    public static void clearLocation(Context context, ActionListener listener) {
        
        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        
        params.add(new BasicNameValuePair("cmd", "43"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));

        HttpRequestTask task = new HttpRequestTask(context, 45, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 23 under request type 21. startTime and endTime are sent as decimal text under
     * starttime and endtime. Nothing here checks that startTime is not after endTime, nor their
     * units.
     */
    public static void loadCallsInRange(Context context, ActionListener listener, int startTime, int endTime) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "23"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("starttime", "" + startTime));
        params.add(new BasicNameValuePair("endtime", "" + endTime));

        HttpRequestTask task = new HttpRequestTask(context, 21, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 36 with action 1 and the encrypted calledAccount, under request type 37.
     * cancelCall sends the same fields with action 2.
     */
    public static void queryCallHistory(Context context, ActionListener listener, String calledAccount) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "36"));
        params.add(new BasicNameValuePair("action", "1"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("calledAccount", PushUtils.encrypt(calledAccount, 4)));

        HttpRequestTask task = new HttpRequestTask(context, 37, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 24 with the encrypted credentials only, under request type 22.
     */
    public static void loadProfile(Context context, ActionListener listener) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);

        params.add(new BasicNameValuePair("cmd", "24"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));

        HttpRequestTask task = new HttpRequestTask(context, 22, listener, params);
        task.execute();
    }

    /**
     * Same fields as queryCallHistory, but with action 2 and request type 38.
     */
    public static void cancelCall(Context context, ActionListener listener, String calledAccount) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        
        params.add(new BasicNameValuePair("cmd", "36"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("calledAccount", PushUtils.encrypt(calledAccount, 4)));
        
        HttpRequestTask task = new HttpRequestTask(context, 38, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 25 with pid and no account or password, under request type 25.
     */
    public static void loadNotices(Context context, ActionListener listener) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        
        params.add(new BasicNameValuePair("cmd", "25"));
        params.add(new BasicNameValuePair("pid", config.getPid()));
        // infoId is the fixed text "all" here. deleteNotice fills the same key with one notice's
        // id.
        params.add(new BasicNameValuePair("infoId", "all"));

        HttpRequestTask task = new HttpRequestTask(context, 25, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 39 with action 2 and the encrypted credentials, under request type 50.
     * loadNoticeList sends the same cmd with action 1 and no credentials.
     */
    public static void deleteNotice(Context context, ActionListener listener, String noticeId) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "39"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        // The noticeId string is sent as given, unencrypted.
        params.add(new BasicNameValuePair("infoId", noticeId));

        HttpRequestTask task = new HttpRequestTask(context, 50, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 27 with action 2 and the encrypted account, under request type 26. The device
     * fields come from PushUtils and the Android Build class instead of AppConfig.
     */
    public static void reportDeviceInfo(Context context, ActionListener listener) {

        AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(6);

        params.add(new BasicNameValuePair("cmd", "27"));
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("account",  PushUtils.encrypt(config.getAccount(), 4)));
        // codeId here carries whatever PushUtils.getDeviceCode returns for this context.
        // Build.MODEL and Build.VERSION.RELEASE follow as the device model and platform release
        // strings.
        params.add(new BasicNameValuePair("codeId", PushUtils.getDeviceCode(context)));
        params.add(new BasicNameValuePair("phoneType", Build.MODEL));
        params.add(new BasicNameValuePair("version", Build.VERSION.RELEASE));
        
        HttpRequestTask task = new HttpRequestTask(context, 26, listener, params);
        task.execute();
    }
    
    /**
     * Sends cmd 18 with the caller's action under request type 16, in the same field layout as
     * sendFriendAction.
     */
    public static void hugTa(Context context, ActionListener listener, String friendId, int action) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);

        params.add(new BasicNameValuePair("cmd", "18"));
        params.add(new BasicNameValuePair("action", "" + action));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));
        params.add(new BasicNameValuePair("password", PushUtils.encrypt(config.getPassword(), 0)));
        params.add(new BasicNameValuePair("friendId", PushUtils.encrypt(friendId, 4)));

        HttpRequestTask task = new HttpRequestTask(context, 16, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 1 with only the encrypted account, under request type 29.
     */
    public static void queryAccount(Context context, ActionListener listener) {

        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        
        params.add(new BasicNameValuePair("cmd", "1"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));

        HttpRequestTask task = new HttpRequestTask(context, 29, listener, params);
        task.execute();
    }

    /**
     * Sends cmd 30 with only the encrypted account, under request type 30.
     */
    public static void loadOnlineStatus(Context context, ActionListener listener) {
        
        final AppConfig config = AppConfig.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        
        params.add(new BasicNameValuePair("cmd", "30"));
        params.add(new BasicNameValuePair("account", PushUtils.encrypt(config.getAccount(), 4)));

        HttpRequestTask task = new HttpRequestTask(context, 30, listener, params);
        task.execute();
    }

    /**
     * The only request here that reads nothing from AppConfig: cmd 39 with action 1 and no
     * credentials, under request type 49. The context is used only by the task.
     */
    public static void loadNoticeList(Context context, ActionListener listener) {
        
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        
        params.add(new BasicNameValuePair("cmd", "39"));
        params.add(new BasicNameValuePair("action", "1"));
        
        HttpRequestTask task = new HttpRequestTask(context, 49, listener, params);
        task.execute();
    }
}
