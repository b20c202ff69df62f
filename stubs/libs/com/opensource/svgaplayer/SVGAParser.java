// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served here): only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes an ".svga" asset (a PNG picture in this project) and hands the result to the callback. */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final SVGAParser SHARED = new SVGAParser(null);
    private Context context;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        Bitmap bitmap = null;
        if (context != null) {
            try (InputStream in = context.getAssets().open(name)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException missing) {
                bitmap = null;
            }
        }
        if (bitmap == null) callback.onError();
        else callback.onComplete(new SVGAVideoEntity(context.getResources(), bitmap));
    }
}
