// Stand-in for the Alerter library (not served here): show() puts a coloured banner with the title and text across the top
// of the activity (a TextView added to its decor view) and removes it after ALERT_DURATION_MS.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Alerter {

    static final long ALERT_DURATION_MS = 3000;

    private final Activity activity;
    private String title = "";
    private String text = "";
    private int backgroundColorRes;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(int titleId) {
        title = activity.getString(titleId);
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        backgroundColorRes = colorResId;
        return this;
    }

    /**
     * Unlike the library, which animates in a styled alert that can be tapped away, this adds one
     * plain TextView with no animation.
     */
    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TextView banner = new TextView(activity);
        banner.setText(title + "\n" + text);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(banner);
            }
        }, ALERT_DURATION_MS);
    }
}
