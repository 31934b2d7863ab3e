package com.ixtelix.mariamgame.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Extensions {

    private static final long FADE_MS = 400;

    /**
     * Hides the status and navigation bars; they come back for a moment on a swipe from the edge.
     */
    public static void SetFullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void SetFonts(TextView view, Context context) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf"));
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String loadJSONFromAsset(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Today's date, the same all day, for the next-day wait. */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Shows the view at once and fades it in; a later FadeOut wins. */
    public static void FadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f);
    }

    /** Hides the view at once; it is still drawn while it fades out. A later FadeIn wins. */
    public static void FadeOut(View view) {
        view.setVisibility(View.GONE);
        fade(view, 1f, 0f);
    }

    public static void SetTextAnimated(String text, TextView view) {
        view.setText(text);
        fade(view, 0f, 1f);
    }

    private static void fade(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_MS);
        view.startAnimation(animation);
    }
}
