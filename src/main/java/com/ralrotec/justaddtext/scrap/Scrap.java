package com.ralrotec.justaddtext.scrap;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for an item on the canvas that can be moved, rotated, mirrored and
 * resized by its handles.
 */
public abstract class Scrap {

  /**
   * The bounds of the scrap. No coordinates are translated or rotated in terms of
   * this rectangle.
   */
  private RectF bounds = new RectF(0, 0, 0, 0);
  private RectF outlineBounds = new RectF(0, 0, 0, 0);

  /** The rotation of the scrap in degrees. */
  private float rotation = 0;

  /** Whether the scrap is horizontally or vertically mirrored. */
  private boolean flipX = false, flipY = false;

  /**
   * Width divided by height. Only updateAspectRatio sets it, and it stays 0 until then.
   */
  private double aspectRatio;

  /**
   * Initialize a new scrap at the origin with the given width and height.
   */
  public Scrap(int width, int height) {
    bounds.left = 0;
    bounds.top = 0;
    bounds.right = width;
    bounds.bottom = height;
  }

  /**
   * Initialize a new scrap at a particular location with the given width and
   * height.
   */
  public Scrap(int x, int y, int width, int height) {
    bounds.left = x;
    bounds.top = y;
    bounds.right = bounds.left + width;
    bounds.bottom = bounds.top + height;
  }

  public Scrap(JSONObject j) {
    try {
      bounds.left = (float) j.getDouble("posX");
      bounds.top = (float) j.getDouble("posY");
      bounds.right = bounds.left + (float) j.getDouble("width");
      bounds.bottom = bounds.top + (float) j.getDouble("height");
      rotation = (float) j.getDouble("rotation");
      flipX = j.getBoolean("flipX");
      flipY = j.getBoolean("flipY");
    } catch (JSONException e) {
      // Any of the seven keys missing or of the wrong type ends here.
      throw new IllegalArgumentException("Not a valid Scrap JSONObject");
    }
  }

  /**
   * Draw the scrap using the present rotation and resizing.
   */
  public abstract void drawContent(Canvas canvas, Matrix screenToCanvasSpace, Paint viewPaint);

  // CONTROL

  public abstract Scrap copy();

  @Override
  public Scrap clone() {
    // Delegates to copy without Object.clone, so if a subclass's copy throws, clone throws too.
    return copy();
  }

  public abstract JSONObject toJson();
  
  public abstract void reset();

  // SIZE AND POSITION

  protected RectF getBounds() {
    return bounds;
  }

  /**
   * Change the boundaries of the scrap.
   */

  public void setBounds(float left, float top, float right, float bottom) {
    bounds.set(left, top, right, bottom);
    // Subclasses have the final say, so the bounds read back may differ from those passed in.
    onBoundsChanged(bounds, 5);
  }

  public float getLeft() {
    return bounds.left;
  }

  public float getTop() {
    return bounds.top;
  }

  public float getCenterX() {
    return bounds.centerX();
  }

  public float getCenterY() {
    return bounds.centerY();
  }

  public float getWidth() {
    return bounds.width();
  }

  public float getHeight() {
    return bounds.height();
  }

  /**
   * Set the scrap's position by its unrotated top left corner, keeping its size.
   */
  public void setPosition(float x, float y) {
    // Right and bottom are set before left and top because width() and height() read the old left
    // and top.
    bounds.right = x + bounds.width();
    bounds.left = x;
    bounds.bottom = y + bounds.height();
    bounds.top = y;
  }

  /**
   * Move the object horizontally by a value.
   * 
   * @param amount
   *          the horizontal floating point number of pixels to move the scrap by.
   *          Positive numbers move the scrap to the right, negative numbers to
   *          the left.
   * @return the new left position of the scrap
   */
  public float translateX(float amount) {
    bounds.right += amount;
    bounds.left += amount;
    return bounds.left;
  }

  /**
   * Move the object vertically by a value.
   * 
   * @param amount
   *          the vertical floating point number of pixels to move the scrap by.
   *          Positive numbers move the scrap down, negative numbers up.
   * @return the new top position of the scrap
   */
  public float translateY(float amount) {
    bounds.bottom += amount;
    bounds.top += amount;
    return bounds.top;
  }

  public float getRotation() {
    return rotation;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
    normalizeRotation();
  }

