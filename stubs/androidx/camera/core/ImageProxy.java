// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
  @Override
  void close();
}
