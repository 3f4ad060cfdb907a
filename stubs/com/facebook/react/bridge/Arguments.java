// Stand-in for React Native's Arguments: creates the maps that go to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    // A plain map here, where React Native builds a native-backed WritableNativeMap.
    return new JavaOnlyMap();
  }
}