  public void rotateTowards(float x, float y, boolean snap) {
    // atan2 takes x before y, so the angle is measured from straight down. Subtracting it from 180
    // makes a point straight above the centre 0 degrees and one to its right 90.
    rotation = 180 - (float) Math.toDegrees(Math.atan2(x - (bounds.centerX()), y - (bounds.centerY())));
    normalizeRotation();
    // Snap to the nearest right angle when within 5 degrees of it
    if (snap) {
      // Each bucket covers 5 degrees, so the bucket on either side of a right angle snaps to it.
      // For example, 355 to under 5 becomes 0, and 85 to under 95 becomes 90.
      switch ((int) rotation / 5) {
      case 0:
      case (360 / 5) - 1:
        rotation = 0;
        break;
      case (90 / 5) - 1:
      case (90 / 5):
        rotation = 90;
        break;
      case (180 / 5) - 1:
      case (180 / 5):
        rotation = 180;
        break;
      case (270 / 5) - 1:
      case (270 / 5):
        rotation = 270;
        break;
      }
    }
  }

  private void normalizeRotation() {
    while (rotation >= 360) {
      rotation = rotation - 360;
    }
    while (rotation < 0) {
      rotation += 360;
    }
  }

  protected void applyTransform(Canvas c) {
    // The rotation direction is reversed when only one axis is mirrored
    c.scale((flipX) ? -1 : 1, (flipY) ? -1 : 1, getCenterX(), getCenterY());
    if (flipX == flipY) {
      c.rotate(rotation, getCenterX(), getCenterY());
    } else {
      c.rotate(-rotation, getCenterX(), getCenterY());
    }
  }

  // EVENT HANDLING

  public boolean containsPoint(double x, double y) {
    double cx = bounds.centerX();
    double cy = bounds.centerY();
    double px = x - cx;
    double py = y - cy;
    double l = Math.toRadians(rotation);
    double cosL = Math.cos(l);
    double sinL = Math.sin(l);
    // This is the same inverse rotation as in getHandleAt. A point counts as inside after
    // truncation to int.
    double nx = cx + (px * cosL + py * sinL);
    double ny = cy + (-px * sinL + py * cosL);
    return bounds.contains((int) nx, (int) ny);
  }

  /**
   * Checks if the touch event was on any of the handles present on the scrap's
   * corners and edge centres, on the rotation handle or inside the scrap.
   * 
   * Uses the present rotation to find whether the touch was at one of the
   * possibilities.
   * 
   * @param px
   *          the point's x-coordinate
   * @param py
   *          the point's y-coordinate
   * @param touchRadius
   *          the radius of tappable touch circles
   * 
   * @return 1 to 8 for the handles clockwise from the top left corner (1 top
   *         left, 2 top, 3 top right, 4 right, 5 bottom right, 6 bottom, 7 bottom
   *         left, 8 left), 10 for the rotation handle, 9 for inside the bounds
   *         and -1 for none
   */
  public int getHandleAt(double px, double py, float touchRadius) {

    // Translate the coordinates to the scrap's coordinates
    double cx = bounds.centerX();
    double cy = bounds.centerY();
    double cpx = px - cx;
    double cpy = py - cy;
    double l = Math.toRadians(rotation);
    double cosL = Math.cos(l);
    double sinL = Math.sin(l);
    // Undoes the rotation around the centre so the tests below can use the unrotated bounds. The
    // int casts truncate toward zero.
    int nx = (int) (cx + (cpx * cosL + cpy * sinL));
    int ny = (int) (cy + (-cpx * sinL + cpy * cosL));
    double dx1 = Math.pow(nx - bounds.left, 2);
    double dx2 = Math.pow(nx - bounds.right, 2);
    double dy1 = Math.pow(ny - bounds.top, 2);
    double dy2 = Math.pow(ny - bounds.bottom, 2);
    double dx3 = Math.pow(nx - (bounds.left + bounds.width() / 2), 2);
    float w = bounds.width();
    float h = bounds.height();

    // The tests run corners, then edges, then the rotation handle, then the inside. Where circles
    // overlap on a small scrap, the earlier test wins.
    if (allowsResize(w, h, touchRadius)) {// Corner tests
      if (Math.sqrt(dx1 + dy1) < touchRadius) {
        // top left corner
        return 1;
      } else if (Math.sqrt(dx2 + dy1) < touchRadius) {
        // top right corner
        return 3;
      } else if (Math.sqrt(dx1 + dy2) < touchRadius) {
        // bottom left corner
        return 7;
      } else if (Math.sqrt(dx2 + dy2) < touchRadius) {
        // bottom right corner
        return 5;
      }
    }

    if (hasRoomForHorizontalHandles(w, touchRadius)) {
      // Top and bottom tests
      if (Math.sqrt(dx3 + dy1) < touchRadius) {
        // top
        return 2;
      } else if (Math.sqrt(dx3 + dy2) < touchRadius) {
        // bottom
        return 6;
      }
    }

    if (hasRoomForVerticalHandles(h, touchRadius)) {
      // Side tests
      double dy3 = Math.pow(ny - (bounds.height() / 2 + bounds.top), 2);
      if (Math.sqrt(dx1 + dy3) < touchRadius) {
        // left
        return 8;
      } else if (Math.sqrt(dx2 + dy3) < touchRadius) {
        // right
        return 4;
      }
    }

    // The rotation handle sits 3.5 touch radii above the unrotated top centre, where draw puts it.
    if (hasRotateHandle() && Math.sqrt(Math.pow((double) ny - (bounds.top - (3.5F * touchRadius)), 2) + dx3) < touchRadius) {
      // rotation handle
      return 10;
    } else if (bounds.contains(nx, ny)) {
      // Within the image
      return 9;
    } else {
      // Outside everything
      return -1;
    }
  }

