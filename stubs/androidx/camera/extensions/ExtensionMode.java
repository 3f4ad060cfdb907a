// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.extensions;

public final class ExtensionMode {
  public static final int HDR = 2;
}
