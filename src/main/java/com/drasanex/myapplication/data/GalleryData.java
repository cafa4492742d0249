/*
 * Holds one image or video row: its file path, media type as a string, a date string, whether it
 * carries the show-more overlay, and its place in the full ordered item list.
 */
package com.drasanex.myapplication.data;

public class GalleryData {
    private String dataPath;
    private String mediaType;
    private String realDate;

    public String getRealDate() {
        return realDate;
    }

    public void setRealDate(String realDate) {
        this.realDate = realDate;
    }

    /**
     * Boxed flag starting false; in the shown loader only the third item of a day with more than
     * three items is switched on.
     */
    private Boolean isShowMore = false;
/**
 * One-based running number over all loaded items, so subtracting 1 gives the item's index in the
 * full item list.
 */
private int position;
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public Boolean getShowMore() {
        return isShowMore;
    }

    public void setShowMore(Boolean showMore) {
        isShowMore = showMore;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
