// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served here): only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.graphics.drawable.BitmapDrawable;

/** Draws the entity's picture. */
public class SVGADrawable extends BitmapDrawable {
    public SVGADrawable(SVGAVideoEntity videoItem) {
        super(videoItem.resources, videoItem.bitmap);
    }
}
