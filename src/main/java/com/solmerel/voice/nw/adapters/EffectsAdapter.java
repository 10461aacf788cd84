/*
 * Shows voice effects mixed with native ad rows in a RecyclerView, where tapping an effect makes
 * it the only selected one and asks the listener to play it. Rows whose element is an Effect show
 * an image looked up by name in R.drawable, with a "_sel" variant for the selected effect, and
 * every other element gets the ad layout. add and remove change the shared list and notify the
 * RecyclerView of the one changed position. A shared canPlay flag and a 350 ms CountDownTimer drop
 * taps that come too soon after the last accepted one, on any row.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.NativeAdStringHelper;
import com.solmerel.voice.nw.helpers.PixelUtil;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class EffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int ITEM = 0;
    private final int AD = 1;
    private Activity mContext;
    /**
     * False for 350 ms after an accepted tap; it is shared by all effect rows, so a tap on one row
     * blocks taps on every other row.
     */
    boolean canPlay = true;
    /**
     * The running debounce timer, kept so a new tap can cancel it before starting another.
     */
    CountDownTimer mCountDownTimer;
    /**
     * The same list object the caller passed in; add, remove and taps change it in place.
     */
    private ArrayList<Object> mData;
    private EffectsAdapterInterface mEffectsAdapterInterface;
    DisplayImageOptions options;


    @Override
    public int getItemViewType(int position) {
        // Effect elements are ITEM; all others, including CMSAd and null, are AD.
        return mData.get(position) instanceof Effect ? ITEM : AD;
    }

    /**
     * Position must lie in 0..size or ArrayList throws IndexOutOfBoundsException; only the
     * inserted row is animated in.
     */
    public void add(int position,  Object item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the first element equal to item; if none is found, indexOf gives -1 and remove(-1)
     * throws IndexOutOfBoundsException before any notification.
     */
    public void remove(Object item) {
        int position = mData.indexOf(item);
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public EffectsAdapter(Activity mCon, ArrayList<Object> myDataset, EffectsAdapterInterface eff) {
        mContext = mCon;
        mData = myDataset;
        mEffectsAdapterInterface = eff;
        // Ad icons are decoded as RGB_565, shrunk by a whole-number factor to fit the view, and
        // cached on disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            // Every view type other than ITEM is inflated as an ad.
            case ITEM:
                View v1 = inflater.inflate(R.layout.effect_item, parent, false);
                viewHolder = new ViewItemHolder(v1);
                break;
            default:
                View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_effect, parent, false);
                // Ad rows here get 7 dp of top padding only, converted to pixels for the screen
                // density.
                v.setPadding(0, PixelUtil.dpToPx(mContext, 7),0,0);
                viewHolder = new ViewAdHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Stays 0 when the drawable lookup fails, which skips setImageResource below.
        int resId = 0;

        switch (viewHolder.getItemViewType()) {
            case ITEM:

                ViewItemHolder vh1 = (ViewItemHolder) viewHolder;

                if(!((Effect)mData.get(position)).isSelected()) {
                    try {
                        // Reads the static int field with the effect's resource name from the
                        // generated R.drawable class; a missing name throws NoSuchFieldException,
                        // which is swallowed here without logging.
                        resId = R.drawable.class.getField(((Effect)mData.get(position)).getResName()).getInt(null);
                    } catch (Exception e) {

                    }

                }
                else{
                    try {
                        // Selected effects use the drawable whose name has "_sel" appended, so a
                        // resource name "x" looks up "x_sel".
                        resId = R.drawable.class.getField(((Effect)mData.get(position)).getResName() + "_sel").getInt(null);
                    }
                    catch (Exception e) {
                        Log.e("MyTag","Failure to get drawable id.", e);
                    }
                }
                // With no valid id the image view is left unchanged, so a recycled row keeps its
                // previous picture.
                if(resId > 0) {
                    vh1.effectI.setImageResource(resId);
                }
                vh1.effectI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position now, which an insertion or removal may have moved
                        // since this row was bound.
                        int adapterPosition = viewHolder.getAdapterPosition();
                        // A tap is ignored while the previous tap's 350 ms window is still open.
                        if(canPlay) {
                            canPlay = false;
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            // Ticks every 50 ms but acts only on finish, which allows taps again
                            // 350 ms after this one.
                            mCountDownTimer = new CountDownTimer(350, 50) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    canPlay = true;

                                }
                            }.start();
                            // Choosing a new effect clears the flag on every Effect in the list,
                            // skipping ads, so only the tapped one stays selected;
                            // notifyDataSetChanged rebinds every row so each picks its plain or
                            // "_sel" drawable.
                            if (!((Effect)mData.get(adapterPosition)).isSelected()) {
                                for (int i = 0; i < mData.size(); i++) {
                                    if(mData.get(i) instanceof Effect){
                                        ((Effect)mData.get(i)).setSelected(false);
                                    }
                                }
                                ((Effect)mData.get(adapterPosition)).setSelected(true);
                                notifyDataSetChanged();
                            }
                                // Play is requested on every accepted tap, including a tap on the
                                // effect that is already selected, which skips the reselection
                                // above.
                                if (mEffectsAdapterInterface != null) {
                                mEffectsAdapterInterface.clickOnPlay(((Effect)mData.get(adapterPosition)).getEffectId());
                                }

                        }
                    }
                });

                break;
            case AD:
                final ViewAdHolder vh2 = (ViewAdHolder) viewHolder;
                // An element that is not a CMSAd leaves the ad row's views as they were.
                if(vh2 != null && mData.get(position) instanceof CMSAd){
                    CMSAd mCmsAd = (CMSAd) mData.get(position);
                    if(mCmsAd != null) {
                        vh2.adTitleT.setText(NativeAdStringHelper.formatTitleText(mCmsAd.getName()));
                        vh2.adButton.setText(NativeAdStringHelper.formatCallToActionText(mCmsAd.getCallToAction()));
                        // The progress container shows while the icon loads, and the icon becomes
                        // visible only on success, so after a failure or cancellation it stays
                        // hidden.
                        ImageLoader.getInstance()
                                .displayImage(mCmsAd.iconLink(),
                                        vh2.adIconI, options, new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                vh2.progresContainerR.setVisibility(View.VISIBLE);
                                                vh2.adIconI.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                vh2.progresContainerR.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                vh2.progresContainerR.setVisibility(View.GONE);
                                                vh2.adIconI.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                vh2.progresContainerR.setVisibility(View.GONE);
                                            }
                                        });
                        View mustView = mCmsAd.mustIncludeView(mContext);
                        mCmsAd.registerViewForInteraction(mContext, vh2.adContainerR);

                        // A recycled holder may still hold the previous ad's view, so the slot is
                        // emptied first.
                        vh2.addChoiceR.removeAllViews();
                        if(mustView != null){
                            // A view can have only one parent and addView throws if it already has
                            // one, so the ad's view is detached from its old parent first.
                            if (mustView.getParent() != null) {
                                ((ViewGroup) mustView.getParent()).removeView(mustView);
                            }
                            vh2.addChoiceR. addView(mustView);
                        }
                    }
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holder for effect rows, which show only the effect's image.
     */
    public class ViewItemHolder extends RecyclerView.ViewHolder {
        public ImageView effectI;

        public ViewItemHolder(View v) {
            super(v);
            effectI = (ImageView) v.findViewById(R.id.effectI);

        }
    }

    /**
     * Holder for ad rows; Color.parseColor throws IllegalArgumentException on a color setting it
     * cannot parse, which makes creating the holder fail.
     */
    public class ViewAdHolder extends RecyclerView.ViewHolder {
        AutofitTextView adTitleT;
        AutofitTextView adButton;
        ImageView adIconI;
        RelativeLayout addChoiceR;
        RelativeLayout adContainerR;
        RelativeLayout progresContainerR;


        public ViewAdHolder(View itemView) {
            super(itemView);
            //Find Views
            adTitleT = (AutofitTextView) itemView.findViewById(R.id.adTitleT);
            adButton = (AutofitTextView) itemView.findViewById(R.id.adButton);

            adTitleT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            adButton.setTypeface(FontsHelper.getInstance(mContext).getFontMain());

            adTitleT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));
            adButton.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));

            adIconI = (ImageView) itemView.findViewById(R.id.adIconI);
            addChoiceR = (RelativeLayout) itemView.findViewById(R.id.addChoiceR);
            adContainerR = (RelativeLayout) itemView.findViewById(R.id.adContainerR);
            progresContainerR = (RelativeLayout) itemView.findViewById(R.id.progresContainerR);

        }
    }

    /**
     * Implemented by the screen that uses this adapter; clickOnPlay gets the tapped Effect's id
     * after the selection has been updated.
     */
    public interface EffectsAdapterInterface {
        public void clickOnPlay(int effectId);
    }
}
