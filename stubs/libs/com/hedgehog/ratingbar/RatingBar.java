// Stand-in for the hedgehog RatingBar (com.hedgehog.ratingbar, not served here): only the members this app calls, written from its callers.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five tappable stars (the platform's star images), empty at first. Tapping star N fills stars
 * 1..N and reports N. Each star's content description is "star N".
 */
public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STARS = 5;
    private OnRatingChangeListener listener;
    private float rating;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(context);
            star.setContentDescription("star " + (i + 1));
            final int value = i + 1;
            star.setOnClickListener(v -> {
                rating = value;
                update();
                if (listener != null) listener.onRatingChange(rating);
            });
            addView(star, new LayoutParams(size, size));
        }
        update();
    }

    private void update() {
        for (int i = 0; i < STARS; i++)
            ((ImageView) getChildAt(i)).setImageResource(i < rating ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
