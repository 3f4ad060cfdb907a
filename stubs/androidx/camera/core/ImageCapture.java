// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
  public static final int FLASH_MODE_ON = 1;
  public static final int FLASH_MODE_OFF = 2;

  /** Hands the callback the captured image on the given executor, or an error when unbound. */
  public void takePicture(Executor executor, OnImageCapturedCallback callback) {
    if (!bound) {
      executor.execute(() -> callback.onError(new ImageCaptureException()));
      return;
    }
    // The image here carries no pixels, unlike CameraX, whose ImageProxy holds the captured frame.
    executor.execute(() -> callback.onCaptureSuccess(new ImageProxy() {
      @Override
      public void close() {}
    }));
  }

  public abstract static class OnImageCapturedCallback {
    public void onCaptureSuccess(ImageProxy image) {}

    public void onError(ImageCaptureException exception) {}
  }

  public static final class Metadata {
    private boolean reversedHorizontal;

    public boolean isReversedHorizontal() {
      return reversedHorizontal;
    }

    public void setReversedHorizontal(boolean reversedHorizontal) {
      this.reversedHorizontal = reversedHorizontal;
    }
  }

  public static final class OutputFileOptions {
    public static final class Builder {
      public Builder(File file) {}

      public Builder setMetadata(Metadata metadata) {
        return this;
      }

      public OutputFileOptions build() {
        return new OutputFileOptions();
      }
    }
  }

  public static final class Builder {
    /**
     * Mode, aspect ratio and rotation are ignored here; CameraX applies them to the capture.
     */
    public Builder setCaptureMode(int captureMode) {
      return this;
    }

    public Builder setTargetAspectRatio(int aspectRatio) {
      return this;
    }

    public Builder setTargetRotation(int rotation) {
      return this;
    }

    public ImageCapture build() {
      return new ImageCapture();
    }
  }
}
