/*
 * Shows one item of HomeActivity's display list, picked by the index in this page's arguments, by
 * loading the item's file with Glide into the layout's root ImageView.
 */
package com.drasanex.myapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drasanex.myapplication.HomeActivity;
import com.drasanex.myapplication.R;
import com.drasanex.myapplication.data.GalleryData;
import com.drasanex.myapplication.util.Const;

import java.io.File;

/**
 * One page of the full-screen viewer: the item at its index in the list that HomeActivity holds.
 */
public class GalleryImageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LinkedList.get walks the list to the index; an index past the end throws
        // IndexOutOfBoundsException.
        GalleryData galleryData = ((HomeActivity) getActivity()).getDisplayList()
                .get(getArguments().getInt(Const.POSITION));
        // The request follows this fragment's lifecycle, and the dark colour shows until the file
        // is decoded; the layout root must be an ImageView for the cast.
        Glide.with(this)
                .load(new File(galleryData.getDataPath()))
                .placeholder(R.color.dark)
                .into((ImageView) view);
    }
}
