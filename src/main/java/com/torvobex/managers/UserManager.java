/*
 * Wraps the app's user-account server calls: profile, saved addresses, likes, orders, favorites
 * and login. Each request method builds one header map holding the stored access token under
 * "accesstoken" and one map of form fields, then passes both with a URL from MainApp.mAppConstants
 * to the shared ServerHTTPRequest instance. Its anonymous callback turns the reply into exactly
 * one success or error call on the caller's UserManagerListener. Most methods use
 * JSON_POSTOnThread and read the already parsed map in jsonDataReceived. restLikeDislike and
 * loginUser use POSTOnThread and parse the raw text themselves in dataReceived. loginUser alone
 * writes reply data back into TorvobexSettings and MainApp.mSubareaID.
 */
package com.torvobex.managers;

import android.util.Base64;

import com.torvobex.MainApp;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.utils.JSonUtils;
import com.torvobex.utils.TorvobexSettings;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides its own instance. All per-request data lives in local maps and in the
 * anonymous callbacks, so separate calls share nothing through this object.
 */
public class UserManager {

    /**
     * Stays null until the first getInstance call and then keeps the one object that every later
     * call returns.
     */
    private static volatile UserManager __instance=null;
    /**
     * success receives a different payload per call: a map, a list, the raw JSON value under a
     * key, or the number 0. error receives either the server's "code" or -1, and -1 is what every
     * dataError handler passes for a request that produced no reply, and what the raw-text
     * handlers pass for a reply they cannot read.
     */
    public interface UserManagerListener {
        //data loaded
        void success(Object data);
        //error when loading data
        void error(int code);
    }

    /**
     * Creates the instance on first use and hands back the same object after that.
     */
    public static UserManager getInstance(){
        if (__instance==null){
            __instance =new UserManager();
        }
        return __instance;
    }
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserManager(){

    }

    /**
     * Fetches the signed-in user's profile. On a "success" status it passes the listener whatever
     * value the parsed reply holds under "profile", with no conversion, so its type depends on how
     * ServerHTTPRequest parsed the JSON.
     */
    public void userProfile(final UserManagerListener listener){
        String accessToken=TorvobexSettings.getAccessToken();
        // With no stored token the method returns before any request is built, and the listener is
        // never called. A caller waiting for success or error hears nothing in that case.
        if (accessToken.length()<=0) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);

