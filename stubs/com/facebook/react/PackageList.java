// Stand-in for the PackageList that React Native's autolinking generates. No JavaScript
// dependency brings native code here, so it holds no packages.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
