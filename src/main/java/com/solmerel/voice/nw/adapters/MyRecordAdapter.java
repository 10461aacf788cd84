/*
 * Displays a RecyclerView list that mixes saved voice records with native ad entries. Each record
 * row swipes aside to show a delete control, and a tap opens the effect screen for that record.
 * Each ad row shows a title, a call-to-action label, an icon loaded asynchronously and a required
 * overlay view. The row type is chosen per position from the class of the object stored in the
 * shared data list. Both holder classes style their text when they are created. Deleting a row
 * changes that list in place and then notifies the adapter.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.NativeAdStringHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.MyRecord;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Extends the swipe library's adapter, which supplies mItemManger to track which swipe layouts are
 * open at which positions.
 */
public class MyRecordAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType and both switch statements must agree on them.
     */
    private final int ITEM = 0;
    private final int AD = 1;
    private Activity mContext;
    /**
     * The list is shared with the caller and modified in place on delete. It holds MyRecord
     * entries and ad entries of any other class.
     */
    private ArrayList<Object> mData;
    /**
     * Assigned only in MyRecordViewHolder's constructor and read by every ad icon load.
     */
    DisplayImageOptions options;

    @Override
    public int getItemViewType(int position) {
        // Any non-MyRecord entry becomes an ad row, including objects that are not CMSAd; the ad
        // bind step then leaves such rows empty.
        if (mData.get(position) instanceof MyRecord) {
            return ITEM;
        } else {
            return AD;
        }
    }

    public MyRecordAdapter(Activity mCon, ArrayList<Object> myDataset) {
        mContext = mCon;
        mData = myDataset;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case ITEM:
               View v1 = inflater.inflate(R.layout.my_record_item, parent, false);
               viewHolder = new MyRecordViewHolder(v1);
               break;
            default:
                    View v2 = inflater.inflate(R.layout.my_record_native_item, parent, false);
                    // Zeroes any padding the native ad layout declares, so the ad row sits flush
                    // in the list.
                    v2.setPadding(0, 0, 0, 0);
                    viewHolder = new ViewAdHolder(v2);
                    break;
            }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case ITEM:

                final MyRecordViewHolder myRecordHolder = (MyRecordViewHolder) holder;
                final MyRecord myRecord = (MyRecord) mData.get(position);

                // LayDown keeps the hidden delete view fixed in place while the surface layout
                // slides off it.
                myRecordHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

                myRecordHolder.myRecContainerR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, EffectActivity.class);
                        // The sound file path is looked up by the record's name, so EffectActivity
                        // receives both the path and the name.
                        mIntent.putExtra("mRecordFilePath", SaveEffectHelper.getInstance(mContext).getSoundPathForRecordName(myRecord.getMName()));
                        mIntent.putExtra("mMyRecordName", myRecord.getMName());
                        mContext.startActivity(mIntent);

                    }
                });

                myRecordHolder.effectI.setImageResource(myRecord.getEffectResId());

                myRecordHolder.recordNameT.setText(myRecord.getMName());

                myRecordHolder.recordDurationT.setText(myRecord.getDuration());

                myRecordHolder.deleteI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // delete record
                        SaveEffectHelper.getInstance(mContext).deleteRecord(myRecord.getMName());

                        // Drops this swipe layout from the manager's set of open layouts before
                        // the row goes away.
                        mItemManger.removeShownLayouts(myRecordHolder.swipeLayout);
                        // Each listener captures the position it was bound at. Notifying the range
                        // from that position to the end makes the later rows rebind and capture
                        // their new indices.
                        mData.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, mData.size());
                        // Closes every open swipe so no recycled row stays shown in its opened
                        // state.
                        mItemManger.closeAllItems();
                    }
                });

                // Lets the swipe manager restore or reset this row's open state for the position
                // it now shows.
                mItemManger.bind(myRecordHolder.itemView, position);
                break;
            case AD:

                final ViewAdHolder adHolder = (ViewAdHolder) holder;
                // Rows typed as AD may hold objects that are not CMSAd; those keep whatever the
                // holder already showed.
                if (adHolder != null && mData.get(position) instanceof CMSAd) {
                    final CMSAd mCmsAd = (CMSAd) mData.get(position);

                    if (mCmsAd != null) {
                        adHolder.adTitleT.setText(NativeAdStringHelper.formatTitleText(mCmsAd.getName()));
                        adHolder.adButton.setText(NativeAdStringHelper.formatCallToActionText(mCmsAd.getCallToAction()));

                        // The loader callbacks swap the spinner and the icon. On failure or cancel
                        // only the spinner is hidden, so the icon stays invisible.
                        ImageLoader.getInstance().displayImage(mCmsAd.iconLink(), adHolder.adIconI, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                adHolder.progresContainerR.setVisibility(View.VISIBLE);
                                adHolder.adIconI.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                adHolder.progresContainerR.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                adHolder.progresContainerR.setVisibility(View.GONE);
                                adHolder.adIconI.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                adHolder.progresContainerR.setVisibility(View.GONE);
                            }
                        });
                        View myLayoutView = mCmsAd.mustIncludeView(mContext);
                        mCmsAd.registerViewForInteraction(mContext, adHolder.adContainerR);
                        // Clears any view left in the holder by an earlier ad before the current
                        // ad's view is added.
                        adHolder.addChoiceR.removeAllViews();
                        if (myLayoutView != null) {
                            // A view can have only one parent, so it is detached from an earlier
                            // row before it is added here.
                            if (myLayoutView.getParent() != null) {
                                ((ViewGroup) myLayoutView.getParent()).removeView(myLayoutView);
                            }
                            adHolder.addChoiceR.addView(myLayoutView);
                        }
                    }
                }
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id from my_record_item.
        return R.id.swipe;
    }

    public class MyRecordViewHolder extends RecyclerView.ViewHolder {
        /**
         * arrowI is looked up but not used anywhere in this adapter.
         */
        public ImageView effectI, arrowI, deleteI;
        public RelativeLayout myRecContainerR;
        public AutoResizeTextView recordNameT, recordDurationT;
        SwipeLayout swipeLayout;

        public MyRecordViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            effectI = (ImageView) view.findViewById(R.id.effectI);
            arrowI = (ImageView) view.findViewById(R.id.arrowI);
            deleteI = (ImageView) view.findViewById(R.id.deleteI);

            myRecContainerR = (RelativeLayout) view.findViewById(R.id.myRecContainerR);

            recordNameT = (AutoResizeTextView) view.findViewById(R.id.recordNameT);
            recordNameT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            // The color comes from a settings string given to Color.parseColor, which throws on a
            // value it cannot parse.
            recordNameT.setTextColor(Color.parseColor((SettingsParser.getInstance(mContext).getSettingsColor("defaultTextColor"))));

            recordDurationT = (AutoResizeTextView) view.findViewById(R.id.recordDurationT);
            recordDurationT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            recordDurationT.setTextColor(Color.parseColor((SettingsParser.getInstance(mContext).getSettingsColor("defaultTextColor"))));

            // Uses RGB_565 and in-sample scaling, caches on disk only, and is rebuilt each time a
            // record holder is created.
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .build();
        }


    }

    public class ViewAdHolder extends RecyclerView.ViewHolder {
        AutofitTextView adTitleT, adButton;
        ImageView adIconI;
        RelativeLayout addChoiceR, adContainerR, progresContainerR;

        public ViewAdHolder(View itemView) {
            super(itemView);

            adTitleT = (AutofitTextView) itemView.findViewById(R.id.adTitleT);
            adButton = (AutofitTextView) itemView.findViewById(R.id.adButton);
            adTitleT.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            adButton.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
            // Ad text uses the separate nativeAdsTextColor setting, not the record rows'
            // defaultTextColor.
            adTitleT.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));
            adButton.setTextColor(Color.parseColor(SettingsParser.getInstance(mContext).getSettingsColor("nativeAdsTextColor")));

            adIconI = (ImageView) itemView.findViewById(R.id.adIconI);

            addChoiceR = (RelativeLayout) itemView.findViewById(R.id.addChoiceR);
            adContainerR = (RelativeLayout) itemView.findViewById(R.id.adContainerR);
            progresContainerR = (RelativeLayout) itemView.findViewById(R.id.progresContainerR);

        }
    }

}
