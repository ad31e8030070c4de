/*
 * Draws a picture bitmap with movable scraps (layers) and an optional watermark on top, and turns
 * touches into drag, resize and rotate gestures for the selected scrap. Layout fits the bitmap
 * into the view at one of four quarter-turn rotations. It keeps two rectangles: displayBounds, the
 * unrotated drawing rect, and pictureBounds, the on-screen rect after rotation; watermark
 * placement, crop clamping and scrap remapping use them. Touch handlers only record targets and
 * flags. needsDraw then applies them to the selected scrap, reorders or deletes it, and passes
 * selection changes to the listener before draw paints. Crop mode replaces the scrap list with a
 * single AspectScrap kept inside the picture.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.AspectScrap;
import com.ralrotec.justaddtext.scrap.BitmapLayer;
import com.ralrotec.justaddtext.scrap.Scrap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureEditorView
extends
	LoopSurfaceView
{
	private int backgroundColor;
	private Bitmap bitmap = null;
	/**
	 * On-screen rectangle the picture covers after rotation; used for the shadow, watermark
	 * placement and crop clamping.
	 */
	private Rect pictureBounds = new Rect(0, 0, 0, 0);
	/**
	 * Rectangle the unrotated bitmap is drawn into before the canvas is rotated; it differs from
	 * pictureBounds only at 90 or 270 degrees.
	 */
	private Rect displayBounds = new Rect(0, 0, 0, 0);
	/**
	 * Degrees, a multiple of 90; the setters receive quarter turns and multiply.
	 */
	private int pictureRotation = 0;
	/**
	 * Display bounds the scraps were last positioned against, kept so their bounds can be remapped
	 * when the layout width changes.
	 */
	private Rect lastDisplayBounds = null;
	private ArrayList<Scrap> scraps;
	private BitmapLayer watermark = null;
	private Paint bitmapPaint = new Paint();
	private Paint shadowPaint = new Paint();
	private Paint selectionPaint = new Paint();
	private Paint selectionOutlinePaint = new Paint();
	private float density = 1f;
	public float touchSlop;
	public float handleRadius;
	private Paint handlePaint = new Paint();
	private Paint handleOutlinePaint = new Paint();
	private Matrix matrix = new Matrix();
	
	// mode
	private TouchMode dragMode = TouchMode.NONE;
	/**
	 * Target written by the touch methods and consumed by needsDraw: for DRAG it is the scrap's
	 * intended top-left, for RESIZE and ROTATE it is the raw touch point.
	 */
	private float touchX, touchY;
	private boolean snapRotation = true;
	
	// DRAG
	private float dragOffsetX, dragOffsetY;
	
	// RESIZE
	private int resizeHandle = -1;
	
	// deletion support
	private boolean deleteOnRelease = false;
	
	// reorder support
	private HandleSide pendingReorder = HandleSide.NONE;
	
	/**
	 * touchedScrap is what touch handling wants selected; selectedScrap is what is drawn and acted
	 * on. needsDraw copies the first into the second and notifies selectionListener when they
	 * differ.
	 */
	private Scrap touchedScrap;
	private Scrap selectedScrap;
	private StyleListener selectionListener;
	
	private boolean cropping = false;
	private AspectScrap cropRect;
	
	public PictureEditorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints();
	}

	public PictureEditorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}

	public PictureEditorView(Context context)
	{
		super(context);
		initPaints();
	}

	/**
	 * Also replaces the scrap list with a new empty one, and every constructor calls it. Sizes
	 * scale by density, so the 20 dp touch slop is 40 px at density 2.
	 */
	public void initPaints()
	{
		scraps = new ArrayList<Scrap>();
		Resources res = getResources();
		density = res.getDisplayMetrics().density;
		backgroundColor = res.getColor(R.color.light_background);
		bitmapPaint.setFilterBitmap(true);
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setMaskFilter(new BlurMaskFilter(4f * density, BlurMaskFilter.Blur.OUTER));
		shadowPaint.setColor(0xFF000000);
		int orange = res.getColor(R.color.orange_selection);
		selectionPaint.setColor(orange);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(2f * density);
		selectionPaint.setAntiAlias(true);
		handlePaint.setColor(orange);
		handlePaint.setAntiAlias(true);
		int orangeOutline = res.getColor(R.color.orange_selection_outline);
		selectionOutlinePaint.setColor(orangeOutline);
		selectionOutlinePaint.setStyle(Paint.Style.STROKE);
		selectionOutlinePaint.setStrokeWidth(2f * density);
		selectionOutlinePaint.setAntiAlias(true);
		handleOutlinePaint.setColor(orangeOutline);
		handleOutlinePaint.setAntiAlias(true);
		handleRadius = 8f * density;
		touchSlop = 20f * density;
	}
	
	/**
	 * Saves displayBounds alongside each scrap's JSON; a JSONException is rethrown unchecked.
	 */
	public void writeState(JSONObject state)
	{
		try
		{
			state.put("displayLeft", displayBounds.left);
			state.put("displayTop", displayBounds.top);
			state.put("displayRight", displayBounds.right);
			state.put("displayBottom", displayBounds.bottom);
			JSONArray scrapsJson = new JSONArray();
			for (int i = 0; i < scraps.size(); i++)
			{
				Scrap scrap = scraps.get(i);
				scrapsJson.put(scrap.toJson());
			}
			state.put("scraps", scrapsJson);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void setOnSelectedScrapChangeListener(StyleListener l)
	{
		selectionListener = l;
	}

	public void setSnapRotation(boolean snap)
	{
		snapRotation = snap;
	}
	

	/**
	 * A null bitmap is ignored and the current one stays. The previous bitmap is recycled before
	 * it is replaced, so callers must not keep drawing it.
	 */
	public synchronized void setBitmap(Bitmap bitmap, boolean resetRotation)
	{
		if (bitmap != null)
		{
			if (this.bitmap != null)
			{
				this.bitmap.recycle();
				this.bitmap = null;
			}
			
			if (resetRotation) pictureRotation = 0;
			this.bitmap = bitmap;
			
			if (this.bitmap != null)
			{
				// layoutPicture returns early while the view has no width; onSurfaceResized lays
				// the picture out later.
				layoutPicture();
			}
			requestRedraw();
		}
	}
	
	/**
	 * The old watermark is reset before it is dropped or replaced. A new one is placed at once
	 * against the current pictureBounds.
	 */
	public synchronized void setWatermark(BitmapLayer bitmapLayer)
	{
		if (this.watermark != null)
		{
			watermark.reset();
		}
		if (bitmapLayer == null)
			this.watermark = null;
		else
		{
			this.watermark = bitmapLayer;
			updateWatermarkBounds();
		}
	}

	/**
	 * Makes the watermark 8% of the picture height, widens it to at least 16% of the picture
	 * width, then caps it at half the height and half the width, keeping its aspect ratio, and
	 * pins it to the bottom-left corner. Example: picture 1000x800, aspect 2: h=64 gives w=128,
	 * which is below 160, so w=160 and h=80; neither cap applies, giving a 160x80 box whose bottom
	 * is the picture's bottom.
	 */
	private void updateWatermarkBounds()
	{
		if (this.watermark != null)
		{
			float pw = pictureBounds.width();
			float ph = pictureBounds.height();
			float ar = watermark.getAspectRatio();
			float h = ph * 0.08f;
			float w = h * ar;
			float minW = pw * 0.16f;
			if (w < minW)
			{
				w = minW;
				h = w / ar;
			}
			if (h > ph / 2f)
			{
				h = ph / 2f;
				w = h * ar;
			}
			if (w > pw / 2f)
			{
				w = pw / 2f;
				h = w / ar;
			}
			float l = pictureBounds.left;
			float t = pictureBounds.bottom - h;
			watermark.setBounds(l, t, l + w, t + h);
		}
	}

	/**
	 * Takes the given scrap list as the live list and reads the rotation in quarter turns. Crop
	 * bounds are synced now only if the view is already measured; otherwise onSurfaceResized syncs
	 * them.
	 */
	public void setPicture(Bitmap pictureBitmap, Rect lastDisplayBounds, int pictureRotation, ArrayList<Scrap> scraps)
	{
		this.lastDisplayBounds = lastDisplayBounds;
		this.pictureRotation = pictureRotation * 90;
		this.scraps = scraps;
		setBitmap(pictureBitmap, false);
		if (getWidth() != 0)
		{
			syncCropBounds();
			requestRedraw();
		}
	}

	/**
	 * Fits the rotated bitmap size into the view: it scales to full width, and if that is too
	 * tall, to full height instead. Example: view 1080x1920, bitmap 4000x3000 at 90 degrees:
	 * pw=3000 and ph=4000, a height of 1440 fits, and the width is 1080.
	 */
	private void layoutPicture()
	{
		int width = getWidth();
		if (width == 0) return;
		int height = getHeight();
		int pw, ph;
		switch (pictureRotation)
		{
		case 90:
		case 270:
			pw = bitmap.getHeight();
			ph = bitmap.getWidth();
			break;
		default:
			pw = bitmap.getWidth();
			ph = bitmap.getHeight();
		}
		int displayHeight = (int) ((width / (float) pw) * ph);
		int displayWidth;
		if (displayHeight > height)
		{
			displayWidth = (int) ((height / (float) ph) * pw);
			displayHeight = height;
		}
		else
		{
			displayWidth = width;
		}
		
		// At 90 or 270 degrees displayBounds gets the unrotated shape, in the example 1440 wide by
		// 1080 tall, centred at (-180,420,1260,1500). Rotating about that centre gives
		// pictureBounds (0,240,1080,1680).
		switch (pictureRotation)
		{
		case 90:
		case 270:
			displayBounds.left = (width - displayHeight) / 2;
			displayBounds.right = displayBounds.left + displayHeight;
			displayBounds.top  = (height - displayWidth ) / 2;
			displayBounds.bottom  = displayBounds.top + displayWidth;
			int drawLeft, drawTop;
			drawLeft = (int) (displayBounds.exactCenterX() - displayWidth / 2f);
			drawTop   = (int) (displayBounds.exactCenterY() - displayHeight / 2f);
			pictureBounds.set(drawLeft, drawTop, drawLeft + displayWidth, drawTop + displayHeight);
			break;
		default:
			displayBounds.left = (width - displayWidth) / 2;
			displayBounds.right = displayBounds.left + displayWidth;
			displayBounds.top  = (height - displayHeight ) / 2;
			displayBounds.bottom  = displayBounds.top + displayHeight;
			pictureBounds.set(displayBounds);
			break;
		}
		updateWatermarkBounds();
	}
	
	/**
	 * Only a width change triggers relayout; a change in height alone keeps the old bounds. While
	 * cropping, a fresh crop rectangle is built for the new picture size.
	 */
	@Override
	protected void onSurfaceResized(int oldWidth, int oldHeight, int width, int height)
	{
		if (width != 0 && width != oldWidth && bitmap != null)
		{
			layoutPicture();
			if (cropping)
			{
				setCropping(true);
			}
			syncCropBounds();
			updateWatermarkBounds();
			requestRedraw();
		}
	}
	
	/**
	 * The first call only records the current layout. Later, if the display width has changed,
	 * every scrap is remapped from the old display rect to the new one, so scraps keep their place
	 * relative to the picture.
	 */
	private void syncCropBounds()
	{
		if (lastDisplayBounds == null)
		{
			lastDisplayBounds = new Rect(displayBounds);
		}
		else
		{
			// has the width changed?
			if (displayBounds.width() != lastDisplayBounds.width())
			{
				for (int i = 0; i < scraps.size(); i++)
				{
					scraps.get(i).remapBounds(lastDisplayBounds, displayBounds);
				}
			}
			lastDisplayBounds.set(displayBounds);
		}
	}
	
	/**
	 * Unlike setPicture, this does not remap scrap bounds.
	 */
	public void setPictureRotation(int quarterTurns)
	{
		pictureRotation = quarterTurns * 90;
		if (bitmap != null)
		{
			layoutPicture();
			requestRedraw();
		}
	}
	
	public Rect getDisplayBounds()
	{
		return displayBounds;
	}
	
	/**
	 * Returns the live list; changes made through it affect drawing and hit testing.
	 */
	public ArrayList<Scrap> getScraps()
	{
		return scraps;
	}
	
	public void setScraps(ArrayList<Scrap> scraps)
	{
		this.scraps = scraps;
	}
	
	/**
	 * The new scrap becomes the pending selection and is centred in the view, not in the picture.
	 */
	public void addScrap(Scrap scrap)
	{
		scraps.add(scrap);
		touchedScrap = scrap;
		centerScrap(scrap);
	}
	
	private void centerScrap(Scrap scrap)
	{
		scrap.setPosition(getWidth() / 2 - scrap.getWidth() / 2f, getHeight() / 2 - scrap.getHeight() / 2f);
		requestRedraw();
	}
	
	/**
	 * Applied on the next needsDraw pass, which resets the selected scrap and removes it.
	 */
	public void markForDelete()
	{
		deleteOnRelease = true;
	}
	
	/**
	 * Applied in needsDraw. Moving the scrap to the end of the list draws it last and makes
	 * findScrapAt hit it first.
	 */
	public void requestMoveToTop()
	{
		pendingReorder  = HandleSide.TOP;
	}
	
	/**
	 * Enabling builds a crop box half the picture's width and height, centred on the view, and
	 * selects it. Disabling clears the pending selection but keeps cropRect.
	 */
	public void setCropping(boolean cropEnabled)
	{
		if (!cropEnabled)
		{
			touchedScrap = null;
		}
		else
		{
			// create AspectScrap
			int initialWidth = pictureBounds.width() / 2;
			int initialHeight = pictureBounds.height() / 2;
			int left = getCenterX() - initialWidth / 2;
			int top  = getCenterY() - initialHeight / 2;
			cropRect = new AspectScrap(left, top, initialWidth, initialHeight);
			touchedScrap = cropRect;
		}
		cropping = cropEnabled;
		requestRedraw();
	}
	
	public boolean isCropping()
	{
		return cropping;
	}
	
	/**
	 * Searches from the end of the list, so the scrap drawn last wins where scraps overlap. The
	 * result is recorded in touchedScrap, null on a miss; in crop mode the crop box is always
	 * returned.
	 */
	private Scrap findScrapAt(float sx, float sy)
	{
		if (!cropping)
		{
			for (int i = scraps.size() - 1; i > -1; i--)
			{
				Scrap scrap = scraps.get(i);
				if (scrap.containsPoint(sx, sy))
				{
					touchedScrap = scrap;
					return touchedScrap;
				}
			}
			
			touchedScrap = null;
			return touchedScrap;
		}
		else
		{
			touchedScrap = cropRect;
			return cropRect;
		}
	}
	
	/**
	 * Stores the finger's offset from the scrap's top-left so the scrap moves without jumping, and
	 * starts touchX/Y at the current top-left. A scrap must be selected.
	 */
	public void beginDrag(float stx, float sty)
	{
		dragOffsetX = stx - selectedScrap.getLeft();
		dragOffsetY = sty - selectedScrap.getTop();
		touchX = stx - dragOffsetX;
		touchY = sty - dragOffsetY;
		dragMode = TouchMode.DRAG;
	}
	
	public void dragTo(float tx, float ty)
	{
		touchX = tx - dragOffsetX;
		touchY = ty - dragOffsetY;
	}
	
	public void endDrag()
	{
		dragMode = TouchMode.NONE;
	}
	
	/**
	 * The handle index comes from getHandleAt; the scrap's aspect ratio is captured before
	 * resizing starts.
	 */
	public void beginResize(int handle)
	{
		resizeHandle = handle;
		selectedScrap.updateAspectRatio();
		dragMode = TouchMode.RESIZE;
	}
	
	public void resizeTo(float tx, float ty)
	{
		touchX = tx;
		touchY = ty;
	}
	
	public void beginRotate(float mx, float my)
	{
		touchX = mx;
		touchY = my;
		dragMode = TouchMode.ROTATE;
	}
	
	public void rotateTo(float x, float y)
	{
		touchX = x;
		touchY = y;
	}
	
	/**
	 * Applies the recorded gesture to the selected scrap and reports whether a redraw is needed.
	 * With no selection, every pending flag is cleared. Reorder and delete run after the gesture
	 * step. Deleting sets touchedScrap to null, so the selection check below notifies the listener
	 * with null.
	 */
	@Override
	protected boolean needsDraw()
	{
		boolean retValue = false;
		if (selectedScrap == null)
		{
			dragMode = TouchMode.NONE;
			pendingReorder = HandleSide.NONE;
			deleteOnRelease = false;
			retValue = false;
		}
		else
		{
			switch (dragMode)
			{
			case NONE:
				retValue = false;
				break;
			case DRAG:
				// The clamp runs before setPosition so the crop box is never placed outside the
				// picture.
				if (cropping) clampDragToBounds();
				selectedScrap.setPosition(touchX, touchY);
				retValue = true;
				break;
			case RESIZE:
				selectedScrap.resizeByHandle(touchX, touchY, resizeHandle);
				if (cropping) clampResizedScrap();
				retValue = true;
				break;
			case ROTATE:
				selectedScrap.rotateTowards(touchX, touchY, snapRotation);
				retValue = true;
				break;
			default:
				retValue = false;
				break;
			}
			if (pendingReorder != HandleSide.NONE)
			{
				applyPendingReorder();
				retValue = true;
			}
			if (deleteOnRelease)
			{
				deleteOnRelease = false;
				selectedScrap.reset();
				scraps.remove(selectedScrap);
				touchedScrap = null;
				retValue = true;
			}
		}
		// Picks up selections made by findScrapAt, addScrap, setCropping or a deletion.
		if (selectedScrap != touchedScrap)
		{
			selectedScrap = touchedScrap;
			if (selectionListener != null) selectionListener.onStyleChanged(selectedScrap);
			retValue = true;
		}
		return retValue;
	}

	// keeps a resized scrap inside the picture, first horizontally, then vertically
	private void clampResizedScrap()
	{
		float left = selectedScrap.getLeft();
		float top = selectedScrap.getTop();
		float width = selectedScrap.getWidth();
		float height = selectedScrap.getHeight();
		// fixedX and fixedY are the coordinates passed for the axis not being clamped. They
		// default to the left and top edges; handles 1, 3 and 7 use the right or bottom edge as
		// coded. The horizontal pass runs first, and the box is read again so the vertical pass
		// sees the corrected size.
		float fixedX = left;
		float fixedY = top;
		switch (resizeHandle)
		{
		case 1:
			fixedX = left + width;
			fixedY = top + height;
			break;
		case 3:
			fixedY = top + height;
			break;
		case 7:
			fixedX = left + width;
			break;
		}
		if (left < pictureBounds.left)
		{
			selectedScrap.resizeByHandle(pictureBounds.left, fixedY, resizeHandle);
		}
		else if (left + width > pictureBounds.right)
		{
			selectedScrap.resizeByHandle(pictureBounds.right, fixedY, resizeHandle);
		}
		left = selectedScrap.getLeft();
		top = selectedScrap.getTop();
		width = selectedScrap.getWidth();
		height = selectedScrap.getHeight();
		switch (resizeHandle)
		{
		case 1:
		case 7:
			fixedX = left + width;
			break;
		}
		if (top < pictureBounds.top)
		{
			selectedScrap.resizeByHandle(fixedX, pictureBounds.top, resizeHandle);
		}
		else if (top + height > pictureBounds.bottom)
		{
			selectedScrap.resizeByHandle(fixedX, pictureBounds.bottom, resizeHandle);
		}
	}

	/**
	 * Moves the target top-left so the scrap's box falls within pictureBounds on each axis,
	 * checking the left or top edge first.
	 */
	private void clampDragToBounds()
	{
		if (touchX < pictureBounds.left)
		{
			touchX = pictureBounds.left;
		}
		else if (touchX + selectedScrap.getWidth() > pictureBounds.right)
		{
			touchX = pictureBounds.right - selectedScrap.getWidth();
		}
		if (touchY < pictureBounds.top)
		{
			touchY = pictureBounds.top;
		}
		else if (touchY + selectedScrap.getHeight() > pictureBounds.bottom)
		{
			touchY = pictureBounds.bottom - selectedScrap.getHeight();
		}
	}

	/**
	 * TOP moves the scrap to the end of the list and BOTTOM to the front, since later scraps are
	 * drawn over earlier ones. UP and DOWN move it one step and do nothing at the ends. The
	 * request is cleared in every case.
	 */
	private void applyPendingReorder()
	{
		int index;
		switch (pendingReorder)
		{
		case TOP:
			scraps.remove(selectedScrap);
			scraps.add(selectedScrap);
			break;
		case UP:
			index = scraps.indexOf(selectedScrap);
			if (scraps.size() > index + 1)
			{
				scraps.remove(index);
				scraps.add(index + 1, selectedScrap);
			}
			break;
		case DOWN:
			index = scraps.indexOf(selectedScrap);
			if (index != 0)
			{
				scraps.remove(index);
				scraps.add(index - 1, selectedScrap);
			}
			break;
		case BOTTOM:
			scraps.remove(selectedScrap);
			scraps.add(0, selectedScrap);
			break;
		}
		pendingReorder = HandleSide.NONE;
	}
	
	/**
	 * The background is painted only outside pictureBounds, with a blurred outer shadow around the
	 * picture. The bitmap is drawn into displayBounds under a canvas rotation about the view
	 * centre. Scraps and the watermark are hidden while cropping, so only the crop box shows.
	 */
	@Override
	public synchronized void draw(Canvas c)
	{
		// BACKGROUND
		if (bitmap == null)
		{
			c.drawColor(backgroundColor);
		}
		else // PICTURE + SHADOW
		{
			c.save();
			c.clipRect(pictureBounds, Region.Op.DIFFERENCE);
			c.drawColor(backgroundColor);
			c.drawRect(pictureBounds, shadowPaint);
			c.restore();
		
			// PICTURE
			c.save();
			c.rotate(pictureRotation, getCenterX(), getCenterY());
			c.drawBitmap(bitmap, null, displayBounds, bitmapPaint);
			c.restore();
			
			// SCRAPS + TXT
			if (!cropping)
			{
				for (int i = 0; i < scraps.size(); i++)
				{
					Scrap scrap = scraps.get(i);
					matrix.reset();
					scrap.drawContent(c, matrix, bitmapPaint);
				}
				if (watermark != null)
				{
					matrix.reset();
					watermark.drawContent(c, matrix, bitmapPaint);
				}
			}
			if (selectedScrap != null)
			{
				selectedScrap.draw(c,
					selectionPaint,
					selectionOutlinePaint,
					handlePaint, handleOutlinePaint,
					handleRadius, touchSlop,
					density
					);
			}
		}
	}

	/**
	 * A down with no selection only picks a scrap. With a selection, handle -1 reselects, 9 drags,
	 * 10 rotates, and any other index starts a resize and falls through to the move case, so the
	 * first point is applied at once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final float tx = event.getX(), ty = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (selectedScrap == null)
			{
				findScrapAt(tx, ty);
				requestRedraw();
				return true;
			}
			else
			{
				int handle = selectedScrap.getHandleAt(tx, ty, touchSlop);
				switch (handle)
				{
				case -1:
					findScrapAt(tx, ty);
					return true;
				case 9:
					beginDrag(tx, ty);
					return true;
				case 10:
					beginRotate(tx, ty);
					return true;
				default:
					beginResize(handle);
					break;
				}
			}
			// a new resize continues as a move to the touch point
		case MotionEvent.ACTION_MOVE:
			switch (dragMode)
			{
			case DRAG:
				dragTo(tx, ty);
				return true;
			case RESIZE:
				resizeTo(tx, ty);
				return true;
			case ROTATE:
				rotateTo(tx, ty);
				return true;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragMode != TouchMode.NONE)
			{
				endDrag();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Stops the drawing thread if it is running so it cannot draw while state is torn down. It
	 * then resets and drops all scraps, the watermark and the bitmap, and restarts the thread.
	 */
	public void clear()
	{
		boolean wasRunning = isRunning();
		if (wasRunning)
			stopThread();
		touchedScrap = null;
		selectedScrap = null;
		setCropping(false);
		for (int i = 0; i < scraps.size(); i++)
		{
			Scrap scrap = scraps.get(i);
			scrap.reset();
		}
		scraps.clear();
		if (watermark != null)
		{
			watermark.reset();
			watermark = null;
		}
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		displayBounds.set(0, 0, 0, 0);
		pictureBounds.set(0, 0, 0, 0);
		if (wasRunning)
			startThread();
	}
}
