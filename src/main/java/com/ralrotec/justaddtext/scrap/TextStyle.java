/*
 * Holds the look of a piece of text as public fields with defaults, and converts them to and from
 * JSON. The JSON constructor starts from the field defaults and overwrites only the keys it finds,
 * and toJson writes the same keys, so a style survives the round trip without its text. isSameAs
 * compares the drawing attributes of two styles.
 */
package com.ralrotec.justaddtext.scrap;

import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable, with no accessors or checks, so callers read and set the
 * values directly.
 */
public class TextStyle {

	/**
	 * The text itself. It is not part of the JSON form of the style.
	 */
	public String text = null;

	/**
	 * The name of the typeface.
	 */
	public String typeface = "Roboto";
	/**
	 * Stored as the enum constant's name, "LEFT" by default, so it can be turned back into a
	 * Paint.Align by name.
	 */
	public String textAlignment = Paint.Align.LEFT.toString();
	public float lineSpacing = 1.0f;
	public boolean bold = false; // Use a bold font
	public boolean italic = false; // Use a italic font
	public boolean underline = false; // Draw an underline
	public boolean strikeThrough = false; // Draw a strike-through line
	/**
	 * Colours are packed ARGB ints as built by android.graphics.Color; Color.TRANSPARENT is 0.
	 */
	public int textColour = Color.WHITE;
	public float outlineRelativeWidth = 0.05f;
	public int outlineColour = Color.BLACK;
	public float shadowRadius = 0.0f;
	public float shadowOffsetX = 0.1f;
	public float shadowOffsetY = 0.1f;
	public int shadowColour = Color.BLACK;
	public float paddingLeft = 0.2f;
	public float paddingTop = 0.2f;
	public float paddingRight = 0.2f;
	public float paddingBottom = 0.2f;
	public int backgroundColour = Color.TRANSPARENT;
	public int tailType = 0;
	public float backgroundRoundness = 0.4f;
	public int borderColour = Color.BLACK;
	public float borderRelativeWidth = 0.0f;

	/** Default constructor. All attributes keep their default values. */
	public TextStyle() {

	}

	/**
	 * Field initializers run before this body, so each opt call falls back to the default already
	 * in the field when a key is missing or its value can't be converted. For example, an empty
	 * object yields the same style as the default constructor. The text is not read and stays
	 * null.
	 */
	public TextStyle(JSONObject j) {
		typeface = j.optString("typeface", typeface);
		textAlignment = j.optString("textAlignment", textAlignment);
		// optDouble returns a double, which is narrowed back to the float field.
		lineSpacing = (float) j.optDouble("lineSpacing", lineSpacing);
		bold = j.optBoolean("bold", bold);
		italic = j.optBoolean("italic", italic);
		underline = j.optBoolean("underline", underline);
		strikeThrough = j.optBoolean("strikeThrough", strikeThrough);
		textColour = j.optInt("textColour", textColour);
		outlineRelativeWidth = (float) j.optDouble("outlineRelativeWidth", outlineRelativeWidth);
		outlineColour = j.optInt("outlineColour", outlineColour);
		shadowRadius = (float) j.optDouble("shadowRadius", shadowRadius);
		shadowOffsetX = (float) j.optDouble("shadowOffsetX", shadowOffsetX);
		shadowOffsetY = (float) j.optDouble("shadowOffsetY", shadowOffsetY);
		shadowColour = j.optInt("shadowColour", shadowColour);
		backgroundColour = j.optInt("backgroundColour", backgroundColour);
		tailType = j.optInt("tailType", tailType);
		backgroundRoundness = (float) j.optDouble("backgroundRoundness", backgroundRoundness);
		borderColour = j.optInt("borderColour", borderColour);
		borderRelativeWidth = (float) j.optDouble("borderRelativeWidth", borderRelativeWidth);
		paddingLeft = (float) j.optDouble("paddingLeft", paddingLeft);
		paddingTop = (float) j.optDouble("paddingTop", paddingTop);
		paddingRight = (float) j.optDouble("paddingRight", paddingRight);
		paddingBottom = (float) j.optDouble("paddingBottom", paddingBottom);
	}

	/**
	 * Leaves out text, textAlignment, lineSpacing and the four paddings, so styles differing only
	 * in those count as the same. Floats are compared with ==, so values must match exactly. The
	 * other style and this style's typeface must not be null.
	 */
	public boolean isSameAs(TextStyle other) {
		return this.typeface.equals(other.typeface) &&
						this.bold == other.bold &&
						this.italic == other.italic &&
						this.underline == other.underline &&
						this.strikeThrough == other.strikeThrough &&
						this.textColour == other.textColour &&
						this.outlineRelativeWidth == other.outlineRelativeWidth &&
						this.outlineColour == other.outlineColour &&
						this.shadowRadius == other.shadowRadius &&
						this.shadowOffsetX == other.shadowOffsetX &&
						this.shadowOffsetY == other.shadowOffsetY &&
						this.shadowColour == other.shadowColour &&
						this.backgroundColour == other.backgroundColour &&
						this.tailType == other.tailType &&
						this.backgroundRoundness == other.backgroundRoundness &&
						this.borderColour == other.borderColour &&
						this.borderRelativeWidth == other.borderRelativeWidth;
	}

	/**
	 * Writes every field except text, under the keys the JSON constructor reads, so new
	 * TextStyle(s.toJson()) rebuilds the style without its text.
	 */
	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("typeface", this.typeface);
			j.put("textAlignment", this.textAlignment);
			j.put("lineSpacing", this.lineSpacing);
			j.put("bold", this.bold);
			j.put("italic", this.italic);
			j.put("underline", this.underline);
			j.put("strikeThrough", this.strikeThrough);
			j.put("textColour", this.textColour);
			j.put("outlineRelativeWidth", this.outlineRelativeWidth);
			j.put("outlineColour", this.outlineColour);
			j.put("shadowRadius", this.shadowRadius);
			j.put("shadowOffsetX", this.shadowOffsetX);
			j.put("shadowOffsetY", this.shadowOffsetY);
			j.put("shadowColour", this.shadowColour);
			j.put("paddingLeft", this.paddingLeft);
			j.put("paddingTop", this.paddingTop);
			j.put("paddingRight", this.paddingRight);
			j.put("paddingBottom", this.paddingBottom);
			j.put("backgroundColour", this.backgroundColour);
			j.put("tailType", this.tailType);
			j.put("backgroundRoundness", this.backgroundRoundness);
			j.put("borderColour", this.borderColour);
			j.put("borderRelativeWidth", this.borderRelativeWidth);
			return j;
		} catch (JSONException e) {
			// JSONObject rejects NaN and infinite numbers, so a float field holding one ends up
			// here and is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
