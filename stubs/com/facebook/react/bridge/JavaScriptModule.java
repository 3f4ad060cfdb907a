// Stand-in for React Native's JavaScriptModule: an interface whose calls run in JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
