// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served here): only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Shows its SVGADrawable as a still picture; startAnimation() just shows it. */
public class SVGAImageView extends AppCompatImageView {
    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        invalidate();
    }
}
