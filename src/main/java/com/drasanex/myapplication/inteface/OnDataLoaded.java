/*
 * Callback contract that a loader calls once loading finishes, passing the gallery data as three
 * collections.
 */
package com.drasanex.myapplication.inteface;

import com.drasanex.myapplication.data.GalleryData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public interface OnDataLoaded {
    /**
     * The first list holds untyped Objects, so implementers must check each element's type before
     * use.
     */
    void onDataLoadCompleted(
            LinkedList<Object> timeList,
            HashMap<String, List<GalleryData>> multiPathMap,
            LinkedList<GalleryData> allPaths);
}
