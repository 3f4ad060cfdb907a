// Stand-in for androidx.camera (CameraX, not served here): the camera is a device. It works on
// the cameras that Android's CameraManager lists, with only the members ScanActivity calls.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

/** Shows the preview stream: its frame is what the view draws, once a bound preview streams to it. */
public class PreviewView extends FrameLayout {
  private boolean streaming;

  public PreviewView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public Preview.SurfaceProvider getSurfaceProvider() {
    // Only flips a flag; CameraX's provider creates the surface the preview streams into.
    return preview -> streaming = true;
  }

  @Nullable
  public Bitmap getBitmap() {
    if (!streaming || getWidth() == 0 || getHeight() == 0) {
      return null;
    }
    Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    draw(new Canvas(frame));
    return frame;
  }
}
