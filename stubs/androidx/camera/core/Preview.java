// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.core;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {
  /** Receives the preview stream once the preview is bound and given to it. */
  public interface SurfaceProvider {
    void onSurfaceRequested(Preview preview);
  }

  public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
    // Calls the provider at once, bound or not; CameraX waits for binding.
    if (surfaceProvider != null) {
      surfaceProvider.onSurfaceRequested(this);
    }
  }

  public static final class Builder {
    public Builder setTargetAspectRatio(int aspectRatio) {
      return this;
    }

    public Builder setTargetRotation(int rotation) {
      return this;
    }

    public Preview build() {
      return new Preview();
    }
  }
}
