// Stand-in for React Native's ReadableMap: a JavaScript object handed to native code.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
  @Nullable
  String getString(String name);
}
