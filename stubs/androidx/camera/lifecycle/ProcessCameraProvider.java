// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/** Binds to the device's first camera; its torch is that camera's torch mode. */
public final class ProcessCameraProvider {
  private final CameraManager cameraManager;
  private final List<UseCase> bound = new ArrayList<>();

  private ProcessCameraProvider(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    // A new provider on each call, unlike CameraX's single per-process one.
    return Futures.immediateFuture(new ProcessCameraProvider(context));
  }

  public void unbindAll() {
    for (UseCase useCase : bound) {
      useCase.bound = false;
    }
    bound.clear();
  }

  /**
   * Owner and selector are ignored, so nothing unbinds on destroy; CameraX follows both.
   */
  public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    try {
      String[] cameraIds = cameraManager.getCameraIdList();
      if (cameraIds.length == 0) {
        throw new IllegalArgumentException("No available camera can be found");
      }
      String cameraId = cameraIds[0];
      for (UseCase useCase : useCases) {
        useCase.bound = true;
        bound.add(useCase);
      }
      return () -> torch -> {
        try {
          cameraManager.setTorchMode(cameraId, torch);
          return Futures.immediateFuture(null);
        } catch (CameraAccessException e) {
          return Futures.immediateFailedFuture(e);
        }
      };
    } catch (CameraAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
