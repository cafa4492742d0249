/*
 * Feeds a RecyclerView grid from one mixed list in which DateData headers and GalleryData
 * thumbnails sit in display order. The runtime class of each entry picks the row kind. The row
 * kind then picks both the layout inflated in onCreateViewHolder and the branch taken in
 * onBindViewHolder. Every clickable view gets the one listener from setOnClickListener plus a tag
 * holding its adapter position, so the listener can read the position back and find the entry. The
 * list, width and decoder are all read while binding, so they have to be set before the adapter is
 * attached.
 */
package com.drasanex.myapplication.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.drasanex.myapplication.R;
import com.drasanex.myapplication.data.DateData;
import com.drasanex.myapplication.data.GalleryData;

import java.io.File;
import java.util.LinkedList;

public class GalleryAdapter extends RecyclerView.Adapter {
    /**
     * View type values returned by getItemViewType; the span lookup in GalleryFragment keys on the
     * same two constants.
     */
    public static final int CONTENT_HOLDER = 0, DATE_HOLDER = 1;
    private Context mContext;
    /**
     * Entries are GalleryData or DateData; anything that is not GalleryData is treated as a date
     * row and cast to DateData when bound.
     */
    private LinkedList<Object> mGalleryDataList;
    private FileDescriptorBitmapDecoder mDecoder;
    private View.OnClickListener mOnClickListener;
    /**
     * Width in pixels used to size thumbnail rows; it stays 0 until setWidth is called, which
     * would give rows of height 0.
     */
    private int mWidth;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setGalleryDataList(LinkedList<Object> galleryDataList) {
        this.mGalleryDataList = galleryDataList;
    }

    public void setDecoder(FileDescriptorBitmapDecoder decoder) {
        this.mDecoder = decoder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the Glide calls in onBindViewHolder, which RecyclerView only makes after a
        // holder has been created.
        mContext = parent.getContext();
        return viewType == CONTENT_HOLDER ? new ThumbNailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gallery_item, parent, false))
                : new DateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.date_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return mGalleryDataList.get(position) instanceof GalleryData ? CONTENT_HOLDER : DATE_HOLDER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String IMAGE_MEDIA = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // The cast assumes the RecyclerView is laid out by a GridLayoutManager.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();


        if (holder instanceof ThumbNailViewHolder) {
            // A third of the width so three cells fill a row: a width of 1080 gives thumbnail rows
            // 360 pixels tall, while date rows keep their layout height.
            lp.height = mWidth / 3;
            ThumbNailViewHolder thumbNailViewHolder = (ThumbNailViewHolder) holder;
            GalleryData galleryData = (GalleryData) mGalleryDataList.get(position);
            File file = new File(galleryData.getDataPath());

            // A show-more item hides its click layer, so a tap reaches the more label instead of
            // opening the item.
            if (galleryData.getShowMore()) {
                thumbNailViewHolder.mTvMore.setVisibility(View.VISIBLE);
                thumbNailViewHolder.mRlClickLayer.setVisibility(View.GONE);
            } else {
                thumbNailViewHolder.mRlClickLayer.setOnClickListener(mOnClickListener);
                // The listener turns this boxed position back into an index into the same list.
                thumbNailViewHolder.mRlClickLayer.setTag(position);
                thumbNailViewHolder.mRlClickLayer.setVisibility(View.VISIBLE);
                thumbNailViewHolder.mTvMore.setVisibility(View.GONE);
            }
            // The more label gets its tag and listener on every bind, even while hidden, so a
            // recycled holder does not keep the position of its previous entry.
            thumbNailViewHolder.mTvMore.setTag(position);
            thumbNailViewHolder.mTvMore.setOnClickListener(mOnClickListener);
            // Media type is held as a string, so it is compared with the string form of the image
            // constant; every other value is loaded as a video.
            if (galleryData.getMediaType().equals(IMAGE_MEDIA)) {
                thumbNailViewHolder.mImVideo.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(file)
                        .placeholder(R.color.dark)
                        .override(500, 500)
                        .centerCrop()
                        .into(thumbNailViewHolder.mImageView);
            } else {
                thumbNailViewHolder.mImVideo.setVisibility(View.VISIBLE);
                // Videos go through the decoder from setDecoder to get a bitmap frame, and the
                // play icon marks them.
                Glide.with(mContext)
                        .load(file)
                        .asBitmap()
                        .override(500, 500)
                        .placeholder(R.color.dark)
                        .videoDecoder(mDecoder)
                        .centerCrop()
                        .into(thumbNailViewHolder.mImageView);
            }

        } else {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            DateData dateData = (DateData) mGalleryDataList.get(position);
            dateViewHolder.mTvDate.setText(dateData.getDisplayDate());
            // The collapse label shows only while the day is expanded.
            if (dateData.isCollapse()) {
                dateViewHolder.mTvCollapse.setVisibility(View.GONE);
            } else {
                dateViewHolder.mTvCollapse.setVisibility(View.VISIBLE);
            }
            dateViewHolder.mTvCollapse.setOnClickListener(mOnClickListener);
            // A date row tags the header's own position, from which the listener finds the day's
            // items that follow it.
            dateViewHolder.mTvCollapse.setTag(position);

        }
    }

    @Override
    public int getItemCount() {
        return mGalleryDataList.size();
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    private static class ThumbNailViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mRlClickLayer;
        private final ImageView mImageView, mImVideo;
        private final TextView mTvMore;

        ThumbNailViewHolder(View itemView) {
            super(itemView);
            mRlClickLayer = (RelativeLayout) itemView.findViewById(R.id.rlClickLayer);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mImVideo = (ImageView) itemView.findViewById(R.id.imVideo);
            mTvMore = (TextView) itemView.findViewById(R.id.tvMore);
        }
    }

    private static class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvDate, mTvCollapse;

        DateViewHolder(View itemView) {
            super(itemView);
            mTvDate = (TextView) itemView.findViewById(R.id.tvDate);
            mTvCollapse = (TextView) itemView.findViewById(R.id.tvCollapse);
        }
    }
}
