// Stand-in for React Native's ReactContext: holds the native modules by their JavaScript names,
// the current activity and the ActivityEventListeners, and hands calls on JavaScriptModules to
// the JavaScript side (a JavaScriptReceiver).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private WeakReference<Activity> currentActivity = new WeakReference<>(null);
  private volatile JavaScriptReceiver javaScriptReceiver;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModules(List<NativeModule> modules) {
    for (NativeModule module : modules) {
      nativeModules.put(module.getName(), module);
    }
  }

  @Nullable
  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  @Nullable
  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  /**
   * Only records the activity here; React Native also calls each lifecycle listener's
   * onHostResume.
   */
  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity.get() == activity) {
      currentActivity = new WeakReference<>(null);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }

  public void setJavaScriptReceiver(JavaScriptReceiver receiver) {
    javaScriptReceiver = receiver;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    Object module = Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
        (proxy, method, args) -> {
          JavaScriptReceiver receiver = javaScriptReceiver;
          // Without a receiver the call is dropped, whereas React Native throws when its
          // JavaScript instance is not set up.
          if (receiver != null) {
            receiver.receive(moduleInterface.getSimpleName(), method.getName(), args);
          }
          return null;
        });
    return moduleInterface.cast(module);
  }
}
