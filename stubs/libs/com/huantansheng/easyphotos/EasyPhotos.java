// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos, not served here): only the members this app calls, written from its callers.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/**
 * Opens the album screen (EasyPhotosActivity) for a result: the picked pictures come back in the
 * extra RESULT_PHOTOS as an ArrayList of Photo. Camera, puzzle and clean menus are not offered,
 * so their settings are accepted and ignored.
 */
public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    static ImageEngine imageEngine;

    public static Builder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new Builder(activity, null, engine);
    }

    public static Builder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new Builder(null, fragment, engine);
    }

    public static ImageEngine getImageEngine() {
        return imageEngine;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final ImageEngine engine;

        Builder(Activity activity, Fragment fragment, ImageEngine engine) {
            this.activity = activity;
            this.fragment = fragment;
            this.engine = engine;
        }

        public Builder setFileProviderAuthority(String authority) {
            return this;
        }

        public Builder setPuzzleMenu(boolean show) {
            return this;
        }

        public Builder setCleanMenu(boolean show) {
            return this;
        }

        @SuppressWarnings("deprecation")
        public void start(int requestCode) {
            imageEngine = engine;
            if (fragment != null) {
                fragment.startActivityForResult(new Intent(fragment.requireContext(), EasyPhotosActivity.class), requestCode);
            } else {
                activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class), requestCode);
            }
        }
    }
}
