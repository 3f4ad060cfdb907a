// Stand-in for the com.scanlibrary document scanner (not served here): the view that holds and
// draws the four corners of the page, which the user drags to adjust them.
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolygonView extends FrameLayout {
  private static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_LEFT = 2, BOTTOM_RIGHT = 3;
  private final Map<Integer, PointF> points = new HashMap<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int dragged = -1;

  public PolygonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    paint.setColor(Color.rgb(0x00, 0xB0, 0xFF));
    paint.setStrokeWidth(4);
  }

  public Map<Integer, PointF> getPoints() {
    return new HashMap<>(points);
  }

  public void setPoints(Map<Integer, PointF> corners) {
    points.clear();
    for (Map.Entry<Integer, PointF> corner : corners.entrySet()) {
      points.put(corner.getKey(), new PointF(corner.getValue().x, corner.getValue().y));
    }
    invalidate();
  }

  /**
   * Keys each point by its side of the points' centre: top-left, top-right, bottom-left,
   * bottom-right. A point on the centre's lines, or a second one on the same side, is left out.
   */
  public Map<Integer, PointF> getOrderedPoints(List<PointF> list) {
    float centreX = 0, centreY = 0;
    for (PointF point : list) {
      centreX += point.x / list.size();
      centreY += point.y / list.size();
    }
    Map<Integer, PointF> ordered = new HashMap<>();
    for (PointF point : list) {
      if (point.x == centreX || point.y == centreY) {
        continue;
      }
      int key = (point.x < centreX ? TOP_LEFT : TOP_RIGHT) + (point.y < centreY ? 0 : BOTTOM_LEFT);
      // A second point on a taken side empties the whole result here, whereas scanlibrary's
      // version lets the later point take that slot.
      if (ordered.containsKey(key)) {
        return new HashMap<>();
      }
      ordered.put(key, point);
    }
    return ordered;
  }

  public boolean isValidShape(Map<Integer, PointF> corners) {
    return corners.size() == 4;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!isValidShape(points)) {
      return;
    }
    line(canvas, TOP_LEFT, TOP_RIGHT);
    line(canvas, TOP_RIGHT, BOTTOM_RIGHT);
    line(canvas, BOTTOM_RIGHT, BOTTOM_LEFT);
    line(canvas, BOTTOM_LEFT, TOP_LEFT);
    for (PointF point : points.values()) {
      canvas.drawCircle(point.x, point.y, 16, paint);
    }
  }

  private void line(Canvas canvas, int from, int to) {
    canvas.drawLine(points.get(from).x, points.get(from).y, points.get(to).x, points.get(to).y, paint);
  }

  /** A touch picks the nearest corner, and moving drags it. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Any touch grabs the nearest corner however far away; scanlibrary's corners are handles
        // dragged only when touched themselves.
        double nearest = Double.MAX_VALUE;
        for (Map.Entry<Integer, PointF> corner : points.entrySet()) {
          double distance = Math.hypot(corner.getValue().x - event.getX(), corner.getValue().y - event.getY());
          if (distance < nearest) {
            nearest = distance;
            dragged = corner.getKey();
          }
        }
        return dragged != -1;
      case MotionEvent.ACTION_MOVE:
        if (dragged != -1) {
          points.get(dragged).set(event.getX(), event.getY());
          invalidate();
        }
        return true;
      default:
        dragged = -1;
        return true;
    }
  }
}
