/*
 * Draws a bitmap onto a transparent surface and reveals it from left to right in animation stages,
 * with a background AmplitudeDrawThread driving the stages. startAnimation sets the end, start and
 * duration values, resets the reveal rectangles and starts a new thread. Each tick calls update,
 * which widens the source and destination rectangles, and then draw, which copies that slice of
 * the bitmap. When the surface is destroyed the thread is stopped and joined.
 */
package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AmplitudeSurfaceView extends SurfaceView {
    private RectF dst;
    private Bitmap bitmap;
    private float progress;
    private Paint paintBitmap;
    private Rect src;
    /**
     * The x position in pixels where the reveal stops: endOffset as a percentage of the width.
     */
    private int stopAnimationFactorX;
    private AmplitudeDrawThread animationThread;
    private float animationOffset; // offset which will be increased in each animation stage

    boolean isLoop = false;

    int startOffset = 0;
    int endOffset = 0;

    int duration = 0;

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public AmplitudeSurfaceView(Context context) {
        super(context);

        progress = 0f;
        paintBitmap = new Paint();

        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopAndReleaseThread();
            }
        });
    }

    /**
     * Joins the thread so it stops locking the canvas before the surface goes away. An interrupt
     * only repeats the join.
     */
    private void stopAndReleaseThread() {
        if (animationThread != null && animationThread.isAlive()) {
            boolean retry = true;
            animationThread.setRunning(false);
            while (retry) {
                try {
                    animationThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }
    }

    // SETTER'S //
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        // Integer math: width 600 and endOffset 50 give 300. Call it after layout, because
        // getWidth() is 0 before then.
        stopAnimationFactorX = getWidth() * endOffset / 100;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        // number of animation stages at 20 stages per second,
        // then the width is split evenly between those stages
        animationOffset = ((duration - startOffset)*20L)/1000L;
        // Example: width 600 and 60 stages give 10 px per stage.
        animationOffset =  (getWidth() / animationOffset);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Example: duration 3000 with startOffset 0 gives 3000*20/1000 = 60 stages.
        animationOffset = (((duration - startOffset)*20L)/1000L);
        animationOffset =  (getWidth() / animationOffset);
    }
    // SETTER'S //

    private void setUpForAnimation() {
        // The reveal starts at startOffset percent of the width, for example 600*25/100 = 150 px.
        progress = getWidth() * startOffset / 100;
        animationOffset = (((duration - startOffset)*20L)/1000L);
        animationOffset =  (getWidth() / animationOffset);
        // When the rectangles already exist, only their left edges move; their right edges keep
        // the last value until the next update.
        if (src != null && dst != null) {
            src.left = (int)progress;
            dst.left = (int)progress;
        } else {
            dst = new RectF(0, 0, progress, getHeight());
            src = new Rect(0, 0, (int)progress, getHeight());
        }
    }

    public void startAnimation(int startOffset, int endOffset, int duration, boolean isLoop) {
        this.isLoop = isLoop;
        if (animationThread != null) {
            animationThread.setRunning(false);
        }

        // setStartOffset still sees the old duration, so setDuration and setUpForAnimation
        // recompute the stage width afterwards.
        setEndOffset(endOffset);
        setStartOffset(startOffset);
        setDuration(duration);

        setUpForAnimation();

        // A previous thread was only told to stop and is not joined, so it may still be finishing
        // its last frame.
        animationThread = new AmplitudeDrawThread(this);
        animationThread.setRunning(true);
        animationThread.start();
    }

    public void update() {
        // Each tick extends the right edge of both rectangles to progress, then moves progress one
        // stage further.
        if (progress < stopAnimationFactorX) {
            dst.right = progress;
            src.right = (int)progress;
            progress += animationOffset; // next animation stage
        } else {
            // In loop mode progress goes back to the start position and the reveal repeats.
            if (isLoop == true) {
                setUpForAnimation();
            } else {
                // Collapsing the right edges draws an empty slice, which leaves the surface
                // cleared on the final frame.
                dst.right = 0;
                src.right = 0;
                animationThread.setRunning(false);
            }
        }
    }

    public void onDraw(Canvas canvas) {
        if (canvas != null && bitmap != null) {
            // Clears the transparent surface so earlier frames do not show through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, src, dst, paintBitmap);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The rectangles are rebuilt at the current progress and height, so set the bitmap after
        // layout.
        dst = new RectF(0, 0, progress, getHeight());
        src = new Rect(0, 0, (int)progress, getHeight());
        paintBitmap.setAntiAlias(true);
    }
}
