/*
 * Bridges Android biometric checks to JavaScript as the "BiometricAuthentication" module.
 * authenticateAndroid shows a BiometricPrompt on the UI thread and reports success through the
 * callback it was passed. Every error, including a local lockout after repeated failed scans, goes
 * out as an "AUTHENTICATION_ERROR_EVENT" device event instead. The failed-scan count lives in
 * authAttempt and is mirrored in shared preferences through SharedPrefHelper, so it survives
 * restarts: the constructor reads it back, failures raise it, and success or resetLoginAttempts
 * sets it to 0.
 */
package com.cyrerio.unsmiseclaims.auth_module;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FingerAuthModule extends ReactContextBaseJavaModule implements ActivityEventListener {
  private final static String TAG = FingerAuthModule.class.getSimpleName();
  private final static int USE_PASSCODE = 100;
  private static final String AUTH_FRAGMENT_TAG = "AUTH_FINGER_PRINT_DIALOG";

  private ReactContext context;
  private KeyguardManager keyguardManager;
  /**
   * Count of rejected scans, loaded at construction and written back to preferences on every
   * change so memory and storage agree.
   */
  private int authAttempt = 0;

  public FingerAuthModule(@NonNull ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
    authAttempt = SharedPrefHelper.getInstance(reactContext).getInt(SharedPrefHelper.KEY_PREF_SCAN_ATTEMPT);
    reactContext.addActivityEventListener(this);
    Log.e(TAG, "Inside FingerAuthModule :" + authAttempt);
  }

  /**
   * Caches the KeyguardManager after the first successful lookup. It returns null while no
   * activity is attached, and a later call tries the lookup again.
   */
  private KeyguardManager getKeyguardManager() {
    if (keyguardManager != null) {
      return keyguardManager;
    }
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return null;
    }
    keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
    return keyguardManager;
  }

  @NonNull
  @Override
  public String getName() {
    return "BiometricAuthentication";
  }

  /**
   * Answers "PASS_CODE_SECURE" when the device has a secure lock screen and "PASS_CODE_NOT_SECURE"
   * otherwise.
   */
  @ReactMethod
  @TargetApi(23)
  public void isPassCodeEnabled(Callback callback) {
    KeyguardManager keyguardManager = getKeyguardManager();
    boolean deviceSecured = keyguardManager.isKeyguardSecure();
    if (deviceSecured) {
      callback.invoke("PASS_CODE_SECURE");
    } else {
      callback.invoke("PASS_CODE_NOT_SECURE");
    }
  }

  /**
   * Every error outcome of authenticateAndroid passes through here, so JavaScript must listen for
   * "AUTHENTICATION_ERROR_EVENT" and read the "response_type" key of the map.
   */
  private void sendEvent(WritableMap writableMap) {
    Log.e(TAG, "Inside sendEvent");
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("AUTHENTICATION_ERROR_EVENT", writableMap);
  }

  /**
   * Maps canAuthenticate() to a string for JS. For example, a device with enrolled fingerprints
   * gives "ANDROID_FINGERPRINT" and one with no sensor gives "ANDROID_NO_HARDWARE".
   */
  @ReactMethod
  @TargetApi(23)
  public void isSupported(Callback callback) {
    BiometricManager biometricManager = BiometricManager.from(context);
    switch (biometricManager.canAuthenticate()) {
      case BiometricManager.BIOMETRIC_SUCCESS:
        callback.invoke("ANDROID_FINGERPRINT");
        break;
      case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
        callback.invoke("ANDROID_NO_HARDWARE");
        break;
      case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
        callback.invoke("BIOMETRIC_ERROR_HW_UNAVAILABLE");
        break;
      case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
        callback.invoke("ANDROID_FINGER_NONE_ENROLLED");

    }
  }

  /**
   * Returns the in-memory count, which matches the stored one because every change writes both.
   */
  @ReactMethod
  @TargetApi(23)
  public void getLoginAttempts(Callback callback) {
    Log.e(TAG, "Inside getLoginAttempts " + authAttempt);
    callback.invoke(authAttempt);
  }

  @ReactMethod
  @TargetApi(23)
  public void resetLoginAttempts(Callback callback) {
    authAttempt = 0;
    SharedPrefHelper.getInstance(context).putInt(SharedPrefHelper.KEY_PREF_SCAN_ATTEMPT, 0);
    callback.invoke("RESET_SUCCESS");
  }

  /**
   * The prompt is built and started inside a UI-thread runnable because BiometricPrompt has to be
   * created and started on the main thread.
   */
  @ReactMethod
  @TargetApi(23)
  public void authenticateAndroid(ReadableMap options, final Callback callback) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // options must carry "cancelButtonText" and "dialogDescription"; the description becomes
          // the dialog title.
          String cancelButtonText = options.getString("cancelButtonText");
          String dialogDescription = options.getString("dialogDescription");

          // The current activity must be a FragmentActivity. Otherwise the cast throws, and the
          // catch below sends the exception message as an event.
          FragmentActivity fragmentActivity = (FragmentActivity) getCurrentActivity();
          // A new single-thread executor per call runs this prompt's callbacks, so they arrive off
          // the UI thread.
          ExecutorService executor = Executors.newSingleThreadExecutor();

          BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
              super.onAuthenticationError(errorCode, errString);
              Log.e(TAG, "*** onAuthenticationError errorCode:" + errorCode + " errorString:" + errString);

              // Each known BiometricPrompt error code maps to a fixed response_type string, and
              // any other code falls through to the system's own error text.
              if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "BIOMETRIC_ERROR_HW_UNAVAILABLE");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_UNABLE_TO_PROCESS) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "FINGERPRINT_ERROR_UNABLE_TO_PROCESS");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_TIMEOUT) {
                Log.e(TAG, "*** Inside ERROR_TIMEOUT " + errorCode);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "FINGERPRINT_ERROR_TIMEOUT");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_CANCELED) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "AUTHENTICATION_ERROR_CANCELLED");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "FINGERPRINT_ERROR_LOCKOUT");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "FINGERPRINT_ERROR_LOCKOUT_PERMANENT");
                sendEvent(writableMap);
              } else if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "AUTHENTICATION_USER_CANCELLED");
                sendEvent(writableMap);
              } else if (errorCode == 503) {
                // Raised locally once too many failed attempts were counted
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", "MAX_ATTEMPT_REACHED_MESSAGE");
                sendEvent(writableMap);
              } else {
                Log.e(TAG, "*** Inside else " + errString.toString());
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("response_type", errString.toString());
                sendEvent(writableMap);
              }
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onAuthenticationFailed() {
              super.onAuthenticationFailed();
              // The count rises once per rejected scan, not once per prompt, and is stored
              // immediately so closing the app does not clear it.
              authAttempt++;
              Log.e(TAG, "*** in onAuthenticationFailed Login Attempt: " + authAttempt);
              SharedPrefHelper.getInstance(context).putInt(SharedPrefHelper.KEY_PREF_SCAN_ATTEMPT, authAttempt);
              // Example: a stored count of 3 plus two rejected scans reaches 5, and the local 503
              // error emits MAX_ATTEMPT_REACHED_MESSAGE. Each further failure at 5 or more emits
              // it again, and this code does not cancel the prompt.
              if(authAttempt >= 5) {
                onAuthenticationError(503, "MAX_ATTEMPT_REACHED_MESSAGE");
              }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
              super.onAuthenticationSucceeded(result);
              Log.e(TAG, "*** onAuthenticationSucceeded "  );
              // Success resets the count and the stored count to 0 before reporting back.
              authAttempt = 0;
              SharedPrefHelper.getInstance(context).putInt(SharedPrefHelper.KEY_PREF_SCAN_ATTEMPT, 0);
              // This is the only place in authenticateAndroid that invokes the JS callback, so JS
              // learns of any failure only through the event.
              callback.invoke("AUTHENTICATION_SUCCESS");
            }
          };

          BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, executor, authenticationCallback);

          BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder();
          // No extra confirm tap is asked for after a passive biometric match.
          promptInfo.setConfirmationRequired(false);
          // The builder needs a non-empty title and negative button text, or build() throws and
          // the catch below reports the message as an event.
          promptInfo.setNegativeButtonText(cancelButtonText);
          promptInfo.setTitle(dialogDescription);

          // This call returns at once, and results arrive later through authenticationCallback on
          // the executor.
          biometricPrompt.authenticate(promptInfo.build());
        } catch (Exception exception) {
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("response_type", exception.getLocalizedMessage());
          sendEvent(writableMap);
        }
      }
    });
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {

  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
