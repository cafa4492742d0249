/*
 * Shows a full-screen pager over HomeActivity's display list, opened at the index that
 * HomeActivity.addGalleryFullScreenFragment puts in its arguments. The pages are child fragments,
 * so they live and die with this fragment.
 */
package com.drasanex.myapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasanex.myapplication.HomeActivity;
import com.drasanex.myapplication.R;
import com.drasanex.myapplication.adapter.ImageFullScreenAdapter;
import com.drasanex.myapplication.util.Const;

/**
 * Pages over every gallery item that HomeActivity holds, opened at the index under Const.POSITION.
 */
public class GalleryFullScreenFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_full_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, getArguments() is null and this throws; the host must also be a
        // HomeActivity for the cast below.
        int position = getArguments().getInt(Const.POSITION);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImageFullScreenAdapter(getChildFragmentManager(), null,
                ((HomeActivity) getActivity()).getDisplayList(), position));
        // Set after the adapter so the pager has pages to move to; for example, index 7 opens on
        // the eighth item.
        viewPager.setCurrentItem(position);
    }
}
