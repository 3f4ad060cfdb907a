/*
 * Keeps small app settings, the failed-scan count and a locale string, in the private
 * "UNSMIS_PREF_UTIL" preferences file. Each call opens that file through the held context. Writes
 * use commit(), which blocks until the value is written, so a value can be read as soon as a put
 * method returns.
 */
package com.cyrerio.unsmiseclaims.auth_module;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
   private static SharedPrefHelper instance;
   private Context context;

   private SharedPrefHelper(Context context) {
        this.context = context;
   }

   public static SharedPrefHelper getInstance(Context context) {
      if(instance == null) {
        return new SharedPrefHelper(context);
      }
      return instance;
   }

   public static final String KEY_PREF_SCAN_ATTEMPT = "KEY_PREF_SCAN_ATTEMPT";
   private static final String KEY_LOCALE = "KEY_LOCALE";

   private SharedPreferences.Editor getEditor() {
      return getPreferences().edit();
   }

   private SharedPreferences getPreferences() {
      return context.getSharedPreferences("UNSMIS_PREF_UTIL", Context.MODE_PRIVATE);
   }

   public void setLocale(String locale) {
      getEditor().putString(KEY_LOCALE, locale).commit();
   }
   public String getLocale() {
      // Returns "en" when no locale has been saved.
      return getPreferences().getString(KEY_LOCALE, "en");
   }

   public void putInt(String key, int value) {
      getEditor().putInt(key, value).commit();
   }

   public int getInt(String key) {
      // A key that was never written reads as 0.
      return getPreferences().getInt(key, 0);
   }
}
