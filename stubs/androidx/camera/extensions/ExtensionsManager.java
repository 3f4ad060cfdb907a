// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.extensions;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/** The device offers no extension. */
public final class ExtensionsManager {
  public static ListenableFuture<ExtensionsManager> getInstance(Context context) {
    return Futures.immediateFuture(new ExtensionsManager());
  }

  public boolean isExtensionAvailable(ProcessCameraProvider provider, CameraSelector selector, int mode) {
    // Always false here, whereas CameraX reports what the device supports.
    return false;
  }

  public CameraSelector getExtensionEnabledCameraSelector(ProcessCameraProvider provider, CameraSelector selector, int mode) {
    throw new IllegalArgumentException("No camera supports extension mode " + mode);
  }
}
