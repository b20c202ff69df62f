// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos, not served here): only the members this app calls, written from its callers.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** How the album loads a picture (a content or file Uri) into an ImageView. */
public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
