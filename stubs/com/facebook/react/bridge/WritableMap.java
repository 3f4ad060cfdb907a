// Stand-in for React Native's WritableMap: an object native code hands to JavaScript.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
  void putString(String key, @Nullable String value);

  void putInt(String key, int value);

  void putDouble(String key, double value);
}
