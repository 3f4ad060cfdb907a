// Stand-in for React Native's DeviceEventManagerModule: RCTDeviceEventEmitter is the JavaScript
// module that device events go out through.
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }
}
