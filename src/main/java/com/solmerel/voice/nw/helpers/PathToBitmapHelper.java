package com.solmerel.voice.nw.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Draws a waveform from amplitude samples into two bitmaps of the same shape, one per color. All
 * setters must be called before init.
 */
public class PathToBitmapHelper {

    private Path path = new Path();
    private Path path1 = new Path();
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

    void createPath() {
        // No path is built unless both bitmap dimensions are positive.
        if (maxX > 0 && maxY > 0) {
            float pom, pom1, pom2, pom3, pomX, pomY;
            pomX = 0;
            // Horizontal step per sample. Example: maxX 300 with 100 samples gives 3 px each, so
            // the last point lands at x = 300.
            pom = (float) maxX / mYs.size();
            path = new Path();
            path1 = new Path();
            // Samples map linearly to half-heights between maxY/16 and maxY/2, using integer
            // division on maxY. Example: for maxY 160, pom1 = 70 and pom3 = 10, so minAmpValue
            // maps to 10 and maxAmpValue maps to 80.
            pom1 = maxY / 2 - maxY / 16;
            pom2 = maxAmpValue - minAmpValue;
            pom3 = maxY / 16;
            for (int i = 0; i < mYs.size(); i++) {
                pomY = (pom1 * (mYs.get(i) - minAmpValue) / pom2) + pom3;
                pomX += pom;
                path.lineTo(pomX, pomY);
                // path1 mirrors path across y = 0, which gives a symmetric shape around the middle
                // once the canvas is translated.
                path1.lineTo(pomX, -pomY);
            }
            // Dropping back to y = 0 before close makes each filled half end on the center line,
            // since both paths start at (0,0).
            path.lineTo(pomX, 0);
            path1.lineTo(pomX, 0);
            path.close();
            path1.close();
        }
    }

    void drawPathToBitmap(String waveColor, String waveProgressColor) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor(waveColor));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.1f);

        // Each bitmap is drawn only the first time. Later init calls with new samples or colors do
        // not redraw it.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmap);
            // Moves y = 0 to the vertical middle of the bitmap.
            bitmapCanvas.translate(0, maxY / 2);
            bitmapCanvas.drawPath(path, paint);
            bitmapCanvas.drawPath(path1, paint);
        }

        paint.setColor(Color.parseColor(waveProgressColor));

        if (bitmapForAnimation == null) {
            bitmapForAnimation = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmapForAnimation);
            bitmapCanvas.translate(0, maxY / 2);
            bitmapCanvas.drawPath(path, paint);
            bitmapCanvas.drawPath(path1, paint);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap getBitmapForAnimation() {
        return bitmapForAnimation;
    }
}
