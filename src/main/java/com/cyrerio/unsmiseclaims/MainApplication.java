/*
 * Boots the React Native runtime for the app. onCreate initialises SoLoader so native libraries
 * can load. The anonymous ReactNativeHost, returned by getReactNativeHost, supplies the package
 * list, the entry module and the developer-support setting when React builds its instance.
 */
package com.cyrerio.unsmiseclaims;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import com.facebook.soloader.SoLoader;
import com.cyrerio.unsmiseclaims.filedownload.FileDownloadPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost host =
      new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
          // Starts from the autolinked packages and appends the app's own five packages, so their
          // native modules sit in one list beside the library ones.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.add(new com.cyrerio.unsmiseclaims.auth_module.AuthModulePackage());
          packages.add(new com.cyrerio.unsmiseclaims.locale_module.LocaleModulePackage());
          packages.add(
              new com.cyrerio.unsmiseclaims.file_system.FileSystemPackage());
          packages.add(new com.cyrerio.unsmiseclaims.scan_module.ScanModulePackage());
          packages.add(new FileDownloadPackage());
          return packages;

        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          // With false, React loads the JS bundle packed into the app instead of fetching it from
          // a development server.
          return false;
        }
      };


  @Override
  public ReactNativeHost getReactNativeHost() {
    return host;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    SoLoader.init(this, false /* native exopackage */);
    initialize(this);
  }

  private static void initialize(Context context) {
  }
}
