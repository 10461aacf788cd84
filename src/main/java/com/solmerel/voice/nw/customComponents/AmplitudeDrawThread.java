/*
 * Runs the animation loop for an AmplitudeSurfaceView. Each frame it locks the surface canvas,
 * advances and draws the view, posts the canvas, and sleeps until the frame time has passed.
 */
package com.solmerel.voice.nw.customComponents;

import android.graphics.Canvas;
import android.util.Log;

public class AmplitudeDrawThread extends Thread {
    private AmplitudeSurfaceView view;
    /**
     * Volatile, so a setRunning(false) call from the UI thread ends the loop at its next check.
     */
    private volatile boolean running = false;

    public AmplitudeDrawThread(AmplitudeSurfaceView view) {
        this.view = view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        // 1000 / 20 gives 50 ms per frame, a target of 20 frames per second.
        final long ticksPS = 1000 / 20;

        while (running) {
            Canvas canvas = null;
            long startTime = System.currentTimeMillis();
            try {
                // without a valid surface, retry right away without sleeping
                if (!view.getHolder().getSurface().isValid()) {
                    continue;
                }
                canvas = view.getHolder().lockCanvas();
                // update and draw run inside one lock on the holder so frame state is not changed
                // halfway through a draw.
                synchronized (view.getHolder()) {
                    view.update();
                    view.draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    view.getHolder().unlockCanvasAndPost(canvas);
                }
            }

            // A frame that took 35 ms sleeps 15 ms. A frame that took 60 ms gives -10, so the loop
            // still sleeps 10 ms.
            long sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                Log.d("sleept", String.valueOf(sleepTime));
                if (sleepTime > 0)
                    sleep(sleepTime);
                else
                    sleep(10);
            } catch (Exception e) {
            }
        }
    }
}
