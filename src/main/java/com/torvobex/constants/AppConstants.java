/*
 * Builds the REST endpoint URLs the app calls: most methods append a fixed path under /api/v1/ to
 * the instance's serverURL, and a few put ids, coordinates or an encoded search term in place of
 * placeholder words in that path. serverURL starts empty and is only set by setServerURL, so those
 * URLs are relative paths until it has been called. The config and update-check URLs use
 * defaultServerURL instead, which is chosen once when the class loads.
 */
package com.torvobex.constants;

import com.torvobex.MainApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppConstants {
    /**
     * Mutable shared static: any code can reassign it, and every reader then sees the new value.
     */
    public static int CITY_CODE = 2;

    public static final String defaultProductionURL = "https://www.production.example";
    public static final String defaultStagingURL = "https://www.staging.example";

    /**
     * Evaluated once at class load: a torvobex.server system property wins, otherwise
     * MainApp.staging picks the staging or production URL; later changes to either have no effect
     * here.
     */
    public static final String defaultServerURL = System.getProperty("torvobex.server", MainApp.staging ? defaultStagingURL : defaultProductionURL);
    private String serverURL = "";

    public void setServerURL(String url) {
        if (url != null && url.length()>0 && url.charAt(url.length() - 1)=='/') {
            serverURL = url.substring(0, url.length() - 1);
        } else if (url != null) {
            serverURL = url;
        }
    }
    /**
     * Built from defaultServerURL, so the result ignores setServerURL and is usable before it is
     * called.
     */
    public String configURL() {
        return defaultServerURL + "/api/v1/config/";
    }

    public String checkForUpdatesURL() {
        return defaultServerURL + "/api/v1/apicheckupdates/";
    }

    public String citiesURL() {
        return serverURL + "/api/v1/cities/";
    }

    /**
     * The placeholder word is replaced by the id, e.g. cityID 7 gives serverURL +
     * "/api/v1/cities/7/areas/".
     */
    public String areasURL(int cityID) {
        String url = serverURL + "/api/v1/cities/city_id/areas/";
        return url.replace("city_id", Integer.toString(cityID));
    }

    public String subAreasURL(int areaID) {
        String url = serverURL + "/api/v1/area/area_id/subareas/";
        return url.replace("area_id", Integer.toString(areaID));
    }

    /**
     * The search text is URL-encoded as UTF-8 first, so "pizza hut" becomes "pizza+hut"; search_by
     * goes in unencoded, and this path has no trailing slash.
     */
    public String searchURL(int areaID, String search, String search_by) {
        String url = serverURL + "/api/v1/search_area/area_id/search_string/search_by";
        try {
            search = URLEncoder.encode(search, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        url = url.replace("search_string", search);
        return url.replace("area_id",Integer.toString(areaID)).replace("search_by",search_by);
    }

    public String sectionURL() {
        return serverURL + "/api/v1/sections/";
    }

    /**
     * Double.toString formats the values: 30.05 stays "30.05", but magnitudes below 0.001 come out
     * in scientific form such as "1.0E-4".
     */
    public String areaFromPointURL(double lat, double lng) {
        String url = serverURL + "/api/v1/area/lat_val/lng_val/";
        url = url.replace("lat_val", Double.toString(lat));
        return url.replace("lng_val", Double.toString(lng));
    }

    /**
     * Section comes before area in the path, e.g. areaID 3 and sectionID 12 give
     * ".../items/12/3/".
     */
    public String itemsInSectionURL(int areaID, int sectionID, int startFrom) {
        String url = serverURL + "/api/v1/items/section_id/area_id/";
        url = url.replace("area_id", Integer.toString(areaID));
        return url.replace("section_id", Integer.toString(sectionID));
    }

    public String itemsForRestaurantURL(int restID) {
        String url = serverURL + "/api/v1/items_rest/rest_id";
        return url.replace("rest_id", Integer.toString(restID));
    }

    /**
     * This and the parameterless methods below only append a fixed path to serverURL; spelling and
     * case are sent to the server exactly as written.
     */
    public String restaurantsInAreaURL() {
        String url = serverURL + "/api/v1/restByArea/";
        return url;
    }

    public String homePageRestaurants(int areaID) {
        String url = serverURL + "/api/v1/apihomepagerestArea/area_id/";
        return url.replace("area_id",Integer.toString(areaID));
    }

    public String restaurantLikeDislikeURL() {
        String url = serverURL + "/api/v1/apirestaurantlikeordislike/";
        return url;
    }

    public String loginURL() {
        String url = serverURL + "/api/v1/apiLoginUser/";
        return url;
    }

    public String registerUserURL() {
        String url = serverURL + "/api/v1/apiRegisterUser/";
        return url;
    }

    public String userProfileURL() {
        String url = serverURL + "/api/v1/apiUserProfile/";
        return url;
    }

    public String userAddressesURL() {
        String url = serverURL + "/api/v1/apilistaddresses/";
        return url;
    }

    public String addUserAddressURL() {
        String url = serverURL + "/api/v1/apiaddaddress/";
        return url;
    }

    public String updateUserAddressURL() {
        String url = serverURL + "/api/v1/apiupdateaddress/";
        return url;
    }

    public String deleteUserAddressURL() {
        String url = serverURL + "/api/v1/apideladdress/";
        return url;
    }

    public String setDefaultAddress() {
        String url = serverURL + "/api/v1/apidefaultaddress/";
        return url;
    }

    public String updateUserProfileURL() {
        String url = serverURL + "/api/v1/apiUpdateUserProfile/";
        return url;
    }

    public String orderHistoryURL() {
        String url = serverURL + "/api/v1/apiorderHistory/";
        return url;
    }

    public String lastOrderURL() {
        String url = serverURL + "/api/v1/apilastOrder/";
        return url;
    }

    public String orderByIDURL() {
        String url = serverURL + "/api/v1/apiorderByID/";
        return url;
    }

    public String orderLogByIDURL() {
        String url = serverURL + "/api/v1/apiOrderLog/";
        return url;
    }

    public String cancelOrderURL() {
        String url = serverURL + "/api/v1/apicancelorderByID/";
        return url;
    }

    public String verifyUserURL() {
        String url = serverURL + "/api/v1/apiVerifyUser/";
        return url;
    }

    public String recoverPasswordURL() {
        String url = serverURL + "/api/v1/apirecoverpassword/";
        return url;
    }

    public String userRestDataURL() {
        String url = serverURL + "/api/v1/userRestData/";
        return url;
    }

    public String userFavoritesURL() {
        String url = serverURL + "/api/v1/apiUserFavorites/";
        return url;
    }

    public String addToFavorites() {
        String url = serverURL + "/api/v1/apiAddToFavorities/";
        return url;
    }

    public String removeFromFavorites() {
        String url = serverURL + "/api/v1/apiRemoveFromFavorites/";
        return url;
    }

    public String placeOrderURL() {
        String url = serverURL + "/api/v1/placeOrder/";
        return url;
    }

    public String branchesInAreaURL() {
        String url = serverURL + "/api/v1/getBranchesInArea/";
        return url;
    }

    public String restaurantsOffersURL() {
        String url = serverURL + "/api/v1/apiRestOffers/";
        return url;
    }

    public String offersListURL() {
        String url = serverURL + "/api/v1/apiOffersList/";
        return url;
    }

    public String saveDeviceTokenURL() {
        String url = serverURL + "/api/v1/apiSaveDeviceToken/";
        return url;
    }


    public String waffarhaCodeCheckURL() {
        String url = serverURL + "/api/v1/apiCheckWafarhaCode/";
        return url;
    }

    public String waffarhaRedeemCodeURL() {
        String url = serverURL + "/api/v1/apiRedeemWafarhaCode/";
        return url;
    }

    /**
     * A fixed string, independent of serverURL and any setting.
     */
    public String callCenterPhoneNumber(){
        return "12345";
    }
}
