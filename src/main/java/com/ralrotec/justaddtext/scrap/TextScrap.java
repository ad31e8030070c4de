/*
 * Draws one block of multi-line text as a movable canvas element, with a fill, an optional
 * outline, a blurred offset shadow, a rounded background with an optional tail, and an optional
 * border. It can be built from a TextStyle and a preview view, from plain text and a size, or from
 * the JSON that toJson writes, and getStyle, applyStyle and duplicate carry the look between
 * instances. Padding, outline and border are kept as fractions of the text size and turned into
 * pixels again whenever the size changes. Every change ends in relayout, which asks the base class
 * for the new minimum size and rebuilds the tail matrix and corner radii. drawContent then paints
 * a shadow pass and a main pass, each in its own layer.
 */
package com.ralrotec.justaddtext.scrap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.view.StylePreviewView;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class TextScrap extends Scrap {
	private Paint textPaint = new Paint(); // FILL text drawn atop other stuff
	private String lines[] = {""};
	private String fontFamily = "Roboto";
	/**
	 * Multiple of the text size between one line's baseline and the next.
	 */
	private float lineSpacing = 1.0f;

	private Paint strokePaint = new Paint(); // STROKE text drawn over main pen
	/**
	 * Outline width as a fraction of the text size; strokeWidthFor turns it into pixels.
	 */
	private float strokeFactor = 0.05f;
	/**
	 * Alpha used when the shadow copy of the outline is drawn: the outline colour's alpha scaled
	 * by shadowAlpha / 255.
	 */
	private int strokeAlpha;
	
	private Paint shadowPaint = new Paint(); // FILL | STROKE text drawn behind main pen
	private float shadowBlur = 0;
	/**
	 * Shadow offsets are fractions of the text size, not pixels.
	 */
	private float shadowDx = 0.1f;
	private float shadowDy = 0.1f;
	/**
	 * Alpha for the shadow copy of the text fill, scaled like strokeAlpha: for a text alpha of 255
	 * and a shadow alpha of 128 this is 128.
	 */
	private int fillAlpha;
	/**
	 * Alpha of the colour given to setShadow. It is kept apart because drawContent keeps
	 * overwriting shadowPaint's own alpha.
	 */
	private float shadowAlpha;

	private Paint backgroundPaint = new Paint();
	private float roundness = 0.4f;
	/**
	 * 0 is a plain rounded box, 1 adds a triangular tail and 2 adds two small circles;
	 * setBackgroundType rejects any other value.
	 */
	private int backgroundType = 0;
	private int tailAngle = 0;
	/**
	 * Padding ratios are multiples of the text size; the four pixel fields below are derived from
	 * them by updatePaddings.
	 */
	private float leftPaddingRatio = 0.4f;
	private float topPaddingRatio = 0.4f;
	private float rightPaddingRatio = 0.4f;
	private float bottomPaddingRatio = 0.4f;
	private float paddingLeft;
	private float paddingTop;
	private float paddingRight;
	private float paddingBottom;
	private int backgroundAlpha;

	private Paint borderPaint = new Paint();
	private float borderWidth = 0f;
	private int borderAlpha;
	
	/**
	 * Index into lines of the widest line for the current typeface, reused by every width
	 * calculation.
	 */
	private int longestLineIndex = 0;

	private boolean hasStroke = false;
	private boolean hasShadow = false;
	private boolean hasBorder = false;

	/**
	 * Scratch copies of textPaint, so trial sizes can be measured without touching the paint used
	 * for drawing.
	 */
	private Paint fitPaint = new Paint();
	private Paint measurePaint = new Paint();
	private Path textPath = new Path();
	private Path backgroundPath = new Path();
	/**
	 * The tail path after it is scaled and rotated, drawn with its origin at the scrap centre.
	 */
	private Path transformedBackgroundPath = new Path();
	private Matrix backgroundMatrix = new Matrix();
	private float cornerRadiusX = 0f;
	private float cornerRadiusY = 0f;
	/**
	 * Bounds of the offscreen layer: the scrap bounds grown to fit the tail, the border and the
	 * shadow.
	 */
	private RectF drawBounds = new RectF(0, 0, 0, 0);

	@Override
	public Scrap copy() {
		// Returns a fresh instance built by duplicate, so the copy shares no Paint or Path objects
		// with this one.
		return duplicate();
	}
	
	public TextScrap(TextStyle style, StylePreviewView exemplar) {
		super(50, 50);
		initPaints();

		setText(exemplar.getDefaultText());
		// The text is set before the style, so that the font loaded in applyStyle measures the
		// real preview text.
		applyStyle(style, exemplar.getContext());

		// A width of zero means the preview has not been laid out yet, so there is nothing to fit
		// to.
		if (exemplar.getWidth() != 0) {
			fitToView(exemplar);
		}
	}

	public TextScrap(String initialText, float textSize) {
		super(50, 50);
		initPaints();

		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		setTextColor(0xFFFFFFFF);

		strokePaint.setTextSize(textSize);
		strokePaint.setTextAlign(Paint.Align.LEFT);
		// The stroke width is zeroed before setStrokeColor and then set from strokeFactor and the
		// text size, e.g. 0.05 at size 40 gives 1 px.
		strokePaint.setStrokeWidth(0);
		setStrokeColor(0xFF000000);
		strokePaint.setStrokeWidth(textStrokeWidth(strokeFactor));
		hasStroke = true;
		
		shadowPaint.setTextSize(textSize);
		shadowPaint.setTextAlign(Paint.Align.LEFT);
		shadowPaint.setStrokeWidth(0);
		// setShadow recomputes fillAlpha and strokeAlpha from black's full alpha. Until then they
		// were 0, because shadowAlpha starts at 0.
		setShadow(0, 0, 0, 0xFF000000);
		
		// A fully transparent background, so only the text, its outline and, if set, the border
		// show.
		setBackgroundColor(0x00000000);
		
		borderPaint.setStrokeWidth(2);
		setBorderColor(0xFF000000);

		// The padding ratios still hold their field defaults of 0.4 and are turned into pixels for
		// this text size.
		updatePaddings();
		setText(initialText);
	}

	public TextScrap(JSONObject json, Context context) {
		super(json);
		initPaints();

		try {
			// Any missing key makes a getter throw, and the constructor then fails with
			// IllegalArgumentException.
			setText(json.getString("text"));
			float textSize = (float) json.getDouble("fontSize");
			textPaint.setTextSize(textSize);
			strokePaint.setTextSize(textSize);
			shadowPaint.setTextSize(textSize);
			// Stored directly without wrapping into 0..359. The tail matrix is rebuilt by the
			// relayout calls inside applyStyle.
			tailAngle = json.getInt("tailAngle");
			// Applied after the text size is set, so that the padding and stroke setters convert
			// ratios using the saved size.
			applyStyle(new TextStyle(json.getJSONObject("style")), context);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not a valid TextScrap JSONObject");
		}
	}

	private void initPaints() {
		// SRC mode makes each draw replace the layer's pixels instead of blending with them. The
		// border paint is the only one left with normal blending.
		PorterDuffXfermode transparentSourceXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		textPaint.setAntiAlias(true);
		textPaint.setXfermode(transparentSourceXfermode);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setXfermode(transparentSourceXfermode);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setXfermode(transparentSourceXfermode);
		shadowPaint.setStrokeJoin(Paint.Join.ROUND);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setXfermode(transparentSourceXfermode);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void fitToView(StylePreviewView preview) {
		float previewWidth = preview.getWidth();
		float previewHeight = preview.getHeight();

		// The text gets 60% of the preview height; padding is then chosen so that the whole scrap
		// fills 80% of each preview side.
		float textSize = 0.6f * previewHeight;
		textPaint.setTextSize(textSize);
		strokePaint.setTextSize(textSize);
		shadowPaint.setTextSize(textSize);

		// Zero padding first, so that the following getWidth and getHeight give the size of the
		// bare content after relayout.
		setPadding(0f, 0f, 0f, 0f);
		// Half of the leftover space, as a ratio of the text size. For a preview 100 high, a text
		// size of 60 and a bare height of 70: (80 - 70) / 2 / 60 ≈ 0.083.
		float verticalPadding = ((0.8f * previewHeight - getHeight()) / 2f) / textSize;
		float horizontalPadding = ((0.8f * previewWidth - getWidth()) / 2f) / textSize;
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

		float
			strokeWidth = strokeWidthFor(strokeFactor, textSize),
			borderWidthPixels = strokeWidthFor(borderWidth, textSize);
		strokePaint.setStrokeWidth(strokeWidth);
		borderPaint.setStrokeWidth(borderWidthPixels);
		shadowPaint.setStrokeWidth(strokeWidth);

		// A 10% margin at the top and left; with the 80% size this leaves 10% on the far sides as
		// well.
		float margin = 0.1f * previewHeight;
		setPosition(margin, margin);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The keys written here are the same ones the JSON constructor reads back.
			json.put("scrapType", TextScrap.class.getSimpleName());
			super.putProperties(json);
			json.put("text", getText());
			json.put("fontSize", textPaint.getTextSize());
			json.put("tailAngle", tailAngle);
			json.put("style", getStyle().toJson());
			return json;
		} catch(JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public TextStyle getStyle() {
		TextStyle style = new TextStyle();

		// Text
		style.typeface = fontFamily;
		style.textAlignment = textPaint.getTextAlign().toString();
		style.lineSpacing = lineSpacing;
		style.bold = textPaint.isFakeBoldText();
		// Italic is stored only as a text skew, so any non-zero skew counts as italic.
		style.italic = textPaint.getTextSkewX() != 0;
		style.underline = textPaint.isUnderlineText();
		style.strikeThrough = textPaint.isStrikeThruText();
		style.textColour = textPaint.getColor();

		// Outline/stroke
		style.outlineRelativeWidth = strokeFactor;
		style.outlineColour = strokePaint.getColor();

		// Shadow
		style.shadowRadius = shadowBlur;
		style.shadowOffsetX = shadowDx;
		style.shadowOffsetY = shadowDy;
		int shadowColour = shadowPaint.getColor();
		// Rebuilt with shadowAlpha, because drawContent leaves one of the component alphas in
		// shadowPaint's colour.
		style.shadowColour = Color.argb((int)shadowAlpha, Color.red(shadowColour), Color.green(shadowColour), Color.blue(shadowColour));

		// Padding
		style.paddingLeft = leftPaddingRatio;
		style.paddingTop = topPaddingRatio;
		style.paddingRight = rightPaddingRatio;
		style.paddingBottom = bottomPaddingRatio;

		// Background
		style.backgroundColour = backgroundPaint.getColor();
		style.tailType = backgroundType;
		style.backgroundRoundness = roundness;

		// Border
		style.borderColour = borderPaint.getColor();
		style.borderRelativeWidth = borderWidth;

		return style;
	}

	public void applyStyle(TextStyle style, Context context) {
		// Order is important here
		loadFont(style.typeface, context);
		// The alignment is stored as the enum name, and valueOf throws if the stored name does not
		// match one.
		setTextAlign(Paint.Align.valueOf(style.textAlignment));
		setLineSpacing(style.lineSpacing);
		setFakeBold(style.bold);
		setItalic(style.italic);
		setUnderline(style.underline);
		setStrikeThru(style.strikeThrough);
		setTextColor(style.textColour);

		setStrokeFactor(style.outlineRelativeWidth);
		setStrokeColor(style.outlineColour);

		setShadow(style.shadowRadius, style.shadowOffsetX, style.shadowOffsetY, style.shadowColour);

		setLeftPaddingRatio(style.paddingLeft);
		setTopPaddingRatio(style.paddingTop);
		setRightPaddingRatio(style.paddingRight);
		setBottomPaddingRatio(style.paddingBottom);
		setBackgroundColor(style.backgroundColour);

		setBackgroundType(style.tailType);
		setRoundness(style.backgroundRoundness);

		setBorderColor(style.borderColour);
		setBorderWidth(style.borderRelativeWidth);
	}

	@Override
	public void remapBounds(Rect oldBounds, Rect newBounds) {
		// Everything scales with the width ratio. E.g. an old width of 100 and a new width of 200
		// give a scale of 2, so a scrap 10 px inside the old left edge ends 20 px inside the new
		// one.
		float
			scrapScale = ((float) newBounds.width()) / oldBounds.width(),
			scrapX = newBounds.left + (getLeft() - oldBounds.left) * scrapScale,
			scrapY = newBounds.top + (getTop() - oldBounds.top) * scrapScale,
			scaledTextSize = textPaint.getTextSize() * scrapScale;

		textPaint.setTextSize(scaledTextSize);
		strokePaint.setTextSize(scaledTextSize);
		shadowPaint.setTextSize(scaledTextSize);
		// The pixel paddings and stroke widths follow the new text size before relayout measures
		// the new minimum size.
		updatePaddings();
		strokePaint.setStrokeWidth(textStrokeWidth(strokeFactor));
		borderPaint.setStrokeWidth(textStrokeWidth(borderWidth));
		shadowPaint.setStrokeWidth(strokePaint.getStrokeWidth());
		relayout(5);
		setPosition(scrapX, scrapY);
	}

	@Override
	public void scale(float factor) {
		// The position is scaled around the origin, so both offset and size grow by the same
		// factor.
		float
			x = getLeft() * factor,
			y = getTop() * factor,
			textSize = textPaint.getTextSize() * factor;
		textPaint.setTextSize(textSize);
		strokePaint.setTextSize(textSize);
		shadowPaint.setTextSize(textSize);
		updatePaddings();

		float strokeWidth = strokeWidthFor(strokeFactor, textSize);
		strokePaint.setStrokeWidth(strokeWidth);

		float borderWidthPixels = strokeWidthFor(borderWidth, textSize);
		borderPaint.setStrokeWidth(borderWidthPixels);

		shadowPaint.setStrokeWidth(strokeWidth);
		relayout(5);
		setPosition(x, y);
	}

	public TextScrap duplicate() {
		// The text constructor sets sizes and default paints; every property below then overrides
		// those defaults.
		TextScrap scrap = new TextScrap(getText(), textPaint.getTextSize());
		scrap.setTypeface(fontFamily, textPaint.getTypeface());
		scrap.setTextAlign(textPaint.getTextAlign());
		scrap.setLineSpacing(lineSpacing);
		scrap.setFakeBold(textPaint.isFakeBoldText());
		scrap.setItalic(textPaint.getTextSkewX() != 0);
		scrap.setUnderline(textPaint.isUnderlineText());
		scrap.setStrikeThru(textPaint.isStrikeThruText());
		scrap.setTextColor(textPaint.getColor());

		scrap.setStrokeFactor(strokeFactor);
		scrap.setStrokeColor(strokePaint.getColor());

		if (hasShadow) {
			// Puts the stored shadow alpha back into shadowPaint, because drawing leaves a
			// component alpha there, before reading its colour.
			shadowPaint.setAlpha((int)shadowAlpha);
			// With no blur the copy keeps the shadow defaults that the text constructor set.
			scrap.setShadow(shadowBlur, shadowDx, shadowDy, shadowPaint.getColor());
		}

		scrap.setPadding(leftPaddingRatio, topPaddingRatio, rightPaddingRatio, bottomPaddingRatio);
		scrap.setBackgroundColor(backgroundPaint.getColor());
		scrap.setBackgroundType(backgroundType);
		scrap.setRoundness(roundness);
		scrap.setTailAngle(tailAngle);

		scrap.setBorderColor(borderPaint.getColor());
		scrap.setBorderWidth(borderWidth);

		scrap.setRotation(getRotation());
		scrap.setPosition(getLeft(), getTop());
		return scrap;
	}

	private void loadFont(String preset, Context context) {
		// font_names and font_files are parallel arrays: the name at index i is loaded from the
		// asset path at index i.
		String fonts[] = context.getResources().getStringArray(R.array.font_names);
		String paths[] = context.getResources().getStringArray(R.array.font_files);
		AssetManager assets = context.getAssets();
		for (int i = 0; i < fonts.length; i++) {
			if (preset.equals(fonts[i])) {
				setTypeface(preset, Typeface.createFromAsset(assets, paths[i]));
				return;
			}
		}
		// If no match was found, use first font
		setTypeface(preset, Typeface.createFromAsset(assets, paths[0]));
	}

	public void setTypeface(String name, Typeface typeface) {
		fontFamily = name;
		textPaint.setTypeface(typeface);
		strokePaint.setTypeface(typeface);
		shadowPaint.setTypeface(typeface);
		// Line widths depend on the typeface, so the widest line is found again before relayout.
		computeLongestLine();
		relayout(5);
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setTextAlign(Paint.Align align) {
		textPaint.setTextAlign(align);
		strokePaint.setTextAlign(align);
		shadowPaint.setTextAlign(align);
	}

	public Paint.Align getTextAlign() {
		return textPaint.getTextAlign();
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
		relayout(5);
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		// A limit of -1 keeps trailing empty strings, so "a\n" gives two lines and getText joins
		// them back to exactly "a\n".
		lines = text.split("\n", -1);
		computeLongestLine();
		relayout(5);
	}

	private void computeLongestLine() {
		longestLineIndex = 0;
		float longestLineWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			float lineWidth = textPaint.measureText(lines[i]);
			// Only a strictly wider line takes over, so ties keep the earliest line, and all-empty
			// text keeps index 0.
			if (lineWidth > longestLineWidth) {
				longestLineIndex = i;
				longestLineWidth = lineWidth;
			}
		}
	}

	public String getText() {
		String text = lines[0];
		for (int i = 1; i < lines.length; i++) {
			text = text + "\n";
			text = text + lines[i];
		}
		return text;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		// The fill alpha is scaled by the current shadow alpha. setShadow recomputes it when the
		// shadow alpha changes later.
		fillAlpha = (int) (Color.alpha(color) / 255f * shadowAlpha);
	}

	public int getTextColor() {
		return textPaint.getColor();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		strokeAlpha = (int) (Color.alpha(color) / 255f * shadowAlpha);
	}

	public int getStrokeColor() {
		return strokePaint.getColor();
	}

	/**
	 * @param factor Relative stroke width, clamped to 0.0-1.0 (factor 0.0 => stroke width 0)
	 */
	public void setStrokeFactor(float factor) {
		if (factor < 0) {
			factor = 0;
		} else if (factor > 1.0f) {
			factor = 1.0f;
		}
		strokeFactor = factor;
		float strokeWidth = textStrokeWidth(factor);
		strokePaint.setStrokeWidth(strokeWidth);
		hasStroke = factor > 0;
		relayout(5);
	}

	/**
	 * @return Relative stroke width (0.0-1.0)
	 */
	public float getStrokeFactor() {
		return strokeFactor;
	}

	// Returns 0f for widths below one pixel
	private float strokeWidthFor(float factor, float textSize) {
		// The Paint centres a stroke on the glyph edge, so a factor of 0.05 at size 40 gives 1 px,
		// of which half lies outside the glyph.
		float width = 0.5f * textSize * factor; // Half of stroke goes outside edge of glyph
		// For example, size 30 with factor 0.05 gives 0.75 px, which becomes 0.
		return (width < 1f) ? 0f : width;
	}

	private float textStrokeWidth(float factor) {
		return strokeWidthFor(factor, textPaint.getTextSize());
	}

	public void setShadow(float radius, float dx, float dy, int color) {
		shadowDx = dx;
		shadowDy = dy;

		shadowPaint.setColor(color);
		shadowAlpha = Color.alpha(color);
		// All four component alphas are recomputed here, so the colour setters may be called
		// before or after this one.
		fillAlpha = (int) (Color.alpha(textPaint.getColor()) / 255f * shadowAlpha);
		strokeAlpha = (int) (Color.alpha(strokePaint.getColor()) / 255f * shadowAlpha);
		backgroundAlpha = (int) (Color.alpha(backgroundPaint.getColor()) / 255f * shadowAlpha);
		borderAlpha = (int) (Color.alpha(borderPaint.getColor()) / 255f * shadowAlpha);

		shadowBlur = radius;
		// A blur radius of zero turns the whole shadow pass off, whatever the offsets and colour
		// are.
		if (radius > 0) {
			BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
			shadowPaint.setMaskFilter(filter);
			hasShadow = true;
		} else {
			shadowPaint.setMaskFilter(null);
			hasShadow = false;
		}
	}

	/**
	 * @return Shadow argb, with the alpha that was given to setShadow
	 */
	public int getShadowColor() {
		int color = shadowPaint.getColor();
		return Color.argb((int) shadowAlpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public float getShadowBlur() {
		return shadowBlur;
	}

	public float getShadowDx() {
		return shadowDx;
	}

	public float getShadowDy() {
		return shadowDy;
	}

	public void setBackgroundType(int type) {
		// The path is rebuilt only when the type changes. Type 0 starts with an empty path, so
		// setting 0 first does nothing.
		if (type != backgroundType) {
			backgroundType = type;

			// Init backgroundPath
			switch (type) {
				case 0:
					backgroundPath.reset();
					break;

				case 1:
					backgroundPath.reset();
					// Triangle 50 wide at the centre, tapering to a point 100 along +y, in the
					// units that updateBackgroundMatrix scales.
					backgroundPath.moveTo(-25, 0);
					backgroundPath.lineTo(25, 0);
					backgroundPath.lineTo(0, 100);
					backgroundPath.close();
					break;

				case 2:
					backgroundPath.reset();
					// Two circles along +y: radius 10 at 76 and radius 6 at 100, the same length
					// as the triangle.
					backgroundPath.addCircle(0, 76, 10, Path.Direction.CW);
					backgroundPath.addCircle(0, 100, 6, Path.Direction.CW);
					break;

				default:
					throw new InvalidParameterException("Unrecognized background type");
			}

			updateBackgroundMatrix();
		}
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public void setTailAngle(int angle) {
		while (angle < 0) angle += 360;
		while (angle >= 360) angle -= 360;
		tailAngle = angle;
		updateBackgroundMatrix();
	}

	public int getTailAngle() {
		return tailAngle;
	}

	private void updateBackgroundMatrix() {
		// Rotate fill path
		int correctedAngle = tailAngle + 45;

		if (correctedAngle >= 360) correctedAngle -= 360;
		int quadrant = correctedAngle / 90;
		int ccFromQuadrant = correctedAngle % 90; // degrees into the quadrant
		int cwFromQuadrant;
		// In odd quadrants the blend factor is mirrored, so it swings back and forth between the
		// width and the height as the angle turns.
		if (quadrant == 1 || quadrant == 3) {
			cwFromQuadrant = 90 - ccFromQuadrant; 
		} else {
			cwFromQuadrant = ccFromQuadrant;
		}
		float cwFactor = cwFromQuadrant / 90f, ccFactor = 1f - cwFactor;

		float w = getWidth(), h = getHeight();
		// The tail's x is scaled by stretchY, and its length of 100 along y by stretchX. At
		// tailAngle 45 (corrected 90, quadrant 1, cwFactor 1), a w × h box gives a base of 0.5h
		// and a length of 0.75w along negative x once rotated.
		float stretchY = (ccFactor * w + cwFactor * h) * 0.5f / 50f;
		float stretchX = (cwFactor * w + ccFactor * h) * 0.75f / 100f;

		backgroundMatrix.reset();
		backgroundMatrix.postScale(stretchY, stretchX, 0, 0);
		backgroundMatrix.postRotate(tailAngle + 45, 0, 0);

		// drawContent is synchronized on this object, so it never reads transformedBackgroundPath
		// while it is half written.
		synchronized (this) {
			backgroundPath.transform(backgroundMatrix, transformedBackgroundPath);
		}
	}

	public void setRoundness(float roundness) {
		if (roundness < 0 || roundness > 1) {
			throw new IllegalArgumentException("Roundness must be between 0.0 and 1.0 inclusive");
		}
		this.roundness = roundness;
		updateCornerRadii();
	}

	private void updateCornerRadii() {
		float w = getWidth(), h = getHeight();
		// At or below 0.5 both radii are roundness times the short side, so at 0.5 the short ends
		// become full semicircles.
		if (roundness <= 0.5f) {
			// Draw roundRect with corner delta < 50% of min(w, h)
			if (w > h) {
				cornerRadiusX = roundness * h;
				cornerRadiusY = cornerRadiusX;
			} else {
				cornerRadiusX = roundness * w;
				cornerRadiusY = cornerRadiusX;
			}
		} else {
			// Draw roundRect with corner delta >= 50% of min(w, h)
			if (w > h) {
				cornerRadiusY = h * 0.5f;
				// Above 0.5 the long-axis radius moves from half the short side toward half the
				// long side. E.g. w 200, h 100, roundness 0.75: ry 50, rx 50 + 50 × 0.5 = 75; at
				// 1.0 it is an ellipse.
				cornerRadiusX = cornerRadiusY + (w * 0.5f - cornerRadiusY) * ((roundness - 0.5f) * 2f);
			} else {
				cornerRadiusX = w * 0.5f;
				cornerRadiusY = cornerRadiusX + (h * 0.5f - cornerRadiusX) * ((roundness - 0.5f) * 2f);
			}
		}
	}

	public float getRoundness() {
		return roundness;
	}

	public void setBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		backgroundAlpha = (int) (Color.alpha(color) / 255f * shadowAlpha);
	}

	public int getBackgroundColor() {
		return backgroundPaint.getColor();
	}

	public void setBorderWidth(float border) {
		if (border < 0) {
			border = 0;
		} else if (border > 1.0f) {
			border = 1.0f;
		}

		borderWidth = border;
		// This local shadows the field: the field keeps the ratio, and the paint gets pixels.
		float borderWidth = textStrokeWidth(border);
		borderPaint.setStrokeWidth(borderWidth);
		// A ratio whose pixel width rounds down to zero still counts as a border here, and so
		// still grows the draw bounds.
		hasBorder = border != 0;
		relayout(5);
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		borderAlpha = (int) (Color.alpha(color) / 255f * shadowAlpha);
	}

	public int getBorderColor() {
		return borderPaint.getColor();
	}

	/**
	 * @param padding Padding relative to the text size (padding 0.0 => no padding)
	 */
	public void setLeftPaddingRatio(float padding) {
		leftPaddingRatio = padding;
		// Each side setter converts only its own ratio to pixels, using the current text size.
		paddingLeft = textPaint.getTextSize() * leftPaddingRatio;
		relayout(5);
	}

	public void setTopPaddingRatio(float padding) {
		topPaddingRatio = padding;
		paddingTop = textPaint.getTextSize() * topPaddingRatio;
		relayout(5);
	}

	public void setRightPaddingRatio(float padding) {
		rightPaddingRatio = padding;
		paddingRight = textPaint.getTextSize() * rightPaddingRatio;
		relayout(5);
	}

	public void setBottomPaddingRatio(float padding) {
		bottomPaddingRatio = padding;
		paddingBottom = textPaint.getTextSize() * bottomPaddingRatio;
		relayout(5);
	}

	public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
		leftPaddingRatio = paddingLeft;
		topPaddingRatio = paddingTop;
		rightPaddingRatio = paddingRight;
		bottomPaddingRatio = paddingBottom;
		updatePaddings();
		relayout(5);
	}

	private void updatePaddings() {
		float textSize = textPaint.getTextSize();
		paddingLeft = leftPaddingRatio * textSize;
		paddingTop = topPaddingRatio * textSize;
		paddingRight = rightPaddingRatio * textSize;
		paddingBottom = bottomPaddingRatio * textSize;
	}

	public void setFakeBold(boolean enable) {
		textPaint.setFakeBoldText(enable);
		strokePaint.setFakeBoldText(enable);
		shadowPaint.setFakeBoldText(enable);
	}

	public boolean isFakeBold() {
		return textPaint.isFakeBoldText();
	}

	public void setItalic(boolean enable) {
		// A negative skew slants glyphs to the right; relayout adds 0.25 × text size to the width
		// for this slant.
		textPaint.setTextSkewX(enable ? -0.25f : 0);
		strokePaint.setTextSkewX(enable ? -0.25f : 0);
		shadowPaint.setTextSkewX(enable ? -0.25f : 0);
		relayout(5);
	}

	public boolean isItalic() {
		return textPaint.getTextSkewX() != 0;
	}

	public void setUnderline(boolean enable) {
		textPaint.setUnderlineText(enable);
		strokePaint.setUnderlineText(enable);
		shadowPaint.setUnderlineText(enable);
	}

	public boolean isUnderline() {
		return textPaint.isUnderlineText();
	}

	public void setStrikeThru(boolean enable) {
		textPaint.setStrikeThruText(enable);
		strokePaint.setStrikeThruText(enable);
		shadowPaint.setStrikeThruText(enable);
	}

	public boolean isStrikeThru() {
		return textPaint.isStrikeThruText();
	}

	/**
	 * The scrap's minimum size comes from the text, padding, outline and slant. For example, size
	 * 40, two lines at spacing 1, 1 px outline, descent 10 and 16 px padding each way give a
	 * height of 40 + 40 + 1 + 10 + 32 = 123.
	 */
	private void relayout(int handle) {
		// Size is determined by text size (not viewport size)
		float strokeWidth = textStrokeWidth(strokeFactor);
		float textSize = textPaint.getTextSize();
		float descent = textPaint.descent();

		float minHeight = textSize
			+ (lines.length - 1) * (textSize * lineSpacing)
			+ strokeWidth
			+ descent
			+ paddingTop
			+ paddingBottom;

		float longestLineWidth = textPaint.measureText(lines[longestLineIndex]);

		float minWidth = strokeWidth
			+ paddingLeft
			+ paddingRight
			+ longestLineWidth
			+ (-textPaint.getTextSkewX() * textPaint.getTextSize());

		// Every caller except onBoundsChanged passes handle 5.
		resizeWidth(minWidth, isLeftHandle(handle));
		resizeHeight(minHeight, isTopHandle(handle));

		// Both the tail and the corner radii depend on the new width and height, so they must
		// follow the resize.
		updateBackgroundMatrix();
		updateCornerRadii();
	}

	@Override
	protected int getMinWidth(int handle) {
		// Copies textPaint so the default case can change the size without touching the paint used
		// for drawing.
		measurePaint.set(textPaint);

		switch (handle) {
			// Leaves out the left padding: onBoundsChanged with this handle turns the width above
			// this minimum into the new left padding. Case 4 does the same for the right side.
			case 8:
				return (int) (paddingRight
					+ measurePaint.measureText(lines[longestLineIndex])
					+ textStrokeWidth(strokeFactor)
					+ (-measurePaint.getTextSkewX() * measurePaint.getTextSize())
					+ 0.5f);

			case 4:
				return (int) (paddingLeft
					+ measurePaint.measureText(lines[longestLineIndex])
					+ textStrokeWidth(strokeFactor)
					+ (-measurePaint.getTextSkewX() * measurePaint.getTextSize())
					+ 0.5f);

			default:
				// Other handles scale the text, so the limit is the content at a nominal 8 px text
				// size, with the padding ratios applied at that size.
				float mh = 8f;
				float lw = strokeWidthFor(strokeFactor, mh);
				measurePaint.setTextSize(mh);
				float w = measurePaint.measureText(lines[longestLineIndex]);
				w += mh * (leftPaddingRatio + rightPaddingRatio);
				w += lw;
				w += -textPaint.getTextSkewX() * mh;
				// Adding 0.5 before the int cast rounds a non-negative width to the nearest pixel.
				return (int) (w + 0.5f);
		}
	}

	@Override
	protected int getMinHeight(int handle) {
		switch(handle) {
			case 6:
				return (int) (paddingTop
					+ textPaint.getTextSize()
					+ ((lines.length - 1) * (textPaint.getTextSize() * lineSpacing))
					+ textStrokeWidth(strokeFactor)
					+ textPaint.descent()
					+ 0.5f);

			case 2:
				return (int) (paddingBottom
					+ textPaint.getTextSize()
					+ ((lines.length - 1) * (textPaint.getTextSize() * lineSpacing))
					+ textStrokeWidth(strokeFactor)
					+ textPaint.descent()
					+ 0.5f);

			default:
				float mh = 8f;
				float lw = strokeWidthFor(strokeFactor, mh);
				float sh = (lines.length - 1) * (mh * lineSpacing);
				// The descent is scaled from the current size down to the 8 px nominal size.
				float h = mh + sh + lw + textPaint.descent() * mh / textPaint.getTextSize();
				h += mh * (topPaddingRatio + bottomPaddingRatio);
				return (int) (h + 0.5f);
		}
	}

	@Override
	protected void onBoundsChanged(RectF newBounds, int handle) {
		switch(handle) {
			case 8:
				// Whatever width is left beyond the content and the right padding becomes the left
				// padding ratio.
				leftPaddingRatio = (newBounds.width() - getMinWidth(handle)) / textPaint.getTextSize();
				updatePaddings();
				break;
			case 2:
				topPaddingRatio = (newBounds.height() - getMinHeight(handle)) / textPaint.getTextSize();
				updatePaddings();
				break;
			case 4:
				rightPaddingRatio = (newBounds.width() - getMinWidth(handle)) / textPaint.getTextSize();
				updatePaddings();
				break;
			case 6:
				bottomPaddingRatio = (newBounds.height() - getMinHeight(handle)) / textPaint.getTextSize();
				updatePaddings();
				break;
			default:
				float newWidth = newBounds.width();
				float newHeight = newBounds.height();

				// Find suitable font size
				float strokeWidth = textStrokeWidth(strokeFactor);
				fitPaint.set(textPaint);
				float textSize = fitPaint.getTextSize();
				float h = (lines.length - 1) * (lineSpacing * textSize)
					+ textSize
					+ strokeWidth
					+ paddingTop
					+ paddingBottom
					+ fitPaint.descent();
				float w = fitPaint.measureText(lines[longestLineIndex])
					+ (paddingLeft + strokeWidth + paddingRight)
					+ (fitPaint.getTextSize() * -fitPaint.getTextSkewX());

				// The negated comparisons mean that a NaN size counts as fitting.
				if (!(newWidth < w) && !(newHeight < h)) {
					// Content fits already; only grow when there is room in both directions
					if (!(w < newWidth) || !(h < newHeight)) {
						// This returns without calling relayout, so the bounds stay as they were
						// given.
						return;
					}
					// Grow until the height no longer fits, then keep the last size that did
					float previousTextSize = textSize;
					while (h < newHeight) {
						float grownTextSize = previousTextSize + 2;
						float grownStrokeWidth = strokeWidthFor(strokeFactor, grownTextSize);
						fitPaint.setTextSize(grownTextSize);
						h = grownStrokeWidth
							+ ((lines.length - 1) * (lineSpacing * grownTextSize) + grownTextSize)
							+ fitPaint.descent()
							+ (topPaddingRatio + bottomPaddingRatio) * grownTextSize;
						// textSize always trails by one step: when the trial size stops fitting,
						// textSize holds the last size that did, e.g. 42 if 42 fits and 44 does
						// not.
						textSize = previousTextSize;
						previousTextSize = grownTextSize;
					}
					// Growth checks only the height; the width loop below can still shrink the
					// result.
					strokeWidth = strokeWidthFor(strokeFactor, textSize);
					fitPaint.setTextSize(textSize);
				} else {
					// Shrink until the height fits
					while (h > newHeight) {
						textSize -= 2;
						strokeWidth = strokeWidthFor(strokeFactor, textSize);
						fitPaint.setTextSize(textSize);
						h = (lines.length - 1) * (lineSpacing * textSize)
							+ textSize
							+ strokeWidth
							+ fitPaint.descent()
							+ (topPaddingRatio + bottomPaddingRatio) * textSize;
					}
				}

				// Shrink further until the width fits as well
				float skew = -fitPaint.getTextSkewX();
				String widestLine = lines[longestLineIndex];
				float scrapHorizontal = strokeWidth
					+ fitPaint.measureText(widestLine)
					+ (leftPaddingRatio + skew + rightPaddingRatio) * textSize;
				while (scrapHorizontal > newWidth) {
					textSize -= 2;
					strokeWidth = strokeWidthFor(strokeFactor, textSize);
					fitPaint.setTextSize(textSize);
					scrapHorizontal = strokeWidth
						+ fitPaint.measureText(widestLine)
						+ (leftPaddingRatio + skew + rightPaddingRatio) * textSize;
				}

				// Apply the fitted text size
				textPaint.setTextSize(textSize);
				strokePaint.setTextSize(textSize);
				shadowPaint.setTextSize(textSize);
				// The pixel paddings and strokes follow the fitted size before relayout measures
				// the new minimum.
				updatePaddings();

				strokeWidth = strokeWidthFor(strokeFactor, textSize);
				strokePaint.setStrokeWidth(strokeWidth);

				float borderWidthPixels = strokeWidthFor(borderWidth, textSize);
				borderPaint.setStrokeWidth(borderWidthPixels);
				shadowPaint.setStrokeWidth(strokeWidth);
				break;
		}
		relayout(handle);
	}

	private void computeBounds(RectF bounds) {
		drawBounds.set(bounds);
		float
			w = drawBounds.width(),
			h = drawBounds.height();

		// Add tail cushion, border & shadow offset to draw bounds
		float cushion;
		if (backgroundType != 0) {
			// The tail cushion is a quarter of the longer side, which covers the tip reaching 0.25
			// of the box beyond its edge in updateBackgroundMatrix.
			cushion = w > h ? (w / 4f) : (h / 4f);
		} else {
			cushion = 0;
		}
		if (hasBorder) {
			float borderWidthPixels = textStrokeWidth(borderWidth);
			cushion += borderWidthPixels;
		}
		if (cushion > 0) {
			drawBounds.left -= cushion;
			drawBounds.top -= cushion;
			drawBounds.right += cushion;
			drawBounds.bottom += cushion;
		}
		if (hasShadow) {
			float textSize = textPaint.getTextSize();
			// The layer is grown only on the side the shadow falls toward, using the offset times
			// the text size.
			float dx = shadowDx * textSize;
			float dy = shadowDy * textSize;

			if (dx < 0) {
				drawBounds.left += dx;
			} else {
				drawBounds.right += dx;
			}
			if (dy < 0) {
				drawBounds.top += dy;
			} else {
				drawBounds.bottom += dy;
			}
		}
	}

	@Override
	public synchronized void drawContent(Canvas canvas, Matrix m, Paint opacityPaint) {
		RectF bounds = getBounds();
		computeBounds(bounds);

		// The outer save undoes applyTransform; the saveLayer confines the SRC paints to this
		// layer, which is then blended onto the canvas as a whole.
		canvas.save();
		applyTransform(canvas);
		canvas.saveLayer(drawBounds, null, Canvas.ALL_SAVE_FLAG);

		// Half the outline lies outside the glyph, so text is inset by half the stroke width.
		float strokeOffset = strokePaint.getStrokeWidth() / 2f;
		float textX = 0f;
		switch (textPaint.getTextAlign()) {
			case RIGHT:
				textX = bounds.right - strokeOffset - paddingRight;
				break;
			case CENTER:
				// Centre alignment anchors at the middle of the space between the paddings and
				// takes no stroke inset.
				textX = bounds.left + paddingLeft + (bounds.width() - paddingLeft - paddingRight) / 2f;
				break;
			case LEFT:
				textX = bounds.left + strokeOffset + paddingLeft;
				break;
		}
		float textSize = textPaint.getTextSize();
		float lineSpacingPixels = textSize * lineSpacing;
		// The first baseline sits one text size below the top padding, plus the outer half of the
		// outline.
		float textY = bounds.top + textSize + strokeOffset + paddingTop;

		if (hasShadow) {
			// The shadow is shifted by half the offset times the text size, e.g. dx 0.1 at size 40
			// is 2 px.
			float translationX = (textSize / 2) * shadowDx;
			float translationY = (textSize / 2) * shadowDy;
			canvas.translate(translationX, translationY);

			shadowPaint.setStyle(Paint.Style.STROKE);
			// Each part of the shadow reuses shadowPaint with that part's own scaled alpha and
			// width, which is why the paint's alpha cannot be trusted afterwards.
			shadowPaint.setAlpha(borderAlpha);
			shadowPaint.setStrokeWidth(borderPaint.getStrokeWidth());
			if (hasBorder) {
				canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, shadowPaint);
				canvas.save();
				canvas.translate(getCenterX(), getCenterY());
				canvas.drawPath(transformedBackgroundPath, shadowPaint);
			} else {
				// save is done in both branches, so the restore after the tail always matches it.
				canvas.save();
				canvas.translate(getCenterX(), getCenterY());
			}
			shadowPaint.setStyle(Paint.Style.FILL);
			shadowPaint.setAlpha(backgroundAlpha);
			canvas.drawPath(transformedBackgroundPath, shadowPaint);
			canvas.restore();
			canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, shadowPaint);

			for (int i = 0; i < lines.length; i++) {
				shadowPaint.getTextPath(lines[i], 0, lines[i].length(), textX, textY, textPath);
				if (hasStroke) {
					// FILL_AND_STROKE gives the shadow the whole outlined glyph shape; the fill
					// pass then draws over it.
					shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					shadowPaint.setAlpha(strokeAlpha);
					shadowPaint.setStrokeWidth(strokePaint.getStrokeWidth());
					canvas.drawPath(textPath, shadowPaint);
				}
				shadowPaint.setStyle(Paint.Style.FILL);
				shadowPaint.setAlpha(fillAlpha);
				canvas.drawPath(textPath, shadowPaint);
				textY += lineSpacingPixels;
			}

			// Closes the shadow layer, which also undoes the shadow translation. The fresh layer
			// keeps the SRC draws below from replacing the shadow pixels.
			canvas.restore();
			canvas.saveLayer(drawBounds, null, Canvas.ALL_SAVE_FLAG);
			// The baseline is reset because the shadow loop moved it down once per line.
			textY = bounds.top + textSize + strokeOffset + paddingTop;
		}
		if (hasBorder) {
			canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, borderPaint);

			canvas.save();
			canvas.translate(getCenterX(), getCenterY());
			canvas.drawPath(transformedBackgroundPath, borderPaint);
		} else {
			canvas.save();
			canvas.translate(getCenterX(), getCenterY());
		}

		// Canvas is now centred
		canvas.drawPath(transformedBackgroundPath, backgroundPaint);
		canvas.restore();

		// The box is drawn after the tail with SRC, so where they overlap the box's pixels are the
		// ones kept.
		canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, backgroundPaint);

		for (int i = 0; i < lines.length; i++) {
			textPaint.getTextPath(lines[i], 0, lines[i].length(), textX, textY, textPath);
			if (hasStroke) {
				// The outline goes first and the fill replaces its inner half, so only the outer
				// half of the stroke stays visible.
				canvas.drawPath(textPath, strokePaint);
			}
			canvas.drawPath(textPath, textPaint);
			textY += lineSpacingPixels;
		}

		// Close the layer
		canvas.restore();

		// Matches the first save and undoes the scrap transform.
		canvas.restore();
	}

	@Override
	public void reset() {
	}
}
