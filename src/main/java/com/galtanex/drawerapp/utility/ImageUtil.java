package com.galtanex.drawerapp.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Finds the dominant colour of what a view draws: the view (or, before layout, an ImageView's
 * drawable) is drawn into a small bitmap, its opaque pixels are counted in coarse colour buckets,
 * and the average colour of the fullest bucket is handed back on the main thread.
 */
public class ImageUtil {

    /**
     * Edge of the bitmap the drawing is reduced to.
     */
    private static final int SAMPLE_SIZE = 24;

    public interface ImageColor {
        void onImageColor(int color);
    }

    public static void getDominantColor(final View view, final ImageColor imageColor) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageColor.onImageColor(getDominantColor(view));
            }
        });
    }

    /**
     * Must run on the main thread, as it draws the view. Color.DKGRAY when nothing opaque is
     * drawn.
     */
    static int getDominantColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(SAMPLE_SIZE, SAMPLE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        try {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                canvas.scale((float) SAMPLE_SIZE / view.getWidth(), (float) SAMPLE_SIZE / view.getHeight());
                view.draw(canvas);
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                Drawable drawable = ((ImageView) view).getDrawable().getConstantState() != null
                        ? ((ImageView) view).getDrawable().getConstantState().newDrawable().mutate()
                        : ((ImageView) view).getDrawable();
                drawable.setBounds(0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
                drawable.draw(canvas);
            }
        } catch (RuntimeException e) {
            Log.d("ImageUtil", "[COLOR] view could not be drawn: " + e);
        }
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        bitmap.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        bitmap.recycle();
        return dominantColor(pixels);
    }

    /**
     * Buckets of 4 bits per channel; pixels under half opacity are skipped.
     */
    static int dominantColor(int[] pixels) {
        int[] counts = new int[4096];
        long[][] sums = new long[4096][3];
        int best = -1;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            int bucket = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
            counts[bucket]++;
            sums[bucket][0] += r;
            sums[bucket][1] += g;
            sums[bucket][2] += b;
            if (best < 0 || counts[bucket] > counts[best]) {
                best = bucket;
            }
        }
        if (best < 0) {
            return Color.DKGRAY;
        }
        int n = counts[best];
        return Color.rgb((int) (sums[best][0] / n), (int) (sums[best][1] / n), (int) (sums[best][2] / n));
    }
}
