package com.ralrotec.justaddtext.view;

/** Interface representing something which can receive notifications of
 * two-dimensional offsets.
 */
public interface OffsetListener {
	/**
	 * Both coordinates of the new offset arrive in one call.
	 */
	public void onOffsetChanged(float x, float y);
}
