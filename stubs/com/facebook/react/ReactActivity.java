// Stand-in for React Native's ReactActivity. There is no JavaScript renderer here: on resume the
// activity has the host create its ReactApplicationContext (once) and keeps itself current on it,
// and it hands results and intents to the modules' ActivityEventListeners, as the real one does.
package com.facebook.react;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends AppCompatActivity {

  @Nullable
  protected String getMainComponentName() {
    return null;
  }

  protected ReactContext getReactContext() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactContext().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    getReactContext().onHostDestroy(this);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactContext().onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getReactContext().onNewIntent(intent);
  }
}