  // DRAWING

  protected boolean hasRoomForHorizontalHandles(float widthOfScrap, float touchRadius) {
    // Edge handles show only when the side is longer than 2.5 touch radii, and the hit test uses
    // the same check.
    return widthOfScrap > 2.5F * touchRadius;
  }

  protected boolean hasRoomForVerticalHandles(float heightOfScrap, float touchRadius) {
    return heightOfScrap > 2.5F * touchRadius;
  }

  protected boolean allowsResize(float width, float height, float touchRadius) {
    return true;
  }

  protected boolean hasRotateHandle() {
    return true;
  }

  /**
   * Both minimums are 25 pixels, and subclasses may vary them per handle mode.
   */
  protected int getMinWidth(int mode) {
    return 25;
  }

  protected int getMinHeight(int mode) {
    return 25;
  }

  public void draw(Canvas c, Paint boundsPaint, Paint outlinePaint, Paint nodePaint, Paint nodeOutline,
      float handleRadius, float touchRadius, float boundsPadding) {
    // Set the boundsrectangle to be padded
    outlineBounds.set(bounds);
    // The outline is grown outward by boundsPadding on every side, and handles are drawn on both
    // it and the bounds.
    outlineBounds.left -= boundsPadding;
    outlineBounds.top -= boundsPadding;
    outlineBounds.right += boundsPadding;
    outlineBounds.bottom += boundsPadding;

    // Draw based on the rotation
    c.save();
    // Only the rotation is applied here, not the mirroring.
    c.rotate(rotation, bounds.centerX(), bounds.centerY());
    // Draw the bounds and outline
    c.drawRect(outlineBounds, outlinePaint);
    c.drawRect(bounds, boundsPaint);
    float width = bounds.width();
    float height = bounds.height();
    // Draw rotation handle
    float cx = bounds.left + bounds.width() / 2;
    if (hasRotateHandle()) {
      int rotationHandleLocation = (int) (bounds.top - (3.5F * touchRadius));
      c.drawLine(cx + boundsPadding, outlineBounds.top - boundsPadding, cx + boundsPadding, rotationHandleLocation,
          outlinePaint);
      c.drawLine(cx, bounds.top, cx, rotationHandleLocation, boundsPaint);
      c.drawCircle(cx, rotationHandleLocation - boundsPadding, handleRadius, nodeOutline);
      c.drawCircle(cx, rotationHandleLocation, handleRadius, nodePaint);
    }

    // Draw corners?
    if (allowsResize(width, height, touchRadius)) {
      // Draw corner handles
      c.drawCircle(outlineBounds.left, outlineBounds.top, handleRadius, nodeOutline);
      c.drawCircle(outlineBounds.right, outlineBounds.top, handleRadius, nodeOutline);
      c.drawCircle(outlineBounds.left, outlineBounds.bottom, handleRadius, nodeOutline);
      c.drawCircle(outlineBounds.right, outlineBounds.bottom, handleRadius, nodeOutline);
      c.drawCircle(bounds.left, bounds.top, handleRadius, nodePaint);
      c.drawCircle(bounds.right, bounds.top, handleRadius, nodePaint);
      c.drawCircle(bounds.left, bounds.bottom, handleRadius, nodePaint);
      c.drawCircle(bounds.right, bounds.bottom, handleRadius, nodePaint);
    }

    // Draw top and bottom handles?
    if (hasRoomForHorizontalHandles(width, touchRadius)) {
      c.drawCircle(cx, outlineBounds.top, handleRadius, nodeOutline);
      c.drawCircle(cx, outlineBounds.bottom, handleRadius, nodeOutline);
      c.drawCircle(cx, bounds.top, handleRadius, nodePaint);
      c.drawCircle(cx, bounds.bottom, handleRadius, nodePaint);
    }

    // Draw left and right side handles?
    if (hasRoomForVerticalHandles(height, touchRadius)) {
      float cy = bounds.height() / 2 + bounds.top;
      c.drawCircle(outlineBounds.left, cy, handleRadius, nodeOutline);
      c.drawCircle(outlineBounds.right, cy, handleRadius, nodeOutline);
      c.drawCircle(bounds.left, cy, handleRadius, nodePaint);
      c.drawCircle(bounds.right, cy, handleRadius, nodePaint);
    }

    c.restore();
  }

