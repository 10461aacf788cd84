/*
 * Renders a list of amplitude samples as a filled waveform into two bitmaps of the same shape, one
 * in the wave colour and one in the progress colour. Callers set the size, the amplitude range and
 * the samples, then call init. init builds a path and its mirror and draws both into each bitmap
 * around the vertical middle. Each bitmap is drawn only once per instance, so later init calls
 * rebuild the paths but leave the bitmaps as first drawn.
 */
package com.solmerel.voice.nw.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class PathToBitmapHelper {

    private Path path = new Path();
    private Path mirroredPath = new Path();
    private int maxX, maxY;
    private Canvas bitmapCanvas;
    private Bitmap bitmap, bitmapForAnimation;
    private ArrayList<Integer> mYs = new ArrayList<>();
    private int minAmpValue, maxAmpValue;
    private Paint paint = new Paint();

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMinAmpValue(int minAmpValue) {
        this.minAmpValue = minAmpValue;
    }

    public void setMaxAmpValue(int maxAmpValue) {
        this.maxAmpValue = maxAmpValue;
    }

    public void setYs(ArrayList<Integer> ys) {
        this.mYs = ys;
    }

    public void init(String waveColor, String waveProgressColor) {
        createPath();
        drawPathToBitmap(waveColor, waveProgressColor);
    }

    /**
     * Does nothing unless both sizes are positive. Each sample advances x by maxX divided by the
     * sample count, so the last point lands at maxX; for maxX 300 and 100 samples each step is 3
     * pixels.
     */
    void createPath() {
        if (maxX > 0 && maxY > 0) {
            float stepX, heightRange, ampRange, minHeight, x, y;
            x = 0;
            stepX = (float) maxX / mYs.size();
            path = new Path();
            mirroredPath = new Path();
            // Samples map linearly to half-heights between maxY/16 and maxY/2, using integer
            // division on maxY. Example: for maxY 160, heightRange = 70 and minHeight = 10, so
            // minAmpValue maps to 10 and maxAmpValue maps to 80.
            heightRange = maxY / 2 - maxY / 16;
            ampRange = maxAmpValue - minAmpValue;
            minHeight = maxY / 16;
            for (int i = 0; i < mYs.size(); i++) {
                y = (heightRange * (mYs.get(i) - minAmpValue) / ampRange) + minHeight;
                x += stepX;
                path.lineTo(x, y);
                // mirroredPath mirrors path across y = 0, which gives a symmetric shape around the
                // middle once the canvas is translated.
                mirroredPath.lineTo(x, -y);
            }
            // Dropping to y = 0 at the last x and closing returns the outline to the origin along
            // the centre line, so the fill covers the area between the curve and the middle.
            path.lineTo(x, 0);
            mirroredPath.lineTo(x, 0);
            path.close();
            mirroredPath.close();
        }
    }

    /**
     * Colours are parsed from strings such as "#RRGGBB"; Color.parseColor throws
     * IllegalArgumentException on an unknown string.
     */
    void drawPathToBitmap(String waveColor, String waveProgressColor) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor(waveColor));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.1f);

        if (bitmap == null) {
            // The canvas is shifted down by half the height, so y = 0 in path coordinates is the
            // vertical centre, with the path below it and its mirror above.
            bitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.translate(0, maxY / 2);
            bitmapCanvas.drawPath(path, paint);
            bitmapCanvas.drawPath(mirroredPath, paint);
        }

        paint.setColor(Color.parseColor(waveProgressColor));

        if (bitmapForAnimation == null) {
            bitmapForAnimation = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmapForAnimation);
            bitmapCanvas.translate(0, maxY / 2);
            bitmapCanvas.drawPath(path, paint);
            bitmapCanvas.drawPath(mirroredPath, paint);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap getBitmapForAnimation() {
        return bitmapForAnimation;
    }
}
