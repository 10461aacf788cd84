/*
 * Drives a timed loading overlay inside a given container. It finds the progress bar and
 * background image inside it, and optionally fills the background with a scaled image or a
 * translucent colour. It then advances the bar over three seconds, fades the container out and
 * hides it. Construction starts the timer at once, and hideLoading can also be called early,
 * ending in the same cleanup. While shown, the container's empty click listener consumes taps.
 */
package com.solmerel.voice.nw.helpers;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solmerel.voice.nw.R;

public class LoadingHelper {
    Context mContext;
    Bitmap bmp;
    /**
     * Counts elapsed milliseconds in steps of loadingTick; it is never reset, so each instance
     * runs its countdown once.
     */
    int pStatus = 0;
    int loadingDuration = 3000;
    int loadingTick = 20;
    RelativeLayout loadingContainerR;
    public ImageView loadingBackGroundPreview;
    public ProgressBar progressBar;
    /**
     * Static, so all instances share the last size written by getScreenSizeInPixels.
     */
    public static float WIDTH,HEIGHT;
    CountDownTimer loadingTimer;

    public LoadingHelper(RelativeLayout loadingContainerR) {
        init(loadingContainerR);
        startAnimationOfProgress();
    }

    public LoadingHelper(RelativeLayout loadingContainerR, int imageId) {
        init(loadingContainerR);
        if(loadingBackGroundPreview != null) {
            // Both 0 and -1 mean no image, giving a translucent black backdrop instead.
            if (imageId == 0 || imageId == -1) {
                loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
            } else {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), imageId);
                if (bmp != null) {
                    getScreenSizeInPixels(mContext);
                    float scaleX = WIDTH / bmp.getWidth();
                    float scaleY = HEIGHT / bmp.getHeight();
                    // The larger scale makes the image cover the whole screen and overflow on one
                    // axis. A 1000x500 image on a 1080x1920 screen gets scales 1.08 and 3.84, so
                    // it becomes 3840x1920.
                    float finalScale = Math.max(scaleX, scaleY);
                    bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * finalScale), (int) (bmp.getHeight() * finalScale), true);
                    loadingBackGroundPreview.setImageBitmap(bmp);
                } else {
                    loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
                }
            }
        }
        startAnimationOfProgress();
    }

    private void init(RelativeLayout loadingContainerR){
        this.loadingContainerR = loadingContainerR;
        // With a null container every view field stays null, and startAnimationOfProgress then
        // starts no timer.
        if(loadingContainerR != null) {
            progressBar = (ProgressBar) loadingContainerR.findViewById(R.id.loadingProgressBar);
            loadingBackGroundPreview = (ImageView) loadingContainerR.findViewById(R.id.loadingBackGroundPreview);
            mContext = loadingContainerR.getContext();
        }
    }

    private void startAnimationOfProgress() {
        if (progressBar != null && loadingContainerR!= null) {
            progressBar.setMax(loadingDuration);
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
            // Every tick adds 20 to pStatus, capped at the bar's max of 3000. Ticks can be dropped
            // under load, so the bar may lag, but onFinish sets it to full through hideLoading.
            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                public void onTick(long millisUntilFinished) {
                    pStatus += loadingTick;
                    if (pStatus <= loadingDuration) {
                        if (progressBar != null) {
                            progressBar.setProgress(pStatus);
                        }
                    }
                }

                public void onFinish() {
                    hideLoading();
                }
            }.start();
        }
    }

    public void hideLoading(){
        if(progressBar != null) {
            progressBar.setProgress(loadingDuration);
        }
        if(loadingContainerR != null) {
            // Both the end and cancel callbacks run clearAll, so the container is hidden even if
            // the fade is interrupted.
            loadingContainerR.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    clearAll();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    clearAll();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    /**
     * Only reached from the fade, which starts only for a non-null container. The background
     * bitmap is recycled once the container is GONE.
     */
    private void clearAll(){
        loadingContainerR.setOnClickListener(null);
        loadingContainerR.setVisibility(View.GONE);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Stores the display size in pixels in WIDTH and HEIGHT.
     */
    public void getScreenSizeInPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();
    }
}
