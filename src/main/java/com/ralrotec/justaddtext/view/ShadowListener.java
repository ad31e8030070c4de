package com.ralrotec.justaddtext.view;

/** Listener interface for detecting changes in the shadow state of a client.
 * Radius, offsets and colour are all supplied together in one call.
 */
public interface ShadowListener {
    /**
     * From ShadowSetter, dx and dy are normalised to -1..1 and the radius is unclamped.
     */
    public void onShadowChanged(float radius, float dx, float dy, int colour);
}
