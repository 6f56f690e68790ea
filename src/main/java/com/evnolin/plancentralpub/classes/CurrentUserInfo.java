/*
 * Static helpers that read and write the current user's values in a private SharedPreferences file
 * named login-credentials, so every caller sees the same stored data. Each accessor opens the file
 * through getPrefs. The setters save with commit, which writes before returning, while
 * setFirstPlan uses apply, which writes in the background.
 */
package com.evnolin.plancentralpub.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CurrentUserInfo {
  /**
   * If opening the file throws, the error is logged and null is returned, so the caller's next
   * method call on the result throws NullPointerException.
   */
  private static SharedPreferences getPrefs(Context context) {
    try {
      return context.getSharedPreferences("login-credentials", Context.MODE_PRIVATE);
    } catch (Exception e) {
      Log.e("PC_new", "CurrentUserInfo.context", e);
    }
    return null;
  }


  /**
   * The generic getters default to null, 0 or false when the key is absent, unlike the named
   * getters below, which default to an empty string.
   */
  public static String getUserStringPref(Context context, String key){
    return getPrefs(context).getString(key, null);
  }

  public static int getUserIntPref(Context context, String key){
    return getPrefs(context).getInt(key, 0);
  }

  public static Long getUserLongPref(Context context, String key){
    return getPrefs(context).getLong(key, 0);
  }

  public static boolean getUserBooleanPref(Context context, String key){
    return getPrefs(context).getBoolean(key, false);
  }

  public static void setUserStringPref(Context context, String key, String value){
    getPrefs(context).edit().putString(key, value).commit();
  }

  public static void setUserIntPref(Context context, String key, int value){
    getPrefs(context).edit().putInt(key, value).commit();
  }
  public static void setUserLongPref(Context context, String key, Long value){
    getPrefs(context).edit().putLong(key, value).commit();
  }

  public static void setUserBooleanPref(Context context, String key, boolean value){
    getPrefs(context).edit().putBoolean(key, value).commit();
  }

  /**
   * Removes every key in the file, firstPlanCreated included.
   */
  public static void clearAllPrefsData(Context context){
    getPrefs(context).edit().clear().commit();
  }

  public static boolean hasFirstPlan(Context context){
    return getPrefs(context).getBoolean("firstPlanCreated", false);
  }

  public static void setFirstPlan(Context context, boolean value){
    getPrefs(context).edit().putBoolean("firstPlanCreated", value).apply();
  }


  public static String getUserId(Context context){
    return getPrefs(context).getString("userId", "");
  }
  public static String getToken(Context context){
    return getPrefs(context).getString("token", "");
  }
  /**
   * Email and full name are trimmed and lowercased before they are returned, so comparisons ignore
   * case and padding; the lowercasing follows the default locale.
   */
  public static String getUserEmail(Context context){
    return getPrefs(context).getString("userEmail", "").trim().toLowerCase();
  }
  public static String getUserFullName(Context context){
    return getPrefs(context).getString("userFullName", "").trim().toLowerCase();
  }
}
