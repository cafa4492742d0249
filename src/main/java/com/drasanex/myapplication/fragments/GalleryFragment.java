/*
 * Shows the images and videos on external storage in a three-column grid grouped by day, newest
 * first. Once the read permission is confirmed, a background task queries MediaStore, groups rows
 * by calendar day and hands back three lists. These are the grid list of headers with at most
 * three items per day, a map from day key to all of that day's items, and every item in order.
 * Taps on a header's collapse label or on a third item's more label use the map to remove a day's
 * extra items from the grid list or insert them. A tap on a thumbnail opens the full list at that
 * item, and a pull to refresh reruns the permission check and reloads.
 */
package com.drasanex.myapplication.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.drasanex.myapplication.HomeActivity;
import com.drasanex.myapplication.R;
import com.drasanex.myapplication.adapter.GalleryAdapter;
import com.drasanex.myapplication.data.DateData;
import com.drasanex.myapplication.data.GalleryData;
import com.drasanex.myapplication.inteface.OnDataLoaded;
import com.drasanex.myapplication.util.DateUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GalleryFragment extends Fragment implements View.OnClickListener, OnDataLoaded, SwipeRefreshLayout.OnRefreshListener {

    private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mGalleryAdapter;
    /**
     * Grid list: for each day, a DateData header followed by up to three GalleryData items, or by
     * all of them while the day is expanded.
     */
    private LinkedList<Object> mDisplayList;
    /**
     * All items of each day, keyed by the dd-MM-yyyy day string and kept newest first.
     */
    private HashMap<String, List<GalleryData>> mMainList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Every loaded item in cursor order; an item's getPosition minus 1 is its index here.
     */
    private LinkedList<GalleryData> mDisplaySubList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        // Loading starts only after the views are found, since loadData shows the progress bar and
        // the result fills the RecyclerView.
        checkPermission();

    }

    private void initUi(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void checkPermission() {
        // Before runtime permissions the read permission is granted at install, so loading starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                // When the permission has to be asked for, loading waits for
                // onRequestPermissionsResult.
                return;
            }
        }
        loadData();
    }

    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The task is static and holds only the resolver and this fragment as its listener; its
        // result comes back on the main thread in onDataLoadCompleted.
        new LoadDataTask(getActivity().getContentResolver(), this).execute();
    }

    @Override
    public void onClick(View view) {
        // GalleryAdapter tags every clickable view with its adapter position as an Integer.
        int position = (int) view.getTag();
        switch (view.getId()) {
            // The collapse label is visible only on expanded days, and only days with four or more
            // items expand, so position+3 is the day's third item. Trace with the header at 0 and
            // five items a to e: the list is H a b c d e, subEndIndex is 0+5+1=6, and clearing 4
            // to 6 removes d and e. That leaves H a b c, with c showing more.
            case R.id.tvCollapse:
                ((DateData) mDisplayList.get(position)).setCollapse(true);
                ((GalleryData) mDisplayList.get(position + 3)).setShowMore(true);
                List<GalleryData> galleryData = mMainList.get((((DateData) mDisplayList.get(position)).getRealDate()));
                int subEndIndex = position + galleryData.size() + 1;
                mDisplayList.subList(position + 4, subEndIndex).clear();
                mGalleryAdapter.setGalleryDataList(mDisplayList);
                // A full rebind refreshes every position tag, and the next click depends on those
                // tags.
                mGalleryAdapter.notifyDataSetChanged();
                break;
            // The more label sits on a day's third item, so the header is three slots back. The
            // day's items from index 3 on go in right after it: with H a b c at 0 to 3, d and e
            // land at 4 and 5.
            case R.id.tvMore:
                ((GalleryData) mDisplayList.get(position)).setShowMore(false);
                ((DateData) mDisplayList.get(position - 3)).setCollapse(false);
                List<GalleryData> galleryDataOfThatDay = mMainList.get((((DateData) mDisplayList.get(position - 3)).getRealDate()));
                // A view of the day's list; addAll copies its elements into the grid list and
                // leaves the map's list as it was.
                List<GalleryData> galleryDataToAdd = galleryDataOfThatDay.subList(3, galleryDataOfThatDay.size());
                mDisplayList.addAll(position + 1, galleryDataToAdd);
                mGalleryAdapter.setGalleryDataList(mDisplayList);
                mGalleryAdapter.notifyDataSetChanged();
                break;
            // A thumbnail tap passes the full item list and turns the item's one-based number into
            // an index there, so the index is right whichever days are expanded in the grid.
            case R.id.rlClickLayer:
                ((HomeActivity)getActivity()).setDisplayList(mDisplaySubList);
                ((HomeActivity)getActivity()).addGalleryFullScreenFragment(((GalleryData) mDisplayList.get(position)).getPosition()-1);
                break;
        }
    }

    private void updateUi() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // Three columns to match the width/3 row height set in GalleryAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span all three columns so each day starts on a new row, and items take
                // one column; getItemViewType returns only these two constants.
                switch (mGalleryAdapter.getItemViewType(position)) {
                    case GalleryAdapter.CONTENT_HOLDER:
                        return 1;
                    case GalleryAdapter.DATE_HOLDER:
                        return 3;
                    default:
                        return -1;
                }

            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(null);
        // A new adapter is built on each load, so a refresh replaces the adapter along with its
        // lists.
        mGalleryAdapter = new GalleryAdapter();
        mGalleryAdapter.setGalleryDataList(mDisplayList);
        mGalleryAdapter.setOnClickListener(this);
        BitmapPool bitmapPool = Glide.get(getContext()).getBitmapPool();
        // The decoder turns video files into bitmaps for the video thumbnails, drawing on Glide's
        // shared bitmap pool.
        mGalleryAdapter.setDecoder(new FileDescriptorBitmapDecoder(
                new VideoBitmapDecoder(1),
                bitmapPool, DecodeFormat.PREFER_ARGB_8888));
        // The width comes from system display metrics, not from the RecyclerView's own width.
        mGalleryAdapter.setWidth(getScreenWidth());
        mRecyclerView.setAdapter(mGalleryAdapter);
    }

    @Override
    public void onDataLoadCompleted(LinkedList<Object> displayList, HashMap<String, List<GalleryData>> mainList, LinkedList<GalleryData> gallerySubList) {
        // A load that ends after the fragment left its activity, as on rotation, has no screen to fill.
        if (!isAdded()) {
            return;
        }
        mDisplaySubList = gallerySubList;
        mDisplayList = displayList;
        mMainList = mainList;
        updateUi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for the first requested permission is checked; a cancelled request has none.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                    loadData();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh goes through the same permission check, so it reloads only when access
        // is granted.
        checkPermission();
    }

    private int getScreenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static class LoadDataTask extends AsyncTask<String, String, String> {
        /**
         * Each task gets fresh lists, which reach the fragment only in onPostExecute, after they
         * are fully built.
         */
        private final LinkedList<Object> mDisplayList = new LinkedList<>();
        private final HashMap<String, List<GalleryData>> mMainList = new HashMap<>();
        private final LinkedList<GalleryData> mGallerySubList = new LinkedList<>();
        private final ContentResolver mContentResolver;
        private final OnDataLoaded mOnDataLoaded;

        LoadDataTask(ContentResolver contentResolver, @NonNull OnDataLoaded onDataLoaded) {
            mContentResolver = contentResolver;
            this.mOnDataLoaded = onDataLoaded;
        }

        @Override
        protected String doInBackground(String... strings) {
            // previousDate is the key of the day being gathered. subItemCount counts that day's
            // items as they are placed. itemCount numbers all items from 1.
            String previousDate = null;
            int subItemCount = 0, itemCount = 0;
            List<GalleryData> galleryDataArrayList = new ArrayList<>();
            final Cursor cursor = getCursor();
            // A null cursor leaves all three lists empty, so the grid shows nothing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long mediaTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN));
                    String realDate = getStringDate(mediaTime);
                    // The first row opens the first day, and the check below then sees an equal
                    // key and does nothing.
                    if (previousDate == null) {
                        previousDate = realDate;
                        setDateData(mediaTime, realDate);
                    }
                    // A new key means a new day; rows arrive newest first, so each day's rows are
                    // contiguous.
                    if (!(previousDate.equals(realDate))) {
                        setDateData(mediaTime, realDate);
                        if (!galleryDataArrayList.isEmpty()) {
                            // Each day is stored here when the next one starts; the last day is
                            // stored once the cursor runs out.
                            mMainList.put(previousDate, galleryDataArrayList);
                        }
                        subItemCount = 0;
                        galleryDataArrayList = new ArrayList<>();
                        previousDate = realDate;
                    }
                    itemCount++;
                    GalleryData galleryData = getGalleryData(cursor, galleryDataArrayList, itemCount);
                    // The third item of a day gets the "more" overlay; later items stay out of the grid
                    if (subItemCount == 3) {
                        galleryDataArrayList.get(subItemCount - 1)
                                .setShowMore(true);
                        subItemCount++;
                    }
                    // Trace for a day of five rows: subItemCount goes 0, 1, 2 while a, b and c
                    // join the grid. At the fourth row it is 3, so c gets show-more and the count
                    // jumps to 4, and d and e stay out of the grid.
                    if (subItemCount < 3) {
                        mDisplayList.add(galleryData);
                    }
                    // Every item enters the full list whatever the grid shows, which keeps
                    // getPosition minus 1 a valid index there.
                    mGallerySubList.add(galleryData);
                    subItemCount++;
                }
                if (!galleryDataArrayList.isEmpty()) {
                    mMainList.put(previousDate, galleryDataArrayList);
                }
                cursor.close();
            }
            return null;
        }

        @NonNull
        private GalleryData getGalleryData(Cursor cursor, List<GalleryData> galleryDataArrayList, int itemCount) {
            GalleryData galleryData = new GalleryData();
            galleryData.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            galleryData.setMediaType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
            galleryData.setPosition(itemCount);
            galleryDataArrayList.add(galleryData);
            return galleryData;
        }

        private String getStringDate(long mediaTime) {
            // Formats in the default time zone, so day boundaries follow local time; the fixed
            // locale keeps the key's digits the same on every device.
            Date date = new Date(mediaTime);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            return sdf.format(date);
        }

        private Cursor getCursor() {
            Uri FILE_URI = MediaStore.Files.getContentUri("external");
            String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN};
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            String[] selectionArgs = null;
            // Newest first; the day grouping in doInBackground relies on this order.
            String sortOrder = MediaStore.MediaColumns.DATE_TAKEN + " DESC";

            return mContentResolver.query(FILE_URI, projection, selection, selectionArgs, sortOrder);
        }

        private void setDateData(long mediaTime, String realDate) {
            // The header is appended before that day's first item, so it leads its group in the
            // grid list.
            DateData dateData = new DateData();
            dateData.setDisplayDate(getFormattedDate(mediaTime));
            dateData.setRealDate(realDate);
            mDisplayList.add(dateData);
        }

        private String getFormattedDate(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String displayDate;
            // Recent days get words, and older days get the month name, day and year.
            if (DateUtils.isToday(time)) {
                displayDate = "Today";
            } else if (DateUtils.isYesterday(time)) {
                displayDate = "Yesterday";
            } else {
                displayDate = DateFormat.format("MMMM d yyyy", calendar).toString();
            }
            return displayDate;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread and hands over all three lists in one call.
            mOnDataLoaded.onDataLoadCompleted(mDisplayList, mMainList, mGallerySubList);

        }
    }
}
