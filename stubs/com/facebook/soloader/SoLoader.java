// Stand-in for React Native's SoLoader: the JavaScript engine and bridge that it loads are not
// on these machines, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
