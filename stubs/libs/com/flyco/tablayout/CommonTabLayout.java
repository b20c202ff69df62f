// Stand-in for FlycoTabLayout (com.flyco.tablayout, not served here): only the members this app calls, written from its callers.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equal tabs, each an icon (selected or unselected image of its CustomTabEntity) with an
 * optional title and an unread-number badge. A tap selects the tab and reports it; setting
 * currentTab selects without reporting. Each tab's content description is "tab N" (or its title).
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        // The attribute set only reaches LinearLayout. The library reads indicator, underline,
        // divider and text styling from it, and this stub draws none of them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An empty list leaves no tabs here, where the library throws IllegalStateException for null
     * or empty data.
     */
    public void setTabData(ArrayList<CustomTabEntity> data) {
        removeAllViews();
        tabs.clear();
        icons.clear();
        badges.clear();
        tabs.addAll(data);
        for (int i = 0; i < tabs.size(); i++) {
            CustomTabEntity entity = tabs.get(i);
            String title = entity.getTabTitle();
            boolean titled = title != null && !title.isEmpty();
            FrameLayout tab = new FrameLayout(getContext());
            tab.setContentDescription(titled ? title : "tab " + i);
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            column.addView(icon, new LayoutParams(dp(28), dp(28)));
            if (titled) {
                TextView text = new TextView(getContext());
                text.setText(title);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                column.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.parseColor("#FF3B30"));
            dot.setCornerRadius(dp(9));
            badge.setBackground(dot);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(18));
            badge.setPadding(dp(4), 0, dp(4), 0);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(18), Gravity.CENTER);
            badgeParams.setMargins(dp(28), 0, 0, dp(24));
            tab.addView(badge, badgeParams);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (index == currentTab) {
                    if (listener != null) listener.onTabReselect(index);
                } else {
                    setCurrentTab(index);
                    if (listener != null) listener.onTabSelect(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            icons.add(icon);
            badges.add(badge);
        }
        if (currentTab >= tabs.size()) currentTab = 0;
        updateIcons();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        updateIcons();
    }

    private void updateIcons() {
        for (int i = 0; i < icons.size(); i++) {
            CustomTabEntity entity = tabs.get(i);
            icons.get(i).setImageResource(i == currentTab ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            getChildAt(i).setSelected(i == currentTab);
        }
    }

    /** Shows the unread number on the tab's badge (99+ above 99). */
    public void showMsg(int index, int num) {
        // An index past the last tab is ignored here. The library moves it to the last tab.
        if (index < 0 || index >= badges.size()) return;
        TextView badge = badges.get(index);
        // A count of zero or less shows its digits here. The library shows a small dot with no
        // number.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int index) {
        if (index >= 0 && index < badges.size()) badges.get(index).setVisibility(GONE);
    }

    /** Moves the badge by these dp offsets from its place at the icon's top right. */
    public void setMsgMargin(int index, float leftPadding, float bottomPadding) {
        if (index < 0 || index >= badges.size()) return;
        TextView badge = badges.get(index);
        badge.setTranslationX(dp(leftPadding));
        badge.setTranslationY(-dp(bottomPadding));
    }
}