  /**
   * Resizes from a drag point on handle 1 to 8, numbered as in getHandleAt, after rotating the
   * point back into the unrotated frame. Edge handles change one side directly, clamped to the
   * minimum. Corner handles keep aspectRatio, which only updateAspectRatio sets, so call it before
   * a corner drag. Any other mode throws InvalidParameterException.
   */
  public void resizeByHandle(float px, float py, int handleMode) {
    // Translate the coordinates to the scrap's coordinates
    double cx = bounds.centerX();
    double cy = bounds.centerY();
    double cpx = px - cx;
    double cpy = py - cy;
    double l = Math.toRadians(rotation);
    double cosL = Math.cos(l);
    double sinL = Math.sin(l);
    int x = (int) (cx + (cpx * cosL + cpy * sinL));
    int y = (int) (cy + (-cpx * sinL + cpy * cosL));

    // Calculate for new width and height
    int minWidth = getMinWidth(handleMode),
        minHeight = getMinHeight(handleMode);
    int preWidth = -1, preHeight = -1;
    boolean keepAspect = true;
    boolean substractWidth = false;
    boolean substractHeight = false;
    switch (handleMode) {
    case 1: // top left
      preWidth = (int) (bounds.width() + bounds.left - x);
      preHeight = (int) (bounds.height() + bounds.top - y);
      substractWidth = true;
      substractHeight = true;
      break;
    case 2: // top
      preHeight = (int) (bounds.height() + bounds.top - y);
      if (preHeight < minHeight) {
        preHeight = minHeight;
      }
      resizeHeight(preHeight, true);
      substractHeight = true;
      keepAspect = false;
      break;
    case 3: // top right
      preWidth = (int) (x + bounds.width() - bounds.right);
      preHeight = (int) (bounds.height() + bounds.top - y);
      substractHeight = true;
      break;
    case 4: // right
      preWidth = (int) (x + bounds.width() - bounds.right);
      if (preWidth < minWidth) {
        preWidth = minWidth;
      }
      resizeWidth(preWidth, false);
      keepAspect = false;
      break;
    case 5: // bottom right
      preWidth = (int) (x + bounds.width() - bounds.right);
      preHeight = (int) (bounds.height() + y - bounds.bottom);
      break;
    case 6: // bottom
      preHeight = (int) (bounds.height() + y - bounds.bottom);
      if (preHeight < minHeight) {
        preHeight = minHeight;
      }
      resizeHeight(preHeight, false);
      keepAspect = false;
      break;
    case 7: // bottom left
      preWidth = (int) (bounds.width() + bounds.left - x);
      preHeight = (int) (bounds.height() + y - bounds.bottom);
      substractWidth = true;
      break;
    case 8: // left
      preWidth = (int) (bounds.width() + bounds.left - x);
      if (preWidth < minWidth) {
        preWidth = minWidth;
      }
      resizeWidth(preWidth, true);
      substractWidth = true;
      keepAspect = false;
      break;
    default:
      throw new InvalidParameterException("Invalid handle.");
    }

    if (keepAspect) {
      // Keep the scrap's current aspect ratio
      int width = (int) (preHeight * aspectRatio);
      int height = preHeight;
      if (width <= preWidth) {
        height = (int) (preWidth / aspectRatio);
        width = preWidth;
      }
      if (width < minWidth) {
        height = (int) (minWidth / aspectRatio);
        width = minWidth;
      }
      if (height < minHeight) {
        width = (int) (minHeight * aspectRatio);
        height = minHeight;
      }
      resizeWidth(width, substractWidth);
      resizeHeight(height, substractHeight);
    }
    // Called for every handle so that subclasses can re-apply their constraints after the resize.
    onBoundsChanged(bounds, handleMode);
  }

