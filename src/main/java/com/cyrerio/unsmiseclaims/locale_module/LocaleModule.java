/*
 * Stores the language JavaScript picks through the SharedPrefHelper instance for this context, and
 * sends nothing back to JavaScript.
 */
package com.cyrerio.unsmiseclaims.locale_module;

import androidx.annotation.NonNull;

import com.cyrerio.unsmiseclaims.auth_module.SharedPrefHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JavaScript choose the app's language as "Locale". The scan screens read it when they open.
 */
public class LocaleModule extends ReactContextBaseJavaModule {

  public LocaleModule(@NonNull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    return "Locale";
  }

  @ReactMethod
  public void setLocale(String locale) {
    // The string is passed on as given, and only scan screens opened after the call show it, as
    // LocaleModuleTest checks.
    SharedPrefHelper.getInstance(getReactApplicationContext()).setLocale(locale);
  }
}
