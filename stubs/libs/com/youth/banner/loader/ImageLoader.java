// Stand-in for the Banner library (com.youth.banner, not served here): only the members this app calls, written from its callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads a banner picture (a path or URL) into an ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
