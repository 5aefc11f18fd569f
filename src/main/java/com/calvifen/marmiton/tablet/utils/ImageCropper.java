/*
 * Scales a bitmap to cover a target size and cuts out its centre, keeping results in a static map
 * keyed by id and size so each id-width-height combination is cropped once.
 */
package com.calvifen.marmiton.tablet.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.HashMap;

public class ImageCropper {


    private static HashMap<String, Bitmap> pictureId2Bitmap = new HashMap<String, Bitmap>();

    public static Bitmap crop(Bitmap src, int width, int height) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        float sW = (float) width / srcW;
        float sH = (float) height / srcH;

        // Taking the larger ratio makes both scaled sides reach the target: a 400x300 source into
        // 200x200 gives sW 0.5, sH 0.667, s 0.667, scaled 266x200, offsets dx 33 and dy 0.
        float s = (sW > sH) ? sW : sH;

        float tmpW = srcW * s;
        float tmpH = srcH * s;

        float dx = (tmpW - width) / 2;
        float dy = (tmpH - height) / 2;

        Bitmap scaleBitmap = Bitmap.createBitmap((int) tmpW, (int) tmpH, Bitmap.Config.ARGB_8888);

        int scaledWidth = scaleBitmap.getWidth();
        int scaledHeight = scaleBitmap.getHeight();

        Canvas canvas = new Canvas(scaleBitmap);
        canvas.drawBitmap(src, new Rect(0, 0, srcW, srcH), new Rect(0, 0, (int) tmpW, (int) tmpH), null);

        Bitmap dst;
        // Width and height are capped at the scaled size because casting to int can leave it a
        // pixel short of the target.
        dst = Bitmap.createBitmap(scaleBitmap, (int) dx, (int) dy, (width > scaledWidth) ? scaledWidth : width, (height > scaledHeight) ? scaledHeight : height);

        return dst;
    }

    public static void setCropPictureId(int id, Bitmap b, int w, int h) {
        // Key such as 7-200-200; a later call with the same key keeps the first crop and ignores
        // the new bitmap.
        String key = Integer.toString(id) + "-" + Integer.toString(w) + "-" + Integer.toString(h);
        Bitmap bitmap = pictureId2Bitmap.get(key);
        if (bitmap == null) {
            bitmap = crop(b, w, h);
            pictureId2Bitmap.put(key, bitmap);
        }
    }

    public static Bitmap getPictureId(int id, int w, int h) {
        String key = Integer.toString(id) + "-" + Integer.toString(w) + "-" + Integer.toString(h);
        return pictureId2Bitmap.get(key);
    }
}
