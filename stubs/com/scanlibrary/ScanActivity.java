// Stand-in for the com.scanlibrary document scanner (not served here). Its getPoints and
// getScannedBitmap, native code in the library, are written here in Java from their callers.
package com.scanlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.appcompat.app.AppCompatActivity;

public class ScanActivity extends AppCompatActivity {

  /**
   * The corners of the light page on a darker ground: four x values, then four y values (top-left,
   * top-right, bottom-left, bottom-right). All zeros when the image has no lighter part.
   */
  public float[] getPoints(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int[] luma = new int[pixels.length];
    int min = 255;
    int max = 0;
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      luma[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
      min = Math.min(min, luma[i]);
      max = Math.max(max, luma[i]);
    }
    float[] points = new float[8];
    if (max == min) {
      return points;
    }
    // Here the page is whatever is brighter than the midpoint of the darkest and brightest luma,
    // while the library's native code searches for the page's outline.
    int threshold = (min + max) / 2;
    // The page's corners are its extreme pixels along the two diagonals.
    int topLeft = Integer.MAX_VALUE, bottomRight = Integer.MIN_VALUE;
    int topRight = Integer.MIN_VALUE, bottomLeft = Integer.MAX_VALUE;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (luma[y * width + x] <= threshold) {
          continue;
        }
        if (x + y < topLeft) {
          topLeft = x + y;
          points[0] = x;
          points[4] = y;
        }
        if (x - y > topRight) {
          topRight = x - y;
          points[1] = x + 1;
          points[5] = y;
        }
        if (x - y < bottomLeft) {
          bottomLeft = x - y;
          points[2] = x;
          points[6] = y + 1;
        }
        if (x + y > bottomRight) {
          bottomRight = x + y;
          points[3] = x + 1;
          points[7] = y + 1;
        }
      }
    }
    return points;
  }

  /**
   * The quadrilateral (top-left, top-right, bottom-left, bottom-right) warped to an upright bitmap
   * as wide and as high as its longer opposite sides.
   */
  public Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
                                 float x3, float y3, float x4, float y4) {
    int width = Math.max(1, (int) Math.round(Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3))));
    int height = Math.max(1, (int) Math.round(Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2))));
    float[] source = {x1, y1, x2, y2, x3, y3, x4, y4};
    float[] target = {0, 0, width, 0, 0, height, width, height};
    Matrix matrix = new Matrix();
    matrix.setPolyToPoly(source, 0, target, 0, 4);
    Bitmap scanned = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    new Canvas(scanned).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    return scanned;
  }
}
