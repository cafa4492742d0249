/*
 * Backs a fragment pager that creates a new GalleryImageFragment for each requested page. The page
 * count is the size of the display list. Swapping lists through setDisplayItems changes the count
 * the pager gets on its next query.
 */
package com.drasanex.myapplication.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.drasanex.myapplication.data.GalleryData;
import com.drasanex.myapplication.fragments.GalleryImageFragment;
import com.drasanex.myapplication.util.Const;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageFullScreenAdapter extends FragmentStatePagerAdapter {
    private HashMap<String, List<GalleryData>> mMainList;
    private LinkedList<GalleryData> mDisplayList;
    private int initialPosition = 0;


    public ImageFullScreenAdapter(FragmentManager fm, HashMap<String, List<GalleryData>> mainList, LinkedList<GalleryData> displayList, int position) {
        super(fm);
        this.mMainList = mainList;
        this.mDisplayList = displayList;
        this.initialPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();

        Bundle bundle = new Bundle();
        // The fragment receives just this index under Const.POSITION and must look the item up
        // itself.
        bundle.putInt(Const.POSITION, position);
        galleryImageFragment.setArguments(bundle);
        // Logs each page creation together with the start index given to the constructor.
        Log.e("CC", "getItem() called with: position = [" + position + "]Initial position " + initialPosition);
        return galleryImageFragment;
    }

    @Override
    public int getCount() {
        return mDisplayList.size();
    }

    /**
     * Replaces both lists in place; a pager only picks up the new count once the caller notifies
     * it of the change.
     */
    public void setDisplayItems(HashMap<String, List<GalleryData>> mainList, LinkedList<GalleryData> displayList) {
        this.mDisplayList = displayList;
        this.mMainList = mainList;
    }

}
