/*
 * Hosts the gallery grid in the content area and keeps the item list that the grid sets and that
 * the full-screen viewer and its pages read back by index. setDisplayList must therefore be called
 * before addGalleryFullScreenFragment.
 */
package com.drasanex.myapplication;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drasanex.myapplication.data.GalleryData;
import com.drasanex.myapplication.fragments.GalleryFragment;
import com.drasanex.myapplication.fragments.GalleryFullScreenFragment;
import com.drasanex.myapplication.util.Const;

import java.util.LinkedList;

/**
 * Shows the gallery grid and, over it, the full-screen viewer of the list the grid hands on.
 */
public class HomeActivity extends FragmentActivity {
    private LinkedList<GalleryData> mDisplayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the grid itself,
        // and replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GalleryFragment())
                    .commit();
        }
    }

    public LinkedList<GalleryData> getDisplayList() {
        return mDisplayList;
    }

    public void setDisplayList(LinkedList<GalleryData> displayList) {
        this.mDisplayList = displayList;
    }

    /**
     * The viewer is added over the grid instead of replacing it, and the back stack entry lets
     * Back pop it to show the grid again.
     */
    public void addGalleryFullScreenFragment(int index) {
        GalleryFullScreenFragment galleryFullScreenFragment = new GalleryFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Const.POSITION, index);
        galleryFullScreenFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, galleryFullScreenFragment)
                .addToBackStack(null)
                .commit();
    }
}
