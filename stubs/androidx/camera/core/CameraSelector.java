// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.core;

/** Every selector picks the device's first camera. */
public final class CameraSelector {
  public static final int LENS_FACING_FRONT = 0;
  public static final int LENS_FACING_BACK = 1;
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  public static final class Builder {
    /**
     * Ignores the facing, which CameraX's selector filters cameras by.
     */
    public Builder requireLensFacing(int lensFacing) {
      return this;
    }

    public CameraSelector build() {
      return new CameraSelector();
    }
  }
}