        // Only jsonDataReceived and dataError do any work here. dataReceived has an empty body, so
        // a reply delivered through it reaches no listener.
        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.userProfileURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String urlAddress, String data) {

            }

            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                // Both keys must be present in the reply. A missing or non-Integer "code" makes
                // the unboxing cast to int throw before either branch runs. "code" is read even on
                // success, where it is not used.
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                // An exact, case-sensitive match. Any other status, for example "failed" or
                // "Success", goes to the error branch with the server's code.
                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("profile"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }

            }

            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                // The transport's errCode and status text are dropped; the listener only ever sees
                // -1 from this path.
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Same flow and empty-token rule as userProfile, but on success it hands over the value stored
     * under "list".
     */
    public void userAddresses(final UserManagerListener listener){
        String accessToken=TorvobexSettings.getAccessToken();
        if (accessToken.length()<=0) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.userAddressesURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String urlAddress, String data) {

            }

            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("list"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }

            }

            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Has no empty-token check, so it posts whatever getAccessToken returns, including an empty
     * token. Several fields are sent under server names that differ from the parameters: phone
     * goes as "mobile_number", oldPhone as "oldPhoneNumber" and birthDate as "datepicker".
     */
    public void updateProfile(String first_name,String last_name,String email,String oldPhone,String phone,String birthDate,Integer gender,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("first_name",first_name);
        postData.put("last_name",last_name);
        postData.put("email",email);
        postData.put("mobile_number",phone);
        postData.put("oldPhoneNumber",oldPhone);
        postData.put("datepicker",birthDate);
        // gender must not be null. Integer.toString on a null reference throws
        // NullPointerException here, before any request is sent and without calling the listener.
        postData.put("gender",gender.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.updateUserProfileURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        // Success carries only the fixed Integer 0, not data from the reply, so
                        // callers learn the update succeeded but get no updated profile back.
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }
    /**
     * Sends a like or dislike for one restaurant id. Both Integer arguments must be non-null,
     * because toString is called on them before the request. On success the listener gets a map of
     * the four counts read from the reply.
     */
    public void restLikeDislike(Integer restID,Integer like,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("restid",restID.toString());
        postData.put("like",like.toString());

        // Uses POSTOnThread, and the reply is parsed by hand in dataReceived rather than arriving
        // as a map in jsonDataReceived.
        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.restaurantLikeDislikeURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String urlAddress, String data) {
                // If the reply is not JSON, or any of the read keys is missing, getString or
                // getInt throws JSONException. The handler then prints the trace and reports
                // error(-1).
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String status=jsonObject.getString("status");
                    if (status.compareTo("success")==0){
                        // The map holds Integer values boxed from getInt, so a reply of
                        // {"status":"success","clike":1,"cdislike":0,"likesCount":12,"dislikesCount":3}
                        // becomes a map with those four keys and numbers.
                        HashMap<String,Object> hashdata=new HashMap<>();
                        // All four counts must be present. The map is built in full before success
                        // is called, so a missing count means error(-1) and no success.
                        hashdata.put("clike",jsonObject.getInt("clike"));
                        hashdata.put("cdislike",jsonObject.getInt("cdislike"));
                        hashdata.put("likesCount",jsonObject.getInt("likesCount"));
                        hashdata.put("dislikesCount",jsonObject.getInt("dislikesCount"));

                        if (listener!=null){
                            listener.success(hashdata);
                        }

                    }
                    else{
                        int code=jsonObject.getInt("code");
                        if (listener!=null){
                            listener.error(code);
                        }
                    }

                }catch (JSONException e){
                    // A parse failure is reported as a request without a reply.
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.error(-1);
                    }
                }


            }

            // Left empty because this request's reply is handled as text in dataReceived.
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
            }

            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null) {
                    listener.error(-1);
                }
            }
        });

    }
    /**
     * Re-reads the profile for the stored token and caches the name and address ids locally. It
     * hits the same URL as userProfile but through the raw-text POST, so the fields can be read
     * and stored one by one. The token is final because the anonymous callback captures it and
     * puts it into the result map.
     */
    public void loginUser(final UserManagerListener listener){
        final String accessToken=TorvobexSettings.getAccessToken();
        // No stored token means no request and no callback, the same as in userProfile.
        if (accessToken.length()<=0) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);

        //login user
        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.userProfileURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String urlAddress, String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String status=jsonObject.getString("status");
                    if (status.compareTo("success")==0){

                        // The names come from the nested "profile" object, while the three address
                        // ids below are read from the top-level reply object, not from inside
                        // "profile".
                        JSONObject profileObject=jsonObject.getJSONObject("profile");
                        String firstName=profileObject.getString("first_name");
                        String lastName=profileObject.getString("last_name");

                        // The name is saved before the address fields are read. If an address
                        // field is missing, getInt throws after this point, so the new name stays
                        // saved, the area ids keep their old values and the listener gets
                        // error(-1).
                        TorvobexSettings.setUserInfo(firstName,lastName);

                        HashMap<String,Object> hashdata=new HashMap<>();
                        hashdata.put("first_name",firstName);
                        hashdata.put("last_name",lastName);
                        // The token placed in the result is the one that was sent, captured from
                        // settings; it is not read from the reply.
                        hashdata.put("access_token",accessToken);

                        // getInt also accepts a numeric string, so "address_city":"4" still yields
                        // 4. A non-numeric or absent value throws JSONException.
                        Integer cityID=jsonObject.getInt("address_city");
                        Integer areaID=jsonObject.getInt("address_area");
                        Integer subareaID=jsonObject.getInt("address_subarea");

                        hashdata.put("address_city",cityID);
                        hashdata.put("address_area",areaID);
                        hashdata.put("address_subarea",subareaID);

                        // Only the area and subarea ids are saved to settings; the city id goes
                        // into the result map but is not stored.
                        TorvobexSettings.setUserAddressAreaID(areaID);
                        TorvobexSettings.setUserAddressSubAreaID(subareaID);

                        // Settings and the in-memory MainApp.mSubareaID are both updated before
                        // success is called, so a listener reading either one already sees the new
                        // subarea.
                        MainApp.mSubareaID=subareaID;

                        if (listener!=null){
                            listener.success(hashdata);
                        }

                    }
                    else{
                        // A failure reply without "code" throws here and lands in the catch, where
                        // the listener gets error(-1) instead of a server code.
                        int code=jsonObject.getInt("code");
                        if (listener!=null){
                            listener.error(code);
                        }
                    }

                }catch (JSONException e){
                    // A malformed reply is reported as a request without a reply.
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.error(-1);
                    }
                }


            }

            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
            }

            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null) {
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Creates a new saved address. Every Integer argument must be non-null because each one is
     * turned into a string with toString; the String arguments are put into the form as given.
     * Success carries the fixed Integer 0.
     */
    public void addAddress(String title,Integer cityID,Integer areaID,Integer subAreaID,String streetName,String buildingNo,String apartmentNo, String floorNo,String directionNotes,Integer isDefault,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("title",title);
        // The address type is always sent as "1". udpateAddress sends the same fixed value.
        postData.put("type","1");
        postData.put("city",cityID.toString());
        postData.put("area",areaID.toString());
        postData.put("subarea",subAreaID.toString());
        postData.put("street",streetName);
        postData.put("building_number",buildingNo);
        postData.put("apartment_number",apartmentNo);
        postData.put("floor_number",floorNo);
        postData.put("land_mark",directionNotes);
        // isDefault is sent as its decimal text, for example 1 becomes "1". The meaning of each
        // value is left to the server.
        postData.put("is_default",isDefault.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.addUserAddressURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Sends the same field set as addAddress plus "addressid" naming the record to change. Every
     * Integer argument, addressID included, must be non-null.
     */
    public void udpateAddress(Integer addressID,String title,Integer cityID,Integer areaID,Integer subAreaID,String streetName,String buildingNo,String apartmentNo, String floorNo,String directionNotes,Integer isDefault,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("addressid",addressID.toString());
        postData.put("title",title);
        postData.put("type","1");
        postData.put("city",cityID.toString());
        postData.put("area",areaID.toString());
        postData.put("subarea",subAreaID.toString());
        postData.put("street",streetName);
        postData.put("building_number",buildingNo);
        postData.put("apartment_number",apartmentNo);
        postData.put("floor_number",floorNo);
        postData.put("land_mark",directionNotes);
        postData.put("is_default",isDefault.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.updateUserAddressURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Marks one saved address as the default; only the id is posted. Success carries 0.
     */
    public void setDefaultAddress(Integer addressID,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("addressid",addressID.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.setDefaultAddress(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Removes the saved address with this id. Success carries 0 and no reply data.
     */
    public void deleteAddress(Integer addressID,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("addressid",addressID.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.deleteUserAddressURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Posts an empty form and hands the listener the value under "orders". Like most methods here
     * it skips the empty-token check, so it is sent even when no user is signed in.
     */
    public void ordersHistory(final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());


        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.orderHistoryURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("orders"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Unlike the other write calls, success passes the server's "code" instead of 0. A reply of
     * {"status":"success","code":3} reaches the listener as success(3), boxed to an Integer.
     */
    public void cancelOrder(Integer orderID,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("orderid",orderID.toString());


        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.cancelOrderURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(code);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Fetches the most recent order together with its log in one request.
     */
    public void lastOrder(final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.lastOrderURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    // A fresh map is built from two keys of the reply. If the reply lacks "order"
                    // or "olog", HashMap.get yields null and that key maps to null, with no error
                    // reported.
                    HashMap<String,Object> orderData=new HashMap<>();
                    orderData.put("order",jsonData.get("order"));
                    orderData.put("olog",jsonData.get("olog"));
                    if (listener!=null){
                        listener.success(orderData);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Looks up one order by id and passes on the value under "order". orderID must be non-null.
     */
    public void orderByID(Integer orderID,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("orderid",orderID.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.orderByIDURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("order"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Loads the log entries for one order and passes on the value under "olog".
     */
    public void orderLogByID(Integer orderID,final UserManagerListener listener){
        // Returns with no request and no callback when the app constants are not yet set. It is
        // the only method here that tests for this.
        if (MainApp.mAppConstants==null) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        postData.put("orderid",orderID.toString());

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.orderLogByIDURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("olog"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Asks for per-user data about restaurants. rest_ids is sent unchanged as one string under the
     * singular key "rest_id", so any list format must already be built by the caller.
     */
    public void userRestData(String rest_ids,final UserManagerListener listener){
        String accessToken=TorvobexSettings.getAccessToken();
        // No stored token means no request and no listener call.
        if (accessToken.length()<=0) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);


        postData.put("rest_id",rest_ids);

        //data for this user
        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.userRestDataURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("data"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Submits an order. The caller's order text is Base64-encoded, and it is sent with the address
     * id, delivery type and delivery charge. On success the listener gets the value under "data".
     * All the boxed arguments must be non-null.
     */
    public void placeOrder(String orderString,Integer deliveryType,Double KorderDeliveryCharge,Integer addressID,final UserManagerListener listener){
        String accessToken=TorvobexSettings.getAccessToken();
        if (accessToken.length()<=0) return;

        //the order is sent Base64-encoded
        byte[] orderBytes  = orderString.getBytes();
        // Base64.DEFAULT inserts a line break every 76 output characters and ends with one, so
        // "abc" is sent as "YWJj" followed by a newline. getBytes uses the platform's default
        // charset.
        String strOrder = Base64.encodeToString(orderBytes, Base64.DEFAULT);


        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);


        postData.put("addressID",addressID.toString());
        postData.put("order",strOrder);
        postData.put("delType",deliveryType.toString());
        // Double.toString always shows a decimal part and switches to exponent form for large or
        // tiny values, so 10 is sent as "10.0" and 12000000 as "1.2E7".
        postData.put("koDelivery",KorderDeliveryCharge.toString());
        // The "source" field is always the fixed value "2".
        postData.put("source","2");

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.placeOrderURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("data"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Fetches the user's favorites after the same empty-token check as userProfile, and passes on
     * the value under "data".
     */
    public void userFavorites(final UserManagerListener listener){
        String accessToken=TorvobexSettings.getAccessToken();
        if (accessToken.length()<=0) return;

        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",accessToken);


        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.userFavoritesURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(jsonData.get("data"));
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }
    /**
     * Saves one menu item with its add-ons and comment as a favorite. The ids must be non-null.
     * userComment is posted as given. Success carries 0.
     */
    public void addTofavorites(Integer virtualGrpID,Integer menuItemID,List<HashMap<String,Object>> menuItemAddons,String userComment,final UserManagerListener listener){
        HashMap<String,String> postData=new HashMap<>();
        HashMap<String,String> headerData=new HashMap<>();
        headerData.put("accesstoken",TorvobexSettings.getAccessToken());

        //addons go as a Base64-encoded JSON array
        String menuItemAddonsStr="[]";
        if (menuItemAddons!=null){
            // A non-null list is turned into a JSON array by JSonUtils.collectionToJson, and its
            // text form replaces the "[]" default.
            JSONArray jsonArray=JSonUtils.collectionToJson(menuItemAddons);
            menuItemAddonsStr=jsonArray.toString();
        }


        byte[] addonsBytes  = menuItemAddonsStr.getBytes();
        // The JSON text is Base64-encoded with the same line-break behaviour as in placeOrder. The
        // empty default "[]" is sent as "W10=" followed by a newline.
        menuItemAddonsStr = Base64.encodeToString(addonsBytes, Base64.DEFAULT);


        postData.put("vgroupid",virtualGrpID.toString());
        postData.put("itemid",menuItemID.toString());
        postData.put("item_comment",userComment);
        postData.put("addons",menuItemAddonsStr);

        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.addToFavorites(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String urlAddress, HashMap<String, Object> jsonData) {
                String status=(String)jsonData.get("status");
                int code=(int)jsonData.get("code");

                if (status.compareTo("success")==0){
                    if (listener!=null){
                        listener.success(0);
                    }
                }
                else{
                    if (listener!=null){
                        listener.error(code);
                    }
                }
            }

            @Override
            public void dataReceived(String urlAddress, String data) {

            }
            @Override
            public void dataError(String urlAddress, int errCode, String status) {
                if (listener!=null){
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Checks only for a non-empty stored token and makes no server call. It is the same test the
     * early returns in userProfile, loginUser and the others use, so a false result here means
     * those methods would send nothing.
     */
    public boolean isUserLoggedIn(){
        return TorvobexSettings.getAccessToken().length()>0;
    }
}
