// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.core;

public final class AspectRatio {
  public static final int RATIO_4_3 = 0;
  public static final int RATIO_16_9 = 1;
}
