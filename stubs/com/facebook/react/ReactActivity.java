// Stand-in for React Native's ReactActivity. There is no JavaScript renderer here: the activity
// keeps itself current on the host's ReactApplicationContext and hands results and intents to
// the modules' ActivityEventListeners, as the real one does.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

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
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactContext().onHostResume(this);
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
