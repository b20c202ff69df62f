// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served here): only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A decoded ".svga" asset: in this project each one is a still picture. */
public class SVGAVideoEntity {
    final Resources resources;
    final Bitmap bitmap;

    SVGAVideoEntity(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }
}
