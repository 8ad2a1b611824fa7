/*
 * Persists the signed-in user's profile, a login flag, company branding and launch flags in one
 * SharedPreferences file. The constructor opens the file once and keeps a single Editor that every
 * setter shares. Each setter puts its values and then commits synchronously, except
 * updateUserDetail, which applies asynchronously. createUserDetails stores the whole profile and
 * marks the user as logged in, while clearSession resets only that flag. String getters return
 * null for keys never written, except getKeyLoginType.
 */
package com.mivovia.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager {
  /* Shared preferences */
    SharedPreferences pref;
    /**
     * One editor is shared by all setters; since each setter ends with commit or apply, no puts
     * are left pending between calls.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * The value 0 equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "dilbahar_welcome";
    private static final String KEY_FIRST_NAME = "firstname";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_TYPE = "type";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PACKAGE_ID = "packageid";
    private static final String KEY_MEMBER_ID = "memberid";
    private static final String KEY_LAST_NAME = "lstname";
    private static final String KEY_DOB = "dob";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_IP_ADDRESS = "ipaddress";
    private static final String KEY_OPERATOR_FETCH = "operatorFetch";
    private static final String KEY_IMEI_NUMBER = "imeinumber";
    private static final String KEY_COM_NAME = "companyName";
    private static final String KEY_COM_LOGO = "companyLogo";
    private static final String KEY_COPY_RIGHT = "copyRight";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    Context context;
    private static final String KEY_DEVICE_TOKEN = "regId";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";

    /**
     * The context is needed to open the preferences file; the editor is created once here and
     * reused.
     */
    public PrefManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setIsFirstTimeLaunch(boolean isFirstTimeLaunch) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTimeLaunch);
        // commit writes to disk before returning; its boolean result is ignored.
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public void setIsWaitingForSms(boolean isWaiting) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaiting);
        editor.commit();
    }
    public boolean isWaitingForSms() {
        // Defaults to false when no flag has been stored.
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }
    public void setMobileNumber(String mobileNumber){
        editor.putString(KEY_MOBILE, mobileNumber);
        editor.commit();
    }
    public String getKeyComLogo(){
        return pref.getString(KEY_COM_LOGO,null);
    }
    public String getKeyFirstName(){
        return pref.getString(KEY_FIRST_NAME,null);
    }
    public String getKeyLastName(){
        return pref.getString(KEY_LAST_NAME,null);
    }
    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE, null);
    }
    /**
     * The argument order differs from the storage order (mobile is second, Email fifth, lastname
     * sixth), so callers must match the parameter list. All values, the login flag and the
     * operator-fetch flag are written together in a single commit.
     */
    public void createUserDetails(String name,String mobile,String PackageId,String MemberID,String Email,String lastname,String Address,String userId,String Pass,String dob,String ipAddress,String imeiNo){
        editor.putString(KEY_FIRST_NAME,name);
        editor.putString(KEY_LAST_NAME,lastname);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_DOB, dob);
        editor.putBoolean(KEY_IS_LOGGED_IN,true);
        editor.putString(KEY_PACKAGE_ID,PackageId);
        editor.putString(KEY_MEMBER_ID,MemberID);
        editor.putString(KEY_EMAIL,Email);
        editor.putString(KEY_ADDRESS,Address);
        editor.putString(KEY_PASSWORD,Pass);
        editor.putString(KEY_USER_ID,userId);
        editor.putString(KEY_IP_ADDRESS,ipAddress);
        editor.putString(KEY_IMEI_NUMBER,imeiNo);
        editor.putBoolean(KEY_OPERATOR_FETCH,true);
        editor.commit();
    }
    /**
     * Updates only these five profile fields and leaves the mobile number, password and ids as
     * they are. apply changes the in-memory values at once and writes to disk in the background.
     */
    public void updateUserDetail(String name,String lastname,String Email,String Address,String dob){
        editor.putString(KEY_FIRST_NAME,name);
        editor.putString(KEY_LAST_NAME,lastname);
        editor.putString(KEY_DOB, dob);
        editor.putString(KEY_EMAIL,Email);
        editor.putString(KEY_ADDRESS,Address);
        editor.apply();
    }
    /**
     * Stores company branding; getKeyComLogo reads back the logo value.
     */
    public void createCompanyDetails(String name,String logo,String copyRight){
        editor.putString(KEY_COM_NAME,name);
        editor.putString(KEY_COM_LOGO,logo);
        editor.putString(KEY_COPY_RIGHT,copyRight);
        editor.commit();
    }
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    /**
     * Only the login flag is reset; the stored profile stays, so getUserDetails still returns it
     * after this call.
     */
    public void clearSession() {
        editor.putBoolean(KEY_IS_LOGGED_IN, false);
        editor.commit();
    }
    /**
     * Builds a new map on each call, keyed by names that differ from the stored keys (for example,
     * "lstname" is returned as "lastName"). Any value never written maps to null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("userId", pref.getString(KEY_USER_ID, null));
        user.put("password", pref.getString(KEY_PASSWORD, null));
        user.put("firstName", pref.getString(KEY_FIRST_NAME, null));
        user.put("mobile", pref.getString(KEY_MOBILE, null));
        user.put("email", pref.getString(KEY_EMAIL, null));
        user.put("lastName",pref.getString(KEY_LAST_NAME,null));
        user.put("address",pref.getString(KEY_ADDRESS,null));
        user.put("packageId",pref.getString(KEY_PACKAGE_ID,null));
        user.put("dob",pref.getString(KEY_DOB,null));
        user.put("ipAddress",pref.getString(KEY_IP_ADDRESS,null));
        user.put("imeiNo",pref.getString(KEY_IMEI_NUMBER,null));
        return user;
    }
    /**
     * Overwrites the same first-name key that createUserDetails and updateUserDetail write.
     */
    public void setName(String mString){
        editor.putString(KEY_FIRST_NAME,mString);
        editor.commit();
    }
    /**
     * The token is stored under the key "regId".
     */
    public void setToken(String refreshedToken) {
        editor.putString(KEY_DEVICE_TOKEN,refreshedToken);
        editor.commit();
    }
    public void setLoginType(String logintype) {
        editor.putString(KEY_LOGIN_TYPE,logintype);
        editor.commit();
    }
    public String getKeyLoginType(){
        // Returns an empty string rather than null when no login type has been stored.
        return pref.getString(KEY_LOGIN_TYPE,"");
    }
}