  /**
   * Called after the bounds have changed, with the handle used (5, the bottom
   * right corner, for changes not made by a handle).
   */
  protected abstract void onBoundsChanged(RectF bounds, int handleMode);

  public void remapBounds(Rect oldBounds, Rect newBounds) {
    // Only the width ratio is used, so the scrap keeps its own aspect, and oldBounds needs a
    // nonzero width. Example: old 0 to 1000 and new 0 to 500 give scale 0.5, so left 200 becomes
    // 100.
    float scale = newBounds.width() / (float) oldBounds.width();
    float nwidth = bounds.width() * scale;
    float nheight = bounds.height() * scale;
    bounds.left = (bounds.left - oldBounds.left) * scale + newBounds.left;
    bounds.top = (bounds.top - oldBounds.top) * scale + newBounds.top;
    bounds.right = bounds.left + nwidth;
    bounds.bottom = bounds.top + nheight;
    onBoundsChanged(bounds, 5);
  }

  public void updateAspectRatio() {
    aspectRatio = (double) bounds.width() / bounds.height();
  }

  protected boolean isLeftHandle(int handleMode) {
    switch (handleMode) {
    case 1: // top left
    case 7: // bottom left
    case 8: // left
      return true;
    }
    return false;
  }

  protected boolean isTopHandle(int handleMode) {
    switch (handleMode) {
    case 1: // top left
    case 2: // top
    case 3: // top right
      return true;
    }
    return false;
  }

  /**
   * Changes the width while one vertical edge stays fixed on screen despite rotation: the left
   * edge, or the right one when substract is true. Setting right moves the centre in the unrotated
   * frame, and the translation turns that shift by the rotation. Example at rotation 0 with
   * substract, width 100 to 120: the shift (10, 0) turns to (-10, 0), so the scrap moves 20 left
   * and its right edge stays put.
   */
  protected void resizeWidth(float width, boolean substract) {
    float cx = bounds.centerX(),
        cy = bounds.centerY(),
        rcx,
        rcy;
    bounds.right = bounds.left + width;
    rcx = bounds.centerX();
    rcy = bounds.centerY();
    double dx = rcx - cx;
    double dy = rcy - cy;
    // Rotate the shift of the centre by the scrap's rotation
    double rl = Math.toRadians((substract) ? rotation + 180 : rotation);
    double rcl = Math.cos(rl);
    double rsl = Math.sin(rl);
    // Translate it back
    translateX((float) (dx * rcl - dy * rsl + cx - rcx));
    translateY((float) (rsl * dx + dy * rcl + cy - rcy));
  }

  /**
   * Works like resizeWidth for the height: the top edge stays, or the bottom one when substract is
   * true.
   */
  protected void resizeHeight(float height, boolean substract) {
    float cx = bounds.centerX(),
        cy = bounds.centerY(),
        rcx,
        rcy;
    bounds.bottom = bounds.top + height;
    rcx = bounds.centerX();
    rcy = bounds.centerY();
    double dx = rcx - cx;
    double dy = rcy - cy;
    // Rotate the shift of the centre by the scrap's rotation
    double rl = Math.toRadians((substract) ? rotation + 180 : rotation);
    double rcl = Math.cos(rl);
    double rsl = Math.sin(rl);
    // Translate it back
    translateX((float) (dx * rcl - dy * rsl + cx - rcx));
    translateY((float) (rsl * dx + dy * rcl + cy - rcy));
  }

  protected final void putProperties(JSONObject j) {
    try {
      j.put("posX", bounds.left);
      j.put("posY", bounds.top);
      j.put("width", bounds.width());
      j.put("height", bounds.height());
      j.put("rotation", rotation);
      j.put("flipX", flipX);
      j.put("flipY", flipY);
    } catch (JSONException e) {
      // Android's JSONObject.put refuses NaN and infinite numbers. The keys match those read by
      // the JSON constructor.
      throw new RuntimeException(e);
    }
  }

  /**
   * Scales about the origin, so the position moves as well. Factor 2 takes left 50 and width 100
   * to left 100 and width 200.
   */
  public void scale(float factor) {
    float w = bounds.width() * factor;
    float h = bounds.height() * factor;
    bounds.left *= factor;
    bounds.top *= factor;
    bounds.right = bounds.left + w;
    bounds.bottom = bounds.top + h;
    onBoundsChanged(bounds, 5);
  }

}
