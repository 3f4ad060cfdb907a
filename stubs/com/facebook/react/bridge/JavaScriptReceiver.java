// Part of the React Native stand-in: the JavaScript side, which receives each call that native
// code makes on a JavaScriptModule (a device event, for instance), by module and method name.
package com.facebook.react.bridge;

public interface JavaScriptReceiver {
  void receive(String module, String method, Object[] args);
}
