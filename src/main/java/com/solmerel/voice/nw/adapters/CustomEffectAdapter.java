/*
 * Shows a mixed list of custom-effect settings in a RecyclerView: header rows with a check box,
 * component rows with a seek bar and a formatted value, and native ad rows. The row type comes
 * from the class of each object in the shared list, and onCreateViewHolder and onBindViewHolder
 * use that type to pick a layout and a binding. Check box clicks and seek bar moves write straight
 * back into the list's model objects, so the caller's list always holds the current settings. Seek
 * bar moves made by the user are also reported through CustomEffectAdapterInterface, with the row
 * position.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.NativeAdStringHelper;
import com.solmerel.voice.nw.helpers.PixelUtil;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class CustomEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to the font, settings, pixel and ad helpers, including from the inner holder classes
     * through the outer instance.
     */
    Activity mContext;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder, so the three must stay distinct.
     */
    private final int ITEM = 0;
    private final int HEADER = 1;
    private final int AD = 2;
    /**
     * The same list object the caller passed in, so rows write their changes into it and
     * getItemCount follows its size.
     */
    private ArrayList<Object> mData;
    /**
     * Formats with at least two digits on each side of the point and two after it, so 5.5 becomes
     * "05.50" and 37 becomes "37.00".
     */
    DecimalFormat df;
    /**
     * May be null, which the seek bar callback checks before calling it.
     */
    CustomEffectAdapterInterface mCustomEffectAdapterInterface;
    DisplayImageOptions options;

    public CustomEffectAdapter(Activity mCon, ArrayList<Object> myDataset, CustomEffectAdapterInterface mI) {
        mContext = mCon;
        mData = myDataset;
        df = new DecimalFormat("00.00");
        mCustomEffectAdapterInterface = mI;
        // Ad icons are decoded as RGB_565, which uses two bytes per pixel and has no alpha, shrunk
        // by a whole-number factor to fit the view, and cached on disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == HEADER) {
            // Rows are inflated with attachToRoot false because RecyclerView attaches each row
            // itself.
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_header_item, parent, false);
            holder = new CustomEffectHeaderViewHolder(v);
        } else if (viewType == ITEM) {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_item, parent, false);
            holder = new CustomEffectViewHolder(v);
        } else {
            // Any type other than HEADER or ITEM gets the ad layout, with 10 dp of padding above
            // and below, converted to pixels for the screen density.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_effect, parent, false);
            v.setPadding(0, PixelUtil.dpToPx(mContext, 10),0, PixelUtil.dpToPx(mContext, 10));
            holder = new CustomEffectAdViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // getItemViewType chose this holder's type from the same list element, so the casts of
        // mData.get(position) below match the holder.
        if (holder.getItemViewType() == HEADER) {
            ((CustomEffectHeaderViewHolder) holder).nameT.setText(((HeaderCustomEffectItem) mData.get(position)).getText());
            ((CustomEffectHeaderViewHolder) holder).checkedBoxC.setChecked(((HeaderCustomEffectItem) mData.get(position)).isChecked());
            ((CustomEffectHeaderViewHolder) holder).checkedBoxC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HeaderCustomEffectItem) mData.get(position)).setIsChecked(((CustomEffectHeaderViewHolder) holder).checkedBoxC.isChecked());
                }
            });
        } else if (holder.getItemViewType() == ITEM) {
            ((CustomEffectViewHolder) holder).nameT.setText(((ComponentCustomEffectItem) mData.get(position)).getText());
            ((CustomEffectViewHolder) holder).mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The seek bar counts hundredths of a percent, so progress 3700 is stored
                    // as 37.
                    float value = progress / (float) 100;
                    ((ComponentCustomEffectItem) mData.get(position)).setValuePercent(value);
                    ((CustomEffectViewHolder) holder).valueT.setText(df.format(value));
                    // Only drags made by the user are reported, so binding or rebinding a row
                    // never fires the callback.
                    if (fromUser && mCustomEffectAdapterInterface != null) {
                        mCustomEffectAdapterInterface.onCustomEffectSeekBarChnged(position);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ((CustomEffectViewHolder) holder).mSeekBar.setProgress((int) (((ComponentCustomEffectItem) mData.get(position)).getValuePercent() * 100));
            ((CustomEffectViewHolder) holder).valueT.setText(df.format(((ComponentCustomEffectItem) mData.get(position)).getValuePercent()));
        } else {
            final CustomEffectAdViewHolder vh2 = (CustomEffectAdViewHolder) holder;
            // An element that is not a CMSAd leaves the ad row's views as they were.
            if(vh2 != null && mData.get(position) instanceof CMSAd){
                CMSAd mCmsAd = (CMSAd) mData.get(position);
                if(mCmsAd != null) {
                    vh2.adTitleT.setText(NativeAdStringHelper.formatTitleText(mCmsAd.getName()));
                    vh2.adButton.setText(NativeAdStringHelper.formatCallToActionText(mCmsAd.getCallToAction()));
                    // The progress container shows while the icon loads, and the icon becomes
                    // visible only on success, so after a failure or cancellation it stays hidden.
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
                        // one, so the ad's view is detached from wherever it was placed before.
                        if (mustView.getParent() != null) {
                            ((ViewGroup) mustView.getParent()).removeView(mustView);
                        }
                        vh2.addChoiceR.addView(mustView);
                    }
                }
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Header items map to HEADER, component items to ITEM, and anything else, including null,
        // to AD.
        return mData.get(position) instanceof HeaderCustomEffectItem ?
                HEADER :
                mData.get(position) instanceof ComponentCustomEffectItem ? ITEM : AD;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holder for component rows, whose name and value labels use the main font and the configured
     * default text color.
     */
    class CustomEffectViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView nameT;
        AutoResizeTextView valueT;
        SeekBar mSeekBar;

        public CustomEffectViewHolder(View v) {
            super(v);

            nameT = (AutoResizeTextView) v.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            // Color.parseColor throws IllegalArgumentException if the settings string is not a
            // color it accepts, so creating the holder fails.
            nameT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("defaultTextColor")));
            valueT = (AutoResizeTextView) v.findViewById(R.id.valueT);
            valueT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            valueT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("defaultTextColor")));
            mSeekBar = (SeekBar) v.findViewById(R.id.seekBar);

        }
    }

    /**
     * Holder for header rows, which also paints the whole row with the configured header
     * background color.
     */
    class CustomEffectHeaderViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView nameT;
        CheckBox checkedBoxC;

        public CustomEffectHeaderViewHolder(View v) {
            super(v);

            nameT = (AutoResizeTextView) v.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            nameT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("customEffectHeaderTextColor")));
            checkedBoxC = (CheckBox) v.findViewById(R.id.checkedBoxC);
            v.setBackgroundColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("customEffectsHeaderBgdColor")));
        }
    }

    /**
     * Holder for ad rows, whose title and button share the configured native-ad text color.
     */
    class CustomEffectAdViewHolder extends RecyclerView.ViewHolder {
        AutofitTextView adTitleT;
        AutofitTextView adButton;
        ImageView adIconI;
        RelativeLayout addChoiceR;
        RelativeLayout adContainerR;
        RelativeLayout progresContainerR;

        public CustomEffectAdViewHolder(View v) {
            super(v);

            adTitleT = (AutofitTextView) v.findViewById(R.id.adTitleT);
            adButton = (AutofitTextView) v.findViewById(R.id.adButton);

            adTitleT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            adButton.setTypeface(FontsHelper.getInstance(mContext).getFontMain());

            adTitleT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));
            adButton.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));

            adIconI = (ImageView) v.findViewById(R.id.adIconI);
            addChoiceR = (RelativeLayout) v.findViewById(R.id.addChoiceR);
            adContainerR = (RelativeLayout) v.findViewById(R.id.adContainerR);
            progresContainerR = (RelativeLayout) v.findViewById(R.id.progresContainerR);
        }
    }


    /**
     * Implemented by the screen that uses this adapter; it gets the position of a component row
     * whose seek bar the user moved, after the new value has been stored in the list.
     */
    public interface CustomEffectAdapterInterface {

        public void onCustomEffectSeekBarChnged(int position);
    }
}
