/*
 * Plain holder pairing a section heading with the number of channels under it.
 */
package com.lorrilix.bollywoodfilms.models;

public class LiveTVChannel {

    String sectionName;
    int childCount;

    public LiveTVChannel(String sectionName, int childCount) {
        this.sectionName = sectionName;
        this.childCount = childCount;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
