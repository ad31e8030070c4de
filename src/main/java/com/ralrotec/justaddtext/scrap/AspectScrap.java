package com.ralrotec.justaddtext.scrap;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONObject;

/**
 * A scrap whose height can be locked to a fixed aspect ratio of its width.
 */
public class AspectScrap extends Scrap {

  private int aspectX = -1, aspectY = -1;
  private String aspectName = "free_or_unchanged";

  /**
   * Initialize a new scrap at a particular location with the given width and height.
   */
  public AspectScrap(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  /**
   * Get the bounds rounded to whole pixels.
   */
  public Rect getRoundedBounds() {
	  
    // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, and the
    // right edge is rounded from left plus width. Example: left 10.6 and width 20.3 give 11 and
    // 31.
    float x = getLeft() + 0.5F;
    float y = getTop() + 0.5F;
    return new Rect((int) x, (int) y, (int) (x + getWidth()), (int) (y + getHeight()));
  }

  /**
   * Remove the aspect constraint.
   */
  public void setFree() {
    aspectX = aspectY = -1;
    aspectName = "free";
  }

  /**
   * Set an aspect constraint, naming it with the larger value first.
   * 
   * @param width
   *        the aspect width
   * @param height
   *        the aspect height
   */
  public void setAspect(int width, int height) {
    if (width > height) {
      // Equal sides give a name such as "1:1", and 3 by 4 and 4 by 3 are both named "4:3".
      setAspectNamed(width, height, width + ":" + height);
    } else {
      setAspectNamed(width, height, height + ":" + width);
    }
  }

  /**
   * Set an aspect constraint, keeping the current aspect name if requested.
   * 
   * @param width
   *        the aspect width
   * @param height
   *        the aspect height
   * @param rememberName
   *        true to keep the current aspect name
   */
  public void setAspectKeepName(int width, int height, boolean rememberName) {
    if (rememberName) {
      setAspectNamed(width, height, aspectName);
    } else {
      setAspect(width, height);
    }
  }

  /**
   * Set a certain aspect to the scrap with an exact aspect name. The height of
   * the scrap is then adjusted to the aspect.
   * 
   * @param width
   *        the aspect width
   * @param height
   *        the aspect height
   * @param aName
   *        the name of the aspect
   */
  public void setAspectNamed(int width, int height, String aName) {
    // Zero or negative sides are refused so the height sum never divides by zero. Only setFree
    // puts the values back to -1.
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("Aspects must be > 0");
    }
    aspectX = width;
    aspectY = height;
    aspectName = aName;
    onBoundsChanged(getBounds(), 5);
  }

  /** Each aspect corresponds with x/y */
  public int getAspectX() {
    return aspectX;
  }

  /** Each aspect corresponds with x/y */
  public int getAspectY() {
    return aspectY;
  }

  public String getAspectName() {
    return aspectName;
  }

  /**
   * Centres the scrap in the given rectangle at half the rectangle's width, or at
   * half its height if that is the tighter fit, keeping the aspect ratio.
   * 
   * @param boundsOfScrap
   *        the bounds of the rect in which to fit the scrap
   */
  public void fitToRect(Rect boundsOfScrap) {
    float targetX = aspectX, targetY = aspectY;
    if (aspectX <= 0 || aspectY <= 0) { // Free
      targetX = getWidth();
      targetY = getHeight();
    }
    // See if the scrap is within the area and if not resize
    float areaWidth = boundsOfScrap.width() / 2.0F;
    // Example: a 1000x400 rect with aspect 16:9 gives 500x281.25 first. That exceeds 200, so it
    // becomes about 355.6x200.
    float areaHeight = areaWidth * targetY / targetX;
    if (areaHeight > boundsOfScrap.height() / 2.0F) {
      // Too tall - resize to the correct area
      areaHeight = boundsOfScrap.height() / 2;
      areaWidth = targetX * areaHeight / targetY;
    }
    // Set the scrap
    resizeWidth(areaWidth, false);
    // These calls skip onBoundsChanged, so the ratio comes only from the sums above.
    resizeHeight(areaHeight, false);
    setPosition(boundsOfScrap.exactCenterX() - areaWidth / 2, boundsOfScrap.exactCenterY() - areaHeight / 2);
  }

  public void setSize(float width, float height) {
    resizeWidth(width, false);
    resizeHeight(height, false);
  }

  @Override
  protected boolean hasRoomForHorizontalHandles(float widthOfScrap, float touchRadius) {
    // With an aspect set, the top and bottom handles are neither drawn nor hit-tested, so only the
    // corners resize. The side handles follow the same rule below.
    return (aspectX == -1) ? super.hasRoomForHorizontalHandles(widthOfScrap, touchRadius) : false;
  }

  @Override
  protected boolean hasRoomForVerticalHandles(float heightOfScrap, float touchRadius) {
    return aspectY == -1 ? super.hasRoomForVerticalHandles(heightOfScrap, touchRadius) : false;
  }

  @Override
  protected boolean allowsResize(float width, float height, float touchRadius) {
    return true;
  }

  @Override
  protected boolean hasRotateHandle() {
    return false;
  }

  @Override
  public void drawContent(Canvas canvas, Matrix screenToCanvasSpace, Paint viewPaint) {
    // NOTHING
  }

  @Override
  protected void onBoundsChanged(RectF bounds, int handleMode) {
    if (aspectX > 0) {
      // Height follows width. A top handle keeps the bottom edge in place, while other modes keep
      // the top. Example: width 300 with aspect 4:3 gives height 225.
      resizeHeight(bounds.width() * aspectY / aspectX, isTopHandle(handleMode));
    }
  }

  @Override
  public Scrap copy() {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public JSONObject toJson() {
    throw new UnsupportedOperationException("Method not implemented");
  }
  
  @Override
  public void reset() {
    // NOTHING
  }

}
